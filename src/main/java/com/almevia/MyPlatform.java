/*
 * The game's main activity connects the channel SDK singleton to Unity and keeps that SDK in step
 * with its own lifecycle. onCreate installs a listener that turns each (action, Bundle) result
 * into a JSON string for JediRealNameVerifyHelper.doCallback, and then initialises the SDK with
 * this activity. Each lifecycle override calls super first and then the SDK method of the same
 * name.
 */
package com.almevia;

import android.content.Intent;
import android.os.Bundle;

import com.jedi.cabbagesdk.base.CabbageSDKListener;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import channel.yyb.sdk.CabbageClientSDK;

// 游戏的主 Activity：渠道 SDK 的结果经 JediRealNameVerifyHelper.doCallback 送回 Unity
public class MyPlatform extends UnityPlayerActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set before init, so a result that init itself reports already finds a listener.
    CabbageClientSDK.getInstance().setCabbageSDKListener(new CabbageSDKListener() {
      @Override
      public void onCallBack(String action, Bundle bundle) {
        JSONObject msg = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
          if (bundle != null) {
            for (String key : bundle.keySet()) {
              msg.put(key, JSONObject.wrap(bundle.get(key)));
            }
          }
          jsonObject.put("methodName", action);
          // msg is nested as a string, not an object: action LOGIN_SUCCESS with bundle
          // {openid:"o"} gives {"methodName":"LOGIN_SUCCESS","msg":"{\"openid\":\"o\"}"}, and a
          // null bundle gives msg "{}".
          jsonObject.put("msg", msg.toString());
          JediRealNameVerifyHelper.doCallback("JDApplication:CommonCallback", jsonObject.toString());
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
    CabbageClientSDK.getInstance().init(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    CabbageClientSDK.getInstance().onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    CabbageClientSDK.getInstance().onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
    CabbageClientSDK.getInstance().onStop();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    CabbageClientSDK.getInstance().onRestart();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    CabbageClientSDK.getInstance().onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    CabbageClientSDK.getInstance().onNewIntent(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    CabbageClientSDK.getInstance().onActivityResult(requestCode, resultCode, data);
  }

  public static void goToRealNameVerify() {
    JediRealNameVerifyHelper.getInstance().goToEntry();
  }
}
