package app.model;

/**
 * Reply to the client's init.
 */
public interface InitReply {
}
