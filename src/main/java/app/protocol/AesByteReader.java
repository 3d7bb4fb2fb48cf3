/*
 * Inbound ByteReader for one frame body: compression unwraps the raw bytes into cipher text, a
 * single AES doFinal decrypts all of it, and filter post-processes the plain text that lands in
 * target. The cipher comes from the supplier and is initialised in decrypt mode on the first read
 * only; later reads reuse it, relying on doFinal to reset it to the same key and IV.
 */
package app.protocol;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The reverse of AesByteWriter for one message body: unwraps the stream (for example Base64 decoding),
 * decrypts with AES, then passes the plain text through the filter (for example inflating):
 * target = filter(AES⁻¹(compression(source))).
 */
public final class AesByteReader implements ByteReader {
    private final SecretKeySpec key;
    private final IvParameterSpec iv;
    private final Supplier<Cipher> cipherSupplier;
    private final Function<InputStream, InputStream> compression;
    private final Function<InputStream, InputStream> filter;
    private Cipher cipher;

    public AesByteReader(SecretKeySpec key, IvParameterSpec iv, Supplier<Cipher> cipherSupplier,
                         Function<InputStream, InputStream> compression, Function<InputStream, InputStream> filter) {
        this.key = key;
        this.iv = iv;
        this.cipherSupplier = cipherSupplier;
        this.compression = compression;
        this.filter = filter;
    }

    @Override
    public int read(ByteBuf target, ByteBuf source) throws Exception {
        if (cipher == null) {
            cipher = cipherSupplier.get();
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
        }
        byte[] encrypted;
        try (InputStream in = compression.apply(new ByteBufInputStream(source))) {
            // Reads the whole source slice, so the body must already be complete when this is
            // called.
            encrypted = in.readAllBytes();
        }
        byte[] plain = cipher.doFinal(encrypted);
        try (InputStream in = filter.apply(new ByteArrayInputStream(plain))) {
            byte[] out = in.readAllBytes();
            target.writeBytes(out);
            // The count is of filtered bytes, so it differs from the cipher text length.
            return out.length;
        }
    }
}
