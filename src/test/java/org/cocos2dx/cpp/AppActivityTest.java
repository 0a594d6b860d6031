/*
 * Robolectric tests that start AppActivity through the package's launcher intent and then call
 * MyJniHelper's static methods, which work from the context set up by that start. A shadow of the
 * Umeng analytics agent records every argument instead of sending it, so event and page calls can
 * be checked in order. The other tests set or read what the helper sees through framework shadows:
 * telephony, connectivity, external storage and the activity's started intents. setUp launches the
 * app afresh for each test.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.lantavan.guopan.R;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppActivityTest.ShadowMobclickAgent.class)
public class AppActivityTest {
    /** Records what reaches the analytics SDK. */
    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        /**
         * Flat list of arguments in call order; it is static, so it keeps earlier entries and must
         * be cleared before a check.
         */
        static final List<Object> calls = new ArrayList<>();

        @Implementation
        protected static void onEvent(Context context, String eventId) {
            calls.addAll(Arrays.asList(context, eventId));
        }

        @Implementation
        protected static void onEvent(Context context, String eventId, String msg) {
            calls.addAll(Arrays.asList(context, eventId, msg));
        }

        @Implementation
        protected static void onPageStart(String page) {
            // Page calls have no context argument, so a literal tag marks which of the two ran.
            calls.addAll(Arrays.asList("start", page));
        }

        @Implementation
        protected static void onPageEnd(String page) {
            calls.addAll(Arrays.asList("end", page));
        }
    }

    Activity activity;

    /** Starts the app as the launcher does. */
    static Activity launch() {
        // Resolves the launcher entry declared in the manifest; the assert fails if that entry
        // names any class other than AppActivity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lantavan.guopan");
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so onCreate has already run
        // MyJniHelper.init when this returns; PlatformSdkTest reuses this method.
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    @Before
    public void setUp() {
        activity = launch();
    }

    @Test
    public void startsAndGivesAppFacts() {
        assertEquals("com.lantavan.guopan", MyJniHelper.getPackageName());
        assertEquals("guopan", MyJniHelper.getUserChannel());
        assertEquals("获取价格失败", MyJniHelper.context.getString(R.string.pay_getPriceFailed));
        // The clocks are compared within one second because the two readings are taken at slightly
        // different moments.
        assertTrue(Math.abs(MyJniHelper.getSystemTimeOfNow() - System.currentTimeMillis()) < 1000);
    }

    @Test
    public void givesDeviceFactsWithSavedUuidForMissingImei() throws Exception {
        // With no device id from the telephony shadow, slot 2 holds the UUID stored in
        // Qifan/uuid.txt under the external root, slot 3 is empty, and getIMEI falls back to that
        // same UUID.
        String[] infos = MyJniHelper.getDeviceInfos();
        // Slots 5 and 8 both carry the model, and slot 9 is two numbers joined by x, such as
        // 480x800.
        assertEquals(Build.MODEL, infos[5]);
        assertEquals(Build.MODEL, infos[8]);
        assertTrue(infos[9].matches("\\d+x\\d+"));
        // Slot 7 combines the package name with the version name that slot 10 holds on its own.
        assertEquals("com.lantavan.guopan   1.0  1", infos[7]);
        assertEquals("1.0", infos[10]);
        assertEquals("", infos[6]);
        File saved = new File(MyJniHelper.getExternalRootDir() + "/Qifan/uuid.txt");
        assertEquals(new String(Files.readAllBytes(saved.toPath())), infos[2]);
        assertEquals("", infos[3]);
        assertEquals(infos[2], MyJniHelper.getIMEI());

        // Once the shadow reports a device id, getIMEI returns it instead of the saved UUID.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
        assertEquals("861234567890123", MyJniHelper.getIMEI());
    }

    @Test
    public void namesNetworkType() {
        // Only the active network's type counts: Wifi gets its own name, mobile falls into the
        // catch-all, and no active network gives NoNet in device-info slot 4.
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertEquals("Wifi", MyJniHelper.getNetTypeInString());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        assertEquals("others except Wifi", MyJniHelper.getNetTypeInString());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NoNet", MyJniHelper.getDeviceInfos()[4]);
    }

    @Test
    public void validatesFileWithMd5() throws Exception {
        File file = new File(activity.getCacheDir(), "update.zip");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hello".getBytes());
        }
        // The digest of the bytes written above matches in either letter case; a different digest,
        // or a path that does not exist, gives false instead of an exception.
        assertTrue(MyJniHelper.validateFileWithMD5(file.getPath(), "5d41402abc4b2a76b9719d911017c592"));
        assertTrue(MyJniHelper.validateFileWithMD5(file.getPath(), "5D41402ABC4B2A76B9719D911017C592"));
        assertFalse(MyJniHelper.validateFileWithMD5(file.getPath(), "d41d8cd98f00b204e9800998ecf8427e"));
        assertFalse(MyJniHelper.validateFileWithMD5(file.getPath() + ".missing", "5d41402abc4b2a76b9719d911017c592"));
    }

    @Test
    public void makesAndDeletesFilesOnStorage() throws Exception {
        // Availability follows only the reported storage state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(MyJniHelper.isExternalStorageAvaliable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(MyJniHelper.isExternalStorageAvaliable());

        // makeTargetDir creates the nested path even while storage is reported removed.
        File dir = new File(MyJniHelper.getExternalRootDir(), "Qifan/update");
        MyJniHelper.makeTargetDir(dir.getPath());
        assertTrue(dir.isDirectory());
        File file = new File(dir, "game.apk");
        assertTrue(file.createNewFile());
        MyJniHelper.deleteFile(file.getPath());
        assertFalse(file.exists());
        // deleteFile removes a plain file but leaves a directory standing, even this one, which is
        // now empty.
        MyJniHelper.deleteFile(dir.getPath());
        assertTrue(dir.isDirectory());
    }

    @Test
    public void installsApkThroughPackageInstaller() {
        String path = MyJniHelper.getExternalRootDir() + "/game.apk";
        // installApk starts a view intent with the file URI, the APK MIME type and the new-task
        // flag, so the system opens the file as a package.
        MyJniHelper.installApk(path);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(new File(path)), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void countsUmengEventsAndPages() {
        ShadowMobclickAgent.calls.clear();
        MyJniHelper.onUmengCountEvent("level_start");
        MyJniHelper.onUmengCountEventWithParam("buy", "gold");
        MyJniHelper.onUmengPageStart("shop");
        MyJniHelper.onUmengPageEnd("shop");
        // Event calls pass the launched activity as their context; page calls appear only as tag
        // and name.
        assertEquals(Arrays.asList(activity, "level_start", activity, "buy", "gold",
                "start", "shop", "end", "shop"), ShadowMobclickAgent.calls);
    }
}
