/*
 * Holds one time-in-force choice as a numeric code paired with a display label. toString returns
 * the label, so lists and adapters that call toString show the label. Two options are equal only
 * when both the code and the label match.
 */
package net.lannevio.copymaster.basic;

public class TimeInForceOption {
    private int code;
    private String label;

    /**
     * App.getTimeInForceOptions builds these with code 2 for today, 0 for Friday and 1 for GTC.
     */
    public TimeInForceOption(Integer code, String label) {
        this.code = code;
        this.label = label;
    }

    public Integer getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object other) {

        if(other instanceof TimeInForceOption) {
            TimeInForceOption tifo = (TimeInForceOption)other;
            // getCode is unboxed, so the two codes are compared as ints and not as Integer
            // references.
            if(tifo.getLabel().equals(this.label) && tifo.getCode() == this.code) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }

    }

    @Override
    public String toString() {
        return this.label;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
