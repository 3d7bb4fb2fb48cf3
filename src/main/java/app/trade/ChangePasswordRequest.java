/*
 * Immutable pair of the current and new password, filled through the builder's setOldPassword and
 * setNewPassword.
 */
package app.trade;

import app.model.NamedPair;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * The package-private constructor leaves the builder as the only way to create one outside
 * app.trade.
 */
@Value
@Builder(setterPrefix = "set")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ChangePasswordRequest implements NamedPair {
  String oldPassword;
  String newPassword;
}
