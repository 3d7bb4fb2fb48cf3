package app.trade;

import app.model.AccountState;
import app.model.RequestHeader;
import app.model.TradingSession;

import io.reactivex.rxjava3.core.SingleSource;

public interface RequestService extends TradingServiceApi, TradingSession {
  /**
   * Each login yields exactly one AccountState or an error.
   */
  SingleSource<AccountState> login(RequestHeader req);
}
