/*
 * Counts down by one each time a MSG_TICK message reaches this handler, and passes the new value
 * to the listener on the thread whose Looper the handler was created with. Ticks are ignored once
 * the activity behind the weak reference has been collected.
 */
package net.lannevio.copymaster.live.timing.countdown;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import net.lannevio.copymaster.live.timing.TickListener;

public class CountdownHandler extends Handler {
    public static final int MSG_TICK = 30;
    private WeakReference<Activity> activityRef;
    private TickListener listener;
    /**
     * Starts at 0 and is only ever decremented, so the first tick reports -1 and the second -2.
     */
    private long remaining = 0;

    public CountdownHandler(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (this.activityRef.get() != null && msg.what == MSG_TICK) {
            this.remaining--;
            if (this.listener != null) {
                this.listener.onTick(this.remaining);
            }
        }
    }

    public long getRemaining() {
        return this.remaining;
    }
}
