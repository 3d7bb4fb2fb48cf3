package app.protocol;

import io.netty.buffer.ByteBuf;

/**
 * Inbound byte transform of one message body (for example decryption): reads the readable bytes of
 * source and writes the result into target, returning the number of bytes written.
 */
@FunctionalInterface
public interface ByteReader {
    int read(ByteBuf target, ByteBuf source) throws Exception;
}
