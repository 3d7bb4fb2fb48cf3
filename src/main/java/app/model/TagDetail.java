package app.model;

/**
 * Price snapshot of one contract from the platform's /price-snapshot.
 */
public interface TagDetail {
    String getContractCode();
    double getBid();
    double getAsk();
    String getTag();
    int getDecimalPlace();
    double getCloseBid();
    double getCloseAsk();
}
