package net.lannevio.copymaster.chat.dialog;

import android.app.Activity;
import android.app.Dialog;

import net.lannevio.marketmaster.appdemo2.R;

/**
 * Tells the user that the account was logged out (it logged in elsewhere). Closing it also closes
 * the activity when finish is set.
 */
public class LoginPointDialog extends Dialog {
    public LoginPointDialog(Activity activity, boolean finish) {
        super(activity);
        setTitle(R.string.tips_login_title);
        setOnDismissListener(d -> {
            if (finish) {
                activity.finish();
            }
        });
    }
}
