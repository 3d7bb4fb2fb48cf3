// Stand-in for the legacy Java SignalR client (not served here): a handler for an event with one argument.
package microsoft.aspnet.signalr.client.hubs;

public interface SubscriptionHandler1<E1> {
    void run(E1 p1);
}
