// Stand-in for the maker's chat helper module (common.chat.util, not in the sources): logs the chat
// account in and out through the Hyphenate stand-in. The same helper is imported as
// app.chat.helper.login.ChatLogin and as the obfuscated f.g.a.g.a_2 (nested d_2 = LogoutCallback).
package common.chat.util.account;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

public final class ChatAccountHelper {
    public interface Callback {
        void onSuccess();

        void onError(int code, String message);
    }

    /** Told once logout has finished, whatever its outcome (code 0 on success). */
    public interface LogoutCallback {
        void onComplete(int code, String message);
    }

    private static volatile String user;
    private static volatile String password;

    private ChatAccountHelper() { }

    /** Remembers the chat account that login uses; (null, null) forgets it. */
    public static void setAccount(String user, String password) {
        ChatAccountHelper.user = user;
        ChatAccountHelper.password = password;
    }

    public static void login(Context context, String imUserName, Callback callback) {
        String pwd = imUserName != null && imUserName.equals(user) ? password : null;
        EMClient.getInstance().login(imUserName, pwd, new EMCallBack() {
            @Override
            public void onSuccess() {
                setAccount(imUserName, pwd);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String error) {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }
        });
    }

    public static void logout(Context context, LogoutCallback callback) {
        setAccount(null, null);
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onComplete(0, "");
                }
            }

            @Override
            public void onError(int code, String error) {
                if (callback != null) {
                    callback.onComplete(code, error);
                }
            }
        });
    }
}
