package app.model;

import app.account.PasswordControl;
import java.time.LocalDate;
import java.util.List;

/**
 * Reply to login, taken from the login message (1,1).
 */
public interface AccountState {
    LocalDate getTradeDate();
    List<String> getTradableContracts();
    String getPasswordToken();
    int getPasswordAge();
    boolean isFirstLogin();
    PasswordControl getPasswordControl();
    String getWebBaseLink();
}
