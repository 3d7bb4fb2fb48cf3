package app.stream.update;

import app.account.AccountLogin;
import app.stream.event.MarketEvent;
import java.util.List;
import lombok.Builder;
import lombok.Value;

/**
 * The login response: the login message and every message of the burst that follows it, handed
 * to each reducer to build its initial state. A price-agent session sends the burst without a
 * login.
 */
@Value
@Builder
public class ClientEvent implements Action<ClientEvent.LoginResponse> {
    public static final String TYPE = "LoginResponse";
    LoginResponse payload;

    @Override
    public String getType() {
        return TYPE;
    }

    @Value
    @lombok.Builder(builderClassName = "Builder")
    public static class LoginResponse {
        List<MarketEvent> events;
        MarketEvent loginMessage;
        AccountLogin login;
        String status;
    }
}
