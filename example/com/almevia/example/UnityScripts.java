/*
 * The start: does what the game's Unity scripts do, as Unity can't run here. It starts the
 * publisher's server stand-in, launches MyPlatform under Robolectric, then calls what the scripts
 * call, in turn. Each message that reaches Unity is printed by the UnityPlayer stand-in.
 * Run: mvn -B -Pexample test
 */
package com.almevia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.almevia.AppUtils;
import com.almevia.JediDataHelper;
import com.almevia.JediRealNameVerifyHelper;
import com.almevia.MyPlatform;
import com.almevia.R;
import com.jedi.server.JediServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import channel.yyb.sdk.CabbageClientSDK;

/**
 * Runs under Robolectric so MyPlatform's onCreate, its dialogs and the main looper work on the
 * JVM, and the whole scenario runs as a single test method.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScripts {
    // Lets the main looper run what background requests posted, until n messages reached Unity.
    private static void waitForMessages(int n) throws InterruptedException {
        // Stops after at most 100 rounds of 50 ms, about 5 s; on timeout it just returns, and
        // nothing checks the message count afterwards.
        for (int i = 0; i < 100 && UnityPlayer.messages.size() < n; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        // Stopped in the finally block, so an exception in any step below still shuts it down.
        JediServer.start(18600);
        try {
            // setup() drives create, start and resume, so onCreate has already installed the Unity
            // listener and called the SDK's init.
            MyPlatform game = Robolectric.buildActivity(MyPlatform.class).setup().get();
            CabbageClientSDK sdk = CabbageClientSDK.getInstance();

            sdk.doLogin();
            // doLogin opens the login-type dialog, and the login goes ahead only when the QQ
            // button is clicked.
            ShadowDialog.getLatestDialog().findViewById(R.id.login_type_qq).performClick();

            Bundle role = new Bundle();
            role.putString("event_type", "1");
            role.putString("server_id", "1");
            role.putString("server_name", "S1");
            role.putString("role_id", "1001");
            role.putString("role_name", "Hero");
            role.putString("register_time", String.valueOf(System.currentTimeMillis() / 1000));
            role.putString("role_level", "1");
            sdk.doSubmitACHV(role);

            Bundle pay = new Bundle();
            pay.putString("pay_params", "{\"amount\":\"6\",\"goods_name\":\"60 gems\"}");
            pay.putString("sdk_info", "{\"is_can_change\":0,\"can_buy\":0}");
            pay.putString("jh_trade_no", "T20261217001");
            sdk.doPay(pay);
            sdk.doLogout();

            // Counts the messages so far, so the wait below counts only what verification adds.
            int sent = UnityPlayer.messages.size();
            JediRealNameVerifyHelper.getInstance().initSDK(game, "cn_p16", "yyb");
            JediRealNameVerifyHelper.getInstance().beforeEnterGameQuery("player-1001");
            Dialog verify = null;
            // The verify dialog can depend on work posted to the main looper, so each round idles
            // the looper until the latest dialog is showing; after 100 rounds the test goes on
            // with whichever dialog is latest.
            for (int i = 0; i < 100 && !(verify = ShadowDialog.getLatestDialog()).isShowing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ((EditText) verify.findViewById(R.id.jedi_verify_name)).setText("张三");
            ((EditText) verify.findViewById(R.id.jedi_verify_id_number)).setText("110101201003071234");
            verify.findViewById(R.id.jedi_verify_submit).performClick();
            // Submitting the verification is expected to send exactly one more message to Unity.
            waitForMessages(sent + 1);

            System.out.println("AppUtils version " + AppUtils.getAppVersionName(game) + " (" + AppUtils.getAppVersionCode(game)
                    + "), package " + AppUtils.getPackageName(game) + ", device " + AppUtils.getDeviceModel(game)
                    + ", uuid " + AppUtils.getDeviceUUID(game) + ", language " + AppUtils.getLanguage());

            JediDataHelper.init(game, "10001", "data-secret");
            JediDataHelper.loginPlat("player-1001");
            JediDataHelper.setEvents(0, "1001", "Hero", "1", "S1", "", "");
            JediDataHelper.setEvents(1, "1001", "Hero", "1", "S1", "1", "0");
            JediDataHelper.setEvents(2, "1001", "Hero", "2", "S1", "", "");
            // Nothing here runs on the UI thread, so this loop only sleeps, waiting until
            // JediServer holds five data events or about 5 s have passed.
            for (int i = 0; i < 100 && JediServer.dataEvents.size() < 5; i++) {
                Thread.sleep(50);
            }
        } finally {
            JediServer.stop();
        }
    }
}
