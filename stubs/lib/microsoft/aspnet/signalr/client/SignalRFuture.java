// Stand-in for the legacy Java SignalR client (microsoft.aspnet.signalr.client, not served here):
// the outcome of start() and invoke().
package microsoft.aspnet.signalr.client;

import java.util.concurrent.CompletableFuture;

public class SignalRFuture<V> extends CompletableFuture<V> {
}
