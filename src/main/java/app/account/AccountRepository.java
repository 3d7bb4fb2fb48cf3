/*
 * Groups an account's settings, login and other-info records into one immutable value, where
 * toBuilder swaps one part and keeps the others.
 */
package app.account;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder(setterPrefix = "set", toBuilder = true)
@Data
public final class AccountRepository {
	private final AccountSettings balanceRecord;
	private final AccountLogin login;
	private final AccountOtherInfo otherInfo;
}
