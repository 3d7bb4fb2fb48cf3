package app.model;

/**
 * Request for cancelOrder: the working order to cancel, with a comment.
 */
public interface CommentedItem {
    String getOrderNo();
    String getComment();
}
