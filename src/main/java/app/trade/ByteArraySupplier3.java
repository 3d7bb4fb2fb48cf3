package app.trade;

import java.util.function.Supplier;

/**
 * Returns the held array itself, not a copy.
 */
public final class ByteArraySupplier3 implements Supplier {
    private final byte[] bytes;

    public ByteArraySupplier3(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public final Object get() {
        return this.bytes;
    }
}
