package app.trade;

import app.model.RequestHeader;

import lombok.Builder;
import lombok.Value;

/**
 * Login of a user with a password, or with the token of an earlier session. loginType is 1 for a
 * live and 2 for a demo account.
 */
@Value
@Builder(setterPrefix = "with")
public class LoginRequestImpl implements RequestHeader {
    String username;
    String password;
    String token;
    int loginType;
}
