/*
 * Aggregates one symbol-and-type line of positions with amount, volume, open price, current price
 * and profit, and keeps a SymbolConfig that is used only to derive a formatted average price.
 */
package net.lannevio.copymaster.sqlite;

import shared.utils.format.NumberFormatter;

import java.io.Serializable;

import net.lannevio.copymaster.bean.SymbolConfig;

public class PositionSummary implements Serializable {

    /**
     * Must stay the same for previously serialized summaries to load.
     */
    static final long serialVersionUID = 52L;

    private String Symbol;
    private Integer Type;
    private Double Amount;
    private Double Volume;
    private Float OpenPrice;
    private Float CurrentPrice;
    private Float Profit;
    /**
     * Set only by the eight-argument constructor and has no setter, so getAvgPrice depends on
     * objects built that way.
     */
    private SymbolConfig SymbolConfig;


    public PositionSummary() {

    }

    public Double getAmount() {
        return Amount;
    }

    /**
     * Divides the open price by the amount expressed in contracts: OpenPrice 2000, Amount 200000
     * and contract size 100000 give 2000 / (200000 / 100000) = 1000, which is then formatted with
     * the symbol's digit count passed twice. A null OpenPrice or Amount throws a
     * NullPointerException on unboxing.
     */
    public String getAvgPrice() {
        return NumberFormatter.formatDecimal((getOpenPrice() / (getAmount() / SymbolConfig.getContractSize())), SymbolConfig.getDigits(), SymbolConfig.getDigits());
    }

    public Float getCurrentPrice() {
        return CurrentPrice;
    }

    public Float getOpenPrice() {
        return OpenPrice;
    }

    public Float getProfit() {
        return Profit;
    }

    public String getSymbol() {
        return Symbol;
    }

    public Integer getType() {
        return Type;
    }

    public Double getVolume() {
        return Volume;
    }

    public void setAmount(Double amount) {
        Amount = amount;
    }

    public void setCurrentPrice(Float currentPrice) {
        CurrentPrice = currentPrice;
    }

    public void setOpenPrice(Float openPrice) {
        OpenPrice = openPrice;
    }

    public void setProfit(Float profit) {
        Profit = profit;
    }

    public void setSymbol(String symbol) {
        Symbol = symbol;
    }

    public void setType(Integer type) {
        Type = type;
    }

    public void setVolume(Double volume) {
        Volume = volume;
    }


    public PositionSummary(String Symbol, Integer Type, Double Amount, Double Volume, Float OpenPrice, Float CurrentPrice, Float Profit, SymbolConfig SymbolConfig) {
        this.Symbol = Symbol;
        this.Type = Type;
        this.Amount = Amount;
        this.Volume = Volume;
        this.OpenPrice = OpenPrice;
        this.CurrentPrice = CurrentPrice;
        this.Profit = Profit;
        this.SymbolConfig = SymbolConfig;
    }


}
