package shared.utils.format;

import java.text.NumberFormat;
import java.util.Locale;

public final class NumberFormatter {

    private NumberFormatter() {
    }

    /** Formats without grouping, with at least min and at most max decimals, rounding half up. */
    public static String formatDecimal(double value, int minDecimals, int maxDecimals) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(minDecimals);
        format.setMaximumFractionDigits(maxDecimals);
        format.setRoundingMode(java.math.RoundingMode.HALF_UP);
        return format.format(value);
    }
}
