/*
 * Adapts a login record and other account details to ReportGroup: the account comes from the
 * login's getMyid and the name from the other info, while bank accounts are always an empty
 * read-only list. toString is built by hand from these getters, so it throws if either held object
 * is null.
 */
package app.trade;

import app.model.ReportGroup;
import app.account.AccountLogin;
import app.account.AccountOtherInfo;

import java.util.Collections;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder(builderClassName = "AccountInfoImplBuilder", setterPrefix = "set")
public class AccountInfoImpl implements ReportGroup {
  AccountLogin accountLogin;
  AccountOtherInfo otherInfo;

  @Override
  public String getAccount() {
    return accountLogin.getMyid();
  }

  @Override
  public String getAccountName() {
    return otherInfo.getName();
  }

  @Override
  public List<String> getBankAccounts() {
    return Collections.emptyList();
  }

  @Override
  public String toString() {
    return "AccountInfoImpl(account=" + getAccount() + ", accountName=" + getAccountName()
        + ", bankAcc=" + getBankAccounts() + ")";
  }
}
