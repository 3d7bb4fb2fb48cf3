package net.lannevio.copymaster;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;
import java.util.List;

import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.fragment.home.MeFragment;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.MarketState;

/**
 * The program's start: from the launcher through the configuration and the trading service to the
 * main tabs, whose quote list shows the stand-ins' products with moving guest prices. It
 * prints the main screen's texts and writes target/main-screen.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** The rows' texts: name, time, bid, ask, change, high and low of each product. */
    private static String rows(RecyclerView list) {
        return list == null ? "" : AppHost.texts(list).toString();
    }

    @Test
    public void launcherReachesTheMainTabsAndTheQuoteListShowsMovingPrices() throws Exception {
        host = new AppHost();
        MainActivity main = host.start();
        main.findViewById(R.id.home_state).performClick();
        RecyclerView[] list = new RecyclerView[1];
        host.await(() -> {
            list[0] = main.findViewById(R.id.state_recycler);
            MarketState.Contract eurusd = host.stand.market.contracts.get("EURUSD");
            String shown = rows(list[0]);
            // A row without a price yet shows a change of -100%.
            return (shown.contains(eurusd.name) || shown.contains(eurusd.scName) || shown.contains(eurusd.tcName))
                && !shown.contains("-100.00%");
        });
        String first = rows(list[0]);
        host.await(() -> !rows(list[0]).equals(first));

        View root = main.getWindow().getDecorView();
        List<String> texts = AppHost.texts(root);
        System.out.println("main screen: " + texts);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void withoutTheWatchlistTheMeTabShowsTheMePage() throws Exception {
        host = new AppHost();
        host.stand.config.modules.put("ENABLE_SOCIAL", false);
        try {
            MainActivity main = host.start();
            main.findViewById(R.id.home_me).performClick();
            host.await(() -> {
                MeFragment me = AppHost.fragment(main.getSupportFragmentManager(), MeFragment.class);
                return me != null && me.isVisible();
            });
            // Recreated (a rotation), the main screen shows one page, not a restored one under it.
            ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().recreate();
            assertEquals(1, again.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.home_fragment).count());
            again.pause().stop().destroy();
        } finally {
            host.stand.config.modules.put("ENABLE_SOCIAL", true);
        }
    }
}
