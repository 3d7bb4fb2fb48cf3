/*
 * Sends a heartbeat every 30 seconds. A java.util.Timer thread posts MSG_TICK messages to a
 * HeartbeatHandler, which calls the listener on the handler's thread. Call stop before a second
 * start, because start replaces the timer and task without cancelling the old ones.
 */
package net.lannevio.copymaster.live.timing.heartbeat;

import android.app.Activity;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

import net.lannevio.copymaster.live.timing.TickListener;

public class HeartbeatTimer {
    private HeartbeatHandler handler;
    private TimerTask task;
    private Timer timer;

    public HeartbeatTimer(Activity activity) {
        this.handler = new HeartbeatHandler(activity);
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
            this.handler.removeMessages(HeartbeatHandler.MSG_TICK);
        }
    }

    public void setListener(TickListener listener) {
        // A null listener is ignored, so an existing listener cannot be cleared through this
        // method.
        if (this.handler != null && listener != null) {
            this.handler.setListener(listener);
        }
    }

    public void start() {
        this.timer = new Timer();
        this.task = new TimerTask() {
            @Override // java.util.TimerTask, java.lang.Runnable
            public void run() {
                Message msg = HeartbeatTimer.this.handler.obtainMessage();
                msg.what = HeartbeatHandler.MSG_TICK;
                HeartbeatTimer.this.handler.sendMessage(msg);
            }
        };
        // The first heartbeat fires immediately, then one every 30000 ms.
        this.timer.schedule(this.task, 0L, 30000L);
    }
}
