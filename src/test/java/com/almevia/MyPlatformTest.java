/*
 * Launches MyPlatform with a fresh CabbageClientSDK singleton, logs in through the channel's login
 * dialog and checks the LOGIN_SUCCESS message sent to Unity. It also checks that the YSDK
 * anti-addiction flag is set at login and cleared when the activity is destroyed.
 */
package com.almevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.api.YSDKApi;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import channel.yyb.sdk.CabbageClientSDK;

@RunWith(RobolectricTestRunner.class)
public class MyPlatformTest {
  @Test
  public void channelLoginReachesUnity() throws Exception {
    // sInst is a private static, so reflection is the only way to clear it. A null value forces
    // the activity's setup to create a new SDK instance.
    Field inst = CabbageClientSDK.class.getDeclaredField("sInst");
    inst.setAccessible(true);
    inst.set(null, null); // the game starts anew
    ActivityController<MyPlatform> game = Robolectric.buildActivity(MyPlatform.class).setup();
    // Logging out and clearing messages first means only the login under test is counted.
    CabbageClientSDK.getInstance().doLogout();
    UnityPlayer.messages.clear();

    CabbageClientSDK.getInstance().doLogin();
    // Choosing QQ finishes login without idling the looper: the message is asserted at once.
    ShadowDialog.getLatestDialog().findViewById(R.id.login_type_qq).performClick();
    assertEquals(1, UnityPlayer.messages.size());
    String[] m = UnityPlayer.messages.get(0);
    assertEquals("JDApplication", m[0]);
    assertEquals("CommonCallback", m[1]);
    JSONObject o = new JSONObject(m[2]);
    assertEquals("LOGIN_SUCCESS", o.getString("methodName"));
    JSONObject msg = new JSONObject(o.getString("msg"));
    assertEquals("qq", msg.getString("extend_1"));
    // The openid sent to Unity is the one YSDKApi recorded for this login.
    assertEquals(YSDKApi.loginRecord.open_id, msg.getString("openid"));
    assertTrue(YSDKApi.antiAddictGameStarted);

    // Running the activity through pause, stop and destroy is what clears antiAddictGameStarted.
    game.pause().stop().destroy();
    assertFalse(YSDKApi.antiAddictGameStarted);
  }
}
