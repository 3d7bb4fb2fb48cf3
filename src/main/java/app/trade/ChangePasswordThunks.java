/*
 * Builds an async action that changes the logged-in user's password. It first checks the new
 * password against the account's password rules, then sends a change request over the first
 * message processor from the supplied stream and waits for a matching reply. The account supplier
 * is read afresh for the password rules, for the validation user id and again for the request user
 * id. The resulting thunk is exposed through getThunk.
 */
package app.trade;

import app.model.NamedPair;
import app.model.ThunkResult;
import app.account.PortfolioSnapshot;
import app.stream.event.MarketEvent;
import app.stream.update.AsyncThunk;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.reactivestreams.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangePasswordThunks {
    private static final Logger logger = LoggerFactory.getLogger("ChangePasswordThunks");

    private final AsyncThunk<NamedPair, ThunkResult, Object> thunk;
    /**
     * These are the reply codes the thunk waits for: "400" here completes it successfully and the
     * codes in rejectCodes fail it with an ApiException. A group 6, type 1 reply carrying any
     * other code is skipped, so the wait runs on to the 30-second timeout.
     */
    private final List<String> invalidCodes = Collections.singletonList("400");
    private final List<String> rejectCodes = Arrays.asList("401","402","409","410","411");

    public ChangePasswordThunks(Flowable<Processor<MarketEvent, MarketEvent>> flowable, Supplier<PortfolioSnapshot> account) {
        this.thunk = new AsyncThunk<>("ChangePasswordThunks/requestChangePassword", (r, dispatch)->{

            PasswordValidator passwordValidator = new PasswordValidator(account.get().getAccountState().getLogin().getPasswordControl());
            PasswordValidator.Result validationResult = passwordValidator.validate(account.get().getAccountState().getLogin().getMyid(),  r.getNewPassword());
            // Each of the three validator failures becomes an ApiException whose status code is
            // the result name and whose message is empty, and nothing is sent. Every other
            // validation result goes on to the request.
            if (validationResult == PasswordValidator.Result.EMPTY_PASSWORD) {
                return Single.error(new ApiException("EMPTY_PASSWORD", ""));
            } else if (validationResult == PasswordValidator.Result.INVALID_COMPLEXITY) {
                return Single.error(new ApiException("INVALID_COMPLEXITY", ""));
            } else if (validationResult == PasswordValidator.Result.INVALID_LENGTH) {
                return Single.error(new ApiException("INVALID_LENGTH", ""));
            }

            // firstOrError fails the thunk if the stream ends without a processor. The request
            // event is pushed into that processor, and the reply is read back from the same
            // processor.
            return flowable
                    .firstOrError()
                    .flatMap(p -> {
                        MarketEvent ev = new MarketEvent(2, 46);
                        ev.put("uid", account.get().getAccountState().getLogin().getMyid());
                        ev.put("opwd", r.getOldPassword());
                        ev.put("npwd", r.getNewPassword());
                        p.onNext(ev);
                        return Flowable.fromPublisher(p)
                                .filter(m -> m.getMessageGroup() == 6 && m.getMessageType() == 1)
                                .filter(ev2 -> invalidCodes.contains(ev2.get("msgcd1"))
                                        || rejectCodes.contains(ev2.get("msgcd1")))
                                .timeout(30L, TimeUnit.SECONDS)
                                .firstOrError();
                    })
                    .flatMap(resp -> {
                        String code = resp.get("msgcd1");
                        if (invalidCodes.contains(code)) {
                            return Single.just(new ServiceWrapper(this));
                        } else {
                            logger.info("cannot change password request: {} resp: {}", r, resp);
                            // A rejected code becomes the ApiException status code, with the
                            // reply's msg field as the message.
                            return Single.error(new ApiException(code, resp.get("msg")));
                        }
                    });
        });
    }

    public AsyncThunk<NamedPair, ThunkResult, Object> getThunk() {
        return thunk;
    }
}
