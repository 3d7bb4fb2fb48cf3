package app.account;

import lombok.Builder;
import lombok.Value;

/**
 * Root state of the trading client store. Each part is owned by one reducer and replaced through
 * toBuilder; a part is null until its reducer has run.
 */
@Value
@Builder(toBuilder = true)
public class PortfolioSnapshot {
    AccountRepository accountState;
    TradeRepository trades;
    ContractState market;
    HistoryState liquidationHistory;
    SystemMessageRepository systemMessages;
    WatchListRepository watchList;
}
