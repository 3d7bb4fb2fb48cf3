/*
 * Builds a real RecyclerView in a bare Robolectric activity, binds ProductStatusAdapter to it, and
 * checks the text of two laid-out rows and the child-click callback. A price tick for ROWB goes
 * into the DataCache singleton before the rows are set. Because that row's offer prices are zero,
 * it shows the tick's price instead. An explicit measure and layout make the rows exist.
 */
package net.lannevio.copymaster.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.lannevio.copymaster.basic.DataCache;
import net.lannevio.copymaster.bean.MetalOffers;
import net.lannevio.copymaster.bean.RecievePriceTick;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The quote list's rows: name, prices (the latest tick where the offer has none), change, and the buy cell's click. */
@RunWith(RobolectricTestRunner.class)
public class ProductStatusAdapterTest {
    @Test
    public void rowsShowPricesAndReportCellClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        // Its 1.25 is what the second row shows as its buy price, because that row's offer carries
        // 0 for both prices.
        DataCache.instance.putPriceTick("ROWB", new RecievePriceTick("ROWB", "ROWB", 1.25f, 1.2503f, 0L, "", "", 0, 0, ""));
        ProductStatusAdapter adapter = new ProductStatusAdapter();
        List<Integer> clicked = new ArrayList<>();
        adapter.setOnItemChildClickListener((a, view, position) -> clicked.add(position));
        adapter.bindToRecyclerView(list);
        List<MetalOffers> rows = new ArrayList<>();
        rows.add(new MetalOffers("Euro", "ROWA", "ROWA", null, 0L, 1.1f, -1f, 1.1002f, -1f, 1.234f));
        rows.add(new MetalOffers("Pound", "ROWB", "ROWB", null, 0L, 0f, -1f, 0f, -1f, -0.5f));
        adapter.setNewData(rows);
        // Without an exact measure and layout no row views are created, and getChildAt would
        // return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("Euro", text(first, R.id.item_state_code));
        // 1.1f is formatted with two decimals and becomes 1.10. The second row takes 1.25 from the
        // tick.
        assertEquals("1.10", text(first, R.id.item_state_buy));
        // A change of 1.234 rounds to 1.23 and gains a plus sign and a percent sign. The second
        // row's -0.5 becomes -0.50%.
        assertEquals("+1.23%", text(first, R.id.item_state_price_float));
        assertEquals("1.25", text(second, R.id.item_state_buy));
        assertEquals("-0.50%", text(second, R.id.item_state_price_float));

        // Clicking the second row's buy cell reports adapter position 1 through the child-click
        // listener.
        second.findViewById(R.id.item_state_metal_lump_buy).performClick();
        assertEquals(List.of(1), clicked);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
