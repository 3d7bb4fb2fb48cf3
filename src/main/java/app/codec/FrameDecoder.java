/*
 * Netty inbound decoder: each call wraps the accumulated buffer in a new Message2, whose reader
 * decodes the body and whose set chooses hex or decimal length parsing.
 */
package app.codec;

import app.protocol.ByteReader;
import app.protocol.IntPair;
import app.protocol.Message2;
import app.stream.event.MarketEvent;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;
import java.util.Set;

/**
 * Reads inbound frames (layout in Message2) into messages once they are complete, the body through the
 * reader.
 */
public class FrameDecoder extends ByteToMessageDecoder {
    private final ByteReader reader;
    private final Set<IntPair<Integer, Integer>> hexLengthMessages;

    public FrameDecoder(ByteReader reader, Set<IntPair<Integer, Integer>> hexLengthMessages) {
        this.reader = reader;
        this.hexLengthMessages = hexLengthMessages;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        // Message2 returns null without consuming bytes on a partial frame, so
        // ByteToMessageDecoder keeps the bytes and calls again when more arrive.
        MarketEvent message = new Message2(in, null, reader, hexLengthMessages).read();
        if (message != null) {
            out.add(message);
        }
    }
}
