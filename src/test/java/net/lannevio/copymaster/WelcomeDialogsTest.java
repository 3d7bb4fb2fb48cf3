/*
 * Drives the launcher through AppHost and checks the two dialogs it shows when the configuration
 * cannot be used as is. One test raises the configuration's minimum version and expects the update
 * dialog. The other points the configuration URL system property at a loopback port where nothing
 * answers, waits for the failure dialog, restores the URL and presses the positive button so that
 * the retry reaches MainActivity.
 */
package net.lannevio.copymaster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import net.lannevio.copymaster.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher's dialogs: a configuration that asks for an update, and no configuration server until a retry. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeDialogsTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void aConfigurationAskingForAnUpdateShowsTheUpdateDialog() throws Exception {
        host = new AppHost();
        // Set high so the configuration asks for an update; the finally block puts 1.0 back even
        // if the title assertion fails.
        host.stand.config.minVersion = "9.0";
        try {
            host.launch();
            host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Version Updated", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            host.stand.config.minVersion = "1.0";
        }
    }

    @Test
    public void withTheConfigurationServerDownTheFailedDialogRetriesUntilItIsUp() throws Exception {
        host = new AppHost();
        String url = host.stand.config.url();
        System.setProperty("copymaster.config.url", "http://127.0.0.1:9/config");
        WelcomeActivity welcome = host.launch();
        host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        // The real URL must be restored before the retry click, or the retry would fail again and
        // MainActivity would never open.
        System.setProperty("copymaster.config.url", url);
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.open(welcome, MainActivity.class);
    }
}
