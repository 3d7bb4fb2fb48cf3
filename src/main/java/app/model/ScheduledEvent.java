/*
 * Read-only view of one closed position; its open and value dates are Strings, as are its limit
 * and notice prices.
 */
package app.model;

import java.time.LocalDateTime;

/**
 * One closed position from the (8,8) history message.
 */
public interface ScheduledEvent {
    String getBaseNo();
    String getSubNo();
    String getInstrumentCode();
    double getQuantity();
    String getOpenDate();
    String getValueDate();
    double getProfitLoss();
    double getInterest();
    double getFinancing();
    double getCommission();
    /**
     * These two times are LocalDateTime, unlike the String dates above.
     */
    LocalDateTime getBeginDate();
    LocalDateTime getEndDate();
    boolean isSell();
    double getBeginPrice();
    double getEndPrice();
    String getLimitPrice();
    String getNoticePrice();
}
