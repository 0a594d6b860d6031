/*
 * Robolectric tests of the login, purchase and exit paths between MyJniHelper and the platform
 * SDK. A shadow replaces the helper's two callbacks to the game's C++ side and records each one as
 * a string. By default the SDK stub signs in at once and cancels every purchase. Tests marked with
 * ShadowGPApiFactory instead get an SDK that answers both login and buy with one chosen code.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import com.flamingo.sdk.access.GPApi;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.lantavan.guopan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformSdkTest.ShadowMyJniHelper.class)
public class PlatformSdkTest {
    /** The game's C++ side: receives the login and payment results. */
    @Implements(MyJniHelper.class)
    public static class ShadowMyJniHelper {
        /**
         * Each entry is "token uin" for a login or "result order" for a payment, in call order.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void onLoginSuccess(String token, String uin) {
            calls.add(token + " " + uin);
        }

        @Implementation
        protected static void payResult(int result, String orderID) {
            calls.add(result + " " + orderID);
        }
    }

    /** A platform SDK that answers every login and purchase with {@link #answer}. */
    @Implements(GPApiFactory.class)
    public static class ShadowGPApiFactory {
        /**
         * Static and never reset by setUp, so each test that uses this shadow sets it before
         * calling.
         */
        static int answer;

        @Implementation
        protected static GPApi getGPApi() {
            return new GPApi() {
                @Override
                public void login(Context context, IGPUserObsv observer) {
                    observer.onFinish(new GPUserResult(answer));
                }

                @Override
                public void buy(GPSDKGamePayment payment, IGPPayObsv observer) {
                    // Fails the test unless the flag is already set when the purchase is handed to
                    // the SDK.
                    assertTrue(AppActivity.IS_ANDROID_ACTIVITY_SHOW);
                    observer.onPayFinish(new GPPayResult(answer));
                }
            };
        }
    }

    Activity activity;

    @Before
    public void setUp() {
        activity = AppActivityTest.launch();
        ShadowMyJniHelper.calls.clear();
    }

    @Test
    public void logsInWithTheSdksTokenAndUin() {
        MyJniHelper.login();
        // The stub factory always returns one shared instance, so this is the same GPApi that just
        // signed in, and its token and uin are the ones that were sent.
        GPApi api = GPApiFactory.getGPApi();
        assertEquals(Arrays.asList(api.getLoginToken() + " " + api.getLoginUin()), ShadowMyJniHelper.calls);
    }

    @Test
    @Config(shadows = ShadowGPApiFactory.class)
    public void failedLoginShowsToast() {
        // Code 1 is a failed login: a toast and no callback to the game.
        ShadowGPApiFactory.answer = 1;
        MyJniHelper.login();
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMyJniHelper.calls.isEmpty());
    }

    @Test
    public void cancelledPurchasesReportEachOrder() {
        // The stub cancels with code 4, which the helper reports as -2; the flag is cleared again
        // after each purchase.
        MyJniHelper.pay(1, 600, "order-1", "60金币");
        assertFalse(AppActivity.IS_ANDROID_ACTIVITY_SHOW);
        MyJniHelper.pay(2, 1200, "order-2", "120金币");
        assertFalse(AppActivity.IS_ANDROID_ACTIVITY_SHOW);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("-2 order-1", "-2 order-2"), ShadowMyJniHelper.calls);
    }

    @Test
    public void unknownPriceShowsToastAndBuysNothing() {
        // A price of -1 only shows a toast; no payResult is sent.
        MyJniHelper.pay(1, -1, "order-1", "60金币");
        assertEquals(activity.getString(R.string.pay_getPriceFailed), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMyJniHelper.calls.isEmpty());
    }

    @Test
    @Config(shadows = ShadowGPApiFactory.class)
    public void mapsEveryPayCode() {
        // Parallel tables of SDK code, payResult value and toast prefix: for example 4 gives -2,
        // codes 0, 6 and 7 all give 1, 1000 gives -4 with no toast, and an unlisted 42 gives -11.
        int[] codes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 1000, -2, -1, 42};
        String[] results = {"1", "-5", "-3", "-6", "-2", "-7", "1", "1", "-1", "-10", "-4", "-9", "-8", "-11"};
        String[] toasts = {"succ", "用户被限制", "余额不足", "该订单已经完成", "支付取消", "服务器错误",
                "后台正在轮循购买", "后台购买成功", "后台购买超时", "登录状态失效", null, "参数错误",
                "请登录成功后重新尝试！", "fail "};
        for (int i = 0; i < codes.length; i++) {
            ShadowToast.reset();
            ShadowMyJniHelper.calls.clear();
            ShadowGPApiFactory.answer = codes[i];
            MyJniHelper.pay(1, 600, "order", "60金币");
            assertEquals(Arrays.asList(results[i] + " order"), ShadowMyJniHelper.calls);
            String toast = ShadowToast.getTextOfLatestToast();
            if (toasts[i] == null) {
                assertNull(toast);
            } else {
                // startsWith allows text after the expected part, and the code is put into the
                // failure message.
                assertTrue(codes[i] + ": " + toast, toast.startsWith(toasts[i]));
            }
        }
    }

    @Test
    public void exitFinishesAndEndsTheProcess() {
        // This manager allows everything except System.exit, which it turns into an exception
        // carrying the status, so the test JVM survives; the old manager is restored in finally.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            MyJniHelper.exitGame();
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        // exitGame finishes the activity as well as calling System.exit(0).
        assertTrue(activity.isFinishing());
    }
}
