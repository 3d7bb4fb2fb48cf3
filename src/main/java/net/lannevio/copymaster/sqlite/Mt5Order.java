/*
 * Holds one pending order as plain mutable state with no validation. The no-argument constructor
 * leaves every field at its default for a reflective reader to fill, the full constructor sets all
 * fields at once, and each getter and setter reads or writes one field unchanged.
 */
package net.lannevio.copymaster.sqlite;

import java.io.Serializable;

/**
 * A pending order. Field names match the JSON keys gson reads, as in Position.
 */
public class Mt5Order implements Serializable {
    /**
     * Kept fixed so that serialized instances stay readable while the field layout is compatible;
     * changing the value makes earlier serialized forms fail to deserialize with
     * InvalidClassException.
     */
    static final long serialVersionUID = 42L;

    /**
     * The boxed fields (Ticket, Type, RemainVolume, PriceOrder, Action) stay null when absent,
     * while the primitive ones read as 0 or 0.0 when never set, so a missing value looks like zero
     * there.
     */
    private Long Ticket;
    private String Symbol;
    private Integer Type;
    private double InitialVolume;
    private Double RemainVolume;
    /**
     * Unlike CurrentPrice, this can be null; unboxing getPriceOrder() into a float throws
     * NullPointerException when no order price was given.
     */
    private Float PriceOrder;
    private float CurrentPrice;
    private float SL;
    private float TP;
    private int State;
    private long TimeSetup;
    private long TimeExpiration;
    private long TimeDone;
    private int GoodTillType;
    private Integer Action;

    public Mt5Order() {
    }

    /**
     * The arguments are assigned in declaration order; only the boxed parameters accept null, so a
     * null for a primitive one such as SL will not compile.
     */
    public Mt5Order(Long Ticket, String Symbol, Integer Type, double InitialVolume, Double RemainVolume,
                    Float PriceOrder, float CurrentPrice, float SL, float TP, int State, long TimeSetup,
                    long TimeExpiration, long TimeDone, int GoodTillType, Integer Action) {
        this.Ticket = Ticket;
        this.Symbol = Symbol;
        this.Type = Type;
        this.InitialVolume = InitialVolume;
        this.RemainVolume = RemainVolume;
        this.PriceOrder = PriceOrder;
        this.CurrentPrice = CurrentPrice;
        this.SL = SL;
        this.TP = TP;
        this.State = State;
        this.TimeSetup = TimeSetup;
        this.TimeExpiration = TimeExpiration;
        this.TimeDone = TimeDone;
        this.GoodTillType = GoodTillType;
        this.Action = Action;
    }

    public Long getTicket() {
        return Ticket;
    }

    public void setTicket(Long ticket) {
        Ticket = ticket;
    }

    public String getSymbol() {
        return Symbol;
    }

    public void setSymbol(String symbol) {
        Symbol = symbol;
    }

    public Integer getType() {
        return Type;
    }

    public void setType(Integer type) {
        Type = type;
    }

    public double getInitialVolume() {
        return InitialVolume;
    }

    public void setInitialVolume(double initialVolume) {
        InitialVolume = initialVolume;
    }

    public Double getRemainVolume() {
        return RemainVolume;
    }

    public void setRemainVolume(Double remainVolume) {
        RemainVolume = remainVolume;
    }

    public Float getPriceOrder() {
        return PriceOrder;
    }

    public void setPriceOrder(Float priceOrder) {
        PriceOrder = priceOrder;
    }

    public float getCurrentPrice() {
        return CurrentPrice;
    }

    public void setCurrentPrice(float currentPrice) {
        CurrentPrice = currentPrice;
    }

    public float getSL() {
        return SL;
    }

    /**
     * The parameter has the same name as the field, so this. is required; the other setters take
     * lowercase parameters and assign directly.
     */
    public void setSL(float SL) {
        this.SL = SL;
    }

    public float getTP() {
        return TP;
    }

    public void setTP(float TP) {
        this.TP = TP;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    public long getTimeSetup() {
        return TimeSetup;
    }

    public void setTimeSetup(long timeSetup) {
        TimeSetup = timeSetup;
    }

    public long getTimeExpiration() {
        return TimeExpiration;
    }

    public void setTimeExpiration(long timeExpiration) {
        TimeExpiration = timeExpiration;
    }

    public long getTimeDone() {
        return TimeDone;
    }

    public void setTimeDone(long timeDone) {
        TimeDone = timeDone;
    }

    public int getGoodTillType() {
        return GoodTillType;
    }

    public void setGoodTillType(int goodTillType) {
        GoodTillType = goodTillType;
    }

    public Integer getAction() {
        return Action;
    }

    public void setAction(Integer action) {
        Action = action;
    }
}
