/*
 * Stand-in for Tencent YSDK's ShareApi (sharing to the platforms); not the SDK. It keeps the
 * registered callback, so a run or a test can deliver share results through it.
 */
package com.tencent.ysdk.module.share;

import android.util.Log;

public class ShareApi {
    private static final ShareApi INSTANCE = new ShareApi();

    public ShareCallBack callBack;

    public static ShareApi getInstance() {
        return INSTANCE;
    }

    public void regShareCallBack(ShareCallBack callBack) {
        Log.d("ShareApi", "regShareCallBack " + callBack);
        this.callBack = callBack;
    }
}
