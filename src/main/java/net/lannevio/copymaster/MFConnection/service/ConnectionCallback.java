package net.lannevio.copymaster.MFConnection.service;

/**
 * Told when the connection to the trade server has closed; it carries no result or error.
 */
public interface ConnectionCallback {
    void onConnectionClosed();
}
