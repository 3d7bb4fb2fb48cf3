/*
 * After a gateway login, checks that CapitalHistoryPresenter filters the account's capital history
 * by its first argument. Type -1 yields a pager of one record and type 2 an empty one. The view
 * keeps only the pager from showCapitalHistory, and the test clears it between the two loads so
 * that each await waits for its own delivery.
 */
package net.lannevio.copymaster.presenter.trade;

import static net.lannevio.copymaster.presenter.Harness.await;
import static org.junit.Assert.assertEquals;

import java.util.List;

import net.lannevio.copymaster.basic.CapitalHistoryView;
import net.lannevio.copymaster.bean.CapitalHistory;
import net.lannevio.copymaster.bean.IHistoryCapitalPager;
import net.lannevio.copymaster.presenter.Harness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CapitalHistoryPresenterTest {
    private Harness h;

    @After
    public void tearDown() throws Exception {
        h.close();
    }

    static class History implements CapitalHistoryView {
        /**
         * Volatile because the presenter's callback and the polling test thread both touch it.
         */
        volatile IHistoryCapitalPager page;

        @Override public void showCapitalHistory(IHistoryCapitalPager capitalHistory, int totalRow) { page = capitalHistory; }
        @Override public void appendCapitalHistory(List<CapitalHistory> list, int totalRow) { }
        @Override public void showEmpty() { }
        /**
         * Any failure report aborts with its code and message.
         */
        @Override public void onLoadFailed(int code, String msg) { throw new AssertionError(code + " " + msg); }
    }

    @Test
    public void capitalHistoryListsTheAccountsDepositsByType() throws Exception {
        h = new Harness();
        h.gatewayLogin();
        History view = new History();
        CapitalHistoryPresenter presenter = new CapitalHistoryPresenter(view);
        presenter.loadData(-1, "", "");
        await(() -> view.page != null);
        assertEquals(1, view.page.getSize());
        // Without this reset, the second await would pass at once on the first load's pager.
        view.page = null;
        presenter.loadData(2, "", "");
        await(() -> view.page != null);
        assertEquals(0, view.page.getSize());
    }
}
