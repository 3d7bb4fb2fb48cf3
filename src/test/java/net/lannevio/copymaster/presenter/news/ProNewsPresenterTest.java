/*
 * Checks that ProNewsPresenter delivers a first page of news through showProNews and a further
 * page through appendProNews, with the test polling the view's fields until each callback has run.
 */
package net.lannevio.copymaster.presenter.news;

import static net.lannevio.copymaster.presenter.Harness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.lannevio.copymaster.basic.ProNewsView;
import net.lannevio.copymaster.bean.ProNews;
import net.lannevio.copymaster.presenter.Harness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProNewsPresenterTest {
    private Harness h;

    @After
    public void tearDown() throws Exception {
        h.close();
    }

    static class News implements ProNewsView {
        /**
         * Volatile so that values written by a callback on another thread are seen by the test
         * thread, which polls them in await.
         */
        volatile List<ProNews> first, more;

        @Override public void showProNews(List<ProNews> list, int page) { first = list; }
        @Override public void appendProNews(ArrayList<ProNews> list, int page) { more = list; }
        /**
         * Turns any failure report into an AssertionError carrying the code and message, instead
         * of leaving a field null.
         */
        @Override public void onLoadFailed(int code, String msg) { throw new AssertionError(code + " " + msg); }
    }

    @Test
    public void newsLoadsAPageAndMore() throws Exception {
        h = new Harness();
        News view = new News();
        ProNewsPresenter presenter = new ProNewsPresenter(view);
        presenter.loadData();
        await(() -> view.first != null);
        // loadMore is only issued once the first page has arrived, so the appended page follows a
        // loaded one.
        presenter.loadMore();
        await(() -> view.more != null);
        // The first page must hold exactly 10 items, while the appended page only needs to be
        // non-empty.
        assertEquals(10, view.first.size());
        assertTrue(view.more.size() > 0);
    }
}
