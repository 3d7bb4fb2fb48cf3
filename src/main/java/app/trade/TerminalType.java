package app.trade;

/**
 * The terminal the client reports at login (field ptype).
 */
public enum TerminalType {
    Android("android");

    private final String value;

    TerminalType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
