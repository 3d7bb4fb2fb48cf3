package app.trade;

/**
 * Lower and upper price bound of a contract.
 */
public interface PriceBounds {
    double getLowerBound();

    double getUpperBound();
}
