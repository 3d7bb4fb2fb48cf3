package app.model;

/**
 * Latest prices of one contract, spreads included.
 */
public interface TagRecord {
    String getContractCode();
    double getBid();
    double getAsk();
    double getHigh();
    double getHighAsk();
    double getLow();
    double getLowAsk();
    String getTag();
}
