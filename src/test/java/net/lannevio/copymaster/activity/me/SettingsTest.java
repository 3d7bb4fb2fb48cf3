/*
 * Two Me tab settings flows. As a guest, the about and privacy entries open web screens with
 * titles and addresses from the gateway, then choosing the tc language restarts the main screen
 * with that locale. Logged in through the login screen in gateway mode, a one-letter nickname is
 * refused and a longer one accepted, and the gateway's nickname lookup then returns it. The
 * settings and loggedIn helpers walk the Me tab. tearDown puts back connect2MF and the default
 * locale, and name order runs the nickname test first.
 */
package net.lannevio.copymaster.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.LogInActivity;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.copymaster.activity.web.WebURLActivity;
import net.lannevio.copymaster.basic.App;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings from the Me tab: nickname, language and the document pages. */
// Launches of one process share static state: gateway mode first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        // connect2MF goes back to true because the nickname test turns it off, and the default
        // locale is set back to US.
        host.close();
        // The stand-ins outlive a test: the next test of this class starts from the same ones.
        host.stand.config.connect2MF = true;
        java.util.Locale.setDefault(java.util.Locale.US);
    }

    /** Me tab, then Settings. */
    private SettingsActivity settings(MainActivity main) throws Exception {
        // Waits for the settings entry to exist and be shown before the click.
        main.findViewById(R.id.home_me).performClick();
        host.await(() -> main.findViewById(R.id.me_settings) != null && main.findViewById(R.id.me_settings).isShown());
        main.findViewById(R.id.me_settings).performClick();
        return host.open(main, SettingsActivity.class);
    }

    /** Logs in from the Me tab's login button as a user does (first page: live). */
    private MainActivity loggedIn(MainActivity main, String id, String pwd) throws Exception {
        main.findViewById(R.id.home_me).performClick();
        host.await(() -> main.findViewById(R.id.me_ghost_login1) != null);
        // Whichever of the two login buttons is visible is the one clicked.
        View login = main.findViewById(R.id.me_ghost_login1).getVisibility() == View.VISIBLE
            ? main.findViewById(R.id.me_ghost_login1) : main.findViewById(R.id.me_ghost_login);
        login.performClick();
        LogInActivity page = host.open(main, LogInActivity.class);
        host.await(() -> page.findViewById(R.id.login_action) != null);
        ((EditText) page.findViewById(R.id.login_account_name)).setText(id);
        ((EditText) page.findViewById(R.id.login_account_pwd)).setText(pwd);
        page.findViewById(R.id.login_action).performClick();
        // Done once the app reports a login and the login screen is finishing.
        host.await(() -> App.getInstance().isLoggedIn() && page.isFinishing());
        return main;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** As a guest: the document pages, then the language, which restarts the main screen. */
    @Test
    public void documentPagesAndLanguage() throws Exception {
        // The language step comes last because it restarts the main screen.
        host = new AppHost();
        MainActivity main = host.start();
        documentPagesOpenUnderTheGatewaysTitles(settings(main));
        languageChoiceRestartsTheMainScreenInTheNewLanguage(main);
    }

    private void documentPagesOpenUnderTheGatewaysTitles(SettingsActivity settings) throws Exception {
        // Both pages carry sc in their title and in the clang parameter of their address, the
        // language code in use before the language step.
        settings.findViewById(R.id.settings_about).performClick();
        WebURLActivity about = host.open(settings, WebURLActivity.class);
        assertEquals("Chat Service (sc)", ((TextView) about.findViewById(R.id.top_bar_title)).getText().toString());
        assertEquals(host.stand.gateway.baseUrl() + "view/teacher/?clang=sc",
            shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
        settings.findViewById(R.id.settings_privacy).performClick();
        WebURLActivity privacy = host.open(settings, WebURLActivity.class);
        assertEquals("Privacy Terms Title (sc)", ((TextView) privacy.findViewById(R.id.top_bar_title)).getText().toString());
        assertEquals(host.stand.gateway.baseUrl() + "companyInfoHTML/privacyTerms?clang=sc",
            shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
        // Settings is finished so the language step opens a fresh one through the helper.
        settings.finish();
    }

    private void languageChoiceRestartsTheMainScreenInTheNewLanguage(MainActivity main) throws Exception {
        SettingsActivity settings = settings(main);
        settings.findViewById(R.id.settings_lang).performClick();
        ChooseLanguageActivity lang = host.open(settings, ChooseLanguageActivity.class);
        // Choosing the tc entry finishes the chooser and starts the main screen again.
        lang.findViewById(R.id.choose_lang_tw).performClick();
        MainActivity again = host.open(lang, MainActivity.class);
        assertTrue(lang.isFinishing());
        assertEquals("tc", net.lannevio.copymaster.helpers.LocaleUtils.getLanguageCode());
        // The app has no translated resources: the restarted screen's configuration carries the locale.
        assertEquals(java.util.Locale.TRADITIONAL_CHINESE, again.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void accountNicknameChangedOnTheGateway() throws Exception {
        host = new AppHost();
        // The nickname is kept by the gateway: gateway mode, where login gives its access token.
        host.stand.config.connect2MF = false;
        // Logs in as live1 through the login screen rather than host.logIn.
        MainActivity main = loggedIn(host.start(), "live1", "live1234");
        // No screen starts ModifyNicknameActivity in this commit: it is opened with its own intent.
        ModifyNicknameActivity nick = org.robolectric.Robolectric.buildActivity(ModifyNicknameActivity.class,
            new android.content.Intent(main, ModifyNicknameActivity.class)).setup().get();
        // The decor view is the root the type helper searches for the nickname field.
        View root = nick.getWindow().getDecorView();
        // The field starts with the nickname the login returned.
        assertEquals(App.getInstance().getLoginParam().getNickName(),
            ((EditText) nick.findViewById(R.id.modify_nickname)).getText().toString());
        // A one-letter nickname is refused with a toast.
        type(root, R.id.modify_nickname, "J");
        nick.findViewById(R.id.modify_nickname_submit).performClick();
        assertEquals(nick.getString(R.string.tips_input_valid_nickname), ShadowToast.getTextOfLatestToast());
        type(root, R.id.modify_nickname, "Trader Joe");
        nick.findViewById(R.id.modify_nickname_submit).performClick();
        // A valid one finishes the screen and updates the app's login record.
        host.await(nick::isFinishing);
        assertEquals(nick.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Trader Joe", App.getInstance().getLoginParam().getNickName());
        // The gateway's own lookup for live1 must return the new nickname in its JSON text.
        java.net.URL url = new java.net.URL(host.stand.gateway.baseUrl() + "trader/nicknames?traderIds=live1");
        try (java.io.InputStream in = url.openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"nickName\":\"Trader Joe\""));
        }
    }
}
