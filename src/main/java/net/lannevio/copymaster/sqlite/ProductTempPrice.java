/*
 * A serializable snapshot of one code's bid and ask. A no-argument constructor and setters let it
 * be filled field by field, while the other constructor sets all three fields at once.
 */
package net.lannevio.copymaster.sqlite;

import java.io.Serializable;

public class ProductTempPrice implements Serializable {
    static final long serialVersionUID = 42L;

    private String code;
    /**
     * Both prices are primitive floats, so an unset price reads as 0, never null.
     */
    private float bid;
    private float ask;

    public ProductTempPrice() {
    }

    public ProductTempPrice(String code, float bid, float ask) {
        this.code = code;
        this.bid = bid;
        this.ask = ask;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public float getBid() {
        return bid;
    }

    public void setBid(float bid) {
        this.bid = bid;
    }

    public float getAsk() {
        return ask;
    }

    public void setAsk(float ask) {
        this.ask = ask;
    }
}
