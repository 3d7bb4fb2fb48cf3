/*
 * Opens one trading connection and exposes it as a reactive processor: subscribers receive decoded
 * market events, and events pushed into it are sent to the server. Received events flow from the
 * channel pipeline into one publish processor. Outgoing events wait in another until the
 * connection is ready, which is at once when no key is required and otherwise after the key
 * handler completes the ready subject. Once ready, the login parameters are written first, then
 * queued events in 100 ms batches on the channel's event loop. Closing the channel disposes these
 * subscriptions, and a failed connect errors both processors.
 */
package app.trade;

import app.stream.event.MarketEvent;
import app.protocol.IntPair;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.processors.PublishProcessor;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.CompletableSubject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import lombok.val;

import org.reactivestreams.Processor;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FxClientConnector {

    static final Logger log = LoggerFactory.getLogger(FxClientConnector.class);

    public static Processor<MarketEvent, MarketEvent> connect(Bootstrap bootstrap, FxClientLoginInformation loginInfo,
                                                              Set<IntPair<Integer, Integer>> hexLengthMessages) {

        val messagesReceived = PublishProcessor.<MarketEvent>create();
        val messagesToSend = PublishProcessor.<MarketEvent>create();
        val byteWriter = loginInfo.getTextEncrypt();
        val accountInfo = loginInfo.getTextDecrypt();
        // Shared with the pipeline's close paths so only one of them reports the disconnect.
        val connectionClosed$ = new AtomicBoolean(false);
        val readyToSendMessage = CompletableSubject.create();
        val keyRequired = loginInfo.isWaitForTodaySecret();

        // Without a key, sending may start as soon as the channel connects.
        if (!keyRequired) {
            readyToSendMessage.onComplete();
        }

        val keyBuffer = loginInfo.getSetTodaySecret();

        val channelRef = new AtomicReference<Channel>();

        // The compare-and-set lets only the first caller close the channel; before the connect
        // succeeds the reference is still null and the call does nothing.
        val closeChannel = (Runnable) () -> {
            val channel = channelRef.get();
            if (channel != null && channelRef.compareAndSet(channel, null)) {
                channel.close();
            }
        };
        log.info("fx client start up");

        val clientInitializer = new ClientInitializer(keyRequired, keyBuffer, readyToSendMessage, byteWriter,
            hexLengthMessages, accountInfo, messagesReceived, loginInfo, connectionClosed$, messagesToSend);

        // Replaces any handler already set on the passed bootstrap.
        bootstrap.handler(clientInitializer);

        // Start the connection attempt.
        bootstrap.connect().addListener((ChannelFutureListener) (ChannelFuture future) -> {
            if (future.isSuccess()) {
                val channel = future.channel();
                channelRef.set(channel);
                // Batching and writes run on the channel's own event loop thread.
                val scheduler = Schedulers.from(channel.eventLoop());
                val subscriptions = new ArrayList<Disposable>();
                // If the ready subject has already completed, this callback runs at once inside
                // the connect listener; otherwise it runs when the key arrives.
                subscriptions.add(readyToSendMessage.subscribe(() -> {
                    // Login goes out before any queued event, since the batching subscription is
                    // made only after this write is issued.
                    channel.writeAndFlush(LoginParamsFactory
                        .buildLoginParams(((InetSocketAddress) channel.remoteAddress()).getAddress().getHostAddress(),
                            ((InetSocketAddress) channel.remoteAddress()).getAddress(), loginInfo));
                    // Example: three events pushed within one 100 ms window arrive as one list of
                    // three; windows with no events are dropped by the filter.
                    val flowable = messagesToSend.buffer(100, TimeUnit.MILLISECONDS, scheduler)
                        .filter(e -> e.size() > 0).observeOn(scheduler);
                    subscriptions.add(flowable.subscribe(messages -> {
                        try {
                            for (MarketEvent message : messages) {
                                val channelPromise = channel.newPromise();
                                channelPromise.addListener((ChannelFutureListener) future1 -> {
                                    if (future1.isSuccess()) {
                                        log.debug("wrote message {}", messages);
                                    } else {
                                        log.debug("error on writing / flushing message {}", messages, future1.cause());
                                    }
                                });
                                channel.write(message, channelPromise);
                            }
                            // One flush per batch sends all buffered writes together; a failed
                            // write is reported through its promise listener, not thrown here.
                            channel.flush();
                        } catch (Exception e) {
                            log.debug("error on writing / flushing messages {}", messages, e);
                        }
                    }));
                }, e -> {
                    log.info("fail to get readyToSendMessage");
                    channel.close();
                }));

                // Fires however the channel closes, so the ready and batch subscriptions stop with
                // it.
                channel.closeFuture().addListener(e -> {
                    val iterator = subscriptions.iterator();
                    while (iterator.hasNext()) {
                        val subscription = iterator.next();
                        try {
                            subscription.dispose();
                        } catch (Exception e1) {
                            log.info("error on dispose", e1);
                        }
                    }
                });

            } else {
                // Both processors end with the connect failure, so current subscribers see the
                // error.
                val cause = future.cause();
                messagesReceived.onError(cause);
                messagesToSend.onError(cause);
            }
        });
        // Events pushed here wait until the connection is ready; ending the outgoing stream,
        // normally or with an error, also closes the channel.
        return new Processor<MarketEvent, MarketEvent>() {
            @Override
            public void subscribe(Subscriber<? super MarketEvent> s) {
                messagesReceived.subscribe(s);
            }

            @Override
            public void onNext(MarketEvent messageI) {
                messagesToSend.onNext(messageI);
            }

            @Override
            public void onError(Throwable t) {
                messagesToSend.onError(t);
                closeChannel.run();
            }

            @Override
            public void onSubscribe(Subscription s) {
                messagesToSend.onSubscribe(s);
            }

            @Override
            public void onComplete() {
                messagesToSend.onComplete();
                closeChannel.run();
            }
        };
    }
}
