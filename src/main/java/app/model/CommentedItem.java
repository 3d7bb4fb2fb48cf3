package app.model;

/**
 * Request for submitComment, pairing an id with comment text.
 */
public interface CommentedItem {
    String getId();
    String getComment();
}
