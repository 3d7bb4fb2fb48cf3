package app.model;

/**
 * Reply to a login.
 */
public interface LoginResult {
}
