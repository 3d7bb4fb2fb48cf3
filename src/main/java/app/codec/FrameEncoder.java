package app.codec;

import app.protocol.ByteWriter;
import app.protocol.IntPair;
import app.protocol.Message2;
import app.stream.event.MarketEvent;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.util.Set;

/**
 * Writes each outbound message as one frame (layout in Message2), the body through the writer. The set
 * is read at every message, so pairs added to it later apply to later frames.
 */
public class FrameEncoder extends MessageToByteEncoder<MarketEvent> {
    private final ByteWriter writer;
    private final Set<IntPair<Integer, Integer>> hexLengthMessages;

    public FrameEncoder(ByteWriter writer, Set<IntPair<Integer, Integer>> hexLengthMessages) {
        super(MarketEvent.class);
        this.writer = writer;
        this.hexLengthMessages = hexLengthMessages;
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, MarketEvent msg, ByteBuf out) throws Exception {
        new Message2(out, writer, null, hexLengthMessages).write(msg);
    }
}
