/*
 * Strips a key sent ahead of the framed data when the connection requires one, then hands the
 * remaining bytes on. Bytes are gathered into a buffer across reads until the marker byte. The key
 * then goes to the initializer's consumer, and completing the ready subject lets the connector
 * start sending.
 */
package app.trade;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import lombok.val;

class ResponseKeyHandler extends ChannelInboundHandlerAdapter {
    final ClientInitializer initializer;
    /**
     * Owned by this handler and released when the channel goes inactive; the key may span several
     * reads.
     */
    final ByteBuf keyBuffer = ByteBufAllocator.DEFAULT.ioBuffer();
    boolean keyFound = false;

    ResponseKeyHandler(ClientInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        keyBuffer.release();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (!initializer.keyRequired || keyFound || !(msg instanceof ByteBuf)) {
            super.channelRead(ctx, msg);
            return;
        }

        val inner = (ByteBuf) msg;
        try {
            // The bytes before the 0x13 marker form the key; the rest is passed on.
            while (inner.readableBytes() > 0) {
                byte b = inner.readByte();
                if (b == 0x13) {
                    // The duplicate shares this buffer's bytes but has its own indexes. The marker
                    // byte itself is consumed and not forwarded.
                    initializer.keyConsumer.accept(keyBuffer.duplicate());
                    keyFound = true;
                    initializer.readySubject.onComplete();
                    break;
                } else {
                    keyBuffer.writeByte(b);
                }
            }
        } catch (Exception e) {
            FxClientConnector.log.error("getTodayRandomMessageKey", e);
            ctx.close();
        }
        // Forwarded even when empty or after an error, with the reader index already past the
        // consumed key bytes.
        super.channelRead(ctx, msg);
    }
}
