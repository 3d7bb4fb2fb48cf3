package app.model;

/**
 * Login request. A token, when present, is sent instead of the password; the login type is sent
 * as the company (report group) id.
 */
public interface RequestHeader {
    String getUsername();
    String getPassword();
    String getToken();
    int getLoginType();
}
