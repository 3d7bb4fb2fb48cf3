package app.protocol;

import io.netty.buffer.ByteBuf;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts each message body on its own with AES (the cipher from the supplier, AES/CBC/PKCS5Padding),
 * every body starting from the same key and IV, then passes the cipher text through the stream
 * wrapper (for example Base64 encoding): target = wrapper(AES(source)).
 */
public final class AesByteWriter implements ByteWriter {
    private final SecretKeySpec key;
    private final IvParameterSpec iv;
    private final Supplier<Cipher> cipherSupplier;
    private final Function<InputStream, InputStream> compression;
    private Cipher cipher;

    public AesByteWriter(SecretKeySpec key, IvParameterSpec iv, Supplier<Cipher> cipherSupplier,
                         Function<InputStream, InputStream> compression) {
        this.key = key;
        this.iv = iv;
        this.cipherSupplier = cipherSupplier;
        this.compression = compression;
    }

    @Override
    public int write(ByteBuf target, ByteBuf source) throws Exception {
        if (cipher == null) {
            cipher = cipherSupplier.get();
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        }
        byte[] plain = new byte[source.readableBytes()];
        source.readBytes(plain);
        // doFinal returns the cipher to its initial state, so the next body starts from the IV again
        byte[] encrypted = cipher.doFinal(plain);
        try (InputStream in = compression.apply(new ByteArrayInputStream(encrypted))) {
            byte[] out = in.readAllBytes();
            target.writeBytes(out);
            return out.length;
        }
    }
}
