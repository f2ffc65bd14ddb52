/*
 * Robolectric tests of CabbageClientSDK, run against a bare Activity. Before each test the
 * singleton and the static YSDKApi and GDTAction lists are reset. start() then installs a listener
 * that records every action and Bundle, calls init, logs out and clears the records, so each
 * assertion sees only what the test itself causes. Helpers read the latest callback or the latest
 * GDTAction report.
 */
package channel.yyb.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.almevia.R;
import com.qq.gdt.action.GDTAction;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CabbageClientSDKTest {
    /**
     * Parallel lists: the same index in each holds one callback's action and its Bundle.
     */
    private final List<String> actions = new ArrayList<>();
    private final List<Bundle> bundles = new ArrayList<>();
    private final Bitmap shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    private Activity activity;
    private CabbageClientSDK sdk;

    @Before
    public void freshStart() throws Exception {
        // The game starts anew: a new plug-in instance (the login cache is static: start() logs out)
        Field inst = CabbageClientSDK.class.getDeclaredField("sInst");
        inst.setAccessible(true);
        inst.set(null, null);
        // These statics outlive the instance, so each is reset by hand to keep the tests
        // independent.
        CabbageClientSDK.mAntiAddictExecuteState = false;
        GDTAction.actions.clear();
        YSDKApi.antiAddictExecuted.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void start() {
        sdk = CabbageClientSDK.getInstance();
        // Answers START_CAPTURER by handing shot to startCpaturer, so the capture test can expect
        // that same object back.
        sdk.setCabbageSDKListener((action, bundle) -> {
            actions.add(action);
            bundles.add(bundle);
            if (action.equals("START_CAPTURER")) {
                sdk.startCpaturer(shot);
            }
        });
        sdk.init(activity);
        // Logging out empties the static login cache, and clearing the lists makes every test
        // start with no recorded callbacks.
        sdk.doLogout();
        actions.clear();
        bundles.clear();
    }

    /**
     * Asserts that the latest callback was action and returns its Bundle; with nothing recorded,
     * the list lookup throws IndexOutOfBoundsException.
     */
    private Bundle last(String action) {
        assertEquals(action, actions.get(actions.size() - 1));
        return bundles.get(bundles.size() - 1);
    }

    private String[] lastReport() {
        return GDTAction.actions.get(GDTAction.actions.size() - 1);
    }

    /**
     * Calls doLogin, requires a showing LoginTypeDialog, clicks the given button and requires that
     * the click closes the dialog.
     */
    private void pick(int button) {
        sdk.doLogin();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginTypeDialog && dialog.isShowing());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    private static Bundle pay(String payParams, int canBuy, String tradeNo) {
        Bundle b = new Bundle();
        b.putString("pay_params", payParams);
        b.putString("sdk_info", "{\"is_can_change\":0,\"can_buy\":" + canBuy + "}");
        b.putString("jh_trade_no", tradeNo);
        return b;
    }

    private static final String GEMS = "{\"amount\":\"6.5\",\"goods_name\":\"Gems\"}";

    private static PayRet payRet(int ret, int payState, int flag) {
        PayRet r = new PayRet();
        r.ret = ret;
        r.payState = payState;
        r.flag = flag;
        return r;
    }

    private static AntiAddictRet instruction(int type, int modal) {
        AntiAddictRet ret = new AntiAddictRet();
        ret.ruleFamily = "xg_work_noplay";
        ret.type = type;
        ret.modal = modal;
        ret.title = "Play time";
        ret.content = "Time to rest";
        ret.url = "http://127.0.0.1/rules";
        return ret;
    }

    /**
     * After a QQ pick, LOGIN_SUCCESS carries openid and access_token from YSDKApi.loginRecord and
     * extend_1 "qq", and the anti-addiction game start is set. A second doLogin answers once from
     * the cache with the same openid and shows no dialog.
     */
    @Test
    public void loginThroughTheDialogThenFromTheCache() {
        start();
        pick(R.id.login_type_qq);
        Bundle b = last("LOGIN_SUCCESS");
        assertEquals(YSDKApi.loginRecord.open_id, b.getString("openid"));
        assertEquals("qq", b.getString("extend_1"));
        assertEquals(YSDKApi.loginRecord.getAccessToken(), b.getString("access_token"));
        assertTrue(YSDKApi.antiAddictGameStarted);
        actions.clear();
        sdk.doLogin();
        assertEquals(1, actions.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(b.getString("openid"), last("LOGIN_SUCCESS").getString("openid"));
    }

    /**
     * Logout reports LOGOUT_SUCCESS and clears loginRecord, and the next doLogin must show the
     * dialog instead of answering.
     */
    @Test
    public void logoutClearsTheCache() {
        start();
        pick(R.id.login_type_qq);
        sdk.doLogout();
        last("LOGOUT_SUCCESS");
        assertNull(YSDKApi.loginRecord);
        assertLoginAsksAgain();
    }

    /**
     * can_buy 1 gives PAY_SUCCESS with result "0" at once and a PURCHASE report; with amount "6.5"
     * the reported value is 600. can_buy 0 gives PAY_FAIL and no report until the pay listener
     * gets ret 0. pay_params that is not JSON produces no callback at all.
     */
    @Test
    public void payAtOnceThroughRechargeOrNotAtAll() throws Exception {
        start();
        sdk.doPay(pay(GEMS, 1, "T1"));
        assertEquals("0", last("PAY_SUCCESS").getString("result"));
        assertEquals("PURCHASE", lastReport()[0]);
        assertEquals(600, new JSONObject(lastReport()[1]).getInt("value"));
        GDTAction.actions.clear();
        sdk.doPay(pay(GEMS, 0, "T2"));
        last("PAY_FAIL");
        assertTrue(GDTAction.actions.isEmpty());
        YSDKApi.payListener.OnPayNotify(payRet(0, 0, 0));
        last("PAY_SUCCESS");
        assertEquals(new JSONObject().put("value", 600).put("name", "Gems").toString(), lastReport()[1]);
        actions.clear();
        sdk.doPay(pay("not json", 1, "T3"));
        assertTrue(actions.isEmpty());
    }

    /**
     * serverPayResult pairs the last jh_trade_no with getChannelOrderData, whose inner sdk_info
     * copies the QQ login's access token, pay token, pf and pf_key.
     */
    @Test
    public void orderDataCarriesTheLoginAndTheTradeNumber() throws Exception {
        start();
        pick(R.id.login_type_qq);
        sdk.doPay(pay(GEMS, 1, "T9"));
        Bundle r = sdk.serverPayResult();
        assertEquals("T9", r.getString("jh_trade_no"));
        assertEquals(sdk.getChannelOrderData(), r.getString("sdk_info"));
        JSONObject info = new JSONObject(r.getString("sdk_info")).getJSONObject("sdk_info");
        UserLoginRet login = YSDKApi.loginRecord;
        assertEquals("qq", info.getString("accout_type"));
        assertEquals(login.getAccessToken(), info.getString("openkey"));
        assertEquals(login.getPayToken(), info.getString("pay_token"));
        assertEquals(login.pf, info.getString("pf"));
        assertEquals(login.pf_key, info.getString("pfkey"));
    }

    /**
     * Each submit reaches YSDKApi's role info, with role_id at index 2 and the level as a long at
     * index 5. Only event_type 1 also sends a REGISTER report, so two submits leave one report.
     */
    @Test
    public void submitRoleReportsToYsdkAndRegisterOnlyForType1() throws Exception {
        start();
        Bundle b = new Bundle();
        b.putString("event_type", "1");
        b.putString("server_id", "s1");
        b.putString("server_name", "East");
        b.putString("role_id", "r7");
        b.putString("role_name", "Hero");
        b.putString("register_time", "1700000000");
        b.putString("role_level", "12");
        sdk.doSubmitACHV(b);
        assertEquals("r7", YSDKApi.lastRoleInfo[2]);
        assertEquals(12L, YSDKApi.lastRoleInfo[5]);
        assertEquals("REGISTER", lastReport()[0]);
        assertEquals("r7", new JSONObject(lastReport()[1]).getString("roleId"));
        b.putString("event_type", "2");
        b.putString("role_level", "13");
        sdk.doSubmitACHV(b);
        assertEquals(13L, YSDKApi.lastRoleInfo[5]);
        assertEquals(1, GDTAction.actions.size());
    }

    /**
     * doExitApp reports exit_existed "1"; the anti-addiction exit below reports "0".
     */
    @Test
    public void exitApp() {
        start();
        sdk.doExitApp();
        assertEquals("1", last("EXIT_SUCCESS").getString("exit_existed"));
    }

    /**
     * Only one instruction runs at a time: while the type 2 alert is up, a second notice is not
     * executed. The alert's positive button reports EXIT_SUCCESS with "0" and clears
     * mAntiAddictExecuteState. A type 3, modal 1 instruction opens a window with pop_window_close
     * and blocks a time notice in the same way; closing that window logs out.
     */
    @Test
    public void antiAddictionAlertAndPopupOneAtATime() {
        start();
        YSDKApi.antiAddictListener.onTimeLimitNotify(instruction(2, 0));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(1, YSDKApi.antiAddictExecuted.size());
        YSDKApi.antiAddictListener.onTimeLimitNotify(instruction(1, 0));
        assertEquals(1, YSDKApi.antiAddictExecuted.size());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button listeners through its handler, so the looper is idled before
        // the callback is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", last("EXIT_SUCCESS").getString("exit_existed"));
        assertFalse(CabbageClientSDK.mAntiAddictExecuteState);

        YSDKApi.antiAddictListener.onLoginLimitNotify(instruction(3, 1));
        YSDKApi.antiAddictListener.onTimeLimitNotify(instruction(2, 0));
        assertEquals(2, YSDKApi.antiAddictExecuted.size());
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
        View close = null;
        // The close button is found by scanning every window's root view rather than through
        // ShadowDialog.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(R.id.pop_window_close) != null) {
                close = root.findViewById(R.id.pop_window_close);
            }
        }
        close.performClick();
        last("LOGOUT_SUCCESS");
        assertFalse(CabbageClientSDK.mAntiAddictExecuteState);
    }

    /**
     * With a cached login, wakeup flag 3301 reports LOGIN_FAIL with result "-1" and drops the
     * cache, 3302 reports nothing, and 3304 reports LOGOUT_SUCCESS.
     */
    @Test
    public void wakeupFlags() {
        start();
        pick(R.id.login_type_qq);
        WakeupRet w = new WakeupRet();
        w.flag = 3301;
        YSDKApi.userListener.OnWakeupNotify(w);
        assertEquals("-1", last("LOGIN_FAIL").getString("result"));
        assertLoginAsksAgain();
        actions.clear();
        w.flag = 3302;
        YSDKApi.userListener.OnWakeupNotify(w);
        assertTrue(actions.isEmpty());
        w.flag = 3304;
        YSDKApi.userListener.OnWakeupNotify(w);
        last("LOGOUT_SUCCESS");
    }

    /**
     * Requires that doLogin reports nothing and shows the login dialog, then dismisses it so later
     * checks start without it.
     */
    private void assertLoginAsksAgain() {
        actions.clear();
        sdk.doLogin();
        assertTrue(actions.isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * Calling YSDKApi's capturer makes the plug-in send START_CAPTURER, and the capturer returns
     * the shot the listener from start() feeds back.
     */
    @Test
    public void screenCapturerAsksTheGameForTheShot() {
        start();
        assertSame(shot, YSDKApi.screenCapturer.caputureImage());
        last("START_CAPTURER");
    }

    /**
     * IS_OPEN_DEBUG_ICON is put in the manifest meta-data as "1" before start(). onResume must
     * then show the debug icon and send a START_APP report, and onDestroy must end the
     * anti-addiction game session.
     */
    @Test
    public void resumeShowsTheDebugIconAndDestroyEndsAntiAddiction() {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("IS_OPEN_DEBUG_ICON", "1");
        start();
        YSDKApi.debugIconShown = false;
        sdk.onResume();
        assertTrue(YSDKApi.debugIconShown);
        assertEquals("START_APP", lastReport()[0]);
        YSDKApi.antiAddictGameStarted = true;
        sdk.onDestroy();
        assertFalse(YSDKApi.antiAddictGameStarted);
    }

    /**
     * Fail flags 1002, 2004 and 3100 report nothing before a login type is picked, and afterwards
     * report LOGIN_FAIL with msg as error_tips. Flag 3103 reports itself as result, and once the
     * looper idles a toast says real-name verification is needed to enter.
     */
    @Test
    public void loginFailFlagsBeforeAndAfterATypeIsPicked() {
        start();
        UserLoginRet fail = new UserLoginRet();
        fail.msg = "failed";
        for (int flag : new int[]{1002, 2004, 3100}) {
            fail.flag = flag;
            YSDKApi.userListener.OnLoginNotify(fail);
        }
        assertTrue(actions.isEmpty());
        pick(R.id.login_type_wx);
        assertEquals("wx", last("LOGIN_SUCCESS").getString("extend_1"));
        actions.clear();
        for (int flag : new int[]{1002, 2004, 3100}) {
            fail.flag = flag;
            YSDKApi.userListener.OnLoginNotify(fail);
            assertEquals("failed", last("LOGIN_FAIL").getString("error_tips"));
        }
        assertEquals(3, actions.size());
        fail.flag = 3103;
        YSDKApi.userListener.OnLoginNotify(fail);
        assertEquals("3103", last("LOGIN_FAIL").getString("result"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("需完成实名认证方可进入游戏！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * After a QQ login and a can_buy 0 order, pay flag 3100 logs out and forgets the login. Flags
     * 4002 and 9999, and ret 0 with payState 1, each give PAY_FAIL: three callbacks after the
     * logout check cleared the list.
     */
    @Test
    public void payFlags() {
        start();
        pick(R.id.login_type_qq);
        sdk.doPay(pay(GEMS, 0, "T4"));
        YSDKApi.payListener.OnPayNotify(payRet(-1, 0, 3100));
        last("LOGOUT_SUCCESS");
        assertLoginAsksAgain();
        YSDKApi.payListener.OnPayNotify(payRet(-1, 0, 4002));
        last("PAY_FAIL");
        YSDKApi.payListener.OnPayNotify(payRet(-1, 0, 9999));
        last("PAY_FAIL");
        YSDKApi.payListener.OnPayNotify(payRet(0, 1, 0));
        last("PAY_FAIL");
        assertEquals(3, actions.size());
    }
}
