package app.model;

/**
 * Reply to a logout.
 */
public interface LogoutReply {
}
