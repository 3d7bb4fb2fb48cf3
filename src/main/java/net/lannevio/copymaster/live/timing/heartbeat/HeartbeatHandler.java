/*
 * Forwards each MSG_TICK message to the listener as a tick carrying 0 and keeps no count. Messages
 * that arrive after the activity has been collected are dropped.
 */
package net.lannevio.copymaster.live.timing.heartbeat;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import net.lannevio.copymaster.live.timing.TickListener;

public class HeartbeatHandler extends Handler {
    public static final int MSG_TICK = 20;
    private WeakReference<Activity> activityRef;
    private TickListener listener;

    /**
     * The constructor is package-private, so only classes in this package, such as HeartbeatTimer,
     * can create one.
     */
    HeartbeatHandler(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (this.activityRef.get() == null) {
            return;
        }
        if (msg.what == MSG_TICK && this.listener != null) {
            this.listener.onTick(0L);
        }
    }
}
