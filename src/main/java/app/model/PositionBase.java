package app.model;

import java.time.LocalDateTime;

/**
 * An open position with its take-profit and stop-loss orders; floating profit and revalue rate
 * are set by the client.
 */
public interface PositionBase {
    String getContractCode();
    double getOpenPrice();
    boolean isBuy();
    double getQuantity();
    double getStopLossPrice();
    double getTakeProfitPrice();
    int getTakeProfitGoodTill();
    int getStopLossGoodTill();
    LocalDateTime getOpenTime();
    double getCommission();
    LocalDateTime getCloseTime();
    double getFloating();
    double getSwapRate();
    double getRevalueRate();
    LocalDateTime getStopLossGoodTillDate();
    LocalDateTime getTakeProfitGoodTillDate();
    void setFloating(double floating);
    void setRevalueRate(double revalueRate);
}
