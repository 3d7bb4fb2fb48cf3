package net.lannevio.copymaster.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StandIns;

/** The launcher's configuration request, against the configuration stand-in, up and down. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {
    /**
     * Records which callbacks fired: body and failure stay null until onSuccess or onFailure runs,
     * and check polls on exactly those two fields.
     */
    static final class Result extends ResponseCallback<String> {
        String body;
        String failure;
        boolean started;

        @Override public void onStart() { started = true; }
        @Override public void onSuccess(String response) { body = response; }
        @Override public void onFailure(String message) { failure = message; }
    }

    /**
     * Starts one request and waits up to 15 s, sleeping 20 ms and idling the main looper each
     * round so callbacks posted there can run. On timeout it still returns r with both fields
     * null, so the caller's next assertion fails instead.
     */
    private static Result check() throws Exception {
        Result r = new Result();
        VersionChecker.check(VersionChecker.resolveKey("iK3FzVHZUfEqksFnQu49"), "1.0", r);
        long end = System.currentTimeMillis() + 15000;
        while (r.body == null && r.failure == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return r;
    }

    @Test
    public void fetchesTheConfigurationAndFailsWhileTheServerIsDown() throws Exception {
        try (StandIns s = StandIns.start(0, 0, 0)) {
            Result ok = check();
            assertEquals(true, ok.started);
            JSONObject config = new JSONObject(ok.body);
            assertEquals("0", config.getString("Status"));
            assertEquals("127.0.0.1:" + s.tradePort,
                config.getJSONObject("Connections").getJSONObject("connection").getJSONObject("fxServer").getString("live"));

            // The port is read before stopping, so start(port) brings the server back at the
            // address the first request used.
            int port = new java.net.URL(s.config.url()).getPort();
            s.config.stop();
            // A timeout also leaves failure null, so this passes only if onFailure actually ran.
            assertNotNull(check().failure);
            s.config.start(port);
            assertEquals("0", new JSONObject(check().body).getString("Status"));
        }
    }
}
