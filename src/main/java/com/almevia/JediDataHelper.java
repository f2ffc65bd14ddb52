/*
 * Passes calls through to JediData for initialization, platform login, the push token and role
 * events.
 */
package com.almevia;

import android.app.Activity;

import com.almevia.jedidata.JediData;

import java.util.Locale;

public class JediDataHelper {
  public static void init(Activity activity, String appid, String secret){
    JediData.init(activity, appid, secret, false);
  }

  public static void loginPlat(String user_id){
    JediData.JediDataPlatformLogin(user_id);
  }

  public static void setEvents(
    int ntype, String str1, String str2, String str3, String str4, String str5, String str6
  )
  {
    // ntype 0 reports role creation, 1 reports game entry using all six strings, and 2 reports a
    // level change; any other value sends nothing. Each event carries the country code of the
    // default locale.
    String nation = Locale.getDefault().getCountry();
    if (ntype == 0){
      JediData.JediDataCreateRole(str1, str2, str3, str4, nation);
    }
    else if(ntype == 1){
      JediData.JediDataEnterGame(str1, str2, str3, str4, str5, str6, nation);
    }
    else if (ntype == 2){
      JediData.JediDataUpdateLevel(str1, str2, str3, str4, nation);
    }
  }


  public static void setPushId(String token){
    JediData.setPushId(token);
  }
}
