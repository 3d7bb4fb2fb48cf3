/*
 * General Action whose payload is produced by a Supplier. ActionCreator's `ofType` and
 * `withMapper` use it to pair a type string with a value source.
 */
package app.stream.update;

import java.util.function.Supplier;

public class SimpleAction<T> implements Action<T> {

    private final String type;
    private final Supplier<T> supplier;

    public SimpleAction(String type, Supplier<T> supplier) {
        this.type = type;
        this.supplier = supplier;
    }

    @Override
    public T getPayload() {
        // The supplier is called on every read, so what is returned depends on that supplier.
        return supplier.get();
    }

    @Override
    public String getType() {
        return this.type;
    }
}
