package com.lantavan.guopan;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class string {
        public static final int app_name=0x7f030000;
        public static final int pay_getPriceFailed=0x7f030001;
        public static final int pay100630=0x7f030002;
        public static final int pay100631=0x7f030003;
        public static final int pay100632=0x7f030005;
        public static final int pay100633=0x7f030006;
        public static final int pay100634=0x7f030007;
        public static final int pay100635=0x7f030008;
        public static final int pay100636=0x7f030009;
        public static final int pay100637=0x7f03000a;
        public static final int pay100638=0x7f03000b;
        public static final int pay100639=0x7f03000c;
        public static final int pay100640=0x7f03000d;
        public static final int pay100641=0x7f03000e;
        public static final int pay100642=0x7f03000f;
        public static final int pay100646=0x7f030010;
        public static final int pay100647=0x7f030011;
        public static final int pay100648=0x7f030012;
        public static final int pay100649=0x7f030013;
        public static final int pay100650=0x7f030014;
        public static final int pay100651=0x7f030015;
        public static final int pay100652=0x7f030016;
        public static final int pay100653=0x7f030017;
        public static final int pay100654=0x7f030018;
        public static final int pay100655=0x7f030019;
        public static final int pay100668=0x7f030004;
    }
}
