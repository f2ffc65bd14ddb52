/*
 * Static helpers that read app and device details for the rest of the program. They cover version,
 * package and manifest meta-data from PackageManager, clipboard text, device model, locale,
 * resource ids and a hashed device identifier persisted through LocalStorage. Each method works on
 * the activity or context passed to it.
 */
package com.almevia;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

public class AppUtils {
  private static String device_uuid_key = "device_uuid";
  private static String deviceId = null;

  /**
   * Both version getters return an empty string if the package cannot be found.
   */
  public static String getAppVersionName(Activity activity) {
	  try {
		  return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
	  } catch (NameNotFoundException e) {
		  e.printStackTrace();
	  }
	  return "";
  }

  public static String getAppVersionCode(Activity activity) {
	  try {
		  // versionCode is an int and is returned as decimal text.
		  return String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
	  } catch (NameNotFoundException e) {
		  e.printStackTrace();
	  }
	  return "";
  }

  public static String getPackageName(Activity activity) {
    return activity.getPackageName();
  }

  //获取剪切版文字
  public static String getClipText(final Activity activity, final MyCallback callback) {
    // Reads the clipboard on the UI thread and passes the first item's text, or an empty string,
    // to the callback. The method itself returns an empty string at once, so the text is only
    // available through the callback.
    activity.runOnUiThread(new Runnable() {
      public void run() {
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData primaryClip = cmb.getPrimaryClip();
        String sRet = "";
        if(primaryClip != null && primaryClip.getItemCount() > 0){
          ClipData.Item item = primaryClip.getItemAt(0);
          if(item != null){
            if(item.getText() != null){
              sRet = item.getText().toString();
            }
          }
        }
        callback.onCallback(sRet);
      }
    });
    return "";
  }

  //获取设备型号
  public static String getDeviceModel(Activity activity) {
	  // Joins the model name and OS release with 'v', for example 'Pixel 5v12'.
	  return Build.MODEL + "v" + Build.VERSION.RELEASE;
  }

  //获取设备UUID
  public static String getDeviceUUID(Activity activity) {
    // Without an Android ID the method returns an empty string and stores nothing. Otherwise the
    // first call stores MD5Helper.encode of the ID under 'device_uuid', and later calls return the
    // stored value.
    String szAndroidID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    if(szAndroidID == null || szAndroidID.equals("")) {
        return "";
    }
    String szRet = LocalStorage.getString(activity, device_uuid_key);
    if(szRet == null || szRet.equals("")) {
      szRet = MD5Helper.encode(szAndroidID);
      LocalStorage.setString(activity, device_uuid_key, szRet);
    }
    return szRet;
  }

  public static String getDeviceIMEI(Activity activity){
    // Returns the same value as getDeviceUUID.
    return getDeviceUUID(activity);
  }

  //获取手机语言
  public static String getLanguage() {
    // Language plus the lower-cased country, for example 'zh-cn'; with no country set, the result
    // ends in a hyphen.
    return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry().toLowerCase();
  }

  //读取清单文件的Bundle
  public static String getMetaData(Activity activity, String key) {
    String Str = "";
    try {
      ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
      // A key that is absent, or not stored as a string, yields null.
      Str = info.metaData.getString(key);
    } catch (NameNotFoundException e) {
      e.printStackTrace();
    }
    return Str;
  }
  public static int getMetaDataJediChannel(Activity activity, String key) {
    int iR = 0;
    try {
      ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
      // getInt gives 0 for a missing or non-integer key, the same as the initial value.
      iR = info.metaData.getInt(key);
    } catch (NameNotFoundException e) {
      e.printStackTrace();
    }
    return iR;
  }

  //读取清单文件的Bundle
  public static String getMetaDataObject(Activity activity, String key) {
    Object o = null;
    try {
      ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

      o = info.metaData.get(key);
    } catch (NameNotFoundException e) {
      e.printStackTrace();
    }
    // Turns any stored type, such as an integer or boolean, into text; a missing key gives an
    // empty string.
    return o == null ? "" : o.toString();
  }

  public static int getLayoutId(Context ctx, String strId)
  {
    return getResourcesIdentifier(ctx, strId, "layout");
  }
  private static int getResourcesIdentifier(Context ctx, String id, String type)
  {
    // getIdentifier returns 0 when no resource with that name and type exists in this package.
    return  ctx.getResources().getIdentifier(id,
      type, ctx.getPackageName());
  }
}
