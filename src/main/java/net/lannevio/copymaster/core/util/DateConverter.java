package net.lannevio.copymaster.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the transaction ids of the local transaction history from the account and the time.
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
}
