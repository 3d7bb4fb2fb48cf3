/*
 * Turns a stream of event batches into a stream of byte buffers. Each batch is subscribed to in
 * turn, every event is serialized through Message2 into a pooled Netty buffer, and the bytes are
 * copied out in chunks to the shared output processor. Batches are pulled one at a time from the
 * upstream subscription stored by onSubscribe, which must run before any batch arrives. Output is
 * a PublishProcessor, so a subscriber only sees buffers emitted after it subscribes.
 */
package app.trade;

import app.stream.event.MarketEvent;
import app.protocol.ByteWriter;
import app.protocol.IntPair;
import app.protocol.Message2;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.processors.FlowableProcessor;
import io.reactivex.rxjava3.processors.PublishProcessor;
import io.reactivex.rxjava3.subscribers.DefaultSubscriber;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.Set;

import org.reactivestreams.Processor;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageBufferProcessor implements Processor<Flowable<MarketEvent>,ByteBuffer>, FlowableSubscriber<Flowable<MarketEvent>> {
    private final Logger logger = LoggerFactory.getLogger("MessageObjBatchProcessor");
    private final FlowableProcessor<ByteBuffer> output = PublishProcessor.create();
    private final ByteWriter context;
    private final Set<IntPair<Integer,Integer>> pairs;
    private Subscription subscription;

    public MessageBufferProcessor(ByteWriter context, Set<IntPair<Integer, Integer>> tsList) {
        this.context = context;
        this.pairs = tsList;
    }

    @Override
    public void onComplete() {
        output.onComplete();
    }

    @Override
    public void onError(Throwable throwable) {
        output.onError(throwable);
    }

    @Override
    public void onSubscribe(Subscription subscription) {
        // A new upstream replaces any earlier one, which is cancelled so that a single source
        // feeds the output.
        Optional.ofNullable(this.subscription).ifPresent(Subscription::cancel);

        this.subscription = subscription;
        subscription.request(1L);
    }

    @Override
    public void subscribe(Subscriber<? super ByteBuffer> subscriber) {
        output.subscribe(subscriber);
    }

    // Serializes every message of the batch and emits it in chunks of at most 4096 bytes.
    @Override
    public void onNext(Flowable<MarketEvent> o) {
        // Each batch gets its own subscriber, which packs each event into a fresh buffer.
        o.subscribe(new DefaultSubscriber<MarketEvent>() {

            ByteBuffer buffer;

            @Override
            public void onNext(MarketEvent message) {
                if (buffer == null){
                    buffer = ByteBuffer.allocate(4096);
                }

                logger.info("Pack message {} into buffer {}", message, buffer);
                ByteBuf buf = ByteBufAllocator.DEFAULT.ioBuffer();
                Message2 multiPartMessage = new Message2(buf, context, null, pairs);
                // A write failure cancels both the batch and the upstream and ends the output with
                // that error. The Netty buffer is released on this path as well.
                try {
                    multiPartMessage.write(message);
                } catch (Exception e) {
                    cancel();
                    buf.release();
                    subscription.cancel();
                    output.onError(e);
                    return;
                }

                // Copies the bytes out in 4096-byte pieces: 10000 written bytes give buffers of
                // 4096, 4096 and 1808. Each buffer is flipped so that position 0 up to its limit
                // holds the data.
                while (buf.readableBytes() > 0) {
                    ((Buffer) buffer).limit(Math.min(buf.readableBytes(), 4096));
                    buf.readBytes(buffer);
                    ((Buffer) buffer).flip();
                    output.onNext(buffer);
                    if (buf.readableBytes() > 0){
                        buffer = ByteBuffer.allocate(4096);
                        logger.info("Pack message {} into buffer {}", message, buffer);
                    }
                }


                // Releases the pooled Netty buffer once its bytes are copied out. An event that
                // wrote zero bytes skips the loop and emits nothing.
                buf.release();
                // The emitted buffer is left to the subscribers; the next event gets a fresh one.
                buffer = null;
                request(1L);
            }

            // Errors and completion of a single batch are not passed on. The output ends only
            // through the outer onError or onComplete.
            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {

            }
        });
        // The next batch is requested right after this one is subscribed, not after all of its
        // events have been written.
        subscription.request(1L);

    }

}
