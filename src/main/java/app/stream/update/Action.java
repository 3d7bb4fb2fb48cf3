/*
 * Contract for every dispatched action: a string type tag that identifies it, plus a typed
 * payload.
 */
package app.stream.update;

public interface Action<T> {
    T getPayload();
    String getType();
}
