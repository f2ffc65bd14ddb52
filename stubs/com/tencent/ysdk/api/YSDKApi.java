/*
 * Stand-in for Tencent YSDK's YSDKApi (the app store's sign-in, payment, anti-addiction and
 * sharing SDK); not the SDK. login signs in at once with an open id and tokens made for that
 * sign-in; recharge answers unpaid (flag 4001, the player left the payment). Everything it is told
 * is logged and kept in public static fields, so a run or a test can deliver the platform's own
 * notices through the kept listeners and read what was reported.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class YSDKApi {
    private static final String TAG = "YSDKApi";

    public static UserListener userListener;
    public static PayListener payListener;
    public static AntiAddictListener antiAddictListener;
    public static BuglyListener buglyListener;
    public static IScreenImageCapturer screenCapturer;

    /** The signed-in record, null when signed out. */
    public static UserLoginRet loginRecord;
    /** {serverId, serverName, roleId, roleName, registerTime, roleLevel, fight, ext} of the last report. */
    public static Object[] lastRoleInfo;
    public static boolean debugIconShown;
    public static boolean antiAddictGameStarted;
    public static boolean antiAddictLogEnabled;
    public static final List<AntiAddictRet> antiAddictExecuted = new ArrayList<>();

    public static void setUserListener(UserListener listener) {
        Log.d(TAG, "setUserListener " + listener);
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        Log.d(TAG, "setBuglyListener " + listener);
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        Log.d(TAG, "setAntiAddictListener " + listener);
        antiAddictListener = listener;
    }

    public static void setScreenCapturer(IScreenImageCapturer capturer) {
        Log.d(TAG, "setScreenCapturer " + capturer);
        screenCapturer = capturer;
    }

    public static void setAntiAddictLogEnable(boolean enable) {
        Log.d(TAG, "setAntiAddictLogEnable " + enable);
        antiAddictLogEnabled = enable;
    }

    /**
     * This only logs, so no wakeup notice reaches the user listener, whereas the real YSDK reads a
     * platform launch intent and reports it through OnWakeupNotify.
     */
    public static void handleIntent(Intent intent) {
        Log.d(TAG, "handleIntent " + intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public static void login(ePlatform platform) {
        UserLoginRet ret = new UserLoginRet();
        ret.flag = 0;
        ret.msg = "signed in with " + platform.name();
        ret.platform = platform.val();
        ret.open_id = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        ret.pf = "ysdk_" + platform.name().toLowerCase(Locale.ROOT);
        ret.pf_key = UUID.randomUUID().toString();
        ret.setTokens(UUID.randomUUID().toString(), UUID.randomUUID().toString(), UUID.randomUUID().toString());
        loginRecord = ret;
        Log.d(TAG, "login " + ret);
        // The listener runs on the caller's thread before login returns, whereas the real YSDK
        // reports the sign-in later, once the QQ or WeChat sign-in has finished.
        if (userListener != null) {
            userListener.OnLoginNotify(ret);
        }
    }

    public static void getLoginRecord(UserLoginRet out) {
        UserLoginRet ret = loginRecord;
        Log.d(TAG, "getLoginRecord " + ret);
        if (ret == null) {
            return;
        }
        out.flag = ret.flag;
        out.msg = ret.msg;
        out.platform = ret.platform;
        out.open_id = ret.open_id;
        out.pf = ret.pf;
        out.pf_key = ret.pf_key;
        out.setTokens(ret.getAccessToken(), ret.getPayToken(), ret.getRefreshToken());
    }

    public static void logout() {
        Log.d(TAG, "logout " + loginRecord);
        loginRecord = null;
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
                                String ysdkExt, PayListener listener) {
        Log.d(TAG, "recharge zone " + zoneId + " value " + saveValue + " canChange " + isCanChange
                + " image " + (resData == null ? 0 : resData.length) + " bytes, ext " + ysdkExt);
        payListener = listener;
        PayRet ret = new PayRet();
        ret.ret = -1;
        ret.flag = 4001;
        ret.payState = -1;
        ret.provideState = -1;
        ret.extendInfo = ysdkExt;
        // OnPayNotify runs before recharge returns and no payment screen is shown, whereas the
        // real YSDK calls it only after the player leaves its payment screen.
        listener.OnPayNotify(ret);
    }

    public static void reportGameRoleInfo(String serverId, String serverName, String roleId, String roleName,
                                          long registerTime, long roleLevel, long fight, HashMap<String, String> ext) {
        lastRoleInfo = new Object[]{serverId, serverName, roleId, roleName, registerTime, roleLevel, fight, ext};
        Log.d(TAG, "reportGameRoleInfo " + Arrays.toString(lastRoleInfo));
    }

    public static void showDebugIcon(Activity activity) {
        Log.d(TAG, "showDebugIcon " + activity);
        debugIconShown = true;
    }

    public static void setAntiAddictGameStart() {
        Log.d(TAG, "setAntiAddictGameStart");
        antiAddictGameStarted = true;
    }

    public static void setAntiAddictGameEnd() {
        Log.d(TAG, "setAntiAddictGameEnd");
        antiAddictGameStarted = false;
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        Log.d(TAG, "reportAntiAddictExecute type " + ret.type + " at " + time);
        synchronized (antiAddictExecuted) {
            antiAddictExecuted.add(ret);
        }
    }
}
