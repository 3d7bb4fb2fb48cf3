package app.model;

import java.time.LocalDateTime;

/**
 * Ticket is an int here, yet TradingClient.findExecution takes a ticket as a String.
 */
public interface ExecutionRecord {
    String getSymbol();
    double getPrice();
    boolean isFilled();
    int getTicket();
    double getEntry();
    double getExit();
    double getPnl();
    double getSize();
    String getVenue();
    /**
     * Time, end time, start and created are separate timestamps, and none is derived from another
     * here.
     */
    LocalDateTime getTime();
    int getRank();
    LocalDateTime getEndTime();
    int getTier();
    int getCount();
    LocalDateTime getStart();
    boolean isPending();
    LocalDateTime getCreated();
}
