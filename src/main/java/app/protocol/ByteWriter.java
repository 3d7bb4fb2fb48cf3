package app.protocol;

import io.netty.buffer.ByteBuf;

/**
 * Outbound byte transform of one message body (for example encryption): reads the readable bytes of
 * source and writes the result into target, returning the number of bytes written.
 */
@FunctionalInterface
public interface ByteWriter {
    int write(ByteBuf target, ByteBuf source) throws Exception;
}
