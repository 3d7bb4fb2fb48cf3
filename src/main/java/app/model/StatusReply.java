package app.model;

/**
 * Reply to a status request.
 */
public interface StatusReply {
}
