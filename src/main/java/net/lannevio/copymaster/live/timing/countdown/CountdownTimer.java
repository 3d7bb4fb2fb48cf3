/*
 * Drives a CountdownHandler from a java.util.Timer. The timer's background thread only posts
 * MSG_TICK messages, while the handler does the counting and calls the listener on its own thread.
 * start and stop must alternate, because start overwrites the timer and task fields without
 * cancelling earlier ones. stop does not reset the count.
 */
package net.lannevio.copymaster.live.timing.countdown;

import android.app.Activity;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

import net.lannevio.copymaster.live.timing.TickListener;

public class CountdownTimer {
    private CountdownHandler handler;
    private TimerTask task;
    private Timer timer;

    public CountdownTimer(Activity activity) {
        this.handler = new CountdownHandler(activity);
    }

    public void start() {
        this.timer = new Timer();
        this.task = new TimerTask() {
            @Override // java.util.TimerTask, java.lang.Runnable
            public void run() {
                Message msg = CountdownTimer.this.handler.obtainMessage();
                msg.what = CountdownHandler.MSG_TICK;
                CountdownTimer.this.handler.sendMessage(msg);
            }
        };
        // With a delay of 0 and a period of 30000 ms, the first tick is immediate and the rest
        // follow every 30 seconds.
        this.timer.schedule(this.task, 0L, 30000L);
    }

    public void stop() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }
        if (this.handler != null) {
            // Drops ticks that are already queued but not yet handled, so none reach the listener
            // after stop.
            this.handler.removeMessages(CountdownHandler.MSG_TICK);
        }
    }

    public void setListener(TickListener listener) {
        if (this.handler != null && listener != null) {
            this.handler.setListener(listener);
        }
    }

    public long getRemaining() {
        if (this.handler == null) {
            return 0L;
        }
        return this.handler.getRemaining();
    }
}
