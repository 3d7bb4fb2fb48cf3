/*
 * A TradeOrder value filled through a Lombok builder with set-prefixed setters. @Data adds
 * getters, equals, hashCode and toString, and liquidationMethod is kept as a plain int.
 */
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
@Builder(builderClassName = "LiquidateMultipleRequestBuilder",
        builderMethodName = "builder",
        buildMethodName = "build", setterPrefix = "set")
public final class LiquidateMultipleRequest implements TradeOrder {
    private final String contractCode;
    private final boolean buyOrSell;
    private final int acceptPips;
    private final double price;
    private final String priceTag;
    private final double amount;
    private final int liquidationMethod;
    /**
     * No getter is generated here; the override below is the only accessor.
     */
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
