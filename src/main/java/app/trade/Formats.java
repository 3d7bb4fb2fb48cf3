package app.trade;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Supplier;

/**
 * Parsing and formatting of the text fields of trade messages. Dates come as "yyyy-MM-dd HH:mm:ss"
 * (possibly followed by more characters); request dates go out as "yyyy-MM-dd".
 */
public final class Formats {
    public static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private Formats() {
    }

    public static int parseIntOrDefault(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double parseDoubleOrDefault(String text, double defaultValue) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** Rounds to scale digits with the given BigDecimal rounding mode number. */
    public static double round(double value, int scale, int roundingMode) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.valueOf(roundingMode)).doubleValue();
    }

    /** Parses and rounds; throws when the text is not a number. */
    public static double roundParsed(String text, int scale, int roundingMode) {
        return round(Double.parseDouble(text.trim()), scale, roundingMode);
    }

    /** Parses and rounds; 0 when the text is absent or not a number. */
    public static double parseDecimal(String text, int scale, int roundingMode) {
        return orDefault(() -> roundParsed(text, scale, roundingMode), 0d);
    }

    public static <T> T orDefault(Supplier<T> supplier, T defaultValue) {
        try {
            T value = supplier.get();
            return value == null ? defaultValue : value;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** Clears the buffer and returns prefix followed by the item index, for example "mkt3". */
    public static String buildKey(String prefix, int index, StringBuilder buffer) {
        buffer.setLength(0);
        return buffer.append(prefix).append(index).toString();
    }

    /** The date part "yyyy-MM-dd" of a date-time text, or null. */
    public static String parseDate(String text) {
        return text == null || text.length() < 10 ? null : text.substring(0, 10);
    }

    /** The time part "HH:mm:ss" of a date-time text, or null. */
    public static String parseTime(String text) {
        return text == null || text.length() < 19 ? null : text.substring(11, 19);
    }

    /** The date-time of a text starting with "yyyy-MM-dd HH:mm:ss", or null. */
    public static LocalDateTime parseDateTime(String text) {
        return orDefault(() -> parseLocalDateTime(text.substring(0, 19)), null);
    }

    public static LocalDateTime parseLocalDateTime(String text) {
        return LocalDateTime.parse(text, DATE_TIME);
    }

    public static LocalDate parseLocalDate(String text) {
        return LocalDate.parse(text.substring(0, 10), dateFormatter);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
