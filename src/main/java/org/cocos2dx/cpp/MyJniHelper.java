/*
 * Bridges the native C++ game to Android and to the payment and login SDK reached through
 * GPApiFactory, with the Umeng analytics agent alongside. Native code calls these static methods
 * to log in, exit, buy items, check and delete files, install an APK, send analytics events and
 * collect device information. Login and purchase outcomes go back to C++ through the native
 * onLoginSuccess and payResult methods. Every method relies on the static activity and context
 * fields, so init must run before anything else. Login is posted to the UI thread, while pay and
 * exitGame call the SDK directly on the caller's thread.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.lantavan.guopan.R;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.UUID;

public class MyJniHelper {
    /**
     * Set only by init. Toasts, system-service lookups and analytics calls use this context.
     */
    public static Context context = null;
    public static String TAG = MyJniHelper.class.getSimpleName();
    /**
     * Gates only the extra logging in pay, getSystemTimeOfNow and the analytics wrappers. The
     * other Log.e calls always print.
     */
    public static Boolean IS_DEBUG = false;

    /**
     * 进行游戏的登录操作
     */
    public static void login() {
        // The SDK login is posted to the UI thread, so login returns at once. The outcome arrives
        // later in mLoginCallback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GPApiFactory.getGPApi().login(context, mLoginCallback);
            }
        });

    }

    public static void exitGame() {
        // The outcome arrives asynchronously in mExitCallback, and only result code 1 ends the
        // process.
        GPApiFactory.getGPApi().exit(mExitCallback);
    }

    /**
     * 消息提示
     *
     * @param pInfo 提示信息
     */
    private static void showToast(String pInfo) {

        // Uses the static context, so it needs init to have run first.
        Toast.makeText(MyJniHelper.context, pInfo, Toast.LENGTH_LONG).show();
    }

    /**
     * 登录成功后回调C++中的接口
     */
    public static native void onLoginSuccess(String token, String uin);

    private static IGPUserObsv mLoginCallback = new IGPUserObsv() {

        public void onFinish(GPUserResult loginResult) {
            // Only codes 0 and 1 are handled. Any other code is ignored, with no toast and no
            // native callback.
            switch (loginResult.mErrCode) {
                case 0:
                    // 登录成功
                    String pToken = GPApiFactory.getGPApi().getLoginToken();
                    String pLoginUin = GPApiFactory.getGPApi().getLoginUin();

                    // The token and uin are read from the SDK only after success and handed to C++
                    // as they are.
                    onLoginSuccess(pToken, pLoginUin);
                    break;
                case 1:
                    // 登录失败
                    showToast("登录失败");
                    break;
            }
        }
    };

    private static IGPExitObsv mExitCallback = new IGPExitObsv() {

        public void onExitFinish(GPExitResult exitResult) {
            switch (exitResult.mResultCode) {
                // Any other result code leaves the game running.
                case 1:
                    // 退出游戏
                    activity.finish();
                    // Finishing the activity alone would not stop the process. System.exit also
                    // ends the native game loop.
                    System.exit(0);
                    break;
            }
        }
    };

    /**
     * 删除文件
     */
    public static void deleteFile(String fileName) {
        // Only a regular file is deleted. A directory or a missing path is left alone, and whether
        // the delete worked is not reported.
        File f = new File(fileName);

        if (f.isFile()) {
            f.delete();
        }
        f.exists();
    }

    /**
     * 通过MD5校验文件是否完成
     *
     * @param path    文件路径+文件名
     * @param md5Code 期望的MD5编码
     */
    public static boolean validateFileWithMD5(String path, String md5Code) {
        // Stays false if any exception occurs, such as a missing file or a read error. An
        // unreadable file therefore counts as a mismatch.
        boolean result = false;

        InputStream is = null;
        int numRead = 0;
        byte[] buffer = new byte[1024];
        try {
            is = new FileInputStream(path);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads 1 KB at a time until read returns -1 at end of file, feeding only the bytes
            // actually read into the digest.
            while ((numRead = is.read(buffer)) > 0) {
                digest.update(buffer, 0, numRead);
            }
            String currentMd5Str = toHexString(digest.digest());
            Log.e(TAG, "#通过MD5校验文件是否完整, 期望的MD5=" + md5Code + ", 实际的MD5=" + currentMd5Str);

            // The case-insensitive match accepts an expected MD5 in upper or lower case, although
            // toHexString emits lowercase. A null md5Code yields false.
            if (currentMd5Str != null && currentMd5Str.equalsIgnoreCase(md5Code)) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "#校验文件是否完整出现异常", e);
        } finally {
            if (is != null) {
                try {
                    // Close errors are swallowed so they cannot change an already computed result.
                    is.close();
                } catch (IOException igonre) {
                }
            }
        }

        Log.e(TAG, "#通过MD5校验文件是否完整, path=" + path + ", result=" + result);
        return result;
    }

    /**
     * 十六进制字符
     */
    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c',
            'd', 'e', 'f'};

    /**
     * 二进制转字符串
     */
    public static String toHexString(byte[] b) {
        // Each byte becomes exactly two characters, so the capacity is twice the array length.
        StringBuilder sb = new StringBuilder(b.length * 2);

        for (int i = 0; i < b.length; i++) {
            // Masking before shifting avoids sign extension, which would give a negative index for
            // bytes above 0x7f. For example, byte 0xA7: & 0xf0 gives 0xA0, >>> 4 gives 10, so 'a';
            // & 0x0f gives 7, so '7'; the result is "a7".
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }

        return sb.toString();
    }

    /**
     * 判断是否有外部存储设备sdcard
     *
     * @return true | false
     */
    public static boolean isExternalStorageAvaliable() {
        // True only for the fully mounted state. A read-only mount or a missing card gives false.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * cmd：chmod 755 [file-path] [file-name]
     *
     * @param apkPath :file path
     */
    public static void installApk(String apkPath) {
        // chmod runs only when external storage is not mounted, so the APK lives elsewhere and the
        // installer must be able to read it. The process is started without waiting for it to
        // finish.
        if (!isExternalStorageAvaliable()) {
            Runtime runtime = Runtime.getRuntime();
            try {
                String[] cmd = {"chmod", "755", apkPath};
                runtime.exec(cmd);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File path = new File(apkPath);

        Intent localIntent = new Intent();
        // The installer opens in its own task, so it is not stacked inside the game's task.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction(Intent.ACTION_VIEW);
        // A file URI with the APK MIME type makes ACTION_VIEW open the system package installer.
        localIntent.setDataAndType(
                Uri.fromFile(path),
                "application/vnd.android.package-archive");

        activity.startActivity(localIntent);
    }

    public static String getExternalRootDir() {
        return android.os.Environment.getExternalStorageDirectory()
                .getAbsolutePath();
    }

    public static void makeTargetDir(String path) {
        // mkdirs also creates missing parent directories. Its return value is not checked.
        File f = new File(path);
        if (!f.exists())
            f.mkdirs();

    }

    /**
     * Package-private and set only by init. It is used for UI-thread work, starting activities,
     * package queries and display metrics.
     */
    static Activity activity;

    public static void pay(int productId, int price, final String orderId, String productName) {

        if (MyJniHelper.IS_DEBUG) {
            Log.e("Pay", "productId:" + productId + ",OrderId:" + orderId);
        }
        // Raised before the price check and lowered in the pay callback once a non-null result
        // arrives.
        AppActivity.IS_ANDROID_ACTIVITY_SHOW = true;

        GPSDKGamePayment payParam = new GPSDKGamePayment();
        payParam.mItemName = productName;
        payParam.mPaymentDes = productName;

        // A negative price only shows a localized message. No SDK purchase starts and payResult is
        // not called.
        if (price < 0) {
            showToast(MyJniHelper.context.getString(R.string.pay_getPriceFailed));
        } else {
            payParam.mItemPrice = price;
            payParam.mCurrentActivity = activity;
            payParam.mSerialNumber = orderId;
            // The numeric product id is sent as a decimal string, for example 12 becomes "12".
            payParam.mItemId = String.valueOf(productId);

            Log.e(TAG, payParam.mReserved);
            GPApiFactory.getGPApi().buy(payParam, new IGPPayObsv() {

                @Override
                public void onPayFinish(GPPayResult payResult) {
                    if (payResult != null) {
                        String tips = "";
                        // Maps the SDK code to the native result. 0, 6 and 7 all report 1
                        // (success). Failures get distinct negative values, for example 2 becomes
                        // -3, 4 (cancelled) becomes -2, and unknown codes become -11.
                        switch (payResult.mErrCode) {
                            case 0:
                                tips += "succ";
                                showToast(tips);
                                payResult(1, orderId);
                                break;
                            case 1:
                                tips += "用户被限制";
                                showToast(tips);
                                payResult(-5, orderId);
                                break;
                            case 2:
                                tips += "余额不足";
                                showToast(tips);
                                payResult(-3, orderId);
                                break;
                            case 3:
                                tips += "该订单已经完成";
                                showToast(tips);
                                payResult(-6, orderId);
                                break;
                            case 4:
                                tips += "支付取消";
                                showToast(tips);
                                payResult(-2, orderId);
                                break;
                            case 5:
                                tips += "服务器错误";
                                showToast(tips);
                                payResult(-7, orderId);
                                break;
                            case 6:
                                tips += "后台正在轮循购买";
                                showToast(tips);
                                payResult(1, orderId);
                                break;
                            case 7:
                                tips += "后台购买成功";
                                showToast(tips);
                                payResult(1, orderId);
                                break;
                            case 8:
                                tips += "后台购买超时";
                                showToast(tips);
                                payResult(-1, orderId);
                                break;
                            case 9:
                                // Here payResult is called before the toast, unlike the other
                                // cases.
                                payResult(-10, orderId);
                                tips += "登录状态失效";
                                showToast(tips);
                                break;
                            // Code 1000 reports -4 without any toast.
                            case 1000:
                                payResult(-4, orderId);
                                break;
                            case -2:
                                tips += "参数错误";
                                showToast(tips);
                                payResult(-9, orderId);
                                break;
                            case -1:
                                // tips is still empty here, so only the login prompt is shown.
                                showToast(tips + "请登录成功后重新尝试！");
                                payResult(-8, orderId);
                                break;
                            default:
                                // Unknown codes put payResult.toString() in the toast to aid
                                // diagnosis.
                                showToast(tips + "fail " + payResult.toString());
                                payResult(-11, orderId);
                                break;
                        }

                        // Reached only for a non-null result, after the native callback has run.
                        AppActivity.IS_ANDROID_ACTIVITY_SHOW = false;
                    }
                }
            });
        }

    }

    /**
     * orderID echoes the serial number sent to the SDK, so C++ can match the result to its pending
     * order.
     */
    public static native void payResult(int result, String orderID);

    /**
     * Must be called before any other method, because nearly all of them dereference these two
     * fields.
     */
    public static void init(Activity activity, Context context) {
        MyJniHelper.activity = activity;
        MyJniHelper.context = context;
    }

    public static long getSystemTimeOfNow() {
        if (MyJniHelper.IS_DEBUG) {

            Log.e(MyJniHelper.TAG, "Time:" + System.currentTimeMillis());
        }

        // Epoch milliseconds. The debug log reads the clock separately, so the logged value can
        // differ slightly from the returned one.
        return System.currentTimeMillis();
    }

    public static void onUmengCountEvent(String EventId) {
        // Uses the static context set by init.
        MobclickAgent.onEvent(MyJniHelper.context, EventId);
        if (MyJniHelper.IS_DEBUG) {
            Log.e(MyJniHelper.TAG, "onUmengCountEvent:" + EventId);
        }
    }

    public static void onUmengCountEventWithParam(String EventId, String msg) {
        // msg is passed to the agent with the event id as its label value.
        MobclickAgent.onEvent(MyJniHelper.context, EventId, msg);
        if (MyJniHelper.IS_DEBUG) {
            Log.e(MyJniHelper.TAG, "onUmengCountEvent:" + EventId + ":" + msg);
        }
    }

    public static void onUmengPageStart(String PageName) {
        // Pair this with onUmengPageEnd under the same PageName so the agent can time the page.
        MobclickAgent.onPageStart(PageName);
        if (MyJniHelper.IS_DEBUG) {
            Log.e(MyJniHelper.TAG, "onUmengPageStart:" + PageName);
        }
    }

    public static void onUmengPageEnd(String PageName) {
        MobclickAgent.onPageEnd(PageName);
        if (MyJniHelper.IS_DEBUG) {
            Log.e(MyJniHelper.TAG, "onUmengPageEnd:" + PageName);
        }
    }

    public static String[] getDeviceInfos() {
        // The 11 slot indexes are the contract with native code. 0 is MAC, 1 is IP, 2 and 3 are
        // device ids, 4 is network type, 5 and 8 are the model, 6 is IMSI, 7 is the
        // package/version summary, 9 is resolution and 10 is the version name. An exception leaves
        // every later slot null.
        String[] deviceInfos = new String[11];
        // Uses the activity as the context, unlike the helpers below that use the static context.
        Context context = MyJniHelper.activity;

        try {

            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo w = wifi.getConnectionInfo();
            String macString = w.getMacAddress();
            deviceInfos[0] = macString;
            int ip = w.getIpAddress();
            String ipString = intToIp(ip);
            deviceInfos[1] = ipString;
            ArrayList<String> deviceIds = getDeviceIds();
            // getDeviceIds returns at most two ids. If it returns none, slots 2 and 3 stay null.
            if (deviceIds.size() == 1) {
                deviceInfos[2] = deviceIds.get(0);
                deviceInfos[3] = "";
            } else if (deviceIds.size() == 2) {
                deviceInfos[2] = deviceIds.get(0);
                deviceInfos[3] = deviceIds.get(1);
            }
            deviceInfos[4] = getNetTypeInString();
            deviceInfos[5] = getModel();
            deviceInfos[6] = getIMSI();
            deviceInfos[7] = getVersionName();
            deviceInfos[8] = getModel();
            deviceInfos[9] = getResolution();
            deviceInfos[10] = getVersion();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceInfos;

    }

    private static String intToIp(int i) {
        return (i & 0XFF) + "." + ((i >> 8) & 0XFF) + "." + ((i >> 16) & 0XFF)
                + "." + (i >> 24 & 0XFF);
    }

    public static String getNetTypeInString() {
        String netWorkSet = "";
        int nettype = getNetWorkConnectType();
        // 1 gives "Wifi", 2 gives any other network, and 0 (no active network) falls to "NoNet".
        switch (nettype) {
            case 1:
                netWorkSet = "Wifi";
                break;
            case 2:
                netWorkSet = "others except Wifi";
                break;
            default:
                netWorkSet = "NoNet";
                break;
        }
        return netWorkSet;
    }

    public static int getNetWorkConnectType() {
        ConnectivityManager manager = (ConnectivityManager) MyJniHelper.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null means no network is active, which is reported as 0.
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        if (networkinfo == null)
            return 0;

        return networkinfo.getType() != ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getIMSI() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) MyJniHelper.context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Null, for example without a SIM, is turned into an empty string.
        String IMSI = mTelephonyMgr.getSubscriberId();
        if (IMSI == null) {
            IMSI = "";
        }
        return IMSI;
    }

    public static String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) MyJniHelper.context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The value is returned as is, including null.
        return tm.getDeviceId();
    }

    public static String getResolution() {
        Display mDisplay = activity.getWindowManager().getDefaultDisplay();
        // Builds the string as width x height of the default display, for example "1080x1920".
        int W = mDisplay.getWidth();
        int H = mDisplay.getHeight();
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(W);
        sBuffer.append("x");
        sBuffer.append(H);
        String Res = new String(sBuffer);

        return Res;
    }

    private static String getVersion() {
        String version = null;

        try {
            String pkName = activity.getPackageName();
            // Returns null if the package lookup throws.
            version = activity.getPackageManager().getPackageInfo(pkName, 0).versionName;

        } catch (Exception e) {
        }

        return version;
    }

    private static String getVersionName() {
        String version = null;

        try {
            String pkName = activity.getPackageName();
            String versionName = activity.getPackageManager().getPackageInfo(pkName,
                    0).versionName;
            int versionCode = activity.getPackageManager()
                    .getPackageInfo(pkName, 0).versionCode;
            // The format is the package name, three spaces, versionName, two spaces, then
            // versionCode. It is null on failure.
            version = pkName + "   " + versionName + "  " + versionCode;
        } catch (Exception e) {
        }

        return version;
    }

    public static ArrayList<String> getDeviceIds() {
        ArrayList<String> imeis = new ArrayList<String>();
        try {
            // Reflection looks up a dual-SIM telephony class. Where the class or service is
            // missing, the exception routes to the getIMEI fallback below.
            Class<?> cx = Class.forName("android.telephony.MSimTelephonyManager");
            Object obj = MyJniHelper.context
                    .getSystemService("phone_msim");
            int simId_1 = 0;
            int simId_2 = 1;

            Method md = cx.getMethod("getDeviceId", int.class);
            String imei_1 = ((String) md.invoke(obj, simId_1)).trim();
            String imei_2 = ((String) md.invoke(obj, simId_2)).trim();
            // If both slots report the same id, it is kept once, so the list holds at most two
            // entries.
            if (imei_1 != null && !imei_1.isEmpty()
                    && !imeis.contains(imei_1)) {
                imeis.add(imei_1);
            }
            if (imei_2 != null && !imei_2.isEmpty()
                    && !imeis.contains(imei_2)) {
                imeis.add(imei_2);
            }
        } catch (Exception e) {
            // The fallback applies only if no id was collected before the exception.
            if (imeis.isEmpty()) {
                imeis.add(getIMEI());
            }
        }
        return imeis;
    }

    public static String getIMEI() {
        TelephonyManager tm = (TelephonyManager) MyJniHelper.context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        // A non-empty system IMEI is returned directly. Otherwise a persisted UUID stands in for
        // it.
        if (imei != null && !imei.isEmpty()) {
            imei = tm.getDeviceId();
        } else {
            imei = "";

            // 没有IMEI时使用保存在本地的UUID
            String fileName = "uuid.txt";
            String dirString = MyJniHelper.getExternalRootDir()
                    + "/Qifan/";
            MyJniHelper.makeTargetDir(dirString);
            File file = new File(dirString + fileName);
            try {
                // An existing file's content is returned as is, reading each byte as a char. An
                // empty file yields an empty string, because this branch returns before the final
                // empty check.
                if (file.exists()) {
                    // 读取
                    StringBuffer sb = new StringBuffer();
                    FileInputStream fis = null;
                    fis = new FileInputStream(file);
                    int c;
                    while ((c = fis.read()) != -1) {
                        sb.append((char) c);
                    }
                    fis.close();
                    imei = sb.toString();
                    return imei;

                } else {

                    // A new UUID is written to the file so later calls read back the same value.
                    imei = UUID.randomUUID().toString();
                    file.createNewFile();
                    // 写入
                    FileOutputStream stream = new FileOutputStream(file);
                    byte[] buf = imei.getBytes();
                    stream.write(buf);
                    stream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If reading threw before any value was set, a fresh UUID is returned. It is not
            // saved, so each such call differs.
            if (imei.isEmpty()) {

                imei = UUID.randomUUID().toString();
            }

        }
        return imei;
    }

    /**
     * 获取渠道号码
     *
     * @return String 渠道号所在的字符串
     */
    public static String getUserChannel() {
        // Reads the UMENG_CHANNEL meta-data entry through AppActivity's helper.
        return AppActivity.getApplicationMetaDataValue(activity, "UMENG_CHANNEL");

    }

    /**
     * 获取包名.
     *
     * @return The package name of application.
     */
    public static String getPackageName() {
        // Uses the activity from init, so it fails if init has not run.
        return activity.getPackageName();

    }
}
