/*
 * Loads chart data for one symbol at a time. load() records the symbol and timeframe, pauses the
 * stream client and subscribes it to the new symbol. A background thread then fetches the series
 * through a new DataClient and, if the series has times, reactivates the stream and hands off to
 * the subclass's fetchChartData. A failed or empty fetch runs advance() on the UI thread, which
 * moves a cursor over the comma-separated symbols and periods lists used to build each DataClient
 * and StreamClient. loadSymbolList fetches and orders symbol names on its own thread and delivers
 * them through the callback on the UI thread, while release() disconnects the stream client and
 * closes the latest data session.
 */
package com.lannevio.chart.library.data;

import android.app.Activity;
import android.view.View;

import com.lannevio.chart.library.ChartCallback;
import com.lannevio.chart.library.ChartDataSource;
import com.lannevio.chart.library.ChartType;
import com.lannevio.chart.library.TimeScale;

import feed.net.client.DataClient;
import feed.net.client.StreamClient;
import f.n.a.series.TimeSeries;
import feed.quote.api.data.SymbolInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * Base for chart loaders. The symbol list and the price series are fetched on
 * background threads and the results are handed to a {@link ChartCallback} on the UI thread.
 */
public abstract class AbstractChartLoader implements StreamClient.Listener, ChartDataSource {
    /**
     * Receives the results of this loader.
     */
    protected ChartCallback callback;

    /**
     * The view looked up by {@link #viewId}.
     */
    protected final View view;

    /**
     * Stores the last value, set through {@link #setLastValue(double)}.
     */
    protected Double lastValue = Double.NaN;

    /**
     * Indicates the current display mode of this chart.
     */
    protected int mode = 0;

    /**
     * Stores the ids of the views registered through {@link #registerView(View)}.
     */
    protected ArrayList<Integer> viewIds = new ArrayList<Integer>();

    /**
     * Stores the data series of the current symbol.
     */
    protected TimeSeries dataset = null;

    /**
     * Stores the current chart type used to display the dataset.
     */
    protected ChartType chartType = ChartType.Candle;

    /**
     * Period value of the timeframe last passed to load(), which is the only place that writes it.
     */
    protected int period;

    protected String quoteType = "delayed";

    protected TimeScale timeframe = TimeScale.Daily;

    /**
     * Kept from the constructor; the same flag is also passed to setupChart.
     */
    private boolean autoLoad = false;

    /**
     * Index into the comma-separated symbols and periods lists, taken modulo each list's length;
     * advance() increments it after a failed load.
     */
    private int cursor = 0;

    private final String titles;
    private final String symbols;
    private final String periods;
    private final int maxItems;
    protected final Activity activity;
    private final int workerId;
    protected final int viewId;
    protected double spacing;
    /**
     * Most recent DataClient, replaced by each loadSymbolList and loadDataset call; cancelFetch
     * closes whichever one is current.
     */
    private DataClient dataSession;
    /**
     * Stream client created by startLoader; while it is null, load() skips pausing, subscribing
     * and reactivating it.
     */
    private StreamClient loader;

    /**
     * Stores the current symbol associated with this chart.
     * To write this attribute, call {@link #load(String, TimeScale)}.
     */
    protected String symbol = "";
    /**
     * True when the last accepted load() got a symbol different from the one stored before it.
     */
    private boolean symbolChanged = false;
    protected int limit;
    protected int resultCount;

    public AbstractChartLoader(final Activity activity, final int viewId, final String titles,
                               final int maxItems, int chartType, final int quoteType, final int limit, final boolean autoLoad) {
        // Uses titles as the symbols list, the decimal text of maxItems as the periods list and
        // maxItems + 1 as workerId; for example maxItems 5 gives periods "5" and workerId 6.
        this(activity, viewId, titles, maxItems, titles, Integer.toString(maxItems), maxItems + 1,
                chartType, quoteType, limit, autoLoad);
    }

    public AbstractChartLoader(final Activity activity, final int viewId, final String titles,
                               final int maxItems, final String symbols, final String periods, final int workerId,
                               int chartType, final int quoteType, final int limit, final boolean autoLoad) {
        this.workerId = workerId;
        this.activity = activity;
        this.titles = titles;
        this.maxItems = maxItems;
        this.symbols = symbols;
        this.periods = periods;
        this.viewId = viewId;
        this.spacing = -1;

        // Looked up once here, so the view must already be in the activity's layout; findViewById
        // returns null otherwise.
        this.view = activity.findViewById(viewId);

        this.autoLoad = autoLoad;

        try {
            // Called from the constructor, so a subclass override runs before the subclass's own
            // field initializers and constructor body; any exception is printed and construction
            // still completes.
            setupChart(chartType, quoteType, limit, autoLoad);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks the entry for the current cursor from the comma-separated symbols.
     */
    private String currentSymbol() {
        String[] entries = symbols.split(",");
        // With three entries and cursor 4 this picks index 1, so the list wraps as cursor grows;
        // symbols and periods lists of different lengths wrap independently on the same cursor.
        return entries[cursor % entries.length];
    }

    /**
     * Picks the entry for the current cursor from the comma-separated periods.
     */
    private String currentPeriod() {
        String[] entries = periods.split(",");
        return entries[cursor % entries.length];
    }

    protected abstract void setupChart(final int chartType, final int quoteType, final int limit, boolean autoLoad) throws Exception;

    protected abstract void fetchChartData(final String symbol, final int period, final int limit);

    protected void startLoader() {
        // Built from the symbol entry at the current cursor, with the listener set before
        // connect() is called.
        loader = new StreamClient(currentSymbol(), workerId);
        loader.setListener(this);
        loader.connect();
    }

    public void cancelFetch() {
        if (dataSession != null) {
            dataSession.close();
        }
    }

    public void cancelLoader() {
        if (loader != null) {
            loader.disconnect();
        }
    }

    protected final void notifyChartUpdate() {
        if (callback != null) {
            callback.onDataUpdated();
        }
    }

    /**
     * Moves the cursor to the next configured entry, drops the dataset and
     * reports the failed load to the callback.
     */
    private final void advance() {
        // The next DataClient or StreamClient then uses the next configured entries; clearing
        // dataset makes hasData() false and makes the next loadDataset build a new series instead
        // of refilling the old one.
        cursor++;
        dataset = null;
        if (callback != null) {
            callback.onLoadFailed();
        }
    }

    public boolean isSymbolChanged() {
        return symbolChanged;
    }

    @Override
    public void release() {
        cancelLoader();
        cancelFetch();
    }

    @Override
    public void loadSymbolList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Assigned to the field before requesting, so cancelFetch reaches this session
                    // while it is in use.
                    dataSession = new DataClient(currentSymbol(), Integer.parseInt(currentPeriod()));
                    dataSession.requestSymbols(null, null, -1);

                    // If the map is empty, maxIndex stays Integer.MIN_VALUE, the array size below
                    // is negative, and the exception path delivers the fallback list instead.
                    int maxIndex = Integer.MIN_VALUE;
                    for (Map.Entry<String, SymbolInfo> e : dataSession.symbolMap.entrySet()) {
                        if (e.getValue().getIndex() > maxIndex) {
                            maxIndex = e.getValue().getIndex();
                        }
                    }

                    // Order the symbol names by their index, skipping gaps
                    final String[] array = new String[maxIndex + 1];
                    // Two names with the same index keep only the one visited last in map
                    // iteration order.
                    for (Map.Entry<String, SymbolInfo> e : dataSession.symbolMap.entrySet()) {
                        array[e.getValue().getIndex()] = e.getKey();
                    }

                    final ArrayList<String> result = new ArrayList<String>();
                    // Indexes 0, 2 and 5 give an array of length 6 and a result of the three names
                    // in that index order.
                    for (int i = 0; i < maxIndex + 1; i++) {
                        if (array[i] != null) {
                            result.add(array[i]);
                        }
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // callback is used here without a null check, so setCallback must be
                            // called before loadSymbolList.
                            callback.onSymbolsLoaded(result.toArray(new String[result.size()]));
                        }
                    });
                } catch (final Exception ex) {
                    ex.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSymbolsLoaded(new String[]{""});
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public boolean hasData() {
        return dataset != null;
    }

    @Override
    public void load(final String symbol, final TimeScale timeframe) {
        // Null arguments return silently, leaving symbol, timeframe and symbolChanged untouched.
        if (symbol == null || timeframe == null) {
            return;
        }
        try {
            // Compared before this.symbol is overwritten, so reloading the same symbol with a new
            // timeframe leaves symbolChanged false.
            if (symbol.equals(this.symbol)) {
                this.symbolChanged = false;
            } else {
                this.symbolChanged = true;
            }

            this.symbol = symbol;
            this.timeframe = timeframe;
            this.period = timeframe.getIntValue();
            final int period = this.period;

            if (loader != null) {
                // The stream is paused and switched to the new symbol before the fetch starts; it
                // is set active again only once the fetched series has at least one time.
                loader.setActive(false);
                loader.subscribe(symbol);
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The worker uses the period taken when this load() was called.
                        loadDataset(symbol, period);

                        if (dataset != null && dataset.getTimes().size() > 0) {
                            if (loader != null) {
                                loader.setActive(true);
                            }

                            // The series' bucket size is passed as fetchChartData's limit
                            // argument.
                            fetchChartData(symbol, period, dataset.getBucketSize());
                        } else {
                            // A missing or empty series counts as a failure, as does any exception
                            // thrown above; both run advance() on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    advance();
                                }
                            });
                        }
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                advance();
                            }
                        });
                    }
                }
            }).start();
        } catch (final Exception ex) {
            ex.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    advance();
                }
            });
        }
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    public final void setCallback(ChartCallback cb) {
        this.callback = cb;
    }

    /**
     * synchronized so overlapping load() threads fetch and fill dataset one at a time; each call
     * also replaces dataSession with its own session.
     */
    private synchronized void loadDataset(String symbol, int period) {
        DataClient session = new DataClient(currentSymbol(), Integer.parseInt(currentPeriod()));
        dataSession = session;

        if (dataset == null) {
            dataset = session.fetchSeries(symbol, period);
        } else {
            // Refills the existing series in place, so code holding the dataset reference sees the
            // new name, bucket size, price lists and times.
            TimeSeries tmpDataset = session.fetchSeries(symbol, period);
            dataset.setName(tmpDataset.getName());
            dataset.setBucketSize(tmpDataset.getBucketSize());
            dataset.getOpens().clear();
            dataset.getOpens().addAll(tmpDataset.getOpens());
            dataset.getHighs().clear();
            dataset.getHighs().addAll(tmpDataset.getHighs());
            dataset.getLows().clear();
            dataset.getLows().addAll(tmpDataset.getLows());
            dataset.getCloses().clear();
            dataset.getCloses().addAll(tmpDataset.getCloses());
            dataset.getTimes().clear();
            dataset.getTimes().addAll(tmpDataset.getTimes());
        }
    }

    @Override
    public void registerView(View view) {
        // Duplicates are kept, so a view registered twice has its id listed twice.
        viewIds.add(view.getId());
    }

    @Override
    public void setLastValue(double lastValue) {
        this.lastValue = lastValue;
    }
}
