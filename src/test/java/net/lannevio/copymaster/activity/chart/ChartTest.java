/*
 * Opens the chart from the EURUSD quote row and checks how it uses the chart feed and the
 * indicator settings. Bars are first asked for at the daily scale of 1440 minutes, and then the
 * bid and ask keep updating. MA and MACD, once picked, survive a switch to the 15-minute scale.
 * The settings screen stores MA's periods in ChartPresenter and refuses BOLL with one number.
 * After the chart resumes, the MA label reflects the single period. Zoom opens the full chart with
 * the same indicators.
 */
package net.lannevio.copymaster.activity.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import android.app.Instrumentation;

import java.lang.reflect.Field;
import java.util.Map;

import com.lannevio.chart.library.Indicator;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.presenter.ChartPresenter;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ChartFeed;
import stubs.MarketState;

/**
 * The chart of a quote row: bars from the chart feed by time scale, indicators, live bid/ask, the
 * indicator settings and the full-screen chart.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** The series the chart feed has made, "CODE|minutes" (one per contract and scale asked for). */
    @SuppressWarnings("unchecked")
    private Map<String, ?> feedSeries() {
        try {
            Field f = ChartFeed.class.getDeclaredField("series");
            f.setAccessible(true);
            return (Map<String, ?>) f.get(host.stand.chartFeed);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Loaded means the wait indicator is gone, the M5 scale button is enabled and the OHLC line's
     * close value is filled.
     */
    private static boolean loaded(ChartActivity chart) {
        return chart.findViewById(R.id.PleaseWait).getVisibility() != View.VISIBLE
            && chart.findViewById(R.id.lme_mid_m5).isEnabled() && !text(chart, R.id.chart_ohlc_c).isEmpty();
    }

    /** Clicks the entry named text in the latest dialog (the indicator picker). */
    private static void pick(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click((ViewGroup) dialog.getWindow().getDecorView(), name);
    }

    /**
     * Searches the view tree depth-first and clicks the first TextView whose text equals name
     * exactly, returning performClick's result, or false if no view matches.
     */
    private static boolean click(ViewGroup group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(name)) {
                return v.performClick();
            }
            if (v instanceof ViewGroup && click((ViewGroup) v, name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void quoteRowOpensTheChartWhoseScaleIndicatorsAndSettingsApply() throws Exception {
        host = new AppHost();
        MainActivity main = host.start();
        main.findViewById(R.id.home_state).performClick();
        MarketState.Contract eurusd = host.stand.market.contracts.get("EURUSD");
        View[] row = new View[1];
        // A row matches any of the contract's three names, so it is found whichever name the list
        // shows; if several rows match, the last one is kept.
        host.await(() -> {
            RecyclerView list = main.findViewById(R.id.state_recycler);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                String name = text(list.getChildAt(i), R.id.item_state_code);
                if (name.equals(eurusd.name) || name.equals(eurusd.scName) || name.equals(eurusd.tcName)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        row[0].findViewById(R.id.ll_name).performClick();
        ChartActivity chart = host.open(main, ChartActivity.class);

        // Daily bars from the feed, then the live bid and ask.
        host.await(() -> loaded(chart) && !text(chart, R.id.lme_sell).isEmpty());
        // 1440 minutes is one day, the scale the chart opens with.
        assertTrue(feedSeries().containsKey("EURUSD|1440"));
        String sell = text(chart, R.id.lme_sell);
        // A changed sell price shows that live quotes arrive after the bars.
        host.await(() -> !text(chart, R.id.lme_sell).equals(sell));
        assertTrue(text(chart, R.id.lme_buy).matches("[0-9.]+"));

        // Indicators, kept through a change of scale.
        chart.findViewById(R.id.MajorIndicators).performClick();
        pick("MA");
        chart.findViewById(R.id.MinorIndicators).performClick();
        pick("MACD");
        host.await(() -> text(chart, R.id.MajorIndicatorWord).startsWith("MA ")
            && text(chart, R.id.MinorIndicatorWord).startsWith("MACD "));
        chart.findViewById(R.id.lme_mid_m15).performClick();
        host.await(() -> feedSeries().containsKey("EURUSD|15") && loaded(chart));
        assertTrue(text(chart, R.id.MajorIndicatorWord).startsWith("MA "));
        assertTrue(text(chart, R.id.MinorIndicatorWord).startsWith("MACD "));
        // Word count of the MA label before the settings change, compared later with the two words
        // a single period gives.
        int lines = text(chart, R.id.MajorIndicatorWord).split(" ").length;

        // Settings: MA with one period of 7 draws one line.
        new Instrumentation().callActivityOnPause(chart);
        chart.findViewById(R.id.Settings).performClick();
        ChartIndexActivity settings = host.open(chart, ChartIndexActivity.class);
        ((EditText) settings.findViewById(R.id.chart_index_params)).setText("7");
        settings.findViewById(R.id.chart_index_save).performClick();
        // MA is stored with exactly one period, 7; a delta of 0 demands exact equality.
        assertArrayEquals(new double[]{7}, ChartPresenter.Companion.indicatorParams("MA"), 0);
        // BOLL with a period alone (no width) is refused.
        ((ViewGroup) settings.findViewById(R.id.chart_index_list)).getChildAt(Indicator.BOLL.ordinal()).performClick();
        ((EditText) settings.findViewById(R.id.chart_index_params)).setText("20");
        settings.findViewById(R.id.chart_index_save).performClick();
        assertEquals(settings.getString(R.string.chart_index_invalid), ShadowToast.getTextOfLatestToast());
        // The refused BOLL save stores nothing, so its parameter array stays empty.
        assertEquals(0, ChartPresenter.Companion.indicatorParams("BOLL").length);
        settings.findViewById(R.id.top_bar_back).performClick();
        assertTrue(settings.isFinishing());
        new Instrumentation().callActivityOnResume(chart);
        // With one MA period the label has two words; the earlier count differed, so the saved
        // setting is what changed it.
        host.await(() -> text(chart, R.id.MajorIndicatorWord).split(" ").length == 2);
        assertNotEquals(2, lines);

        // Zoom: the full chart of the same product, scale and indicators.
        chart.findViewById(R.id.Zoom).performClick();
        FullChartActivity full = host.open(chart, FullChartActivity.class);
        host.await(() -> !text(full, R.id.full_chart_major_values).isEmpty());
        assertEquals("MA", text(full, R.id.full_chart_major));
        assertEquals("MACD", text(full, R.id.full_chart_minor));
    }
}
