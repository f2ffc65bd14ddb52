package com.jedi.cabbagesdk.base;

import android.os.Bundle;

/**
 * The game's end of a channel plug-in: every result arrives here as an action and its Bundle.
 */
public interface CabbageSDKListener {

    void onCallBack(String action, Bundle bundle);
}
