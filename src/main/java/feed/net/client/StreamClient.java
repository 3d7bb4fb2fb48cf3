/*
 * Keeps one subscription open on the feed's stream port and turns its TICK lines into listener
 * calls. Every write of socket, out and symbol runs as a task on the single writer thread, so
 * connect, subscribe and disconnect take effect in call order and those fields need no lock.
 * connect starts a separate reader that owns the socket's input until the socket closes. subscribe
 * may come before connect: the symbol is stored and sent once the socket opens.
 */
package feed.net.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the chart feed's stream port (protocol at the top of {@link DataClient}). Connecting and
 * writing run on its own thread, reading on another; the listener hears ticks on the reading thread,
 * and none while the client is inactive.
 */
public class StreamClient {
    public interface Listener {
        /** time in epoch milliseconds. */
        void onTick(String symbol, long time, double bid, double ask);
    }

    private final String host;
    private final int port;
    /**
     * Tasks run one at a time in submission order; once disconnect shuts this down, a later
     * connect or subscribe is rejected with RejectedExecutionException.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> daemon(r, "chart-stream-write"));
    /**
     * Volatile because it is set from any thread and read by the reader on each line, so a new
     * listener or active flag applies from the next line.
     */
    private volatile Listener listener;
    private volatile boolean active = true;
    /**
     * Set before the close task is queued, so the reader can tell a socket closed on purpose from
     * a failure.
     */
    private volatile boolean closed;
    /**
     * symbol, socket and out are touched only on the writer thread.
     */
    private String symbol;
    private Socket socket;
    private PrintWriter out;

    public StreamClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void connect() {
        writer.execute(() -> {
            try {
                // If this throws, out stays null and no reader starts, so later subscribes only
                // store the symbol.
                socket = new Socket(host, port);
                out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
                if (symbol != null) {
                    out.println("SUB " + symbol);
                }
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                daemon(() -> read(in), "chart-stream-read").start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    public void subscribe(String symbol) {
        writer.execute(() -> {
            this.symbol = symbol;
            if (out != null) {
                out.println("SUB " + symbol);
            }
        });
    }

    public void disconnect() {
        closed = true;
        writer.execute(() -> {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
            }
        });
        writer.shutdown();
    }

    private void read(BufferedReader in) {
        try {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split(" ");
                Listener l = listener;
                // Lines other than five-field TICKs are skipped, and ticks that arrive while
                // inactive are dropped, not held; for example "TICK X 60000 1.25 1.26" calls
                // onTick("X", 60000, 1.25, 1.26).
                if (f.length == 5 && f[0].equals("TICK") && active && l != null) {
                    l.onTick(f[1], Long.parseLong(f[2]), Double.parseDouble(f[3]), Double.parseDouble(f[4]));
                }
            }
        } catch (IOException e) {
            // When disconnect closes the socket, readLine throws; that case is not printed.
            if (!closed) {
                e.printStackTrace();
            }
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }
}
