package app.model;

/**
 * Reference passed to ReportBinder.bindRef. The index is a boxed Integer, so it may be null.
 */
public interface OrderRef {
    String getRef();
    Integer getIndex();
}
