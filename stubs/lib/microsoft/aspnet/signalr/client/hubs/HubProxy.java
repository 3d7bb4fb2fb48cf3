// Stand-in for the legacy Java SignalR client (not served here): invokes hub methods and routes hub
// events to the handlers subscribed by name (case-insensitive, as in the library). Several handlers
// may share an event; removeSubscription drops them all. See HubConnection for the wire format.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonArray;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {
    private final HubConnection connection;
    private final String hubName;
    private final Map<String, List<Consumer<JsonArray>>> subscriptions = new ConcurrentHashMap<>();

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    public SignalRFuture<Void> invoke(String method, Object... args) {
        return connection.invoke(hubName, method, args);
    }

    public void on(String eventName, SubscriptionHandler handler) {
        subscribe(eventName, args -> handler.run());
    }

    /** The event's first argument is read from JSON as parameter1. */
    public <E1> void on(String eventName, SubscriptionHandler1<E1> handler, Class<E1> parameter1) {
        subscribe(eventName, args -> handler.run(args.size() > 0 ? HubConnection.GSON.fromJson(args.get(0), parameter1) : null));
    }

    public void removeSubscription(String eventName) {
        subscriptions.remove(eventName.toLowerCase(Locale.ROOT));
    }

    private void subscribe(String eventName, Consumer<JsonArray> handler) {
        subscriptions.computeIfAbsent(eventName.toLowerCase(Locale.ROOT), k -> new CopyOnWriteArrayList<>()).add(handler);
    }

    void dispatch(String eventName, JsonArray args) {
        List<Consumer<JsonArray>> handlers = subscriptions.get(eventName.toLowerCase(Locale.ROOT));
        if (handlers != null) {
            for (Consumer<JsonArray> h : handlers) {
                h.accept(args);
            }
        }
    }
}
