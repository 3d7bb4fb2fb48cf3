package app.model;

/**
 * Balance record of the account from the (10,1) message: account id, balance, margin system type
 * and credit limit.
 */
public interface AccountBalance {
    String getAccount();
    double getBalance();
    int getType();
    double getCl();
}
