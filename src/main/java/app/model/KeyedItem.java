package app.model;

/**
 * One contract found by the contract search, with its names in three languages.
 */
public interface KeyedItem {
    String getContractCode();
    String getSymbolNameTC();
    String getSymbolNameEN();
    String getSymbolNameSC();
}
