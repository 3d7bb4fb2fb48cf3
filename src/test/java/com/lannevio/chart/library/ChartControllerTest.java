/*
 * Runs ChartController under Robolectric against a ChartFeed server built on demo MarketState
 * data. The listener writes each series outcome, the available symbols and the latest selected
 * values into fields that the test then reads. Those callbacks are posted to the main looper, so
 * await idles that looper while it polls. The single test goes through listing symbols, a failed
 * load, a good load with indicators, a local tick, live ticks from the stream, and finally drawing
 * and touch selection.
 */
package com.lannevio.chart.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import chart.feed.data.model.ChartPriceTick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.ChartFeed;
import stubs.MarketState;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChartControllerTest {
    /**
     * Written by the listener's callbacks on the main looper and read by the test between await
     * rounds.
     */
    private final List<String> events = new ArrayList<>();
    private HashMap<Integer, HashMap<String, Double[]>> values;
    private String[] symbols;

    private final ChartControllerListener listener = new ChartControllerListener() {
        @Override
        public void onChangeSeriesComplete() {
            events.add("complete");
        }

        @Override
        public void onChangeSeriesFail() {
            events.add("fail");
        }

        @Override
        public void onGetAvailableSymbolsComplete(String[] available) {
            symbols = available;
        }

        @Override
        public void onUpdateChartsComplete(HashMap<Integer, HashMap<String, Double[]>> selected) {
            values = selected;
        }
    };

    @Test
    public void loadsDrawsAndFollowsTicks() throws Exception {
        MarketState market = MarketState.demo("d:d:1");
        ChartFeed feed = new ChartFeed(market);
        int port = feed.start(0);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            MfChartView main = new MfChartView(activity, null);
            MfChartView sub = new MfChartView(activity, null);
            main.setId(1);
            sub.setId(2);
            LinearLayout layout = new LinearLayout(activity);
            layout.addView(main);
            layout.addView(sub);
            activity.setContentView(layout);
            // The view ids 1 and 2 are the keys of the selected-values map, and 2 is the index
            // later passed to setSubIndicator.
            ChartController controller = new ChartControllerBuilder(activity, main).setListener(listener)
                .setHost("127.0.0.1").setPort(port).setChartType(ChartType.Candle).build();
            controller.addSubChart(sub);

            // A null symbol asks only for the symbol list; the list must start with EURUSD.C.
            controller.changeSeries(null, TimeScale.Daily);
            await(() -> symbols != null);
            assertEquals("EURUSD.C", symbols[0]);

            // An unknown symbol must report a failure and leave no series loaded.
            controller.changeSeries("NONE.C", TimeScale.Daily);
            await(() -> events.contains("fail"));
            assertFalse(controller.isSeriesLoaded());

            controller.changeSeries("XAUUSD.C", TimeScale.FifteenMinute);
            await(() -> events.contains("complete"));
            assertTrue(controller.isSeriesLoaded());
            // MA with periods 5 and 10 gives two lines on the main chart, and MACD gives three
            // lines on sub chart 2.
            controller.setMainIndicator("MA", Indicator.MA, new double[]{5, 10}, new int[]{0xFFFF0000});
            controller.setSubIndicator(2, "MACD", Indicator.MACD, new double[0], new int[0]);
            // Index 3 of the OHLC array is the close, which is 2350 for the last XAUUSD bar.
            assertEquals(2350.0, values.get(1).get("OHLC")[3], 0);
            assertEquals(2, values.get(1).get("MA").length);
            assertEquals(3, values.get(2).get("MACD").length);

            long now = System.currentTimeMillis();
            // The tick's bid of 2360.00 becomes the close at once, with no wait, so the local
            // update completes within this call.
            controller.updateTick(new ChartPriceTick("XAUUSD.C", "2360.00", "2360.50", now / 1000));
            assertEquals(2360.0, values.get(1).get("OHLC")[3], 0);

            MarketState.Contract gold = market.contracts.get("XAUUSD");
            // While the close still shows the local tick's 2360, gold is nudged by 0.01 so that
            // the stream sends ticks. Once a streamed tick arrives, the moves stop and the wait
            // lasts until the close equals gold's current bid.
            await(() -> {
                // Moves until the stream's ticks show, then waits for the last one.
                if (values.get(1).get("OHLC")[3] == 2360.0) {
                    market.move(gold, 0.01);
                }
                return values.get(1).get("OHLC")[3] == gold.bid;
            });

            // Both views are laid out at 400 by 200 and drawn into one bitmap, first for candles
            // and then, after the plot changes, for time share.
            Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
            for (MfChartView v : new MfChartView[]{main, sub}) {
                v.layout(0, 0, 400, 200);
                v.draw(new Canvas(bitmap));
            }
            // A press at (10, 50) must select a bar (an index above 0), and the matching release
            // must clear the selection to -1.
            main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
            assertTrue(main.getSelected() > 0);
            main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 50, 0));
            assertEquals(-1, main.getSelected());
            controller.setPlot(Plot.TimeShare);
            main.draw(new Canvas(bitmap));
        } finally {
            feed.stop();
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times at 20 ms each, about 5 s, and idles the main looper every round so
        // that posted callbacks run; the final assert fails the test if the condition never became
        // true.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
