package channel.yyb.sdk;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.jedi.cabbagesdk.base.ExitDialogRESFinder;

/**
 * Lets the player pick QQ or WeChat to sign in; the choice goes to the listener as "QQ" or "WX".
 */
public class LoginTypeDialog extends Dialog {

    public LoginTypeDialog(Context context, final LoginTypeListener listener) {
        super(context);
        setContentView(ExitDialogRESFinder.getDialogId(context, "layout", "yyb_login_type_dialog"));
        findViewById(ExitDialogRESFinder.getDialogId(context, "id", "login_type_qq")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.getLoginType("QQ");
            }
        });
        findViewById(ExitDialogRESFinder.getDialogId(context, "id", "login_type_wx")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.getLoginType("WX");
            }
        });
    }
}
