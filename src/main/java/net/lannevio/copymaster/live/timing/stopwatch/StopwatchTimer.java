/*
 * Runs a seconds counter. A java.util.Timer thread posts a MSG_TICK message to a StopwatchHandler
 * each second, and the handler increments its count and notifies the listener. The count lives in
 * the handler and survives stop, start and restart, and addElapsed and getElapsed adjust and read
 * it.
 */
package net.lannevio.copymaster.live.timing.stopwatch;

import android.app.Activity;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

import net.lannevio.copymaster.live.timing.TickListener;

public class StopwatchTimer {
    private StopwatchHandler handler;
    private TimerTask task;
    private Timer timer;

    public StopwatchTimer(Activity activity) {
        this.handler = new StopwatchHandler(activity);
    }

    public void restart() {
        // stop runs first so the old timer is cancelled and queued ticks are removed before the
        // new timer starts; the count is kept, not reset.
        stop();
        start();
    }

    public void start() {
        this.timer = new Timer();
        this.task = new TimerTask() {
            @Override // java.util.TimerTask, java.lang.Runnable
            public void run() {
                Message msg = StopwatchTimer.this.handler.obtainMessage();
                msg.what = StopwatchHandler.MSG_TICK;
                StopwatchTimer.this.handler.sendMessage(msg);
            }
        };
        // A period of 1000 ms with no delay means the count goes up by 1 right after start.
        this.timer.schedule(this.task, 0L, 1000L);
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
            this.handler.removeMessages(StopwatchHandler.MSG_TICK);
        }
    }

    public void setListener(TickListener listener) {
        if (this.handler != null && listener != null) {
            this.handler.setListener(listener);
        }
    }

    public long getElapsed() {
        if (this.handler == null) {
            return 0L;
        }
        return this.handler.getElapsed();
    }

    public void addElapsed(long secs) {
        this.handler.addElapsed(secs);
    }
}
