package app.model;

/**
 * Balance record of the account from the (10,1) message: account id, balance, margin system type,
 * credit limit, leverage and settle currency.
 */
public interface AccountBalance {
    String getAccount();
    double getBalance();
    int getType();
    double getCl();
    double getLeverage();
    String getSc();
}
