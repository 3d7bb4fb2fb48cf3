/*
 * Holds one cancelled order as a serializable bean of boxed and primitive fields with getters and
 * setters. Only getSL and getTP transform their field, turning null into 0.0, so callers cannot
 * tell an unset value from zero.
 */
package net.lannevio.copymaster.sqlite;

import java.io.Serializable;

public class CancelledOrder implements Serializable {
    /**
     * Serialization uses this fixed value; changing it makes previously serialized instances fail
     * to deserialize with InvalidClassException.
     */
    static final long serialVersionUID = 42;
    private int Ticket;
    private String CancelTime;
    private String CreateTime;
    /**
     * These are boxed types, so Volume, OpenPrice, Price and the time strings can be null, and
     * unboxing one of them in a caller would throw NullPointerException.
     */
    private Double Volume;
    private int goodTil;
    private boolean isBuy;
    private boolean isLimit;
    private Float OpenPrice;
    private String Symbol;
    private Float Price;
    private Float SL;
    private Float TP;
    private int orderType;

    public CancelledOrder() {
    }

    /**
     * The parameters follow a different order from the fields. price, sL, tP and openPrice are all
     * Float, and createTime and cancelTime are both String, so swapped arguments compile without
     * error.
     */
    public CancelledOrder(int ticket, String symbol, Double volume, Float price, Float sL, Float tP, Float openPrice, String createTime, String cancelTime, boolean isBuy, boolean isLimit, int goodTil, int orderType) {
        this.Ticket = ticket;
        this.Symbol = symbol;
        this.Volume = volume;
        this.Price = price;
        this.SL = sL;
        this.TP = tP;
        this.OpenPrice = openPrice;
        this.CreateTime = createTime;
        this.CancelTime = cancelTime;
        this.isBuy = isBuy;
        this.isLimit = isLimit;
        this.goodTil = goodTil;
        this.orderType = orderType;
    }

    public String getCancelTime() {
        return this.CancelTime;
    }

    public String getCreateTime() {
        return this.CreateTime;
    }

    public int getGoodTil() {
        return this.goodTil;
    }

    /**
     * getIsBuy and isBuy return the same field, as do getIsLimit and isLimit, so either accessor
     * naming sees the same value.
     */
    public boolean getIsBuy() {
        return this.isBuy;
    }

    public boolean getIsLimit() {
        return this.isLimit;
    }

    public Float getOpenPrice() {
        return this.OpenPrice;
    }

    public int getOrderType() {
        return this.orderType;
    }

    public Float getPrice() {
        return this.Price;
    }

    /**
     * Returns 0.0 for a null SL, for example on an object built with the no-argument constructor.
     */
    public Float getSL() {
        if (this.SL == null) {
            return Float.valueOf(0.0f);
        }
        return this.SL;
    }

    public String getSymbol() {
        return this.Symbol;
    }

    public Float getTP() {
        if (this.TP == null) {
            return Float.valueOf(0.0f);
        }
        return this.TP;
    }

    public int getTicket() {
        return this.Ticket;
    }

    public Double getVolume() {
        return this.Volume;
    }

    public boolean isBuy() {
        return this.isBuy;
    }

    public boolean isLimit() {
        return this.isLimit;
    }

    public void setBuy(boolean isBuy) {
        this.isBuy = isBuy;
    }

    public void setCancelTime(String cancelTime) {
        this.CancelTime = cancelTime;
    }

    public void setCreateTime(String createTime) {
        this.CreateTime = createTime;
    }

    public void setGoodTil(int goodTil) {
        this.goodTil = goodTil;
    }

    /**
     * setIsBuy and setBuy write the same field, as do setIsLimit and setLimit.
     */
    public void setIsBuy(boolean IsBuy) {
        this.isBuy = IsBuy;
    }

    public void setIsLimit(boolean IsLimit) {
        this.isLimit = IsLimit;
    }

    public void setLimit(boolean isLimit) {
        this.isLimit = isLimit;
    }

    public void setOpenPrice(Float openPrice) {
        this.OpenPrice = openPrice;
    }

    public void setOrderType(int OrderType) {
        this.orderType = OrderType;
    }

    public void setPrice(Float price) {
        this.Price = price;
    }

    public void setSL(Float sL) {
        this.SL = sL;
    }

    public void setSymbol(String symbol) {
        this.Symbol = symbol;
    }

    public void setTP(Float tP) {
        this.TP = tP;
    }

    public void setTicket(int ticket) {
        this.Ticket = ticket;
    }

    public void setVolume(Double volume) {
        this.Volume = volume;
    }
}
