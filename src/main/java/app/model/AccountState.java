package app.model;

import java.time.LocalDate;
import java.util.List;

/**
 * Balance is returned as FillStats, which holds counts and a note rather than an amount.
 */
public interface AccountState {
    String getAccountId();
    boolean isActive();
    List<String> getTags();
    String getCurrency();
    FillStats getBalance();
    LocalDate getOpenedOn();
    int getRank();
}
