/*
 * Tests VideoPresenter paging and LiveAnchorPresenter's viewer-count timer against the Harness
 * gateway. The views store results in volatile fields, so values written off the test thread are
 * seen by the await polls. Their onLoadFailed throws AssertionError, so any failure callback fails
 * the test.
 */
package net.lannevio.copymaster.presenter.live;

import static net.lannevio.copymaster.presenter.Harness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import net.lannevio.copymaster.basic.CountdownView;
import net.lannevio.copymaster.basic.VideoView;
import net.lannevio.copymaster.bean.VideoPlay;
import net.lannevio.copymaster.presenter.Harness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LivePresentersTest {
    private Harness h;

    @After
    public void tearDown() throws Exception {
        h.close();
    }

    static class Videos implements VideoView {
        volatile ArrayList<VideoPlay> first, more;

        /**
         * The limit argument is ignored; only the delivered lists are checked.
         */
        @Override public void onShowVideoList(ArrayList<VideoPlay> data, int limit) { first = data; }
        @Override public void onShowMoreVideoList(ArrayList<VideoPlay> data, int limit) { more = data; }
        @Override public void onLoadFailed(int code, String msg) { throw new AssertionError(code + " " + msg); }
    }

    static class Room implements CountdownView {
        volatile Long viewers;
        volatile boolean ended;

        @Override public void showCountdown(long time) { viewers = time; }
        @Override public void hideCountdown() { ended = true; }
        @Override public void onLoadFailed(int code, String msg) { throw new AssertionError(code + " " + msg); }
    }

    @Test
    public void videosShowTheFirstPageThenAppendTheNext() throws Exception {
        h = new Harness();
        Videos view = new Videos();
        VideoPresenter presenter = new VideoPresenter(view);
        presenter.getVideoList("anchor");
        // The first page must arrive before the next is requested, so the second call pages on
        // from it.
        await(() -> view.first != null);
        presenter.getMoreVideoList("anchor");
        await(() -> view.more != null);
        assertEquals(10, view.first.size());
        // The second page must be non-empty and shorter than the full first page of 10, and none
        // of its file names may repeat one from the first page.
        assertTrue(view.more.size() > 0 && view.more.size() < 10);
        for (VideoPlay v : view.more) {
            assertFalse(view.first.stream().anyMatch(f -> f.getFileName().equals(v.getFileName())));
        }
    }

    @Test
    public void liveRoomShowsItsViewersUntilTheAnchorEndsIt() throws Exception {
        h = new Harness();
        // Unlike the video test, this one logs an account in over the gateway before using the
        // live room.
        h.gatewayLogin();
        Room view = new Room();
        LiveAnchorPresenter presenter = new LiveAnchorPresenter(view);
        presenter.startLiveRoomPeopleSizeTimer("room-1");
        await(() -> view.viewers != null);
        assertEquals(2L, (long) view.viewers); // this client, plus one as the screen counts
        // Ending the room must lead to hideCountdown, which sets ended.
        presenter.changeLiveState("room-1");
        await(() -> view.ended);
        // Cleared so the next await waits for a fresh count rather than the earlier 2.
        view.viewers = null;
        presenter.startLiveRoomPeopleSizeTimer("room-1");
        await(() -> view.viewers != null);
        // After the anchor has ended the room, the restarted timer must report a count of 1.
        assertEquals(1L, (long) view.viewers);
        presenter.onComplete();
    }
}
