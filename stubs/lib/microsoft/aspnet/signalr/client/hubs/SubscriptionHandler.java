// Stand-in for the legacy Java SignalR client (not served here): a handler for an event without arguments.
package microsoft.aspnet.signalr.client.hubs;

public interface SubscriptionHandler {
    void run();
}
