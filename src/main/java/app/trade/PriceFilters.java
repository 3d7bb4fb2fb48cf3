package app.trade;

import app.account.Contract;
import app.account.ContractInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.function.Predicate;

public class PriceFilters {

    /**
     * Accepts a price that, rounded to cents, is an exact multiple of tick size times lot size.
     * For example, tick 0.05 and lot 10 give a step of 0.50, so 12.50 passes and 12.30 fails. A
     * zero step makes remainder throw ArithmeticException.
     */
    public static Predicate<Double> isMultipleOf(Contract position, ContractInfo instrument) {
        BigDecimal lots = BigDecimal.valueOf(position.getLotSize());
        BigDecimal tickSize = BigDecimal.valueOf(instrument.getTickSize()).multiply(lots).setScale(2, RoundingMode.HALF_UP);
        return (d) -> BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).remainder(tickSize).compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * Accepts a price that, rounded to cents, is at least minimum price times lot size.
     */
    public static Predicate<Double> isAtLeast(Contract position, ContractInfo instrument) {
        BigDecimal lots = BigDecimal.valueOf(position.getLotSize());
        BigDecimal minPrice = BigDecimal.valueOf(instrument.getMinPrice()).multiply(lots).setScale(2, RoundingMode.HALF_UP);
        return (d) -> BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).compareTo(minPrice) >= 0;
    }

}
