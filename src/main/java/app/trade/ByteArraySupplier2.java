package app.trade;

import java.util.function.Supplier;

/**
 * Returns the same array reference on every call, not a copy.
 */
public final class ByteArraySupplier2 implements Supplier<byte[]> {

    private final byte[] data;

    public ByteArraySupplier2(byte[] data) {
        this.data = data;
    }

    @Override
    public final byte[] get() {
        return this.data;
    }

}
