// Stand-in for the maker's chat helper module (imported as app.chat.helper.setup.ChatSetup): sets up
// what chat needs on the device, here the notification channel that MessageNotifier posts to.
package common.chat.util.setup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public final class ChatSetup {
    public static final String CHANNEL_ID = "chat_messages";

    private ChatSetup() { }

    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Chat", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
