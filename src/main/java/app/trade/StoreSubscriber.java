/*
 * Holds application state that a list of reducers rebuilds for every action received, and
 * republishes each new state with its action through a BehaviorProcessor. Construction runs every
 * reducer once with a NoopAction and publishes that first state, so subscribers, which attach
 * straight to the processor, always find a current value. Actions are requested one at a time:
 * onStart asks for the first, and each onNext asks for the next after publishing. Completion and
 * errors are passed on to the processor.
 */
package app.trade;

import app.stream.update.Action;

import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.processors.BehaviorProcessor;
import io.reactivex.rxjava3.subscribers.DefaultSubscriber;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoreSubscriber<T> extends DefaultSubscriber<Action<?>> implements FlowableSubscriber<Action<?>>, Publisher<StoreSubscriber.StateUpdate<T>> {

    private static final Logger log = LoggerFactory.getLogger(StoreSubscriber.class);
    /**
     * Copied from the constructor argument, so later changes to the caller's list do not change
     * which reducers run.
     */
    private final List<Reducer<T>> reducers;
    private final BehaviorProcessor<StateUpdate<T>> processor;
    private T state;

    public StoreSubscriber(T initialState, List<Reducer<T>> reducers, BehaviorProcessor<StateUpdate<T>> processor) {
        this.reducers = new ArrayList<>(reducers);
        NoopAction noopAction = new NoopAction();
        T state = initialState;
        // every reducer sees a no-op action once to build the initial state
        for (Reducer<T> reducer : reducers) {
            // A failing reducer is logged and skipped, and the next one receives the state from
            // before it.
            try {
                state = reducer.getEffect().reduce(state, noopAction);
            } catch (Exception e) {
                log.error("error on reducer", e);
            }
        }
        this.processor = processor;
        // Published before any action arrives, so getState has a value as soon as construction
        // ends.
        this.processor.onNext(new StateUpdate<>(state, noopAction));
        this.state = state;
    }



    @Override
    public void onNext(Action<?> action) {

        T localState = this.state;
        // Reducers run in list order and each receives the previous one's output; with two
        // reducers, the second sees the first one's result.
        for (Reducer<T> reducer : reducers) {
            try {
                localState = reducer.getEffect().reduce(localState, action);
            } catch(Exception e) {
                log.error("error on reducer", e);
            }
        }
        this.state = localState;
        processor.onNext(new StateUpdate<>(localState, action));
        // Asks for one more action only after this one has been applied and published, so this
        // subscriber never has more than one item outstanding from upstream.
        this.request(1);
    }

    public BehaviorProcessor<StateUpdate<T>> getProcessor() {
        return processor;
    }

    @Override
    public void onComplete() {
        processor.onComplete();
    }

    @Override
    public void onError(Throwable t) {
        processor.onError(t);
    }

    @Override
    protected void onStart() {
        this.request(1);
    }

    @Override
    public void subscribe(Subscriber<? super StateUpdate<T>> subscriber) {
        processor.subscribe(subscriber);
    }

    public T getState() {
        // Reads the last value published to the processor rather than the state field.
        return processor.getValue().getState();
    }



    public interface Reducer<U> {
        app.stream.update.Reducer<U> getEffect();
    }

    /**
     * Pairs a state with the action that produced it; the initial update carries the NoopAction.
     */
    public static final class StateUpdate<U> {
        private final U state;
        private final Action<?> action;

        public StateUpdate(U state, Action<?> action) {
            this.state = state;
            this.action = action;
        }

        public Action<?> getAction() {
            return this.action;
        }

        public U getState() {
            return this.state;
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (!(o instanceof StateUpdate)) {
                return false;
            } else {
                StateUpdate<?> other = (StateUpdate<?>)o;
                Object this$state = this.getState();
                Object other$state = other.getState();
                if (this$state == null) {
                    if (other$state != null) {
                        return false;
                    }
                } else if (!this$state.equals(other$state)) {
                    return false;
                }

                Action<?> this$action = this.getAction();
                Object other$action = other.getAction();
                if (this$action == null) {
                    if (other$action != null) {
                        return false;
                    }
                } else if (!this$action.equals(other$action)) {
                    return false;
                }

                return true;
            }
        }

        public int hashCode() {
            int result = 1;
            Object $state = this.getState();
            result = result * 59 + ($state == null ? 43 : $state.hashCode());
            Action<?> $action = this.getAction();
            result = result * 59 + ($action == null ? 43 : $action.hashCode());
            return result;
        }

        public String toString() {
            return "DataRepositoryService.Update(state=" + this.getState() + ", action=" + this.getAction() + ")";
        }
    }

    /**
     * Action used only during construction; its type and payload are fixed strings.
     */
    public static class NoopAction implements Action<String> {

        public NoopAction() {
        }

        public String getPayload() {
            return "NOOOOOOP";
        }

        public String getType() {
            return "_____NoopAction_____";
        }
    }
}
