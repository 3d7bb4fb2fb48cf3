package app.model;

import java.time.LocalDateTime;

/**
 * One order as the order lists show it: working, executed or cancelled. Times are
 * LocalDateTime.MIN when unset.
 */
public interface ExecutionRecord {
    int getOrderNo();
    String getContractCode();
    boolean isBuyOrSell();
    double getAmount();
    double getRequestPrice();
    double getExecutedPrice();
    double getTakeProfitPrice();
    double getStopLossPrice();
    int getOrderType();
    String getLiquidationRef();
    int getLiquidationMethod();
    boolean isLimitOrStop();
    LocalDateTime getGoodTillDate();
    int getGoodTill();
    LocalDateTime getCreatedTime();
    LocalDateTime getCancelledTime();
    LocalDateTime getExecutedTime();
}
