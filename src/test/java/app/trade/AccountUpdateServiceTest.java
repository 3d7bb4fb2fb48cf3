/*
 * Checks that AccountUpdateService turns a balance push from the session into one action, and that
 * reducing that action fills the account. The state first comes from reducing a login response
 * whose conversion settings apply to money fields. Then the session emits a group 10, type 1
 * event, and the single action it produces is reduced on top of that state.
 */
package app.trade;

import static org.junit.Assert.assertEquals;

import app.account.AccountLogin;
import app.account.AccountRepository;
import app.stream.event.MarketEvent;
import app.stream.update.Action;
import app.stream.update.ClientEvent;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.processors.PublishProcessor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class AccountUpdateServiceTest {

    @Test
    public void balancePushFillsTheAccount() {
        PublishProcessor<MarketEvent> session = PublishProcessor.create();
        // The session is a PublishProcessor wrapped in Flowable.just, so the test can push events
        // after the outputs have been subscribed.
        AccountUpdateService service = new AccountUpdateService(Flowable.just(session));
        List<Action<?>> actions = new ArrayList<>();
        service.buildOutputs(Flowable.empty()).subscribe(actions::add);

        // The login's conversion rate 2 with operator "D" halves every money field.
        AccountLogin login = AccountLogin.builder().setState("success").setConvRate(2).setConvRateOP("D").build();
        // Reducing from a null state sets the login, which the later reduction must keep.
        AccountRepository state = service.reduce(null, ClientEvent.builder()
                .payload(ClientEvent.LoginResponse.builder().events(Collections.emptyList()).login(login).build()).build());

        MarketEvent balance = new MarketEvent(10, 1);
        // Each field name carries the row suffix 1.
        balance.put("ac1", "A100");
        balance.put("bl1", "250");
        balance.put("type1", "3");
        balance.put("acn1", "Alice");
        session.onNext(balance);
        assertEquals(1, actions.size());
        // Reducing the action gives a balance of 250 divided by the rate 2, which is 125.0; the
        // account, type and name are copied unchanged.
        state = service.reduce(state, actions.get(0));

        assertEquals("A100", state.getBalanceRecord().getAccount());
        assertEquals(125.0, state.getBalanceRecord().getBalance(), 1e-9);
        assertEquals(3, state.getBalanceRecord().getType());
        assertEquals("Alice", state.getOtherInfo().getName());
        assertEquals(login, state.getLogin());
    }
}
