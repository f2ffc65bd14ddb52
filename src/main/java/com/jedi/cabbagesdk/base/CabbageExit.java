/*
 * Looks up its layout and both buttons by name while it is being built, so cabbage_exit_dialog,
 * exit_confirm and exit_cancel must exist in the app's resources. The listener must be non-null,
 * or confirming throws.
 */
package com.jedi.cabbagesdk.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Asks the player to confirm leaving the game: confirm reports EXIT_SUCCESS to the listener,
 * cancel only closes the dialog.
 */
public class CabbageExit extends Dialog {

    public CabbageExit(Context context, final CabbageSDKListener listener) {
        super(context);
        setContentView(ExitDialogRESFinder.getDialogId(context, "layout", "cabbage_exit_dialog"));
        findViewById(ExitDialogRESFinder.getDialogId(context, "id", "exit_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so a listener that exits or opens
                // new UI finds it already closed; the Bundle passed is null.
                dismiss();
                listener.onCallBack("EXIT_SUCCESS", null);
            }
        });
        findViewById(ExitDialogRESFinder.getDialogId(context, "id", "exit_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }
}
