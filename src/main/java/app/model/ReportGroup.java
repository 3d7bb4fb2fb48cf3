package app.model;

import java.util.List;

/**
 * Account identity: the account id, its name and its bank accounts.
 */
public interface ReportGroup {
    String getAccount();
    String getAccountName();
    List<String> getBankAccounts();
}
