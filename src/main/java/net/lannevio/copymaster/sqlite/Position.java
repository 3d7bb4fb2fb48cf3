/*
 * Holds one open position as a mutable, serializable bean: ticket, symbol, type, volume, open
 * price and time, stop-loss and take-profit with their SLGT and TPGT integers, current price,
 * swap, profit, action, trader, follow flag and cost figures. The two value constructors fill
 * different sets of fields: the sixteen-argument one leaves SLGT and TPGT at their default 1 and
 * Interest and Storage null, while the twenty-argument one sets all twenty fields. Nothing is
 * computed or validated, and the getters return stored values, including null for unset boxed
 * fields.
 */
package net.lannevio.copymaster.sqlite;

import java.io.Serializable;

public class Position implements Serializable {
    /**
     * Serialization checks this value against the stored stream, so changing it breaks reading
     * Position objects written before; each class is checked on its own even though
     * PositionSummary uses the same number.
     */
    static final long serialVersionUID = 52L;

    /**
     * A Long here, unlike the int ticket in ExecutedOrder, so ticket values beyond the int range
     * are kept intact.
     */
    private Long Ticket;
    private String Symbol;
    private Integer Type;
    private Double Volume;
    private Float OpenPrice;
    private Long OpenTime;
    private Float SL;
    /**
     * Stays 1 on every path that passes no value, namely the no-argument and sixteen-argument
     * constructors; TPGT below follows the same rule.
     */
    private int SLGT = 1;
    private Float TP;
    private int TPGT = 1;
    private Float CurrentPrice;
    private Float Swap;
    private Float Profit;
    private Integer Action;

    private String Trader;
    private Integer IsFollow;
    private Double Commission;
    private Double Taxes;
    private Double Interest;
    private Double Storage;

    /**
     * All boxed fields start null, while SLGT and TPGT start at 1.
     */
    public Position() {
    }

    public Integer getAction() {
        return Action;
    }

    public Double getCommission() {
        return Commission;
    }

    public Float getCurrentPrice() {
        return CurrentPrice;
    }

    public Double getInterest() {
        return Interest;
    }

    public Integer getIsFollow() {
        return IsFollow;
    }

    public Float getOpenPrice() {
        return OpenPrice;
    }

    public Long getOpenTime() {
        return OpenTime;
    }

    public Float getProfit() {
        return Profit;
    }

    /**
     * Returns the field unchanged, so an unset stop-loss comes back as null here, not as 0 the way
     * ExecutedOrder.getSL reports it; getTP behaves the same.
     */
    public Float getSL() {
        return SL;
    }

    public int getSLGT() {
        return SLGT;
    }

    public Double getStorage() {
        return Storage;
    }

    public Float getSwap() {
        return Swap;
    }

    public String getSymbol() {
        return Symbol;
    }

    public Float getTP() {
        return TP;
    }

    public int getTPGT() {
        return TPGT;
    }

    public Double getTaxes() {
        return Taxes;
    }

    public Long getTicket() {
        return Ticket;
    }

    public String getTrader() {
        return Trader;
    }

    public Integer getType() {
        return Type;
    }

    public Double getVolume() {
        return Volume;
    }

    public void setAction(Integer action) {
        Action = action;
    }

    public void setCommission(Double commission) {
        Commission = commission;
    }

    public void setCurrentPrice(Float currentPrice) {
        CurrentPrice = currentPrice;
    }

    public void setInterest(Double interest) {
        Interest = interest;
    }

    public void setIsFollow(Integer isFollow) {
        IsFollow = isFollow;
    }

    public void setOpenPrice(Float openPrice) {
        OpenPrice = openPrice;
    }

    public void setOpenTime(Long openTime) {
        OpenTime = openTime;
    }

    public void setProfit(Float profit) {
        Profit = profit;
    }

    public void setSL(Float SL) {
        this.SL = SL;
    }

    public void setSLGT(int SLGT) {
        this.SLGT = SLGT;
    }

    public void setStorage(Double storage) {
        Storage = storage;
    }

    public void setSwap(Float swap) {
        Swap = swap;
    }

    public void setSymbol(String symbol) {
        Symbol = symbol;
    }

    public void setTP(Float TP) {
        this.TP = TP;
    }

    public void setTPGT(int TPGT) {
        this.TPGT = TPGT;
    }

    public void setTaxes(Double taxes) {
        Taxes = taxes;
    }

    public void setTicket(Long ticket) {
        Ticket = ticket;
    }

    public void setTrader(String trader) {
        Trader = trader;
    }

    public void setType(Integer type) {
        Type = type;
    }

    public void setVolume(Double volume) {
        Volume = volume;
    }

    /**
     * Copies sixteen values; SLGT and TPGT keep their initializer value 1, and Interest and
     * Storage stay null, so getInterest and getStorage return null for objects built this way.
     */
    public Position(Long Ticket, String Symbol, Integer Type, Double Volume, Float OpenPrice, Long OpenTime,
                    Float SL, Float TP, Float CurrentPrice, Float Swap, Float Profit, Integer Action, String Trader, Integer IsFollow, Double Commission, Double Taxes) {
        this.Ticket = Ticket;
        this.Symbol = Symbol;
        this.Type = Type;
        this.Volume = Volume;
        this.OpenPrice = OpenPrice;
        this.OpenTime = OpenTime;
        this.SL = SL;
        this.TP = TP;
        this.CurrentPrice = CurrentPrice;
        this.Swap = Swap;
        this.Profit = Profit;
        this.Action = Action;
        this.Trader = Trader;
        this.IsFollow = IsFollow;
        this.Commission = Commission;
        this.Taxes = Taxes;
    }


    /**
     * Sets every field, SLGT, TPGT, Interest and Storage included, so it is the form to use when
     * any of those must differ from its default.
     */
    public Position(Long Ticket, String Symbol, Integer Type, Double Volume, Float OpenPrice, Long OpenTime,
                    Float SL, int SLGT, Float TP, int TPGT, Float CurrentPrice, Float Swap, Float Profit, Integer Action,
                    String Trader, Integer IsFollow, Double Commission, Double Taxes, Double Interest, Double Storage) {
        this.Ticket = Ticket;
        this.Symbol = Symbol;
        this.Type = Type;
        this.Volume = Volume;
        this.OpenPrice = OpenPrice;
        this.OpenTime = OpenTime;
        this.SL = SL;
        this.SLGT = SLGT;
        this.TP = TP;
        this.TPGT = TPGT;
        this.CurrentPrice = CurrentPrice;
        this.Swap = Swap;
        this.Profit = Profit;
        this.Action = Action;
        this.Trader = Trader;
        this.IsFollow = IsFollow;
        this.Commission = Commission;
        this.Taxes = Taxes;
        this.Interest = Interest;
        this.Storage = Storage;
    }
}
