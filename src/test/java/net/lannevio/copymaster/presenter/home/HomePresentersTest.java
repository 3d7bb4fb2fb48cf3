/*
 * Drives AccountPresenter and StatePresenter for an account logged in through Harness.mfLogin,
 * with plain view objects recording what the presenters push. One test checks that the account
 * shown has the logged-in number and balance. The other fills the product list, then checks the
 * full list, filtering by asset type and sorting by name.
 */
package net.lannevio.copymaster.presenter.home;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.lannevio.copymaster.basic.AccountDataView;
import net.lannevio.copymaster.basic.AccountSummaryView;
import net.lannevio.copymaster.bean.DataAccount;
import net.lannevio.copymaster.bean.FilterType;
import net.lannevio.copymaster.bean.MetalOffers;
import net.lannevio.copymaster.bean.SortingType;
import net.lannevio.copymaster.presenter.Harness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.MarketState;

/** The account summary and the quote page, on an account logged in through the MF service. */
@RunWith(RobolectricTestRunner.class)
public class HomePresentersTest {
    private Harness h;

    @After
    public void tearDown() throws Exception {
        h.close();
    }

    /**
     * Keeps only the last list passed to showMetalOffers and ignores the other callbacks, so every
     * assertion reads the presenter's latest output.
     */
    static class Quotes implements AccountSummaryView {
        List<MetalOffers> rows;

        @Override public void showAccount(DataAccount account) { }
        @Override public void showMetalOffers(List<MetalOffers> metalOffers) { rows = metalOffers; }
        @Override public void showLoading() { }
        @Override public void hideLoading() { }

        List<String> names() {
            return rows.stream().map(MetalOffers::getName).collect(Collectors.toList());
        }
    }

    @Test
    public void accountDisplayShowsTheLoggedInAccount() throws Exception {
        h = new Harness();
        MarketState.Account account = h.mfLogin();
        // One-slot array so the lambda can store the result. No await follows, so refreshAccount
        // must call back before it returns.
        DataAccount[] shown = new DataAccount[1];
        new AccountPresenter(a -> shown[0] = a).refreshAccount();
        assertEquals(account.id, shown[0].getAccountNo());
        // Delta of 0.01 because the balance is compared as a double.
        assertEquals(account.balance, shown[0].getBalance(), 0.01);
    }

    @Test
    public void quoteListFiltersByAssetTypeAndSortsByName() throws Exception {
        h = new Harness();
        h.mfLogin();
        // The product list is loaded before loadInitData, so QuoteManager's quoteList is filled
        // when the presenter reads it.
        h.loadProductList();
        Quotes view = new Quotes();
        StatePresenter presenter = new StatePresenter(view);
        presenter.loadInitData();
        assertEquals(h.stand.market.contracts.size(), view.rows.size());
        // The first row must be the first key of the market's contracts, so the unfiltered list
        // keeps the market's order.
        assertEquals(h.stand.market.contracts.keySet().iterator().next(), view.rows.get(0).getSymbol());

        // The stand-in sends the metals (XAU, XAG) as bullion, the rest as forex.
        presenter.applyFilter(FilterType.BULLION);
        assertEquals(List.of("XAUUSD", "XAGUSD"), view.rows.stream().map(MetalOffers::getSymbol).collect(Collectors.toList()));
        presenter.applyFilter(FilterType.FOREX);
        // FOREX must give every contract but the two bullion ones; with 10 contracts, for example,
        // that is 8 rows.
        assertEquals(h.stand.market.contracts.size() - 2, view.rows.size());

        presenter.applySorting(SortingType.CONTRACT_ASC);
        // The expected order is a copy of the shown names sorted case-insensitively; the
        // descending case re-sorts that copy with the reversed comparator.
        List<String> sorted = new ArrayList<>(view.names());
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, view.names());
        presenter.applySorting(SortingType.CONTRACT_DESC);
        sorted.sort(String.CASE_INSENSITIVE_ORDER.reversed());
        assertEquals(sorted, view.names());
    }
}
