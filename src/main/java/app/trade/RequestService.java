package app.trade;

import app.model.AccountStateExtended;
import app.model.RequestHeader;
import app.model.ServiceInterface;

import io.reactivex.rxjava3.core.SingleSource;

public interface RequestService extends ServiceHandle, ServiceInterface {
  /**
   * Each request yields exactly one AccountStateExtended or an error.
   */
  SingleSource<AccountStateExtended> request(RequestHeader req);
}
