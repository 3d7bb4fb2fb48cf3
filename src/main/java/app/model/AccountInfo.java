package app.model;

import java.util.List;

/**
 * Account number and name of the logged-in account.
 */
public interface AccountInfo {
    String getAccount();

    String getAccountName();

    List<String> getBankAccounts();
}
