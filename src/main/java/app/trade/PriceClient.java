/*
 * connect builds a Netty pipeline of TLS, the frame encoder, the frame decoder and a handler that
 * forwards each decoded MarketEvent into a PublishProcessor. The returned Processor's publisher
 * side is that stream. Its subscriber side feeds a UnicastProcessor that is drained into the
 * channel only after the connect succeeds and the (1,1) login has been written. Events pushed
 * before then wait in the buffer and follow the login. Channel close completes the inbound stream,
 * a pipeline error fails it, and ending the outbound side closes the channel.
 */
package app.trade;

import app.codec.FrameDecoder;
import app.codec.FrameEncoder;
import app.protocol.ByteReader;
import app.protocol.ByteWriter;
import app.protocol.IntPair;
import app.stream.event.MarketEvent;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.ssl.SslContext;
import io.reactivex.rxjava3.processors.PublishProcessor;
import io.reactivex.rxjava3.processors.UnicastProcessor;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import lombok.Builder;
import lombok.Value;

import org.reactivestreams.Processor;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Connects to a price agent over TLS and exposes the session as one Processor, like
 * FxClientConnector does for the trade session. Once the channel is up the client logs in with
 * (1,1): "sessionid" for a logged-in user, or "guest" with the guest secret, and "contracts" with
 * the contracts to stream, joined by '|'. Inbound messages are published to the subscribers;
 * messages pushed into the processor are written out.
 */
public final class PriceClient {

    private PriceClient() {
    }

    @Value
    @Builder(toBuilder = true, builderClassName = "Builder")
    public static class Config {
        Bootstrap bootstrap;
        SslContext sslContext;
        String host;
        int port;
        ByteWriter textEncrypt;
        ByteReader textDecrypt;
        /** Message types whose length is hex-encoded; shared with the codec. */
        @lombok.Builder.Default
        Set<IntPair<Integer, Integer>> retryFlags = ConcurrentHashMap.newKeySet();
        List<PriceAgentConnectionConfig> addresses;
        @lombok.Builder.Default
        Runnable onConnected = () -> { };
        @lombok.Builder.Default
        Runnable onDisconnected = () -> { };
        String sessionId;
        Set<String> contractSet;
        boolean encrypted;
        String guest;
        @lombok.Builder.Default
        List<String> tradableContracts = Collections.emptyList();
    }

    public static Processor<MarketEvent, MarketEvent> connect(Config config) {
        // A PublishProcessor delivers only to subscribers present at that moment, so messages
        // decoded before anyone subscribes are not replayed.
        PublishProcessor<MarketEvent> received = PublishProcessor.create();
        // Buffers outbound events until its single subscriber, the channel writer attached after
        // login, arrives.
        UnicastProcessor<MarketEvent> toSend = UnicastProcessor.create();
        // The channel is set once the connect succeeds and is cleared by close, so the processor
        // closes it at most once.
        AtomicReference<Channel> channelRef = new AtomicReference<>();
        // The clone keeps remoteAddress and handler from changing the bootstrap held in config.
        Bootstrap bootstrap = config.getBootstrap().clone().remoteAddress(config.getHost(), config.getPort());
        bootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                // The SSL handler sits at the head, so outbound frames are encoded and then
                // encrypted, and inbound bytes are decrypted before framing. The two codecs share
                // the same retryFlags set.
                ch.pipeline().addLast(config.getSslContext().newHandler(ch.alloc(), config.getHost(), config.getPort()),
                        new FrameEncoder(config.getTextEncrypt(), config.getRetryFlags()),
                        new FrameDecoder(config.getTextDecrypt(), config.getRetryFlags()),
                        new SimpleChannelInboundHandler<MarketEvent>() {
                            @Override
                            public void channelActive(ChannelHandlerContext ctx) throws Exception {
                                super.channelActive(ctx);
                                config.getOnConnected().run();
                            }

                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, MarketEvent msg) {
                                received.onNext(msg);
                            }

                            @Override
                            public void channelInactive(ChannelHandlerContext ctx) throws Exception {
                                super.channelInactive(ctx);
                                config.getOnDisconnected().run();
                                // This runs after onDisconnected, so subscribers see completion
                                // only once the callback has run.
                                received.onComplete();
                            }

                            @Override
                            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                                // Subscribers get the error first; the close then triggers
                                // channelInactive, which still runs onDisconnected.
                                received.onError(cause);
                                ctx.close();
                            }
                        });
            }
        });
        // On failure, channelActive never fires, so onConnected is not run and toSend is never
        // drained.
        bootstrap.connect().addListener((ChannelFutureListener) (ChannelFuture future) -> {
            if (!future.isSuccess()) {
                received.onError(future.cause());
                return;
            }
            Channel channel = future.channel();
            channelRef.set(channel);
            MarketEvent login = new MarketEvent(1, 1);
            // Each key is added only when its value is non-null, so a config may carry sessionid,
            // guest, both or neither.
            if (config.getSessionId() != null) {
                login.put("sessionid", config.getSessionId());
            }
            if (config.getGuest() != null) {
                login.put("guest", config.getGuest());
            }
            // The list is joined with '|', so ["A", "B"] gives "A|B", and an empty list still
            // sends "contracts" as an empty string.
            login.put("contracts", String.join("|", config.getTradableContracts()));
            // The login is written before toSend is subscribed, so it is always the first message
            // this client sends on the channel.
            channel.writeAndFlush(login);
            // Each buffered or later event is written and flushed, and an error or completion of
            // the outbound side closes the channel.
            toSend.subscribe(channel::writeAndFlush, e -> channel.close(), channel::close);
        });
        return new Processor<MarketEvent, MarketEvent>() {
            @Override
            public void subscribe(Subscriber<? super MarketEvent> s) {
                received.subscribe(s);
            }

            @Override
            public void onSubscribe(Subscription s) {
                toSend.onSubscribe(s);
            }

            @Override
            public void onNext(MarketEvent event) {
                toSend.onNext(event);
            }

            @Override
            public void onError(Throwable t) {
                // If the connect has not finished, channelRef is still null here. The channel is
                // closed later, when the late subscriber at connect receives the terminal event
                // the UnicastProcessor has kept.
                toSend.onError(t);
                close();
            }

            @Override
            public void onComplete() {
                toSend.onComplete();
                close();
            }

            private void close() {
                // getAndSet(null) lets only the first of onError or onComplete close the channel
                // from this side.
                Channel channel = channelRef.getAndSet(null);
                if (channel != null) {
                    channel.close();
                }
            }
        };
    }
}
