package net.lannevio.copymaster.MFConnection.service;

/**
 * Single completion hook, onDone, which carries no result or error.
 */
public interface ConnectionCallback {
    void onDone();
}
