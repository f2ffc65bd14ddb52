/*
 * Stand-in for Tencent YSDK's BuglyListener (extra data for crash reports); not the SDK.
 */
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
