package app.model;

/**
 * The request side of a trading session.
 */
public interface ServiceInterface {
}
