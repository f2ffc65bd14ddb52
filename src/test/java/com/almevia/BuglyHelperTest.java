/*
 * Initialises Bugly through BuglyHelper and reads back, through CrashReport, the app ID, version
 * and channel the helper set.
 */
package com.almevia;

import static org.junit.Assert.assertEquals;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuglyHelperTest {
  @Test
  public void initsBuglyAndSetsVersionAndChannel() {
    BuglyHelper.init(RuntimeEnvironment.getApplication());
    BuglyHelper.setAppVersion("2.3.4");
    BuglyHelper.setAppChannel("yyb");
    // The app ID is the value BuglyHelper.init passes to Bugly, placeholder text included.
    assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    assertEquals("2.3.4", CrashReport.getAppVer());
    assertEquals("yyb", CrashReport.getAppChannel());
  }
}
