/*
 * Consumes the server's message stream during login, one message per request, until either the
 * login reply reports failure or every message kind the login waits for has been seen. Each
 * message updates an immutable set of seen-kind flags; after a successful login reply the messages
 * are also collected, and once the flags are complete they are packed into a single login event.
 * The outcome is stored in replyRef and published through the owning client's subjects, after
 * which the subscriber cancels itself.
 */
package app.trade;

import app.stream.update.ClientEvent;
import app.stream.event.MarketEvent;
import app.account.AccountLogin;
import org.reactivestreams.Processor;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.subscribers.DefaultSubscriber;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

class LoginReplySubscriber extends DefaultSubscriber<MarketEvent> {

    /**
     * Gathers the login message, account and status as they arrive; its events list is replaced
     * with replies when login completes.
     */
    private final ClientEvent.LoginResponse.Builder replyBuilder;
    /**
     * Becomes true only after a group 1, type 1 message whose stat is success; earlier messages
     * set flags but are not kept.
     */
    private boolean loggedIn;
    private SyncState flags;
    private boolean finished;
    final TradingClient owner;
    final AtomicReference replyRef;
    final ArrayList replies;
    final Processor<MarketEvent, MarketEvent> loginSink;
    final SingleEmitter emitter;

    LoginReplySubscriber(TradingClient owner, AtomicReference replyRef, ArrayList replies, Processor<MarketEvent, MarketEvent> loginSink, SingleEmitter emitter) {
        super();
        replyBuilder = ClientEvent.LoginResponse.builder().events(new ArrayList<>());
        this.loggedIn = false;
        this.flags = SyncState.builder().build();
        this.finished = false;
        this.owner = owner;
        this.replyRef = replyRef;
        this.replies = replies;
        this.loginSink = loginSink;
        this.emitter = emitter;
    }

    @Override
    public void onNext(MarketEvent t) {
        if (t == null) {
            // Nothing to process, ask for the next message
            this.request(1L);
        } else {
            if (!this.finished) {
                // Group 1, type 1 carries the login result; the account is built from it by
                // applyLoginInfo before the status check, so the failure event carries it too.
                if (t.getMessageGroup() == 1 && t.getMessageType() == 1) {
                    AccountLogin account = AccountUpdateService.applyLoginInfo(AccountLogin.builder(), t).build();
                    this.replyBuilder.loginMessage(t).login(account).status(t.get("stat"));
                    if (!t.get("stat").equals("success")) {
                        ClientEvent notLoggedIn = ClientEvent.builder().payload(this.replyBuilder.build()).build();
                        // Failure path: both owner subscriptions are disposed before the failed
                        // event is stored and published, and no further message is requested.
                        this.owner.loginSubscription.dispose();
                        this.owner.sessionSubscription.dispose();
                        this.replyRef.set(notLoggedIn);
                        this.owner.requestEvents.onNext(notLoggedIn);
                        this.cancel();
                        return;
                    }
                    this.loggedIn = true;
                }

                // The login reply itself is kept, because loggedIn was set just above.
                if (this.loggedIn) {
                    this.replies.add(t);
                }

                // Flags are copied into a builder and rebuilt on each message, so a kind once seen
                // stays true.
                SyncState.Builder flagsBuilder = this.flags.toBuilder();
                if (t.getMessageGroup() == 7 && t.getMessageType() == 1 && Objects.equals(t.get("full"), "1"))
                    flagsBuilder.type7Full(true);

                if (t.getMessageGroup() == 7 && t.getMessageType() == 3) {
                    flagsBuilder.type7Sub3(true);
                }

                if (t.getMessageGroup() == 8 && t.getMessageType() == 7) {
                    flagsBuilder.type8Sub7(true);
                }

                if (t.getMessageGroup() == 10 && t.getMessageType() == 1) {
                    flagsBuilder.type10Sub1(true);
                }

                if (t.getMessageGroup() == 8 && t.getMessageType() == 8) {
                    flagsBuilder.type8Sub8(true);
                }

                if (t.getMessageGroup() == 8 && t.getMessageType() == 3) {
                    flagsBuilder.type8Sub3(true);
                }

                if (t.getMessageGroup() == 8 && t.getMessageType() == 4) {
                    flagsBuilder.type8Sub4(true);
                }

                if (t.getMessageGroup() == 8 && t.getMessageType() == 2) {
                    flagsBuilder.type8Sub2(true);
                }

                // Any type in group 9 counts.
                if (t.getMessageGroup() == 9) {
                    flagsBuilder.type9(true);
                }

                if (t.getMessageGroup() == 18 && t.getMessageType() == 1) {
                    flagsBuilder.type18Sub1(true);
                }

                if (t.getMessageGroup() == 18 && t.getMessageType() == 4) {
                    flagsBuilder.type18Sub4(true);
                }

                this.flags = flagsBuilder.build();
                // Type 18 messages are only awaited when the mode is not 1
                this.finished = this.flags.isType10Sub1() && flags.isType8Sub7() && flags.isType8Sub2() && flags.isType8Sub3() && flags.isType8Sub4() && flags.isType7Full() && flags.isType7Sub3() && flags.isType8Sub8() && flags.isType9() && (this.owner.config.getMode() == 1 || (this.flags.isType18Sub1() && this.flags.isType18Sub4()));
                if (this.finished) {
                    ClientEvent loginEvent = ClientEvent.builder().payload(this.replyBuilder.events(this.replies).build()).build();
                    // primaryActive is set first so the connection event reports it as connected,
                    // together with the owner's current secondaryActive.
                    this.owner.primaryActive = true;
                    this.owner.stateEvents.onNext(ConnectionEvent.builder().fxServerConnected(this.owner.primaryActive).priceAgentConnected(this.owner.secondaryActive).build());
                    this.replyRef.set(loginEvent);
                    this.owner.requestEvents.onNext(loginEvent);
                    // loginSink reaches connectionState only on success; cancel then stops further
                    // delivery to this subscriber.
                    this.owner.connectionState.onNext(this.loginSink);
                    this.cancel();
                    return;
                }
            }
            // The next message is requested only after this one has been handled.
            this.request(1L);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // tryOnError drops the error instead of throwing when the emitter is already finished.
        this.emitter.tryOnError(throwable);
    }

    /**
     * Completion of the stream is not reported anywhere.
     */
    @Override
    public void onComplete() {
    }

    @Override
    protected void onStart() {
        this.request(1L);
    }
}
