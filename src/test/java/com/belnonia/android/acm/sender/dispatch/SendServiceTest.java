/*
 * Runs SendService against a Python collection server started once for the class as a separate
 * process. The server writes each report it accepts to a temp file, one JSON object per line.
 * Reports are queued into LogDatabase through LauncherEventSender, and the tests compare what
 * stays in the database with what the file holds. Advancing the main looper's clock is what ages
 * the reports here, and the same looper must be idled for answers to be delivered.
 */
package com.belnonia.android.acm.sender.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.lib.shared.core.common.utils.PreferenceHelper;
import app.net.request.VolleyManager;

import com.belnonia.android.acm.FreshInstall;
import com.belnonia.android.acm.data.DeviceIdProvider;
import com.belnonia.android.acm.launcher.LauncherEventSender;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * SendService against the collection-server stand-in in stubs/, on 127.0.0.1. Each round comes
 * after SendScheduler's 60 s delay, in real time.
 */
@RunWith(RobolectricTestRunner.class)
public class SendServiceTest {

    private static Process server;
    private static String url;
    private static File received;

    private Context context;
    private ServiceController<SendService> service;

    @BeforeClass
    public static void startServer() throws Exception {
        received = File.createTempFile("reports", ".jsonl");
        // Standard error is discarded, and the one line read from standard output is taken as the
        // server's base URL.
        server = new ProcessBuilder("python3", "stubs/collection_server.py", "0", received.getPath())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        url = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).readLine();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
        received.delete();
    }

    @Before
    public void setUp() throws Exception {
        FreshInstall.reset();
        context = RuntimeEnvironment.getApplication();
        // The server and its file live across all tests, so the file is emptied before each one.
        Files.write(received.toPath(), new byte[0]);
    }

    @After
    public void tearDown() {
        // Stays null if a test fails before building a service.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void youngReportsAreHeldBackThenReachTheServerAndLeaveTheDatabase() throws Exception {
        // Points the sender at the local server through the stored report URL.
        PreferenceHelper.getInstance().putValue(context, "SendRequestManager.ACM_REPORT_URL", url);
        LauncherEventSender.getInstance().reportAgreement(context, true);
        LauncherEventSender.getInstance().reportUserInfo(context, 2, 1990);

        service = Robolectric.buildService(SendService.class).create();
        // Sleeping past the delay lets one round run. Both reports are still queued and nothing
        // has arrived, because they are still too young.
        Thread.sleep(65 * 1000);
        assertEquals(2, LogDatabase.getInstance().countLogs(context));
        assertEquals(0, Files.readAllLines(received.toPath()).size());

        // Advancing the looper clock by 21 minutes ages the reports. The service is then rebuilt
        // so a new round sends them and clears the database.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
        service.destroy();
        service = Robolectric.buildService(SendService.class).create();
        waitFor(() -> LogDatabase.getInstance().countLogs(context) == 0, true);

        List<String> lines = Files.readAllLines(received.toPath());
        assertEquals(2, lines.size());
        // Lines arrive in report order: first the agreement, carrying the same deviceId that
        // DeviceIdProvider gives, then the user info with birth year 1990.
        JSONObject first = new JSONObject(lines.get(0));
        assertEquals("Agreement", first.getString("type"));
        assertTrue(first.getJSONObject("data").getBoolean("accepted"));
        assertEquals(DeviceIdProvider.getInstance().getDeviceId(context), first.getString("deviceId"));
        assertEquals(1990, new JSONObject(lines.get(1)).getJSONObject("data").getInt("birthYear"));
    }

    @Test
    public void aRefusedRequestKeepsTheReports() throws Exception {
        // The "/refused" path gets the request refused, so the report must stay queued. The clock
        // is advanced before the service starts, so the report is already old enough to send.
        PreferenceHelper.getInstance().putValue(context, "SendRequestManager.ACM_REPORT_URL", url + "/refused");
        LauncherEventSender.getInstance().reportAgreement(context, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));

        service = Robolectric.buildService(SendService.class).create();
        // The first wait does not idle, so seeing one pending request shows it went out before any
        // answer was delivered. The second wait idles the looper until the refusal is delivered
        // and nothing is pending.
        waitFor(() -> VolleyManager.getInstance().getPendingCount() == 1, false);
        waitFor(() -> VolleyManager.getInstance().getPendingCount() == 0, true);

        assertEquals(1, LogDatabase.getInstance().countLogs(context));
        assertEquals(0, Files.readAllLines(received.toPath()).size());
    }

    /**
     * Waits for the condition, idling the main looper, where Volley delivers its answers, if
     * asked.
     */
    private static void waitFor(BooleanSupplier condition, boolean idle) throws InterruptedException {
        // 150 s leaves room beyond the sender's 60 s delay. The condition is polled every 100 ms,
        // and the test fails with "timed out" once the deadline passes.
        long deadline = System.currentTimeMillis() + 150 * 1000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(100);
            if (idle) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
