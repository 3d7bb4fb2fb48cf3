/*
 * Opens the Market tab and waits for the quote list to show prices. It checks that each row's name
 * is one of host.stand.market's contract names and that some row's sell price turns green or red.
 * It then clicks the name header twice and the change header once, idling the main looper after
 * each click. Each resulting order is compared with ContractAscComparator or with rising change.
 * Row text is read from laid-out children, while the sort checks read the adapter's full data.
 */
package net.lannevio.copymaster.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.adapter.ProductStatusAdapter;
import net.lannevio.copymaster.bean.MetalOffers;
import net.lannevio.copymaster.presenter.home.ContractAscComparator;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.MarketState;

/** The Market tab's quote list: live bid/ask with rise/fall colours, sorted by its headers. */
@RunWith(RobolectricTestRunner.class)
public class QuoteListTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * Reads one cell from each laid-out child only, so rows scrolled off screen are left out.
     */
    private static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Lets the list take the new order (layout passes on the main looper). */
    private static void idle() {
        // Gives the main looper 100 ms so that layout and update messages queued by a header click
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The rows the list holds, in order (the RecyclerView lays out only those on screen). */
    private static List<MetalOffers> rows(RecyclerView list) {
        return ((ProductStatusAdapter) list.getAdapter()).getData();
    }

    @Test
    public void rowsShowLivePricesAndFollowTheSortHeaders() throws Exception {
        host = new AppHost();
        MainActivity main = host.start();
        main.findViewById(R.id.home_state).performClick();
        RecyclerView[] list = new RecyclerView[1];
        host.await(() -> {
            list[0] = main.findViewById(R.id.state_recycler);
            // Waits for at least two rows and for no change cell reading -100.00%, so the checks
            // below see rows that carry prices.
            return list[0] != null && list[0].getChildCount() > 1
                && !column(list[0], R.id.item_state_price_float).contains("-100.00%");
        });
        // Each row is a contract of the stand-in; its bid moves and a moved price is coloured.
        List<String> names = new ArrayList<>();
        for (MarketState.Contract c : host.stand.market.contracts.values()) {
            // Each contract contributes its three names, so a row may show any one of them.
            names.addAll(List.of(c.name, c.scName, c.tcName));
        }
        assertTrue(names.containsAll(column(list[0], R.id.item_state_code)));
        int green = ContextCompat.getColor(main, R.color.green), red = ContextCompat.getColor(main, R.color.red);
        // Passes once any visible row's sell price is green or red, that is, once some bid has
        // moved.
        host.await(() -> {
            for (int i = 0; i < list[0].getChildCount(); i++) {
                int color = ((TextView) list[0].getChildAt(i).findViewById(R.id.item_state_sell)).getCurrentTextColor();
                if (color == green || color == red) {
                    return true;
                }
            }
            return false;
        });

        View byName = main.findViewById(R.id.tv_contract_sort);
        byName.performClick();
        idle();
        // Names are ordered by the app language's collator (pinyin for "sc" where the JDK has it).
        List<MetalOffers> asc = rows(list[0]);
        // The copy is sorted and compared with the live data, so equality means the adapter
        // already held this order. asc is reused only for its size at the end.
        List<MetalOffers> sorted = new ArrayList<>(asc);
        sorted.sort(ContractAscComparator.INSTANCE);
        assertEquals(sorted, asc);
        // A second click on the same header gives the descending order, which is compared with the
        // reversed comparator.
        byName.performClick();
        idle();
        sorted.sort(ContractAscComparator.INSTANCE.reversed());
        assertEquals(sorted, rows(list[0]));

        main.findViewById(R.id.tv_change_sort).performClick();
        idle();
        List<MetalOffers> byChange = rows(list[0]);
        // Adjacent pairs must not decrease, so equal changes are allowed. The size check after
        // this shows that no row was dropped.
        for (int i = 1; i < byChange.size(); i++) {
            assertTrue(byChange.get(i - 1).getChange() <= byChange.get(i).getChange());
        }
        assertEquals(asc.size(), byChange.size());
    }
}
