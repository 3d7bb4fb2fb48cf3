/*
 * Holds one closed position as a serializable bean, built through either of two constructors or
 * field by field with setters. Every field is a boxed or reference type, so any of them can be
 * null. getSL and getTP are the only getters that replace null, returning 0.0. The two filled
 * constructors differ only in OpenTime, which the shorter one leaves null.
 */
package net.lannevio.copymaster.sqlite;

import java.io.Serializable;

public class ClosedPosition implements Serializable {
    /**
     * Fixed serialization version; changing it stops previously serialized instances from
     * deserializing.
     */
    static final long serialVersionUID = 42;
    private Float ClosedPrice;
    private Float Commission;
    /**
     * IsFollow and Type are Integer wrappers, so unboxing a null one in a caller throws
     * NullPointerException.
     */
    private Integer IsFollow;
    private String Symbol;
    private Long Ticket;
    private Integer Type;
    private Double Volume;
    private String liqPosRemarks;
    private String newPosRemarks;
    private Float Profit;
    /**
     * Taxes and Volume are Double while Commission, Profit and Swap are Float, so callers that mix
     * them work in two precisions.
     */
    private Double Taxes;
    private Long PositionID;
    private Float Price;
    private Float SL;
    private Float TP;
    private Float Swap;
    private Float OpenPrice;
    private Long Time;
    private Long OpenTime;
    private String Trader;

    /**
     * Leaves every field null; getSL and getTP still return 0.0 on such an instance.
     */
    public ClosedPosition() {
    }

    /**
     * The parameter order differs from the field order. closedPrice, price, sl, tp, swap,
     * commission and profit are adjacent Float parameters, so a swapped argument compiles and
     * stores the wrong value.
     */
    public ClosedPosition(Long ticket, String symbol, Integer type, Double volume, Float closedPrice, Float price, Float sl, Float tp, Float swap, Float commission, Float profit, Long positionID, Float openPrice, Long time, String trader, Integer isfollow, Double taxes, String neposRemarks, String liqposRemarks) {
        this.Ticket = ticket;
        this.Symbol = symbol;
        this.Type = type;
        this.Volume = volume;
        this.ClosedPrice = closedPrice;
        this.Price = price;
        this.SL = sl;
        this.TP = tp;
        this.Swap = swap;
        this.Commission = commission;
        this.Profit = profit;
        this.PositionID = positionID;
        this.OpenPrice = openPrice;
        this.Time = time;
        this.Trader = trader;
        this.IsFollow = isfollow;
        this.Taxes = taxes;
        // neposRemarks fills newPosRemarks and liqposRemarks fills liqPosRemarks; in both
        // constructors they are the last two arguments.
        this.newPosRemarks = neposRemarks;
        this.liqPosRemarks = liqposRemarks;
    }

    /**
     * Adds opentime between time and trader; time and opentime are adjacent Long parameters, so
     * the compiler does not check their order.
     */
    public ClosedPosition(Long ticket, String symbol, Integer type, Double volume, Float closedPrice, Float price, Float sl, Float tp, Float swap, Float commission, Float profit, Long positionID, Float openPrice, Long time, Long opentime, String trader, Integer isfollow, Double taxes, String neposRemarks, String liqposRemarks) {
        this.Ticket = ticket;
        this.Symbol = symbol;
        this.Type = type;
        this.Volume = volume;
        this.ClosedPrice = closedPrice;
        this.Price = price;
        this.SL = sl;
        this.TP = tp;
        this.Swap = swap;
        this.Commission = commission;
        this.Profit = profit;
        this.PositionID = positionID;
        this.OpenPrice = openPrice;
        this.Time = time;
        this.OpenTime = opentime;
        this.Trader = trader;
        this.IsFollow = isfollow;
        this.Taxes = taxes;
        this.newPosRemarks = neposRemarks;
        this.liqPosRemarks = liqposRemarks;
    }

    public Float getClosedPrice() {
        return this.ClosedPrice;
    }

    public Float getCommission() {
        return this.Commission;
    }

    public Integer getIsFollow() {
        return this.IsFollow;
    }

    public String getLiqPosRemarks() {
        return this.liqPosRemarks;
    }

    public String getNewPosRemarks() {
        return this.newPosRemarks;
    }

    public Float getOpenPrice() {
        return this.OpenPrice;
    }

    /**
     * Returns null for objects built with the 19-argument constructor unless setOpenTime was
     * called.
     */
    public Long getOpenTime() {
        return this.OpenTime;
    }

    public Long getPositionID() {
        return this.PositionID;
    }

    public Float getPrice() {
        return this.Price;
    }

    public Float getProfit() {
        return this.Profit;
    }

    /**
     * A null SL reads as 0.0, so a caller cannot tell an unset value from an explicit 0.0f.
     */
    public Float getSL() {
        if (this.SL == null) {
            return Float.valueOf(0.0f);
        }
        return this.SL;
    }

    public Float getSwap() {
        return this.Swap;
    }

    public String getSymbol() {
        return this.Symbol;
    }

    /**
     * Follows the same null-to-0.0 rule as getSL.
     */
    public Float getTP() {
        if (this.TP == null) {
            return Float.valueOf(0.0f);
        }
        return this.TP;
    }

    /**
     * Returns null if taxes were never set; unlike SL and TP, there is no default.
     */
    public Double getTaxes() {
        return this.Taxes;
    }

    public Long getTicket() {
        return this.Ticket;
    }

    public Long getTime() {
        return this.Time;
    }

    public String getTrader() {
        return this.Trader;
    }

    public Integer getType() {
        return this.Type;
    }

    public Double getVolume() {
        return this.Volume;
    }

    public void setClosedPrice(Float closedPrice) {
        this.ClosedPrice = closedPrice;
    }

    public void setCommission(Float commission) {
        this.Commission = commission;
    }

    public void setIsFollow(Integer fol) {
        this.IsFollow = fol;
    }

    public void setLiqPosRemarks(String liqposRemarks) {
        this.liqPosRemarks = liqposRemarks;
    }

    public void setNewPosRemarks(String neposRemarks) {
        this.newPosRemarks = neposRemarks;
    }

    public void setOpenPrice(Float openPrice) {
        this.OpenPrice = openPrice;
    }

    /**
     * The only way to fill OpenTime on an object built with the 19-argument constructor.
     */
    public void setOpenTime(Long opentime) {
        this.OpenTime = opentime;
    }

    public void setPositionID(Long positionID) {
        this.PositionID = positionID;
    }

    public void setPrice(Float price) {
        this.Price = price;
    }

    public void setProfit(Float profit) {
        this.Profit = profit;
    }

    public void setSL(Float sL) {
        this.SL = sL;
    }

    public void setSwap(Float swap) {
        this.Swap = swap;
    }

    public void setSymbol(String symbol) {
        this.Symbol = symbol;
    }

    public void setTP(Float tP) {
        this.TP = tP;
    }

    public void setTaxes(Double taxes) {
        this.Taxes = taxes;
    }

    public void setTicket(Long ticket) {
        this.Ticket = ticket;
    }

    public void setTime(Long time) {
        this.Time = time;
    }

    public void setTrader(String trader) {
        this.Trader = trader;
    }

    public void setType(Integer type) {
        this.Type = type;
    }

    public void setVolume(Double volume) {
        this.Volume = volume;
    }
}
