package app.model;

/**
 * Contract search request: the keyword and the most results wanted (null for the server's default).
 */
public interface OrderRef {
    String getKeyword();
    Integer getResultLimit();
}
