package com.jedi.cabbagesdk.base;

import android.content.Context;

/**
 * Finds the app's resources by name, as a plug-in does not know the app's R class.
 */
public class ExitDialogRESFinder {

    public static int getDialogId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
