package app.trade;

import app.model.StatusEvent;
import app.model.TradeOrder;

import java.util.function.Consumer;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;

/**
 * Fields the builder leaves unset take Java defaults: null, zero or false.
 */
@Data
@Builder(builderClassName = "LiquidateMultipleRequestImplBuilder",
        builderMethodName = "builder",
        buildMethodName = "build")
public final class LiquidateMultipleRequestImpl implements TradeOrder {
    private final String contractCode;
    private final boolean buyOrSell;
    private final int acceptPips;
    private final double price;
    private final String priceTag;
    private final double amount;
    private final int liquidateMethod;
    @Getter(AccessLevel.NONE)
    private final boolean isReceiveUpdate;
    private final Consumer<StatusEvent> receiveUpdate;

    //region Override
    @Override
    public boolean isReceiveUpdate() {
        return isReceiveUpdate;
    }
    //endregion
}
