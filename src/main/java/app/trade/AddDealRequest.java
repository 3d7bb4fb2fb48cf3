/*
 * Holds a deal request as final values filled through a Lombok builder whose setters carry the
 * prefix set, such as setPrice. @Data adds getters, equals, hashCode and toString. Take-profit and
 * stop-loss prices are stored whether or not their present flags are set.
 */
package app.trade;

import app.model.StatusEvent;
import app.model.TradeRecord;

import java.util.function.Consumer;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;

@Data
@Builder(builderClassName = "AddDealRequestBuilder",
        builderMethodName = "builder", setterPrefix = "set")
public final class AddDealRequest implements TradeRecord {
    private final String contractCode;
    private final double price;
    private final boolean buyOrSell;
    private final int acceptPips;
    private final double amount;
    private final boolean takeProfitPresent;
    private final double takeProfitPrice;
    private final int takeProfitGoodTill;
    private final boolean stopLossPresent;
    private final double stopLossPrice;
    private final int stopLossGoodTill;
    /**
     * If the builder never sets it, refOrder is "-1" and comment is empty.
     */
    @Builder.Default
    private final String refOrder = defaultRefOrder();
    @Builder.Default
    private final String comment = defaultComment();
    private final String priceTag;
    /**
     * Lombok generates no getter for this field, so the override at the end of the class is its
     * only accessor.
     */
    @Getter(AccessLevel.NONE)
    private final boolean isReceiveUpdate;
    private final Consumer<StatusEvent> receiveUpdate;

    /**
     * Lombok calls these initialisers from build() only when the builder left refOrder or comment
     * unset.
     */
    private static String defaultRefOrder() {
        return "-1";
    }

    private static String defaultComment() {
        return "";
    }

    //region Override
    @Override
    public boolean isReceiveUpdate() {
        return isReceiveUpdate;
    }
    //endregion
}
