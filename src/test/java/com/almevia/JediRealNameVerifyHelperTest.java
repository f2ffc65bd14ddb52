/*
 * Exercises JediRealNameVerifyHelper against the local JediServer. Each result it sends to Unity
 * lands in UnityPlayer.messages and is read back by data(n). setUp starts the server, builds a
 * fresh activity, inits the SDK with a pid and channel, clears the timeout flag and empties the
 * message list. The helper is a singleton with static flags and account that survive between
 * tests, so tests set the flags they rely on. Tests cover entry queries, the verify dialog, pay
 * limits, signed pay uploads, play-time tracking and an unreachable server.
 */
package com.almevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.jedi.realNameVerify.JediPlatformVerify;
import com.jedi.realNameVerify.activity.GuestPay;
import com.jedi.realNameVerify.activity.PayAgeBelowEight;
import com.jedi.realNameVerify.activity.PayFull;
import com.jedi.realNameVerify.activity.PayOrderLimit;
import com.jedi.realNameVerify.common.CommonUtils;
import com.jedi.realNameVerify.common.MyMD5Util;
import com.jedi.server.JediServer;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JediRealNameVerifyHelperTest {
  private Activity activity;
  /**
   * getInstance returns the same object in every test, so its state carries over unless a test
   * resets it.
   */
  private final JediRealNameVerifyHelper helper = JediRealNameVerifyHelper.getInstance();

  @Before
  public void setUp() throws Exception {
    JediServer.start(18600);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    helper.initSDK(activity, "cn_p16s", "yyb");
    // Cleared so that the verify dialog shows its "later" button unless a test turns the timeout
    // on.
    JediPlatformVerify.getInstance().setVeryfyLater_timeOut(false);
    // Messages pile up across tests; clearing them lets data(n) count from 1 in every test.
    UnityPlayer.messages.clear();
  }

  @After
  public void tearDown() {
    JediServer.stop();
  }

  /**
   * Up to 500 rounds of 10 ms, about five seconds, idling the main looper each time. After one
   * last idle, the final assert fails if the condition never held.
   */
  static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(done.getAsBoolean());
  }

  /** Waits for the n-th message to Unity and returns its PlatformRealNameData. */
  static JSONObject data(int n) throws Exception {
    waitFor(() -> UnityPlayer.messages.size() >= n);
    // n is 1-based: data(1) reads the first message.
    String[] m = UnityPlayer.messages.get(n - 1);
    assertEquals("JDApplication", m[0]);
    assertEquals("CommonCallback", m[1]);
    JSONObject o = new JSONObject(m[2]);
    assertEquals("PlatformRealNameData", o.getString("methodName"));
    // The "msg" field holds JSON as a string, so it is parsed a second time.
    return new JSONObject(o.getString("msg"));
  }

  static void assertData(JSONObject d, int verified, int age, int olTime, int canOlTime) throws Exception {
    assertEquals(verified, d.getInt("verified"));
    assertEquals(age, d.getInt("age"));
    assertEquals(olTime, d.getInt("ol_time"));
    assertEquals(canOlTime, d.getInt("can_ol_time"));
  }

  static String idNumber(int age) {
    // An 18-character ID: a 6-digit prefix, then a yyyyMMdd birth date of age years plus one day
    // ago, then "0012". Because the birthday has just passed, the holder is exactly age years old
    // today.
    return "110101" + LocalDate.now().minusYears(age).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "0012";
  }

  private Dialog waitForVerifyDialog() throws Exception {
    // Other dialogs may be showing, so the verify dialog is recognised by its name field.
    waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && ShadowDialog.getLatestDialog().findViewById(R.id.jedi_verify_name) != null);
    return ShadowDialog.getLatestDialog();
  }

  private void submit(Dialog dialog, String name, String id) {
    ((EditText) dialog.findViewById(R.id.jedi_verify_name)).setText(name);
    ((EditText) dialog.findViewById(R.id.jedi_verify_id_number)).setText(id);
    dialog.findViewById(R.id.jedi_verify_submit).performClick();
  }

  @Test
  public void verifiedAccountEntersWithServerData() throws Exception {
    // The server knows this account as verified at 20. The reply carries verified 1, age 20,
    // ol_time 0 and can_ol_time 1440, and the ts field matches the server's record.
    JediServer.verify("adult", idNumber(20));
    helper.beforeEnterGameQuery("adult");
    JSONObject d = data(1);
    assertData(d, 1, 20, 0, 1440);
    assertEquals(1, d.getInt("prevent_addiction"));
    assertEquals(JediServer.account("adult").getInt("ts"), d.getInt("ts"));
    assertTrue(JediRealNameVerifyHelper.isUserFinishVerify);
  }

  @Test
  public void unverifiedAccountVerifiesInTheDialog() throws Exception {
    helper.beforeEnterGameQuery("guest");
    Dialog dialog = waitForVerifyDialog();
    // An empty name is rejected with a toast, and the dialog stays open.
    submit(dialog, "", idNumber(16));
    assertEquals("请输入真实姓名和身份证号码", ShadowToast.getTextOfLatestToast());
    // "Later" sends the guest data (can_ol_time 60) and closes the dialog.
    dialog.findViewById(R.id.jedi_verify_later).performClick();
    assertData(data(1), 0, 0, 0, 60);
    assertFalse(dialog.isShowing());

    MyPlatform.goToRealNameVerify();
    dialog = waitForVerifyDialog();
    // The dialog reopened through MyPlatform.goToRealNameVerify now accepts a 16-year-old. The
    // server stores age 16, and the reply has can_ol_time 90.
    submit(dialog, "张三", idNumber(16));
    assertData(data(2), 1, 16, 0, 90);
    assertFalse(dialog.isShowing());
    assertEquals(16, JediServer.account("guest").getInt("age"));
  }

  @Test
  public void verifyDialogRefusesMalformedIdAndOffersNoLaterWhenTimedOut() throws Exception {
    JediRealNameVerifyHelper.sAccount = "guest";
    // With the timeout flag on, the dialog hides "later" and the player can only verify or
    // abandon.
    JediPlatformVerify.getInstance().setVeryfyLater_timeOut(true);
    helper.goToEntry();
    Dialog dialog = waitForVerifyDialog();
    assertEquals(View.GONE, dialog.findViewById(R.id.jedi_verify_later).getVisibility());
    // The date part of this ID has month 13. After the check, the toast shows the format error and
    // the dialog stays open.
    submit(dialog, "张三", "11010120991301001X");
    waitFor(() -> "姓名或身份证号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(dialog.isShowing());
    // Abandoning sends guest data and sets isUserAbandonVerify.
    dialog.findViewById(R.id.jedi_verify_abandon).performClick();
    assertData(data(1), 0, 0, 0, 60);
    assertTrue(JediRealNameVerifyHelper.isUserAbandonVerify);
  }

  @Test
  public void serverSwitchesChooseNoLimitOrThirdChannel() throws Exception {
    // With switches (0, 0) the reply is all zeros, including prevent_addiction.
    JediServer.setSwitches(0, 0);
    helper.beforeEnterGameQuery("any");
    JSONObject d = data(1);
    assertData(d, 0, 0, 0, 0);
    assertEquals(0, d.getInt("prevent_addiction"));

    JediServer.setSwitches(0, 1);
    // Reset so that the second query starts with the same flags as the first one did.
    JediRealNameVerifyHelper.isUserFinishVerify = false;
    helper.veryfy_flag = 0;
    helper.beforeEnterGameQuery("third");
    // Switches (0, 1) produce two messages: first age 20 with can_ol_time 1440, then can_ol_time
    // 60.
    assertData(data(2), 0, 20, 0, 1440);
    assertData(data(3), 0, 20, 0, 60);
  }

  @Test
  public void payQueryOpensTheLimitScreenForTheAge() throws Exception {
    // An unverified player who needs verification is sent to GuestPay for any order.
    JediRealNameVerifyHelper.isNeedVerify = true;
    JediRealNameVerifyHelper.isUserFinishVerify = false;
    helper.doPayQuery("{\"order_money\":6}", null);
    assertEquals(GuestPay.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    JediServer.verify("child", idNumber(7));
    helper.fromSettingQuery("child");
    // data(n) waits for the query reply, so the account's age is loaded before the pay check.
    data(1);
    helper.doPayQuery("{\"order_money\":6}", null);
    assertEquals(PayAgeBelowEight.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    JediServer.verify("teen", idNumber(16));
    helper.fromSettingQuery("teen");
    data(2);
    // At 16, a 150 order opens PayOrderLimit, while a 50 order starts no activity.
    helper.doPayQuery("{\"order_money\":150}", null);
    assertEquals(PayOrderLimit.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    helper.doPayQuery("{\"order_money\":50}", null);
    assertNull(shadowOf(activity).getNextStartedActivity());
    // A successful pay uploads 50; both the server total and userPayAmount become 50.
    helper.doCallBackPaySuccess(true, 50);
    waitFor(() -> JediServer.account("teen").optInt("totalPay") == 50);
    assertEquals(50, JediRealNameVerifyHelper.userPayAmount);

    // Another 350 brings the server total to 400. After a re-query, even a 6 order opens PayFull.
    helper.uploadPayFeeToServer(350);
    waitFor(() -> JediServer.account("teen").optInt("totalPay") == 400);
    helper.fromSettingQuery("teen");
    data(3);
    helper.doPayQuery("{\"order_money\":6}", null);
    assertEquals(PayFull.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    PayFull notice = Robolectric.buildActivity(PayFull.class).setup().get();
    notice.findViewById(R.id.jedi_pay_notice_close).performClick();
    assertTrue(notice.isFinishing());
  }

  @Test
  public void payUploadIsSignedWithTheGamesKey() throws Exception {
    // Capture server: it keeps the request body and answers 500, so the upload fails after the
    // body is recorded.
    HttpServer capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    String[] body = new String[1];
    capture.createContext("/", ex -> {
      body[0] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      ex.sendResponseHeaders(500, -1);
      ex.close();
    });
    capture.start();
    // Re-init with pid cn_p20 so the upload is signed with CommonUtils.p20_key.
    helper.initSDK(activity, "cn_p20", "yyb");
    CommonUtils.URL_VERIFY = "http://127.0.0.1:" + capture.getAddress().getPort() + "/verify";
    JediRealNameVerifyHelper.sAccount = "teen";
    helper.uploadPayFeeToServer(50);
    waitFor(() -> body[0] != null);
    capture.stop(0);
    // The sign is the MD5 of the sorted parameters followed by signKey. The body must end with the
    // pid and that sign.
    String sign = MyMD5Util.encode("account=teen&channel=yyb&pay=50&signKey=" + CommonUtils.p20_key);
    assertTrue(body[0].endsWith("&pid=cn_p20&sign=" + sign));
  }

  @Test
  public void playTimeIsUploadedAndAUsedUpGuestIsAskedToVerify() throws Exception {
    JediRealNameVerifyHelper.sAccount = "guest";
    JediRealNameVerifyHelper.isUserFinishVerify = false;
    // Uploads 45 for the guest; queryOl_time then reports the same 45 back from the server.
    helper.uploadPlayTsToServer(1, 45);
    waitFor(() -> JediServer.account("guest") != null && JediServer.account("guest").optInt("totalPlayTs") == 45);
    int[] olTime = {-1};
    helper.queryOl_time(t -> olTime[0] = t);
    waitFor(() -> olTime[0] == 45);

    helper.uploadPlayTsToServer(1, 30);
    waitFor(() -> JediServer.account("guest").optInt("totalPlayTs") == 60);
    // With 60 recorded, visitorLogin shows an alert. Its negative button sends guest data with
    // ol_time 60 and can_ol_time 0.
    JediRealNameVerifyHelper.visitorLogin("PlatformRealNameData");
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    assertData(data(1), 0, 0, 60, 0);

    JediRealNameVerifyHelper.visitorLogin("PlatformRealNameData");
    // A second visitorLogin shows a new alert. Its positive button opens the verify dialog.
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != alert);
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitForVerifyDialog();
  }

  @Test
  public void settingQuerySendsVerifiedOrGuestData() throws Exception {
    JediServer.verify("adult", idNumber(30));
    helper.fromSettingQuery("adult");
    assertData(data(1), 1, 30, 0, 1440);

    // An account the server does not know gets the guest defaults.
    helper.fromSettingQuery("nobody");
    assertData(data(2), 0, 0, 0, 60);
  }

  @Test
  public void serverUnreachableShowsTheError() throws Exception {
    // With the server down, the query ends in a toast and nothing is sent to Unity.
    JediServer.stop();
    helper.beforeEnterGameQuery("adult");
    waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    assertTrue(UnityPlayer.messages.isEmpty());
  }
}
