package app.account;

import app.model.ScheduledEvent;
import java.time.LocalDateTime;
import lombok.Builder;
import lombok.Value;

/**
 * One closed position from the (8,8) history message. Money amounts are converted to the account
 * currency.
 */
@Value
@Builder(setterPrefix = "set")
public class HistoryItem implements ScheduledEvent {
    String baseNo;
    String subNo;
    String instrumentCode;
    double quantity;
    String openDate;
    String valueDate;
    double profitLoss;
    double interest;
    double financing;
    double commission;
    LocalDateTime beginDate;
    LocalDateTime endDate;
    boolean sell;
    double beginPrice;
    double endPrice;
    String limitPrice;
    String noticePrice;
}
