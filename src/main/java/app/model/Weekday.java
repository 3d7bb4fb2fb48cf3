/*
 * Maps the integer codes 0, 1 and 2 to three constants.
 */
package app.model;

public enum Weekday {
    FRIDAY(0), CANCEL(1), DAY_END(2);

    private final int value;

    Weekday(int value) {
        this.value = value;
    }

    /**
     * Scans every constant; an unmatched code such as 7 returns FRIDAY instead of throwing.
     */
    public static Weekday fromValue(int v) throws Exception {
        for (Weekday c : values()) {
            if (c.value == v) {
                return c;
            }
        }
        return FRIDAY;
    }

    public int getValue() {
        return value;
    }
}
