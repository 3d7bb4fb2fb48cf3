/*
 * Collects server system messages into repository state. Output actions come from each
 * connection's group 6 type 1 events with an empty or absent pid, each parsed into a one-entry
 * list and wrapped in an update action. The reducer appends each such list to the stored messages
 * and clears them on a login response.
 */
package app.trade;

import app.account.SystemMessageEntry;
import app.account.SystemMessageRepository;
import app.stream.event.MarketEvent;
import app.stream.update.Action;
import app.stream.update.ActionCreator;
import app.stream.update.Reducer;
import app.stream.update.StreamProcessor;


import io.reactivex.rxjava3.core.Flowable;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.val;

import org.reactivestreams.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemMessageHandler implements Reducer<SystemMessageRepository>, StreamProcessor {

    private static final Logger log = LoggerFactory.getLogger(SystemMessageHandler.class);
    private final ActionCreator<List<SystemMessageEntry>, Action<List<SystemMessageEntry>>> updateKey = ActionCreator
        .ofType("SystemMessageService/update");
    private final SystemMessageRepository emptyState = SystemMessageRepository.builder()
        .messages(Collections.emptyList()).build();
    private final Flowable<Processor<MarketEvent, MarketEvent>> connections;

    public SystemMessageHandler(Flowable<Processor<MarketEvent, MarketEvent>> connections) {
        this.connections = connections;
    }

    /**
     * Example: msgcd1 missing and msg "42" gives code 42 with text "42". If neither parses, the
     * code stays 0 and the failure is logged, with the text still taken from msg or left empty.
     */
    public static List<SystemMessageEntry> parseSystemMessages(MarketEvent event) {
        int code = 0;
        try {
            code = Integer.parseInt(event.get("msgcd1"));
        } catch (Exception e) {
            try {
                code = Integer.parseInt(event.get("msg"));
            } catch (Exception e1) {
                log.error("cannot parse message {}", event);
            }
        }
        val text = event.get("msg") != null ? event.get("msg") : "";
        return Collections.singletonList(SystemMessageEntry.builder().messageCode(code)
            .messageText(text).build());
    }

    @Override
    public SystemMessageRepository reduce(SystemMessageRepository previous, Action<?> action) {
        // A null previous state is treated as the empty repository.
        val previous$ = previous == null ? emptyState : previous;
        if (updateKey.matches(action)) {
            val actionCast = updateKey.cast(action);
            // Builds a new list of old then new entries, leaving the previous state's list
            // unchanged.
            return previous$.toBuilder().messages(
                     io.vavr.collection.List.ofAll(previous$.getMessages()).appendAll(actionCast.getPayload())
                        .asJava())
                .build();
        } else if (Objects.equals(action.getType(), "LoginResponse")) {
            return emptyState;
        } else {
            return previous$;
        }
    }

    public ActionCreator<List<SystemMessageEntry>, Action<List<SystemMessageEntry>>> getUpdateKey() {
        return updateKey;
    }

    @Override
    public Flowable<? extends Action<?>> buildOutputs(Flowable<? extends Action<?>> actions) {
        // The incoming actions are not read; outputs from all connections are merged as they
        // arrive.
        return connections.flatMap(pair -> Flowable.fromPublisher(pair)
            .filter(m -> m.getMessageGroup() == 6 && m.getMessageType() == 1).filter(
                checkPid -> Objects.equals(checkPid.get("pid"), "") || Objects.equals(checkPid.get("pid"),
                    null)).map(SystemMessageHandler::parseSystemMessages).map(updateKey::apply));
    }
}
