/*
 * Runs an asynchronous operation and reports its lifecycle as a stream of actions: one pending
 * action first, then exactly one fulfilled or rejected action. The constructor derives three type
 * strings from a base type and binds one ActionCreator to each. Each subscription to `dispatch`
 * creates a fresh request id, so concurrent runs can be told apart through `getRequest()`.
 * Rejections are turned into actions and the stream completes normally; a failure of the operation
 * does not end the stream with an error. The nested interfaces describe the request, the results
 * and the action shapes, and the package-level `*Impl` classes implement them.
 */
package app.stream.update;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import lombok.AllArgsConstructor;
import lombok.Value;

import java.util.UUID;
import java.util.function.BiFunction;

public class AsyncThunk<Param, Return, Extra> {

    /**
     * Receives the caller's argument and a Config holding this run's request id, and yields a
     * Single whose success or error decides the final action.
     */
    private final BiFunction<Param, Config<Extra>, Single<Return>> thunkFunction;

    private final ActionCreator<ThunkRequest<Param>,PendingAction<Param>> pendingCreator;
    private final ActionCreator<FulfilledInfo<Param,Return>,FulfilledAction<Param,Return>> fulfilledCreator;

    /**
     * Wildcards let it accept both value-rejection and error-rejection info objects.
     */
    private final ActionCreator<RejectedInfo<Param,?,?>,RejectedAction<Param>> rejectedCreator;

    /**
     * For base type "orders/load" the three action types become "orders/load/pending",
     * "orders/load/fulfilled" and "orders/load/rejected".
     */
    public AsyncThunk(String type, BiFunction<Param,Config<Extra>, Single<Return>> thunkFunction) {
        this.thunkFunction = thunkFunction;
        String pendingType = type + "/pending";
        String fulfilledType = type + "/fulfilled";
        String rejectedType = type + "/rejected";

        pendingCreator = ActionCreator.create(pendingType, (request) -> new PendingActionImpl(this, request, pendingType));

        fulfilledCreator = ActionCreator.create(fulfilledType, (result) -> new FulfilledActionImpl(this, result, fulfilledType));

        // The action class depends on the info's payload. ThunkRejectedException("bad") gives a
        // payload of "bad", producing a RejectedWithPayloadActionImpl. A thrown error, or
        // ThunkRejectedException(null), has a null payload and produces a plain
        // RejectedActionImpl.
        rejectedCreator = ActionCreator.create(rejectedType, (info) -> {
            if (info.getPayload() != null) {
                return new RejectedWithPayloadActionImpl(this, info, rejectedType);
            } else {
                return new RejectedActionImpl(this,info,rejectedType);
            }
        });

    }

    public ActionCreator<ThunkRequest<Param>, PendingAction<Param>> getPendingCreator() {
        return pendingCreator;
    }

    public ActionCreator<FulfilledInfo<Param, Return>, FulfilledAction<Param, Return>> getFulfilledCreator() {
        return fulfilledCreator;
    }

    public ActionCreator<RejectedInfo<Param, ?, ?>, RejectedAction<Param>> getRejectedCreator() {
        return rejectedCreator;
    }

    /**
     * The Flowable is cold. Nothing runs until it is subscribed, and each subscription runs the
     * thunk again under a new request id.
     */
    public Flowable<Action<?>> dispatch(Param arg, Extra extra) {
        return Flowable.create(subscriber -> {
            // A random UUID per run keeps the ids of overlapping runs distinct.
            String requestId = UUID.randomUUID().toString();
            ThunkRequest request = new ThunkRequestImpl(this, requestId, arg);

            // The pending action is emitted before the thunk starts, so subscribers always see it
            // first.
            subscriber.onNext(pendingCreator.apply(request));
            // With RxJava's BiConsumer subscribe, exactly one of value and t is non-null. The
            // Single's outcome is therefore always converted into a single onNext.
            Disposable subscription = this.thunkFunction.apply(arg, new Config<>(requestId, extra)).subscribe((value, t) -> {
                // The test is on the value, not on t.
                if (value != null) {
                    // on success emit the fulfilled action
                    subscriber.onNext(fulfilledCreator.apply(new FulfilledInfoImpl(this, value, request)));
                } else if (t instanceof ThunkRejectedException) {
                    // rejected with a value
                    ThunkRejectedException thunkRejected = (ThunkRejectedException) t;
                    subscriber.onNext(rejectedCreator.apply(new RejectedValueInfoImpl(this, thunkRejected, request)));
                } else {
                    // rejected with a thrown error
                    subscriber.onNext(rejectedCreator.apply(new RejectedErrorInfoImpl(this, t, request)));
                }
                // The stream completes after the one final action on every branch, including
                // rejection.
                subscriber.onComplete();
            });
            // Cancelling the Flowable disposes the thunk's Single subscription, so its result is
            // then not emitted.
            subscriber.setDisposable(subscription);
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * A checked exception that lets a thunk fail its Single with a value. `dispatch` reports it as
     * a rejection carrying that value as payload, instead of as an error.
     */
    public static class ThunkRejectedException extends Exception {
        private final Object value;

        public ThunkRejectedException(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }
    }

    @Value
    @AllArgsConstructor
    public static final class Config<Extra> {
        String requestId;
        Extra extra;
    }


    public interface ThunkRequest<ThunkArg> {
        String getRequestId();

        ThunkArg getArg();
    }

    /**
     * Pending actions carry their request but never a payload.
     */
    public interface PendingAction<ThunkArg> extends Action<Object> {
        ThunkRequest<ThunkArg> getRequest();

        @Override
        default Object getPayload() { return null; }
    }

    public interface FulfilledInfo<ThunkArg,R> {
        ThunkRequest<ThunkArg> getRequest();
        R getPayload();
    }

    public interface FulfilledAction<ThunkArg, PromiseResult> extends Action<PromiseResult> {
        ThunkRequest<ThunkArg> getRequest();
    }

    public interface RejectedInfo<ThunkArg,Err,Payload> {
        ThunkRequest<ThunkArg> getRequest();
        Err getError();

        /**
         * Returns null unless overridden. `rejectedCreator` relies on this null to choose the
         * action class.
         */
        default Payload getPayload() {return null;};
    }

    public static class RejectedError {
        public String name() {
            return "Rejected";
        }
    }

    /**
     * Error is null by default; implementations may return the captured error instead.
     */
    public interface RejectedAction<ThunkArg> extends Action<Object> {

        ThunkRequest<ThunkArg> getRequest();
        default Object getError() {
            return null;
        };
    }

    /**
     * Used when a rejection carried a value. The value is the payload, and getError returns a
     * fixed marker in place of an exception.
     */
    public interface RejectedWithPayloadAction<ThunkArg,RejectedValue> extends RejectedAction<ThunkArg> {

        @Override
        RejectedValue getPayload();

        /**
         * As an interface field this is implicitly public static final, so all actions of this
         * kind share one instance, whose name() is "Rejected".
         */
        RejectedError rejectedError = new RejectedError();

        @Override
        default RejectedError getError() {
            return rejectedError;
        }
    }



}
