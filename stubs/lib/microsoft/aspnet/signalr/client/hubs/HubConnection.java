// Stand-in for the legacy Java SignalR client (microsoft.aspnet.signalr.client, not served here).
// It talks to a local hub stand-in over a plain protocol instead of the SignalR transports:
// - one TCP connection to the URL's host and port (default 80); UTF-8 JSON objects, one per line;
// - first line, client to hub: {"C":"connect","U":"<the url, with its query>","H":["<hub>",...]};
// - invocation, client to hub: {"H":"<hub>","M":"<method>","A":[<args as JSON>],"I":"<id>"};
// - its answer, hub to client: {"I":"<id>"} or {"I":"<id>","E":"<error>"}, completing invoke's future;
// - event, hub to client: {"H":"<hub>","M":"<event>","A":[<args>]}, run on the reading thread.
// A handler that throws is reported on stderr and the connection goes on. When the connection ends,
// pending invocations fail and the closed() handler runs.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubConnection {
    static final Gson GSON = new Gson();
    private final URI uri;
    private final Map<String, HubProxy> proxies = new ConcurrentHashMap<>();
    private final Map<String, SignalRFuture<Void>> pending = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    private volatile Socket socket;
    private Writer out;
    private volatile Runnable onClosed;

    public HubConnection(String url) { this.uri = URI.create(url); }

    public HubProxy createHubProxy(String hubName) {
        return proxies.computeIfAbsent(hubName.toLowerCase(Locale.ROOT), k -> new HubProxy(this, hubName));
    }

    public void closed(Runnable handler) { onClosed = handler; }

    /** Connects on a background thread, which then reads the hub's messages until the connection ends. */
    public SignalRFuture<Void> start() {
        SignalRFuture<Void> started = new SignalRFuture<>();
        Thread reader = new Thread(() -> {
            try (Socket s = new Socket(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort())) {
                socket = s;
                synchronized (this) {
                    out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                }
                JsonObject hello = new JsonObject();
                hello.addProperty("C", "connect");
                hello.addProperty("U", uri.toString());
                hello.add("H", GSON.toJsonTree(proxies.keySet()));
                send(hello);
                started.complete(null);
                read(new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)));
            } catch (IOException e) {
                started.completeExceptionally(e);
            } finally {
                synchronized (this) {
                    out = null;
                }
                pending.forEach((id, f) -> f.completeExceptionally(new IOException("connection closed")));
                pending.clear();
                Runnable closed = onClosed;
                if (closed != null && started.isDone() && !started.isCompletedExceptionally()) {
                    closed.run();
                }
            }
        }, "hub-" + uri.getHost());
        reader.setDaemon(true);
        reader.start();
        return started;
    }

    public void stop() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    SignalRFuture<Void> invoke(String hub, String method, Object[] args) {
        SignalRFuture<Void> done = new SignalRFuture<>();
        String id = Long.toString(ids.incrementAndGet());
        JsonObject m = new JsonObject();
        m.addProperty("H", hub);
        m.addProperty("M", method);
        JsonArray a = new JsonArray();
        for (Object arg : args) {
            a.add(GSON.toJsonTree(arg));
        }
        m.add("A", a);
        m.addProperty("I", id);
        pending.put(id, done);
        try {
            send(m);
        } catch (IOException e) {
            pending.remove(id);
            done.completeExceptionally(e);
        }
        return done;
    }

    private synchronized void send(JsonObject message) throws IOException {
        if (out == null) {
            throw new IOException("not connected");
        }
        out.write(message.toString());
        out.write('\n');
        out.flush();
    }

    private void read(BufferedReader in) throws IOException {
        for (String line; (line = in.readLine()) != null; ) {
            try {
                JsonObject m = JsonParser.parseString(line).getAsJsonObject();
                if (m.has("M")) {
                    HubProxy proxy = proxies.get(m.get("H").getAsString().toLowerCase(Locale.ROOT));
                    if (proxy != null) {
                        proxy.dispatch(m.get("M").getAsString(), m.has("A") ? m.getAsJsonArray("A") : new JsonArray());
                    }
                } else if (m.has("I")) {
                    SignalRFuture<Void> f = pending.remove(m.get("I").getAsString());
                    if (f != null && m.has("E")) {
                        f.completeExceptionally(new IOException(m.get("E").getAsString()));
                    } else if (f != null) {
                        f.complete(null);
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
