package app.model;

/**
 * Change-password request: the old and the new password.
 */
public interface NamedPair {
    String getOldPassword();
    String getNewPassword();
}
