/*
 * Stand-in for Tencent YSDK's AntiAddictListener (play-time limit notices for minors); not the SDK.
 */
package com.tencent.ysdk.module.AntiAddiction.listener;

import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;

public interface AntiAddictListener {
    void onLoginLimitNotify(AntiAddictRet ret);

    void onTimeLimitNotify(AntiAddictRet ret);
}
