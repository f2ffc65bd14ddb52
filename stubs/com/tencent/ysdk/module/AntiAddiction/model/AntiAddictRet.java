/*
 * Stand-in for Tencent YSDK's AntiAddictRet (one anti-addiction instruction); not the SDK.
 */
package com.tencent.ysdk.module.AntiAddiction.model;

public class AntiAddictRet {
    public int ret;
    public String ruleFamily;
    public int type;
    public String title;
    public String content;
    public String url;
    public int modal;
}
