/*
 * Builds the Netty pipeline for one trading connection and wires it to state shared with the
 * connector. Inbound bytes first pass the key handler, which strips a leading key when one is
 * required. They then go through the frame decoder and a handler that learns decimal places and
 * extra length rules from setup messages before publishing each event to the received processor.
 * The last handler maps connect, disconnect, errors and idle timeouts onto the login callbacks and
 * ends both processors, and the shared closed flag lets only the first of these run the shutdown.
 * Outbound events go through the frame encoder, which holds the same length-rule set as the
 * decoder.
 */
package app.trade;

import app.codec.FrameDecoder;
import app.codec.FrameEncoder;
import app.stream.event.MarketEvent;
import app.protocol.ByteReader;
import app.protocol.ByteWriter;
import app.protocol.Formats;
import app.protocol.IntPair;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;
import io.reactivex.rxjava3.processors.PublishProcessor;
import io.reactivex.rxjava3.subjects.CompletableSubject;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import lombok.val;

final class ClientInitializer extends ChannelInitializer<SocketChannel> {
    /**
     * Read by ResponseKeyHandler: whether a key precedes the frames, where the key bytes go, and
     * the subject completed once the key is seen.
     */
    final boolean keyRequired;
    final Consumer keyConsumer;
    final CompletableSubject readySubject;
    final ByteWriter byteWriter;
    /**
     * Shared mutable set: the encoder, the decoder and the setup handler below all hold this same
     * instance, so pairs added from a group 1 message are visible to them afterwards.
     */
    final Set hexLengthMessages;
    final ByteReader accountInfo;
    final PublishProcessor received;
    final FxClientLoginInformation loginInfo;
    /**
     * Shared with the connector and set to true by whichever close path runs first.
     */
    final AtomicBoolean closed;
    final PublishProcessor toSend;

    ClientInitializer(boolean keyRequired, Consumer keyConsumer, CompletableSubject readySubject,
                      ByteWriter byteWriter, Set hexLengthMessages, ByteReader accountInfo, PublishProcessor received,
                      FxClientLoginInformation loginInfo, AtomicBoolean closed, PublishProcessor toSend) {
        this.keyRequired = keyRequired;
        this.keyConsumer = keyConsumer;
        this.readySubject = readySubject;
        this.byteWriter = byteWriter;
        this.hexLengthMessages = hexLengthMessages;
        this.accountInfo = accountInfo;
        this.received = received;
        this.loginInfo = loginInfo;
        this.closed = closed;
        this.toSend = toSend;
    }

    @Override
    protected void initChannel(SocketChannel ch) {
        // A read-idle event comes after 90 seconds without reads and a write-idle event after 30
        // seconds without writes; all-idle is off.
        ch.pipeline().addLast("idleStateHandler", new IdleStateHandler(90, 30, 0));
        // A write not done within 10 seconds fails with a timeout exception, which reaches
        // exceptionCaught below.
        ch.pipeline().addLast("writeTimeoutHandler", new WriteTimeoutHandler(10));
        // ResponseKeyHandler sits ahead of the decoder so key bytes are removed before framing
        // starts.
        ch.pipeline().addLast(new ResponseKeyHandler(this), new FrameEncoder(byteWriter, hexLengthMessages),
            new FrameDecoder(accountInfo, hexLengthMessages), new SimpleChannelInboundHandler<MarketEvent>() {

                // Per-channel flag: decimal places are read from the first group 7 type 1 message
                // only.
                boolean initialized = false;

                @Override
                protected void channelRead0(ChannelHandlerContext ctx, MarketEvent msg) {
                    if (!initialized && msg.getMessageGroup() == 7 && msg.getMessageType() == 1) {
                        try {
                            // A missing or unreadable count gives 0, so no entries are read.
                            int count = Formats.parseIntOrDefault(msg.get("noitem"), 0);
                            for (int i = 1; i <= count; i++) {
                                StringBuilder keyBuffer = new StringBuilder();
                                String marketCode = msg.get(Formats.buildKey("mkt", i, keyBuffer));
                                String decimals = msg.get(Formats.buildKey("dp", i, keyBuffer));
                                DecimalFormatter.setDecimalPlace(marketCode, Formats.parseIntOrDefault(decimals, 0));
                            }
                        } catch (Exception e) {
                            FxClientConnector.log.error("cannot read decimal place");
                        }
                        // Set even when parsing failed, so a bad first message is not retried on
                        // later ones.
                        initialized = true;
                    }
                    if (msg.getMessageType() == 1 && msg.getMessageGroup() == 1) {
                        String hexlenText = msg.get("hexlen");
                        if (hexlenText != null) {
                            // Entries are "first:second" pairs separated by ';'.
                            String[] hexlens = hexlenText.split(";");
                            // Example: "3:5;7:2" adds the pairs (3,5) and (7,2). An entry with no
                            // ':' is skipped, and a non-numeric one is logged and skipped without
                            // stopping the others.
                            for (String hexlen : hexlens) {
                                String[] mk = hexlen.split(":");
                                if (mk.length > 1) {
                                    try {
                                        hexLengthMessages.add(new IntPair<>(Integer.parseInt(mk[0]), Integer.parseInt(mk[1])));
                                    } catch (Exception e) {
                                        FxClientConnector.log.info("error on hexLengthMessages", e);
                                    }
                                }
                            }
                        }
                    }

                    // Every event, setup messages included, is published after the handling above.
                    received.onNext(msg);
                }
            }, new ChannelInboundHandlerAdapter() {

                @Override
                public void channelActive(ChannelHandlerContext ctx) throws Exception {
                    super.channelActive(ctx);
                    loginInfo.getOnConnected().run();
                }

                @Override
                public void channelInactive(ChannelHandlerContext ctx) throws Exception {
                    super.channelInactive(ctx);
                    // Runs at most once per connection across the inactive, exception and idle
                    // paths; on a clean close both processors complete rather than error.
                    if (closed.compareAndSet(false, true)) {
                        loginInfo.getOnDisconnected().run();
                        received.onComplete();
                        toSend.onComplete();
                    }
                }

                @Override
                public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                    FxClientConnector.log.info("exception caught", cause);
                    if (closed.compareAndSet(false, true)) {
                        loginInfo.getOnDisconnected().run();
                        received.onError(cause);
                        toSend.onError(cause);
                    }
                }

                @Override
                public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
                    super.userEventTriggered(ctx, evt);
                    // Any idle state, including the 30-second write idle, is treated as fatal.
                    if (evt instanceof IdleStateEvent) {
                        FxClientConnector.log.info("Idle for too long!");
                        val e = new Exception("Idle for too long!");
                        // The exception travels from the pipeline head, so exceptionCaught here
                        // can flip closed first; the check below then does nothing, and only
                        // whichever path flips it runs the shutdown.
                        ctx.pipeline().fireExceptionCaught(e);
                        if (closed.compareAndSet(false, true)) {
                            loginInfo.getOnDisconnected().run();
                            received.onError(e);
                            toSend.onError(e);
                        }
                    }
                }
            });
    }
}
