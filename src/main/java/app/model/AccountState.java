package app.model;

import app.account.PasswordControl;
import app.trade.PriceAgentConnectionConfig;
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
    /** The trade server's limits: contracts on a watch list, and contracts with market data. */
    int getMaxCount();
    int getAccountLimit();
    /** The price agents the trade server names for the session. */
    List<PriceAgentConnectionConfig> getPriceAgentAddresses();
}
