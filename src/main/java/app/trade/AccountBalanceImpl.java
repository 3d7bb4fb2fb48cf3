/*
 * Holds an account's balance figures behind the OrderSettings interface. Lombok supplies a
 * package-private all-args constructor, a builder and accessors, and @Delegate forwards
 * AccountBalance's methods to the wrapped delegate. The getters below return the stored fields,
 * while account number, currency, account type and credit limit are read through getAccount,
 * getSc, getType and getCl.
 */
package app.trade;

import app.model.AccountBalance;
import app.model.OrderSettings;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.experimental.Delegate;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Data
public class AccountBalanceImpl implements OrderSettings {
  @Delegate
  AccountBalance delegate;
  // the name the login's account data gives (acn)
  String accountName;
  double freeMargin;
  //净资产
  double equity;
  //盈亏
  double floatingPNL;
  //保证金占比
  double marginRatio;
  //保证金警告
  int marginState;

  @Override
  public double getFreeMargin() {
    return freeMargin;
  }

  @Override
  public double getEquity() {
    return equity;
  }

  @Override
  public double getFloatingPNL() {
    return floatingPNL;
  }

  @Override
  public double getMarginRatio() {
    return marginRatio;
  }

  @Override
  public int getMarginState() {
    return marginState;
  }

  @Override
  public String getAccountNo() {
    return getAccount();
  }

  @Override
  public String getCurrency() {
    return getSc();
  }

  @Override
  public int getAccountType() {
    return getType();
  }

  @Override
  public double getCreditLimit() {
    return getCl();
  }
}
