/*
 * Saves one product to ProductRepository, binds FollowerOrderAdapter to a laid-out RecyclerView,
 * and gives it one TraderOrder for that product. The test never puts a price tick for it into any
 * cache. The check is that the row still appears and its name cell shows the product's display
 * name.
 */
package net.lannevio.copymaster.adapter.follower;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.lannevio.copymaster.basic.ProductRepository;
import net.lannevio.copymaster.bean.TraderOrder;
import net.lannevio.copymaster.sqlite.Product;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A followed order whose contract has had no price tick yet still shows its row. */
@RunWith(RobolectricTestRunner.class)
public class FollowerOrderAdapterTest {
    @Test
    public void anOrderWithoutATickIsShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        List<Product> products = new ArrayList<>();
        // The symbol NOTICK matches the order's first argument, and the name fields hold the text
        // the row must show.
        products.add(new Product("NOTICK", "NOTICK", "No tick", "No tick", "No tick", "NOTICK", "", false, 0, 0L, 0, null));
        ProductRepository.saveProducts(products);
        FollowerOrderAdapter adapter = new FollowerOrderAdapter();
        adapter.bindToRecyclerView(list);
        List<TraderOrder> rows = new ArrayList<>();
        // Refers to NOTICK, for which no price tick is put anywhere in this test.
        rows.add(new TraderOrder("NOTICK", 0, 1f, 0f, 1.1f, 0f, 5.0, 2.0, 3, 0L, null));
        adapter.setNewData(rows);
        // The forced measure and layout create the row views, so getChildAt(0) is not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals("No tick", ((TextView) list.getChildAt(0).findViewById(R.id.item_ffo_name)).getText().toString());
    }
}
