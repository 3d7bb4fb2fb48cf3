/*
 * Declares no members; TradingClient uses it as the reply type of editDealOCOPairAsync.
 */
package app.model;

public interface MarkerC { }
