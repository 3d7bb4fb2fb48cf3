/*
 * Drives the register screen from each of its entry points and checks the page its web view loads
 * and the title its top bar shows. The first test starts from the Me tab's guest register button
 * and then from the two login pages that host.loginPage returns. Each click is passed to host.open
 * to get the RegisterActivity it started. The second test starts type 1 directly, reads the
 * bundled agreement asset and hands a PDF URL to the web view's client. Each test builds its own
 * AppHost in the shared field, and tearDown closes it.
 */
package net.lannevio.copymaster.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;


import java.io.InputStream;
import java.util.Map;

import net.lannevio.copymaster.AppHost;
import net.lannevio.copymaster.activity.LogInActivity;
import net.lannevio.copymaster.activity.MainActivity;
import net.lannevio.marketmaster.appdemo2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The register, demo-account, forgotten-password and agreement pages, and a PDF link on them. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Assigned as the first step of each test and closed in tearDown, so each test must create it
     * before anything else can fail.
     */
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * Besides the loaded URL, the top bar text is the only way the test tells the register,
     * forgotten-password and agreement modes apart.
     */
    private static String title(RegisterActivity page) {
        return ((TextView) page.findViewById(R.id.top_bar_title)).getText().toString();
    }

    /**
     * Robolectric's WebView shadow records the last URL passed to loadUrl, so this checks what the
     * activity asked for without fetching anything.
     */
    private static String loaded(android.app.Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void registerDemoAccountAndForgottenPasswordPagesFromTheirButtons() throws Exception {
        host = new AppHost();
        String web = host.stand.gateway.baseUrl();
        MainActivity main = host.start();
        main.findViewById(R.id.home_me).performClick();
        // The Me tab fills in asynchronously, so clicking before the guest register button is
        // shown would hit a missing or hidden view.
        host.await(() -> main.findViewById(R.id.me_ghost_register) != null && main.findViewById(R.id.me_ghost_register).isShown());
        main.findViewById(R.id.me_ghost_register).performClick();
        RegisterActivity register = host.open(main, RegisterActivity.class);
        assertEquals(register.getString(R.string.user_register), title(register));
        // The guest register page carries lang=zh_SC, while the login screen's forgotten-password
        // and demo pages below carry lang=sc, so both URL shapes are checked.
        assertEquals(web + "register?lang=zh_SC", loaded(register));

        // Only one of the two guest login buttons is shown at a time, so the test clicks whichever
        // one is visible.
        View ghost = main.findViewById(R.id.me_ghost_login1).isShown() ? main.findViewById(R.id.me_ghost_login1)
            : main.findViewById(R.id.me_ghost_login);
        ghost.performClick();
        LogInActivity login = host.open(main, LogInActivity.class);
        // Page 0 holds the real-register button and page 1 holds the experience button, and each
        // is used below on its own page.
        View live = host.loginPage(login, 0);
        live.findViewById(R.id.login_reg_real).performClick();
        assertEquals(web + "register?lang=zh_SC", loaded(host.open(login, RegisterActivity.class)));
        live.findViewById(R.id.login_forgotpassword).performClick();
        RegisterActivity forgotLive = host.open(login, RegisterActivity.class);
        assertEquals(forgotLive.getString(R.string.forget_pwd), title(forgotLive));
        // The forgotten-password button on page 0 shows the forget_pwd title but loads the demo
        // URL.
        assertEquals(web + "demo?lang=sc", loaded(forgotLive));
        View demo = host.loginPage(login, 1);
        demo.findViewById(R.id.login_forgotpassword).performClick();
        assertEquals(web + "demo?lang=sc", loaded(host.open(login, RegisterActivity.class)));
        // The experience button shares the register title but loads the demo URL rather than the
        // register one.
        demo.findViewById(R.id.login_reg_experience).performClick();
        RegisterActivity exp = host.open(login, RegisterActivity.class);
        assertEquals(exp.getString(R.string.user_register), title(exp));
        assertEquals(web + "demo?lang=sc", loaded(exp));
    }

    @Test
    public void agreementFromTheAssetsAndAPdfLinkOpensThePdfViewer() throws Exception {
        host = new AppHost();
        MainActivity main = host.start();
        // No screen starts type 1 in this commit: it is opened with its own start.
        RegisterActivity.Companion.start(main, 1);
        // host.open is expected to return the RegisterActivity that the direct start just launched
        // from main.
        RegisterActivity agreement = host.open(main, RegisterActivity.class);
        assertEquals(agreement.getString(R.string.agreement), title(agreement));
        // Type 1 loads from the app's assets rather than the gateway. The file is then opened
        // directly to show that it exists and holds the expected heading.
        assertEquals("file:///android_asset/cn/RegisterAgreement.html", loaded(agreement));
        try (InputStream in = agreement.getAssets().open("cn/RegisterAgreement.html")) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("开户协议"));
        }

        // A link to a PDF on the page goes to the PDF viewer instead of the web view.
        WebView web = agreement.findViewById(R.id.webView);
        String pdf = host.stand.gateway.baseUrl() + "docs/terms.pdf";
        // Handled by the app (true), so the web view itself does not also navigate to the PDF.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(pdf)));
        PDFActivity viewer = host.open(agreement, PDFActivity.class);
        // The viewer receives the link unchanged in the url extra and the code tc in the lang
        // extra.
        assertEquals(pdf, viewer.getIntent().getStringExtra("url"));
        assertEquals("tc", viewer.getIntent().getStringExtra("lang"));
        // A guest gets no chat button on the viewer.
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.top_bar_close).getVisibility());
    }

    /**
     * Builds a main-frame GET request that has a user gesture and no headers. Of its fields, only
     * getUrl carries data for the override call.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
