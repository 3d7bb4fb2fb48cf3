/*
 * Holds one executed order as a mutable, serializable bean: ticket, symbol, requested and executed
 * volume, prices, stop-loss and take-profit, string timestamps, direction, order kind and a
 * goodTil integer. Values come in through the thirteen-argument constructor or the setters and go
 * out through the getters, with no validation on either path; only the SL and TP getters change
 * what they return.
 */
package net.lannevio.copymaster.sqlite;

import java.io.Serializable;

public class ExecutedOrder implements Serializable {
    /**
     * Java serialization compares this value when it reads a stored object back, so changing it
     * makes previously serialized ExecutedOrder instances fail to load with an
     * InvalidClassException.
     */
    static final long serialVersionUID = 42L;

    private int Ticket;
    private String Symbol;
    /**
     * Boxed fields start as null under the no-argument constructor, so a caller that unboxes one,
     * for example into a double, gets a NullPointerException unless it was set first.
     */
    private Double Volume;
    private Double ExecVolume;
    private Float Price;
    private Float SL;
    private Float TP;
    private Float OpenPrice;
    private String CreateTime;
    private String ExecutedTime;
    private boolean isBuy;
    private boolean isLimit;
    private int goodTil;

    public ExecutedOrder() {
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public Double getExecVolume() {
        return ExecVolume;
    }

    public String getExecutedTime() {
        return ExecutedTime;
    }

    public int getGoodTil() {
        return goodTil;
    }

    /**
     * getIsBuy and isBuy read the same field, and setBuy and setIsBuy both write it; isLimit is
     * paired the same way, so either naming reaches the same value.
     */
    public boolean getIsBuy() {
        return isBuy;
    }

    public boolean getIsLimit() {
        return isLimit;
    }

    public Float getOpenPrice() {
        return OpenPrice;
    }

    public Float getPrice() {
        return Price;
    }

    /**
     * An unset stop-loss reads as 0 rather than null: with SL null this returns 0.0f, with SL
     * 1.25f it returns 1.25f, and the field itself stays null.
     */
    public Float getSL() {
        return SL == null ? 0 : SL;
    }

    public String getSymbol() {
        return Symbol;
    }

    /**
     * Same null-to-0 rule as getSL, applied to the take-profit.
     */
    public Float getTP() {
        return TP == null ? 0 : TP;
    }

    public int getTicket() {
        return Ticket;
    }

    public Double getVolume() {
        return Volume;
    }

    public boolean isBuy() {
        return isBuy;
    }

    public boolean isLimit() {
        return isLimit;
    }

    public void setBuy(boolean buy) {
        isBuy = buy;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public void setExecVolume(Double execVolume) {
        ExecVolume = execVolume;
    }

    public void setExecutedTime(String executedTime) {
        ExecutedTime = executedTime;
    }

    public void setGoodTil(int goodTil) {
        this.goodTil = goodTil;
    }

    public void setIsBuy(boolean buy) {
        isBuy = buy;
    }

    public void setIsLimit(boolean limit) {
        isLimit = limit;
    }

    public void setLimit(boolean limit) {
        isLimit = limit;
    }

    public void setOpenPrice(Float openPrice) {
        OpenPrice = openPrice;
    }

    public void setPrice(Float price) {
        Price = price;
    }

    public void setSL(Float SL) {
        this.SL = SL;
    }

    public void setSymbol(String symbol) {
        Symbol = symbol;
    }

    public void setTP(Float TP) {
        this.TP = TP;
    }

    public void setTicket(int ticket) {
        Ticket = ticket;
    }

    public void setVolume(Double volume) {
        Volume = volume;
    }

    /**
     * Assigns every field as given, null boxed values included, which getSL and getTP later report
     * as 0.
     */
    public ExecutedOrder(int Ticket, String Symbol, Double Volume, Double ExecVolume, Float Price, Float SL, Float TP,
                         Float OpenPrice, String CreateTime, String ExecutedTime, boolean isBuy, boolean isLimit, int goodTil) {
        this.Ticket = Ticket;
        this.Symbol = Symbol;
        this.Volume = Volume;
        this.ExecVolume = ExecVolume;
        this.Price = Price;
        this.SL = SL;
        this.TP = TP;
        this.OpenPrice = OpenPrice;
        this.CreateTime = CreateTime;
        this.ExecutedTime = ExecutedTime;
        this.isBuy = isBuy;
        this.isLimit = isLimit;
        this.goodTil = goodTil;
    }

}
