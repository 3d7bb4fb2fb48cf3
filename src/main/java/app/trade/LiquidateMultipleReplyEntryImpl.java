package app.trade;

import app.model.LineItem;

import lombok.Builder;
import lombok.Value;

/**
 * Represents a position after sending to Liquidate multiple positions
 **/
@Builder(setterPrefix = "set")
@Value
public class LiquidateMultipleReplyEntryImpl implements LineItem {

        /**
         * Lombok makes fields private final with getters; build via builder().setOpenRef(...) and
         * similar.
         */
        String openRef;
        String liqRef;
        String contractCode;
        boolean buyOrSell;
        double requestPrice;
        double executedPrice;
        double amount;

}
