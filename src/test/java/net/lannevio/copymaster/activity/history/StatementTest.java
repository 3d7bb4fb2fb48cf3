/*
 * Logs in account live1 and opens the online statement choice from the Deal tab's More page. It
 * moves the start date ten days back in a date picker and submits. The web screen that follows
 * must load an address under the gateway's base URL. The page fetched from that address must show
 * the account, its balance and the chosen range.
 */
package net.lannevio.copymaster.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.activity.web.OnlineStatementSelectionActivity;
import net.lannevio.copymaster.activity.web.OnlineStatementWebActivity;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.MarketState;

/** The online statement from the Deal tab's More page: a date range, then the gateway's statement page (MF mode). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class StatementTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void onlineStatementOfAChosenRangeOpensTheGatewaysPage() throws Exception {
        host = new AppHost();
        MainActivity main = host.start();
        host.logIn(main, "live1", "live1234");
        // Home's state tab, then the Deal tab's page, whose last tab is the More page.
        main.findViewById(R.id.home_state).performClick();
        host.await(() -> main.findViewById(R.id.deal_my) != null);
        main.findViewById(R.id.deal_my).performClick();
        host.await(() -> main.findViewById(R.id.century_layout) != null);
        TabLayout tabs = main.findViewById(R.id.century_layout);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        // The statement entry is clicked only once it exists and is shown.
        host.await(() -> main.findViewById(R.id.century_more_online_statement) != null
            && main.findViewById(R.id.century_more_online_statement).isShown());
        main.findViewById(R.id.century_more_online_statement).performClick();
        OnlineStatementSelectionActivity select = host.open(main, OnlineStatementSelectionActivity.class);

        // Both dates start at today; the start date is moved ten days back in its date picker.
        LocalDate today = LocalDate.now(), start = today.minusDays(10);
        TextView from = select.findViewById(R.id.history_profit_limit_start);
        TextView to = select.findViewById(R.id.history_profit_limit_end);
        // The end date starts at today, written as year/month/day with slashes and zero padding.
        assertEquals(today.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")), to.getText().toString());
        from.performClick();
        // The click on the start date shows a DatePickerDialog; Robolectric's ShadowDialog hands
        // back the latest dialog shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, hence getMonthValue() - 1: a start in March gives the
        // picker 2.
        picker.updateDate(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        // Confirming with the positive button writes the date back to the start field, which the
        // next line waits for.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.await(() -> start.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")).equals(from.getText().toString()));

        select.findViewById(R.id.history_profit_limit_query).performClick();
        OnlineStatementWebActivity web = host.open(select, OnlineStatementWebActivity.class);
        // The address is what Robolectric's shadow recorded as the WebView's last load; the page
        // itself is not rendered.
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(host.stand.gateway.baseUrl()));

        // The page the gateway serves at that address: the account's statement over the chosen range.
        String page;
        // The test fetches the same address itself to read the page the gateway returns.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The page writes dates as year, English three-letter month and day, so a March start
        // reads with Mar in the middle.
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("yyyy-MMM-dd", Locale.US);
        MarketState.Account a = host.stand.market.accounts.get("live1");
        // The balance is formatted to two decimals with the market state's own fmt; the whole page
        // is the failure message.
        assertTrue(page, page.contains("Account live1") && page.contains("Balance " + MarketState.fmt(a.balance, 2))
            && page.contains("begindate: " + start.format(shown)) && page.contains("enddate: " + today.format(shown)));
    }
}
