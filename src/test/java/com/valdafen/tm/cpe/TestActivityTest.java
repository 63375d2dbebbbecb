/*
 * Runs the network-check screen end to end under Robolectric. It points the outside ping host at
 * the loopback address and serves port 80 locally with FileServer, then clicks start. It pumps the
 * main looper until the DNS and memory labels fill, then checks every status label and that the
 * start button is enabled again. Finally it destroys the activity and waits until no thread
 * running code of the screen's nested classes is left. The settings write comes before the
 * activity is built, and the server is stopped in finally so port 80 is released even when an
 * assertion fails.
 */
package com.valdafen.tm.cpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valdafen.tm.cpe.core.settings.SettingsFactory;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.FileServer;

/** The network-check screen: its checks run against this machine (the outside host set to it). */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /**
     * Throws a ClassCastException if the id names a view that is not a TextView, and a
     * NullPointerException if no view has that id.
     */
    private static String text(TestActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a thread of the screen is still running. */
    private static boolean screenThreadRuns() {
        // The trailing "$" makes only nested and anonymous classes of TestActivity match. The main
        // test thread, whose frames sit in TestActivity itself or in this test, is therefore never
        // counted.
        String screen = TestActivity.class.getName() + "$";
        return Thread.getAllStackTraces().values().stream()
                .anyMatch(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(screen)));
    }

    @Test
    public void showsTheResultsOfItsChecks() throws Exception {
        SettingsFactory.getSettings(RuntimeEnvironment.getApplication()).setConfigStringValue("OUT_NET_PING_HOST", "127.0.0.1");
        // IPPing connects to port 80 of the outside host and of www.baidu.com (stubs/hosts).
        FileServer web = new FileServer(80, Files.createTempDirectory("web").toFile()).start();
        try {
            ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
            TestActivity activity = controller.get();
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            activity.findViewById(R.id.start_button).performClick();
            assertFalse(activity.findViewById(R.id.start_button).isEnabled());
            // The checks post their results from other threads, so each pass sleeps and then idles
            // the main looper to run those posted updates. The 60-second deadline turns a hang
            // into an assertion failure.
            long end = System.currentTimeMillis() + 60000;
            // The loop ends only when both the DNS and memory labels are non-empty; every other
            // label is asserted after it.
            while (text(activity, R.id.dns_status).isEmpty() || text(activity, R.id.memery_status).isEmpty()) {
                assertTrue("checks still running", System.currentTimeMillis() < end);
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("已接入", text(activity, R.id.cable_status));
            assertFalse(text(activity, R.id.ip_address).isEmpty());
            assertEquals("可达", text(activity, R.id.gateway_reachable));
            assertEquals("可达", text(activity, R.id.out_net_reachable));
            assertEquals("正常", text(activity, R.id.dns_status));
            // CPU must read like "12.34%", with exactly two decimals. Memory must read like
            // "512M/1024M".
            assertTrue(text(activity, R.id.cpu_status).matches("\\d+\\.\\d\\d%"));
            assertTrue(text(activity, R.id.memery_status).matches("\\d+M/\\d+M"));
            assertEquals(View.GONE, activity.findViewById(R.id.dns_status_progressBar).getVisibility());
            assertTrue(activity.findViewById(R.id.start_button).isEnabled());

            // Once the screen is destroyed, its CPU and memory polling ends
            controller.pause().stop().destroy();
            // The looper is not pumped here: only thread exit is awaited, polled every 100 ms for
            // up to 10 seconds.
            end = System.currentTimeMillis() + 10000;
            while (screenThreadRuns()) {
                assertTrue("polling after destroy", System.currentTimeMillis() < end);
                Thread.sleep(100);
            }
        } finally {
            web.stop();
        }
    }
}
