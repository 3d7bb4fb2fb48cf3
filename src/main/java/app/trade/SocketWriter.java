/*
 * Writes each incoming ByteBuffer to a byte channel and asks upstream for one buffer at a time, so
 * a new buffer arrives only after the previous write returns. The channel is closed when the
 * stream completes or fails, and a write error cancels the subscription and closes the channel
 * too.
 */
package app.trade;

import io.reactivex.rxjava3.core.FlowableSubscriber;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

import org.reactivestreams.Subscription;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketWriter implements FlowableSubscriber<ByteBuffer> {

    private final Logger LOG = LoggerFactory.getLogger("SocketWriter");

    private final WritableByteChannel channel;
    private Subscription subscription;

    public SocketWriter(final WritableByteChannel channel) {
        this.channel = channel;
    }


    /**
     * A write failure cancels upstream and returns without requesting more, so no further buffer
     * arrives; a failed close is only logged.
     */
    @Override
    public void onNext(final ByteBuffer byteBuffer) {
        try {
            this.channel.write(byteBuffer);
        } catch (IOException e) {
            this.subscription.cancel();
            LOG.error("onNext", e);
            try {
                this.channel.close();
            } catch (IOException closeError) {
                LOG.error("onNext", closeError);
            }
            return;
        }
        this.subscription.request(1);
    }

    /**
     * Logs the stream failure and closes the channel, since no more items follow an error.
     */
    @Override
    public void onError(final Throwable throwable) {
        LOG.error("onError", throwable);
        try {
            this.channel.close();
        } catch (IOException e) {
            LOG.error("onError", e);
        }
    }

    @Override
    public void onComplete() {
        try {
            this.channel.close();
        } catch (IOException e) {
            LOG.error("onComplete", e);
        }
    }

    /**
     * Must run before onNext, which uses the stored subscription; requesting a single item starts
     * the one-at-a-time flow.
     */
    @Override
    public void onSubscribe(final Subscription subscription) {
        this.subscription = subscription;
        subscription.request(1);
    }
}
