// Stand-in for the maker's chat helper module (common.chat.util, not in the sources): shows one
// notification for a batch of received chat messages.
package common.chat.util.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.hyphenate.chat.EMMessage;

import java.util.List;

import common.chat.util.setup.ChatSetup;

public final class MessageNotifier {
    private static final int NOTIFICATION_ID = 0x4d53;

    private MessageNotifier() { }

    /** Opens intent on tap when it is given; the text counts the messages. */
    public static void showNotification(Context context, Intent intent, int icon, List<EMMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        Notification.Builder b = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, ChatSetup.CHANNEL_ID) : new Notification.Builder(context);
        b.setSmallIcon(icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(messages.size() + (messages.size() == 1 ? " new message" : " new messages"))
                .setAutoCancel(true);
        if (intent != null) {
            b.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        context.getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, b.build());
    }
}
