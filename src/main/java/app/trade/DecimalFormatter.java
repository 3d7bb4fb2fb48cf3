package app.trade;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decimal places per market code, learnt from the contract settings (7,1).
 */
public final class DecimalFormatter {
    private static final Map<String, Integer> DECIMAL_PLACES = new ConcurrentHashMap<>();

    private DecimalFormatter() {
    }

    public static void setDecimalPlace(String market, int decimalPlace) {
        if (market != null) {
            DECIMAL_PLACES.put(market, decimalPlace);
        }
    }
}
