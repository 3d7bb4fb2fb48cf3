/*
 * Both resolveAddress overloads open an unconnected socket, plain or TLS, and pass it to exchange.
 * exchange connects, optionally sends a length-prefixed key, and returns the reply up to the first
 * newline. An IOException during the exchange is logged and turned into a null result, as is an
 * empty reply. The TLS overload can still throw when its context cannot be built or hostAndPort
 * cannot be parsed.
 */
package app.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Learns this client's public address from an echo server, which answers a connection with the
 * address it sees as one text line. Returns null when the server cannot be reached.
 */
public final class ProtocolUtils {
    private static final Logger log = LoggerFactory.getLogger(ProtocolUtils.class);
    /**
     * This is both the connect timeout and the read timeout, so a server that accepts but never
     * answers ends the call after ten seconds with a SocketTimeoutException, which the callers log
     * and map to null.
     */
    private static final int TIMEOUT_MILLIS = 10_000;

    private ProtocolUtils() {
    }

    /** Plain TCP: connect and read the line. */
    public static String resolveAddress(String host, int port) {
        try (Socket socket = new Socket()) {
            return exchange(socket, host, port, null);
        } catch (IOException e) {
            log.info("cannot reach echo server {}:{}", host, port, e);
            return null;
        }
    }

    /**
     * TLS to "host:port": the server's certificate is accepted only when the MD5 of its encoding equals
     * certsMd5; the client sends the key (2-byte length, then the bytes) and reads the line.
     */
    public static String resolveAddress(String hostAndPort, byte[] key, byte[] certsMd5) throws Exception {
        // Only parts[0] and parts[1] are used, so "echo.local:8443" gives host "echo.local" and
        // port 8443. Input without a colon or with a non-numeric port throws here, outside the
        // IOException handler.
        String[] parts = hostAndPort.split(":");
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // This context only acts as a client, so a request to trust a client chain is
                // always refused.
                throw new CertificateException("client certificates are not accepted");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    // Trust rests on the leaf certificate chain[0] alone: its DER encoding is
                    // hashed and compared with certsMd5, and isEqual returns false when the
                    // lengths differ.
                    byte[] md5 = MessageDigest.getInstance("MD5").digest(chain[0].getEncoded());
                    if (!MessageDigest.isEqual(md5, certsMd5)) {
                        throw new CertificateException("echo server certificate does not match");
                    }
                } catch (java.security.NoSuchAlgorithmException e) {
                    // A missing MD5 provider surfaces as a certificate error, so the handshake
                    // fails instead of passing.
                    throw new CertificateException(e);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        // The TLS handshake runs on the first read or write inside exchange, which is where a pin
        // mismatch shows up as an IOException.
        try (Socket socket = context.getSocketFactory().createSocket()) {
            return exchange(socket, parts[0], Integer.parseInt(parts[1]), key);
        } catch (IOException e) {
            log.info("cannot reach echo server {}", hostAndPort, e);
            return null;
        }
    }

    /**
     * A null key means the plain mode, where nothing is sent and the server speaks first.
     */
    private static String exchange(Socket socket, String host, int port, byte[] key) throws IOException {
        socket.connect(new InetSocketAddress(host, port), TIMEOUT_MILLIS);
        socket.setSoTimeout(TIMEOUT_MILLIS);
        if (key != null) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // The length goes out as two big-endian bytes, so a 16-byte key is sent as 0x00 0x10
            // followed by the 16 bytes.
            out.writeShort(key.length);
            out.write(key);
            out.flush();
        }
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Bytes are read one at a time until a newline or end of stream, and the newline itself is
        // not kept.
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            line.write(b);
        }
        // trim drops a trailing carriage return and spaces, so a reply of " \r" becomes empty and
        // yields null.
        String address = line.toString(StandardCharsets.UTF_8).trim();
        return address.isEmpty() ? null : address;
    }
}
