/*
 * Holds one listener, which each setCabbageSDKListener call replaces. onCabbageCallBack logs every
 * result with Log.d under the tag CabbageSDK before forwarding it. When no listener is set, the
 * result is dropped silently after the log line. debug is protected, so a subclass can log the
 * same way or override it.
 */
package com.jedi.cabbagesdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

/**
 * What every channel plug-in offers the game. A plug-in reports each result through
 * onCabbageCallBack, which hands it to the listener the game set.
 */
public abstract class CabbageBaseSDK {

    /**
     * Null until setCabbageSDKListener is called.
     */
    private CabbageSDKListener cabbageSDKListener;

    public void setCabbageSDKListener(CabbageSDKListener listener) {
        cabbageSDKListener = listener;
    }

    protected void onCabbageCallBack(String action, Bundle bundle) {
        debug("CabbageSDK", "callback " + action + " " + bundle);
        if (cabbageSDKListener != null) {
            cabbageSDKListener.onCallBack(action, bundle);
        }
    }

    protected void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public abstract void init(Context context);

    public abstract void onStart();

    public abstract void doLogin();

    public abstract void doLogout();

    public abstract void doPay(Bundle bundle);

    public abstract void doSubmitACHV(Bundle bundle);

    public abstract void doExitApp();

    public abstract void doVerify(Activity activity);

    public abstract void onNewIntent(Intent intent);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onRestart();

    public abstract void onDestroy();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract String getChannelOrderData();

    public abstract Bundle serverPayResult();

    public abstract void startCpaturer(Bitmap screen_bitmap);
}
