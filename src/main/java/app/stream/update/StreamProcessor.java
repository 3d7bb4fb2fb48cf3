package app.stream.update;

import io.reactivex.rxjava3.core.Flowable;

/**
 * Turns the stream of dispatched actions (and the processor's own sources) into new actions.
 */
public interface StreamProcessor {
    Flowable<? extends Action<?>> buildOutputs(Flowable<? extends Action<?>> actions);
}
