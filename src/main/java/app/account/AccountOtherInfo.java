/*
 * Immutable holder of a single name, created through the same set-prefixed builder.
 */
package app.account;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder(setterPrefix = "set", toBuilder = true)
@Data
public final class AccountOtherInfo {
	private final String name;
}
