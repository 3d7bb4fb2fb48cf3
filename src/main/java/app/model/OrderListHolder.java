package app.model;

import java.util.List;

/**
 * Reply of the contract search, holding the found contracts.
 */
public interface OrderListHolder {
    List<KeyedItem> getSearchContractInfos();
}
