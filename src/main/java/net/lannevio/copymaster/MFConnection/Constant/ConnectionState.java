package net.lannevio.copymaster.MFConnection.Constant;

/**
 * Connection lifecycle states, from not yet started through disconnected.
 */
public enum ConnectionState {

    /* 連線尚未開始 */
    INITIAL,
    /* 連線中 */
    CONNECTING,
    /* 已連線 */
    CONNECTED,
    /* 連線中斷 */
    DISCONNECTED
}
