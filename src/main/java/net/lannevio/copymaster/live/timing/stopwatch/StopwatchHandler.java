/*
 * Counts up by one for each MSG_TICK message and reports the new total to the listener on the
 * handler's thread. Messages that arrive after the activity is collected neither count nor notify.
 */
package net.lannevio.copymaster.live.timing.stopwatch;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import net.lannevio.copymaster.live.timing.TickListener;

public class StopwatchHandler extends Handler {
    public static final int MSG_TICK = 40;
    private WeakReference<Activity> activityRef;
    private long elapsed = 0;
    private TickListener listener;

    StopwatchHandler(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (this.activityRef.get() != null && msg.what == MSG_TICK) {
            this.elapsed++;
            if (this.listener != null) {
                this.listener.onTick(this.elapsed);
            }
        }
    }

    public long getElapsed() {
        return this.elapsed;
    }

    /**
     * Shifts the count without notifying the listener: with elapsed at 5, addElapsed(60) gives 65
     * and the next tick reports 66.
     */
    public void addElapsed(long secs) {
        this.elapsed += secs;
    }
}
