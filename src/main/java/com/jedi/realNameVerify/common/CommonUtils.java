/*
 * Constants and one mutable static shared by the real-name code; JediPlatformVerify reads
 * func_verify and URL_VERIFY when it posts a check.
 */
package com.jedi.realNameVerify.common;

import android.app.Activity;
import android.widget.Toast;

public class CommonUtils {
    // 各游戏的签名密钥，由发行方提供
    public static final String p16_key = "YOUR_P16_SIGN_KEY";
    public static final String p16s_key = "YOUR_P16S_SIGN_KEY";
    public static final String p20_key = "YOUR_P20_SIGN_KEY";
    public static final String p21_key = "YOUR_P21_SIGN_KEY";

    // 实名认证接口地址，JediPlatformVerify.init 从清单 meta-data JEDI_VERIFY_URL 读取
    public static String URL_VERIFY;

    public static final String func_isOpenVerify = "isOpenVerify";
    public static final String func_check = "check";
    public static final String func_visitorLogin = "visitorLogin";
    public static final String func_paySum = "paySum";
    public static final String func_playTsSum = "playTsSum";
    public static final String func_verify = "verify";

    /**
     * Goes through runOnUiThread, so callbacks on background threads can call it: on the UI thread
     * the toast shows at once, otherwise when the UI thread next runs.
     */
    public static void showToast(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
