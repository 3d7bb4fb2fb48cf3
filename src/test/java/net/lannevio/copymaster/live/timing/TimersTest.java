/*
 * Runs a stopwatch, a countdown and a heartbeat timer one after another on one activity, all
 * feeding one shared list. After each start it waits for a tick that arrives while the main looper
 * is idled. The final list must hold exactly one tick per timer in start order. For example, the
 * stopwatch seeded with addElapsed(10) must report 11 and still read 11 after stopping.
 */
package net.lannevio.copymaster.live.timing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import net.lannevio.copymaster.live.timing.countdown.CountdownTimer;
import net.lannevio.copymaster.live.timing.heartbeat.HeartbeatTimer;
import net.lannevio.copymaster.live.timing.stopwatch.StopwatchTimer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimersTest {

    @Test
    public void timersReportTheirTicksOnTheMainThread() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        List<Long> ticks = new ArrayList<>();

        StopwatchTimer stopwatch = new StopwatchTimer(activity);
        stopwatch.setListener(ticks::add);
        stopwatch.addElapsed(10);
        stopwatch.start();
        awaitTick(ticks);
        // Each timer is stopped before the next starts, so a further tick from an earlier timer
        // cannot enter the list and break the exact match at the end.
        stopwatch.stop();

        CountdownTimer countdown = new CountdownTimer(activity);
        countdown.setListener(ticks::add);
        countdown.start();
        awaitTick(ticks);
        countdown.stop();

        HeartbeatTimer heartbeat = new HeartbeatTimer(activity);
        heartbeat.setListener(ticks::add);
        heartbeat.start();
        awaitTick(ticks);
        heartbeat.stop();

        assertEquals(List.of(11L, -1L, 0L), ticks);
        assertEquals(11L, stopwatch.getElapsed());
    }

    /**
     * Waits until the list grows, for up to 200 rounds of a 10 ms sleep plus a main-looper idle
     * (about 2 s). It does not fail on timeout; a missing tick is caught by the final list
     * assertion.
     */
    private static void awaitTick(List<Long> ticks) throws InterruptedException {
        int before = ticks.size();
        for (int i = 0; i < 200 && ticks.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
