package f.n.a.series;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Represents the base class for all chart series.
 */
public abstract class SeriesNode {

    /**
     * Dependent series notified on refresh, append and remove. Being a HashSet, adding the same
     * observer twice keeps one entry, and notification order is unspecified.
     */
    private Set<SeriesNode> observers;

    public SeriesNode() {
        observers = new HashSet<SeriesNode>();
    }

    /**
     * Adds an observer to the series.
     *
     * @param observer - The implementation of {@code SeriesNode} that is observing this series
     */
    protected void addObserver(final SeriesNode observer) {
        observers.add(observer);
    }

    /**
     * Removes an observer from the series.
     *
     * @param observer - The implementation of {@code SeriesNode} that is observing this series
     */
    protected void removeObserver(final SeriesNode observer) {
        observers.remove(observer);
    }

    /**
     * Returns the live set rather than a copy; subclasses iterate it to forward each notification.
     */
    protected Set<SeriesNode> getObservers() {
        return observers;
    }

    /**
     * Returns the name of the series.
     *
     * @return the name of the series
     */
    public abstract String getName();

    /**
     * Returns the list of values for this series.
     *
     * @return the list of double values for the series
     */
    public abstract ArrayList<Double> getValues();

    /**
     * Forces the series to rebuild itself and notify it's dependent series of it.
     */
    protected abstract void refresh ();

    /**
     * Forces the series to append the last value, according to its type
     */
    protected abstract void appendLast ();

    /**
     * Forces the series to remove the last available value
     */
    protected abstract void removeLast ();

}
