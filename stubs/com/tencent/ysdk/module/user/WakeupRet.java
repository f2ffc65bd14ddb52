/*
 * Stand-in for Tencent YSDK's WakeupRet (a notice that the app was woken by the platform); not the SDK.
 */
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag;
    public String msg;
    public int platform;
}
