/*
 * Walks the main tabs against the gateway data held in host.stand. The first test pages the Home
 * news list until it holds every gateway item and compares titles in order. It then opens the
 * calendar and a home master's video page. The second test pages the Live tab's videos to the end
 * and opens the last one in the player. Two recursive helpers search the window's view tree
 * depth-first for the first HomeMasterAdapter list and the first VideoView.
 */
package net.lannevio.copymaster.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.EconomicsNewsActivity;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.activity.NewsCalendarActivity;
import net.lannevio.copymaster.activity.play.TXVideoPlayerActivity;
import net.lannevio.copymaster.activity.web.WebVideoActivity;
import net.lannevio.copymaster.adapter.home.HomeMasterAdapter;
import net.lannevio.copymaster.bean.HomeMaster;
import net.lannevio.copymaster.bean.ProNews;
import net.lannevio.copymaster.bean.VideoPlay;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Content from the main tabs: news and the calendar (Home), videos and the player (Live). */
@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class ContentTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void homeNewsPagesThroughTheGatewayNewsAndTheCalendarOpens() throws Exception {
        host = new AppHost();
        MainActivity main = host.start();
        main.findViewById(R.id.home_now).performClick();
        main.findViewById(R.id.home_news).performClick();
        EconomicsNewsActivity news = host.open(main, EconomicsNewsActivity.class);
        RecyclerView list = news.findViewById(R.id.recycler);
        List<Map<String, Object>> held = host.stand.gateway.news;
        assertTrue(held.size() > 10);
        host.pageTo(list, held.size());
        List<String> titles = new ArrayList<>();
        for (Object n : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            titles.add(((ProNews) n).getTitle());
        }
        List<String> expected = new ArrayList<>();
        held.forEach(n -> expected.add((String) n.get("title")));
        // Titles must match in the gateway's order, so a missing, duplicated or reordered page
        // fails here.
        assertEquals(expected, titles);
        // The adapter holding the data does not mean the row is drawn, so this waits until the
        // last title's text appears under the list.
        host.await(() -> AppHost.texts(list).contains(expected.get(expected.size() - 1)));

        main.findViewById(R.id.home_calendar).performClick();
        NewsCalendarActivity calendar = host.open(main, NewsCalendarActivity.class);
        assertEquals(calendar.getString(R.string.home_news_calendar_title),
            ((TextView) calendar.findViewById(R.id.top_bar_title)).getText().toString());

        // A master of the gateway's home list opens that master's video page.
        RecyclerView[] masters = new RecyclerView[1];
        // The one-slot array lets the lambda store what it found, since captured locals must be
        // effectively final. The wait ends only when the list exists and has at least one row laid
        // out.
        host.await(() -> (masters[0] = masters(main.getWindow().getDecorView())) != null && masters[0].getChildCount() > 0);
        masters[0].getChildAt(0).performClick();
        String aid = ((HomeMaster) ((BaseQuickAdapter<?, ?>) masters[0].getAdapter()).getData().get(0)).getAid();
        // The master's aid must be an account key in host.stand.market. The video page's URL must
        // then end with webVideo?aid= followed by that id.
        assertTrue(host.stand.market.accounts.containsKey(aid));
        WebVideoActivity video = host.open(main, WebVideoActivity.class);
        assertTrue(shadowOf((WebView) video.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("webVideo?aid=" + aid));
    }

    /** The first list of home masters under the view, or null. */
    private static RecyclerView masters(View v) {
        // A match needs both the RecyclerView type and a HomeMasterAdapter. A RecyclerView with
        // another adapter is skipped but still searched inside, because it is a ViewGroup.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof HomeMasterAdapter) {
            return (RecyclerView) v;
        }
        // The loop condition also tests instanceof, so for a plain View it runs zero times and the
        // method returns null. The first match in child order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = masters(((ViewGroup) v).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void liveTabPagesThroughTheVideosAndPlaysOne() throws Exception {
        host = new AppHost();
        MainActivity main = host.start();
        main.findViewById(R.id.home_showing).performClick();
        RecyclerView[] list = new RecyclerView[1];
        host.await(() -> (list[0] = main.findViewById(R.id.video_recycler)) != null && list[0].getAdapter() != null);
        // The list under the empty-string key is the one compared with the Live tab's rows.
        List<Map<String, Object>> held = host.stand.gateway.videos.get("");
        assertTrue(held.size() > 10);
        host.pageTo(list[0], held.size());
        List<?> rows = ((BaseQuickAdapter<?, ?>) list[0].getAdapter()).getData();
        assertEquals(held.size(), rows.size());
        VideoPlay last = (VideoPlay) rows.get(rows.size() - 1);
        // Matching the last memo shows that paging reached the end in the same order.
        assertEquals(held.get(held.size() - 1).get("memo"), last.getMemo());

        // Uses the last row's holder, so pageTo must have left that row laid out.
        list[0].findViewHolderForAdapterPosition(rows.size() - 1).itemView.performClick();
        TXVideoPlayerActivity player = host.open(main, TXVideoPlayerActivity.class);
        assertTrue(AppHost.texts(player.getWindow().getDecorView()).contains(last.getMemo()));
        android.widget.VideoView video = findVideo(player.getWindow().getDecorView());
        // The player's VideoView must receive the gateway base URL joined with the video's
        // fileName.
        assertEquals(host.stand.gateway.baseUrl() + held.get(held.size() - 1).get("fileName"),
            org.robolectric.Shadows.shadowOf(video).getVideoURIString());
    }

    /**
     * Searches depth-first for the first VideoView under v and returns null if there is none.
     */
    private static android.widget.VideoView findVideo(View v) {
        if (v instanceof android.widget.VideoView) {
            return (android.widget.VideoView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.VideoView found = findVideo(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
