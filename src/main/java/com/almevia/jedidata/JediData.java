/*
 * A static reporter. init stores the URL, app id, secret and debug flag in static fields and at
 * once sends an "init" event with the package name and device model. Each other method builds a
 * small JSON object and passes it to send. Because all state is static, the last init wins; a
 * method called before init concatenates the null fields as the text "null".
 */
package com.almevia.jedidata;

import android.app.Activity;
import android.util.Log;

import com.almevia.AppUtils;
import com.almevia.HttpCallbackListener;
import com.almevia.HttpRequest;
import com.almevia.MD5Helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 数据上报：每个事件签名后 POST 到清单 meta-data JEDI_DATA_URL
public class JediData {
  private static final String TAG = "JediData";
  private static String sUrl;
  private static String sAppId;
  private static String sSecret;
  private static boolean sDebug;

  public static void init(Activity activity, String appid, String secret, boolean debug) {
    sUrl = AppUtils.getMetaData(activity, "JEDI_DATA_URL");
    sAppId = appid;
    sSecret = secret;
    sDebug = debug;
    JSONObject data = new JSONObject();
    try {
      data.put("package", activity.getPackageName());
      data.put("device", AppUtils.getDeviceModel(activity));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    send("init", data);
  }

  public static void JediDataPlatformLogin(String user_id) {
    JSONObject data = new JSONObject();
    try {
      data.put("user_id", user_id);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    send("login", data);
  }

  public static void JediDataCreateRole(String str1, String str2, String str3, String str4, String nation) {
    send("createRole", values(nation, str1, str2, str3, str4));
  }

  public static void JediDataEnterGame(String str1, String str2, String str3, String str4, String str5, String str6, String nation) {
    send("enterGame", values(nation, str1, str2, str3, str4, str5, str6));
  }

  public static void JediDataUpdateLevel(String str1, String str2, String str3, String str4, String nation) {
    send("updateLevel", values(nation, str1, str2, str3, str4));
  }

  public static void setPushId(String token) {
    JSONObject data = new JSONObject();
    try {
      data.put("push_id", token);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    send("pushId", data);
  }

  /**
   * Puts the role fields into "args" in call order and nation beside them: values("cn", "r1",
   * "Hero") gives {"args":["r1","Hero"],"nation":"cn"}. A null nation leaves the key out, because
   * JSONObject.put drops null values.
   */
  private static JSONObject values(String nation, String... args) {
    JSONObject data = new JSONObject();
    try {
      data.put("args", new JSONArray(args));
      data.put("nation", nation);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return data;
  }

  private static void send(final String event, JSONObject data) {
    String param = data.toString();
    // The signed string is the body with &secret=S in place of &sign=…, so the secret itself is
    // never posted: for event login and param {"user_id":"u"} it hashes
    // appid=A&event=login&param={"user_id":"u"}&secret=S.
    String sign = MD5Helper.encode("appid=" + sAppId + "&event=" + event + "&param=" + param + "&secret=" + sSecret);
    String body = "appid=" + sAppId + "&event=" + event + "&param=" + param + "&sign=" + sign;
    HttpRequest.doPost(sUrl, body, new HttpCallbackListener() {
      @Override
      public void onFinish(String response) {
        // sDebug only controls logging of successful responses; failures are logged as warnings
        // whatever its value.
        if (sDebug) {
          Log.d(TAG, event + " -> " + response);
        }
      }

      @Override
      public void onError(String msg) {
        Log.w(TAG, event + " failed: " + msg);
      }
    });
  }
}
