package f.n.a.series;

/**
 * Represents any type of series that is derived from another series.
 */
public abstract class DerivedSeries extends SeriesNode {

    /**
     * The single series this one is derived from; null until setSource is called.
     */
    private SeriesNode source;

    /**
     * Sets the source for the series
     * @param source the series to derive values from
     */
    public void setSource(final SeriesNode source) {
        // Unregister from the previous source first so it stops notifying this series.
        if (this.source != null) {
            this.source.removeObserver(this);
        }
        this.source = source;
        source.addObserver(this);
        // Rebuild at once from the new source's values, which also notifies every observer of this
        // series.
        refresh();
    }

    @Override
    protected final void refresh () {
        clear();
        for (Double v: source.getValues()) {
            addValue(v);
        }
        // Next notify the other observers
        for (SeriesNode observer: getObservers()) {
            observer.refresh();
        }
    }

    @Override
    protected final void appendLast ()
    {
        // Reads the source's last value; the source must hold at least one value or the get throws
        // IndexOutOfBoundsException.
        addValue(source.getValues().get(source.getValues().size() - 1));
        for (SeriesNode observer: getObservers()) {
            observer.appendLast();
        }
    }

    @Override
    protected final void removeLast ()
    {
        removeValue(source.getValues().get(source.getValues().size() - 1));
        for (SeriesNode observer: getObservers()) {
            observer.removeLast();
        }
    }

    /**
     * Adds a point to the series
     *
     * @param value - the value to add to the series
     */
    protected abstract void addValue(final Double value);

    /**
     * Removes a point from the series
     *
     * @param value - the double value to remove from the series
     */
    protected abstract void removeValue(final Double value);

    /**
     * Clears out this series of all existing data
     */
    protected abstract void clear();

    /**
     * Returns the current source, or null before setSource.
     */
    protected SeriesNode getSource() {
        return source;
    }
}
