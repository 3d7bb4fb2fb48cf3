package app.protocol;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

/**
 * RC4 stream cipher. With continuous set, the key stream runs on from one message to the next, so each
 * direction of a session needs its own codec; otherwise every message starts from the fresh key.
 */
public final class Rc4Codec {
    private final boolean continuous;
    private final int[] state = new int[256];
    private byte[] key;
    private int i;
    private int j;

    public Rc4Codec(boolean continuous) {
        this.continuous = continuous;
    }

    public void setKey(String key) {
        setKeyBytes(key.getBytes(StandardCharsets.UTF_8));
    }

    public void setKeyBytes(byte[] key) {
        this.key = key.clone();
        reset();
    }

    private void reset() {
        for (int n = 0; n < 256; n++) {
            state[n] = n;
        }
        for (int n = 0, m = 0; n < 256; n++) {
            m = (m + state[n] + (key[n % key.length] & 0xff)) & 0xff;
            swap(n, m);
        }
        i = 0;
        j = 0;
    }

    private void swap(int a, int b) {
        int t = state[a];
        state[a] = state[b];
        state[b] = t;
    }

    /** Encrypts or decrypts (the same operation) the data in place. */
    public byte[] crypt(byte[] data) {
        if (!continuous) {
            reset();
        }
        for (int n = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + state[i]) & 0xff;
            swap(i, j);
            data[n] ^= (byte) state[(state[i] + state[j]) & 0xff];
        }
        return data;
    }

    /** target = option(RC4(source)); a null option writes the cipher text as it is. */
    public static ByteWriter writer(Rc4Codec codec, Function<InputStream, InputStream> option) {
        return (target, source) -> {
            byte[] data = new byte[source.readableBytes()];
            source.readBytes(data);
            codec.crypt(data);
            if (option != null) {
                try (InputStream in = option.apply(new ByteArrayInputStream(data))) {
                    data = in.readAllBytes();
                }
            }
            target.writeBytes(data);
            return data.length;
        };
    }

    /** target = RC4(source). */
    public static ByteReader reader(Rc4Codec codec) {
        return (target, source) -> {
            byte[] data = new byte[source.readableBytes()];
            source.readBytes(data);
            target.writeBytes(codec.crypt(data));
            return data.length;
        };
    }
}
