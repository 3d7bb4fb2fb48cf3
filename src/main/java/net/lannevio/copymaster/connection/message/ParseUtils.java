package net.lannevio.copymaster.connection.message;

/**
 * Number parsing for server text fields.
 */
public final class ParseUtils {
    private ParseUtils() {
    }

    /** The integer in text, or otherwise when text is missing or not an integer. */
    public static int toInt(String text, int otherwise) {
        if (text == null) {
            return otherwise;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
