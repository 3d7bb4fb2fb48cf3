/*
 * Adds a login call yielding the account state to the trading operations and batch planning.
 */
package app.trade;

import app.model.AccountState;
import app.model.BatchPlan;
import app.model.RequestHeader;

import io.reactivex.rxjava3.core.SingleSource;

public interface TradingClient4 extends TradingServiceApi, BatchPlan {
    SingleSource<AccountState> login(RequestHeader header);
}
