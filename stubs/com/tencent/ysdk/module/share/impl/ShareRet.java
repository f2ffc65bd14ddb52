/*
 * Stand-in for Tencent YSDK's ShareRet (a share result: where it went, code, message); not the SDK.
 */
package com.tencent.ysdk.module.share.impl;

public class ShareRet {
    public enum ShareType { QQ, QZone, WXSession, WXTimeline }

    public ShareType shareType;
    public int retCode;
    public String retMsg;
    public String extInfo;
}
