/*
 * Stand-in for Tencent YSDK's PayListener (the result of a recharge); not the SDK.
 */
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
