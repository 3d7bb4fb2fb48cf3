/*
 * Logs in demo1, keeps the Deal tab's summary title and value views, then goes through the Me tab
 * and settings to the account info choice. It checks that usable margin is chosen at first and
 * picks the balance. It then checks the choice stored in the ACC_INFO preferences. Last, it waits
 * until the summary shows the balance's label and the account's balance formatted as currency.
 */
package net.lannevio.copymaster.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.TextView;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.helpers.ConvertUtils;
import net.lannevio.marketmaster.appdemo2.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account information choice (Me, settings, ChooseAccountInfoActivity) and the Deal tab's summary (MF mode). */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void theChosenFieldIsStoredAndShownInTheDealTabsSummary() throws Exception {
        host = new AppHost();
        MainActivity main = host.start();
        host.logIn(main, "demo1", "demo1234");
        main.findViewById(R.id.home_state).performClick();
        host.await(() -> main.findViewById(R.id.tv_account_info_default_title) != null
            && main.findViewById(R.id.tv_account_info_default_title).isShown());
        // The summary views are looked up once and kept, and read again after returning to the
        // same main screen.
        TextView title = main.findViewById(R.id.tv_account_info_default_title);
        TextView value = main.findViewById(R.id.tv_account_info_default_value);

        main.findViewById(R.id.home_me).performClick();
        host.await(() -> main.findViewById(R.id.me_settings).isShown());
        main.findViewById(R.id.me_settings).performClick();
        SettingsActivity settings = host.open(main, SettingsActivity.class);
        settings.findViewById(R.id.settings_account_info).performClick();
        ChooseAccountInfoActivity choose = host.open(settings, ChooseAccountInfoActivity.class);
        // The default is free margin, and the summary is titled as the choice is.
        RadioButton usable = choose.findViewById(R.id.account_info_usablemargin);
        // Before any choice the usable margin button is checked, and the summary title equals its
        // label.
        assertTrue(usable.isChecked());
        assertEquals(usable.getText().toString(), title.getText().toString());

        RadioButton balance = choose.findViewById(R.id.account_info_accountbalance);
        balance.performClick();
        // The choice is already stored right after the click, as a JSON object in the ACC_INFO
        // preferences keyed by account id; {} is the fallback when nothing is stored.
        JSONObject stored = new JSONObject(choose.getSharedPreferences("ACC_INFO", Context.MODE_PRIVATE).getString("ACC_INFO", "{}"));
        // The balance choice is stored as 3 for demo1.
        assertEquals(3, stored.getInt("demo1"));
        choose.finish();
        settings.finish();
        // Back on the state tab, the summary must follow the stored choice.
        main.findViewById(R.id.home_state).performClick();

        double held;
        // The balance is read under the market state's lock and compared after formatting with the
        // app's own currency formatter.
        synchronized (host.stand.market) {
            held = host.stand.market.accounts.get("demo1").balance;
        }
        host.await(() -> balance.getText().toString().equals(title.getText().toString())
            && ConvertUtils.instance.formatCurrency(held).equals(value.getText().toString()));
    }
}
