package net.lannevio.copymaster.MFConnection.service;

/**
 * The thread that hands queued server messages to their handlers; wake() makes it look at the
 * queue at once.
 */
public interface ResponseDispatcher {
    void wake();
}
