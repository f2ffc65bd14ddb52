/*
 * Sets up Bugly crash reporting and forwards the version and channel to it. init stores the
 * context that the other two methods reuse, so init has to run first.
 */
package com.almevia;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyHelper {
  static private String AppId = "YOUR_BUGLY_APP_ID";
  static private boolean Debug = false;
  static private Context _context;

  public static void init(Context context){
    _context = context;
    CrashReport.initCrashReport(_context, AppId, Debug);
  }

  public static void setAppVersion(String ver){
    CrashReport.setAppVersion(_context, ver);
  }

  public static void setAppChannel(String channel) {
    CrashReport.setAppChannel(_context, channel);
  }
}
