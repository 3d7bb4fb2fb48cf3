package app.model;

/**
 * An empty reply.
 */
public interface Response extends TradeRequest, LogoutReply {
}
