package app.account;

import java.util.Collections;
import java.util.SortedMap;
import lombok.Value;

/**
 * Market state: contract settings, spread infos and latest prices, each keyed by contract code.
 */
@Value
@lombok.Builder(toBuilder = true)
public class ContractState {
    @lombok.Builder.Default
    SortedMap<String, Contract> contracts = Collections.emptySortedMap();
    @lombok.Builder.Default
    SortedMap<String, ContractInfo> contractInfos = Collections.emptySortedMap();
    @lombok.Builder.Default
    SortedMap<String, ContractPrice> prices = Collections.emptySortedMap();
}
