package app.protocol;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.function.Supplier;

/**
 * Text helpers of the trade protocol. The server writes date-times as "yyyy-MM-dd HH:mm:ss" (at times
 * with more characters after them), the trade date as "dd MMM yyyy HH:mm:ss", and takes request
 * dates (fd, td) as "yyyy-MM-dd".
 */
public final class Formats {
    /** Request dates, as history requests send them in "fd" and "td". */
    public static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter TRADE_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm:ss", Locale.US);

    private Formats() {
    }

    /** The MD5 of the UTF-8 text as 32 lower-case hex digits, as request signatures carry it in "sum". */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The integer in text, or defaultValue when text is absent or no integer. */
    public static int parseIntOrDefault(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The number in text, or defaultValue when text is absent or no number. */
    public static double parseDoubleOrDefault(String text, double defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** What supplier gives, or defaultValue when it throws. */
    public static <T> T orDefault(Supplier<T> supplier, T defaultValue) {
        try {
            return supplier.get();
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** value rounded to scale decimals; roundingMode is one of BigDecimal's ROUND_* numbers (2 = ceiling). */
    public static double round(double value, int scale, int roundingMode) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.valueOf(roundingMode)).doubleValue();
    }

    /** The decimal in text rounded as {@link #round}; throws when text is absent or no number. */
    public static double parseDecimal(String text, int scale, int roundingMode) {
        return new BigDecimal(text).setScale(scale, RoundingMode.valueOf(roundingMode)).doubleValue();
    }

    /** The key of list item index, such as "mkt3"; buffer is cleared and reused. */
    public static String buildKey(String prefix, int index, StringBuilder buffer) {
        buffer.setLength(0);
        return buffer.append(prefix).append(index).toString();
    }

    /** The date "yyyy-MM-dd" that a server date-time starts with, or null when there is none. */
    public static String parseDate(String text) {
        return text == null || text.length() < 10 ? null : text.substring(0, 10);
    }

    /** The time "HH:mm:ss" of a server date-time, or null when there is none. */
    public static String parseTime(String text) {
        return text == null || text.length() < 19 ? null : text.substring(11, 19);
    }

    /** The date-time a server text starts with, or null when the text is absent or too short. */
    public static LocalDateTime parseDateTime(String text) {
        return text == null || text.length() < 19 ? null : parseLocalDateTime(text.substring(0, 19));
    }

    /** Parses "yyyy-MM-dd HH:mm:ss"; throws on any other text. */
    public static LocalDateTime parseLocalDateTime(String text) {
        return LocalDateTime.parse(text, DATE_TIME);
    }

    /** The day of a server trade date "dd MMM yyyy HH:mm:ss"; throws on any other text. */
    public static LocalDate parseLocalDate(String text) {
        return LocalDate.parse(text, TRADE_DATE);
    }
}
