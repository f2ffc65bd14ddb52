/*
 * Stand-in for Tencent YSDK's PayRet (a recharge result); not the SDK.
 */
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int flag;
    public int payState;
    public int provideState;
    public int realSaveNum;
    public int payChannel;
    public String extendInfo;

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", flag=" + flag + ", payState=" + payState
                + ", provideState=" + provideState + ", realSaveNum=" + realSaveNum
                + ", payChannel=" + payChannel + ", extendInfo=" + extendInfo + "}";
    }
}
