package app.account;

import java.time.LocalDate;
import java.time.LocalDateTime;
import lombok.Builder;
import lombok.Value;

/**
 * An open position from the (8,7) message. Money amounts are converted to the account currency;
 * quantity is in contract units. contract and sync are public because the position update reads
 * them straight from the previous value.
 */
@Value
@Builder(toBuilder = true)
public class Position {
    int positionId;
    public String contract;
    String side;
    boolean buy;
    LocalDate entryDate;
    String instrumentCode;
    int decimalPlaces;
    double entryPrice;
    String entryPriceText;
    double interestRate;
    double quantity;
    String valueDate;
    double commission;
    double storage;
    double interest;
    double financing;
    double normalMargin;
    double highMargin;
    double lowMargin;
    public String sync;
    LocalDateTime openedAt;
    LocalDateTime updatedAt;
}
