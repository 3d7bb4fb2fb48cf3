/*
 * Callback that receives one long value per tick from the timer handlers.
 */
package net.lannevio.copymaster.live.timing;

public interface TickListener {
    void onTick(long duration);
}
