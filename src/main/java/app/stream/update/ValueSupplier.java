package app.stream.update;

import java.util.function.Supplier;

/**
 * Supplies a value computed once, when the action was created.
 */
class ValueSupplier<T> implements Supplier<T> {
    private final T value;

    ValueSupplier(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return value;
    }
}
