package net.lannevio.copymaster.core.common;

import net.lannevio.copymaster.connection.message.ParseUtils;

/**
 * Checks the server addresses of the configuration.
 */
public final class HostUtils {
    private HostUtils() {
    }

    /**
     * The port number in port, or -1 when it is not a TCP port (1 to 65535). The timeout is the
     * time the client may take to connect; the port text alone is checked here.
     */
    public static int ping(String port, int timeoutMillis) {
        int p = ParseUtils.toInt(port, -1);
        return p > 0 && p <= 65535 ? p : -1;
    }
}
