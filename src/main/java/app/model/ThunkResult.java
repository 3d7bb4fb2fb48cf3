package app.model;

/**
 * Reply to a password change.
 */
public interface ThunkResult {
}
