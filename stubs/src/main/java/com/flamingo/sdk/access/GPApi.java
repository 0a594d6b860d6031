/* Stand-in for the platform's sign-in and billing SDK (not served anywhere); not the real SDK. */
package com.flamingo.sdk.access;

import android.content.Context;

import java.util.Random;
import java.util.UUID;

public class GPApi {
    private String mToken;
    private String mUin;

    /** Signs the player in at once: a new token and uin each login. */
    public void login(Context context, IGPUserObsv observer) {
        mToken = UUID.randomUUID().toString();
        mUin = String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
        observer.onFinish(new GPUserResult(0));
    }

    public String getLoginToken() {
        return mToken;
    }

    public String getLoginUin() {
        return mUin;
    }

    /** Charges nothing: every purchase is cancelled (4). */
    public void buy(GPSDKGamePayment payment, IGPPayObsv observer) {
        observer.onPayFinish(new GPPayResult(4));
    }

    /** The player confirms leaving (1). */
    public void exit(IGPExitObsv observer) {
        observer.onExitFinish(new GPExitResult(1));
    }
}
