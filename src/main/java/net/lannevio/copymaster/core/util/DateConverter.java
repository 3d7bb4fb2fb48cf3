package net.lannevio.copymaster.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the transaction ids of the local transaction history from the account and the time, and
 * turns a date into the text that a TEXT column stores and back.
 */
public final class DateConverter {
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private DateConverter() {
    }

    /** account + "-" + yyyyMMddHHmmssSSS + "-" + a sequence number, unique within the process. */
    public static String generateReference(String account) {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return account + "-" + time + "-" + SEQUENCE.incrementAndGet();
    }

    /** yyyy-MM-dd HH:mm:ss.SSS in the device's time zone; null for null. */
    public static String formatDate(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(date);
    }

    /** The date that formatDate wrote; null for text that is not one. */
    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).parse(text);
        } catch (java.text.ParseException e) {
            return null;
        }
    }
}
