package f.n.a.series;

/**
 * Represents any type of series that is based on two other series.
 */
public abstract class PairedSeries extends SeriesNode {

    /**
     * Both source series notify this node, so each operation does its work only on the second call
     * and ignores the first.
     */
    private static final int UPDATE_THRESHOLD = 2;

    private SeriesNode first;
    private SeriesNode second;
    // Counts notifications so that work is only done once both source series have reported
    private int updateCount = 0;

    /**
     * Registers with both sources so that every change is reported here twice, once per source.
     */
    protected PairedSeries(final SeriesNode first, final SeriesNode second) {
        this.first = first;
        this.first.addObserver(this);
        this.second = second;
        this.second.addObserver(this);
    }

    @Override
    public final void refresh () {
        // One counter serves refresh, appendLast and removeLast alike; it returns to zero only
        // after a pass completes.
        updateCount++;
        if (updateCount < UPDATE_THRESHOLD) return;

        clear();
        for (int i = 0; i < first.getValues().size(); i++) {
            addPoint(first.getValues().get(i), second.getValues().get(i));
        }

        // Next notify the other observers
        for (SeriesNode observer: getObservers()) {
            observer.refresh();
        }

        // Reset after observers are notified, so the next pair of calls starts from zero.
        updateCount = 0;
    }

    @Override
    public final void appendLast () {
        updateCount++;
        if (updateCount < UPDATE_THRESHOLD) return;

        // The index comes from the first series' length, while the second value is read by the
        // second series' own length, so the two lists may differ in size.
        int indexToAdd = first.getValues().size() - 1;
        // First add a new point
        addPoint(first.getValues().get(indexToAdd), second.getValues().get(second.getValues().size() - 1));

        // Next notify the other observers to append-last
        for (SeriesNode observer: getObservers()) {
            observer.appendLast();
        }

        // Reset only when the threshold was reached; the early return leaves the count at one.
        updateCount = 0;
    }

    @Override
    public final void removeLast () {
        updateCount++;
        if (updateCount < UPDATE_THRESHOLD) return;

        int indexToRemove = first.getValues().size() - 1;
        // First remove the last value
        removePoint(first.getValues().get(indexToRemove), second.getValues().get(second.getValues().size() - 1));

        // Next notify the other observers to remove-last
        for (SeriesNode observer: getObservers()) {
            observer.removeLast();
        }

        updateCount = 0;
    }

    /**
     * Adds a point to the series
     *
     * @param bar - the value from the first series
     * @param signal - the value from the second series
     */
    protected abstract void addPoint(final Double bar, final Double signal);

    /**
     * Removes a point from the series
     *
     * @param bar - the value from the first series
     * @param signal - the value from the second series
     */
    protected abstract void removePoint(final Double bar, final Double signal);

    /**
     * Clears out the series from all existing data
     */
    protected abstract void clear();
}
