/*
 * Holds a pending order request as final values filled through a Lombok builder with set-prefixed
 * setters, with getters, equals, hashCode and toString from @Data. Nothing here ties the
 * take-profit or stop-loss prices to their present flags.
 */
package app.trade;

import app.model.StatusEvent;
import app.model.TradeDetail;

import java.util.function.Consumer;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;

/**
 * A pending limit or stop order for addOrder. refOrder is "-1" and comment empty unless set.
 */
@Data
@Builder(setterPrefix = "set")
public final class AddOrderRequest implements TradeDetail {
    private final String contractCode;
    private final double price;
    private final boolean buyOrSell;
    private final boolean limitOrStop;
    private final double amount;
    private final int goodTill;
    private final boolean takeProfitPresent;
    private final double takeProfitPrice;
    private final int takeProfitGoodTill;
    private final boolean stopLossPresent;
    private final double stopLossPrice;
    private final int stopLossGoodTill;
    @Builder.Default
    private final String refOrder = "-1";
    @Builder.Default
    private final String comment = "";
    /**
     * No getter is generated here; isReceiveUpdate() below serves the TradeDetail interface.
     */
    @Getter(AccessLevel.NONE)
    private final boolean isReceiveUpdate;
    private final Consumer<StatusEvent> receiveUpdate;

    @Override
    public boolean isReceiveUpdate() {
        return isReceiveUpdate;
    }
}
