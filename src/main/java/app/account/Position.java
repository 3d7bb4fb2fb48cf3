package app.account;

import app.trade.OpenPositionImpl;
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
public class Position implements OpenPositionImpl.PositionDelegate {
    int positionId;
    public String contract;
    String side;
    boolean buy;
    String entryDate;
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

    public String getContractCode() {
        return contract;
    }

    public double getOpenPrice() {
        return entryPrice;
    }

    public LocalDateTime getOpenTime() {
        return openedAt;
    }

    public LocalDateTime getCloseTime() {
        return updatedAt;
    }

    public double getSwapRate() {
        return interestRate;
    }
}
