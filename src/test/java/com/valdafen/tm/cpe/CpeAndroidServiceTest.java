package com.valdafen.tm.cpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.valdafen.tm.component.LifeCycle;
import com.valdafen.tm.cpe.core.manager.AutoConfigManager;
import com.valdafen.tm.cpe.core.manager.DiagnosticsManager;
import com.valdafen.tm.cpe.core.manager.ImageManager;
import com.valdafen.tm.cpe.core.manager.MonitorManager;
import com.valdafen.tm.cpe.core.manager.SoftwaremoduleManager;
import com.valdafen.tm.cpe.server.CpeServer;
import com.valdafen.tm.cpe.server.CpeServerBuilder;
import com.valdafen.tm.cpe.service.ILocalProviderService;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Callable;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The start: CpeAndroidService as Android creates it, with the stand-ins of start/ and its jobs. */
@RunWith(RobolectricTestRunner.class)
public class CpeAndroidServiceTest {

    /**
     * Shared by reset and the tests; its service and acs are read after begin.
     */
    private final Start start = new Start();

    @Before
    @After
    public void reset() throws Exception {
        start.end();
        // Both classes hold the server in a static field, which outlives a single test, so it is
        // cleared by reflection and what a test reads there belongs to the service that it
        // started.
        for (Class<?> c : new Class<?>[] { CpeAndroidService.class, CpeServerBuilder.class }) {
            field(c, "sCpeServer").set(null, null);
        }
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main thread until the condition holds. */
    private static void until(String what, Callable<Boolean> condition) throws Exception {
        // Thirty seconds of wall-clock time, not of Robolectric's clock.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            // Idling the main looper runs the tasks posted to it, and the sleep gives background
            // threads time between polls.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** What the ACS received and how many sessions it ended so far. */
    private int[] mark() {
        // Index 0 counts the bodies received and index 1 the sessions ended.
        return new int[] { start.acs.received().size(), start.acs.sessionsEnded() };
    }

    /** Waits for the Inform with the event and the end of a session; returns the bodies since the mark. */
    private String session(int[] mark, String event) throws Exception {
        // Both conditions are needed because the event can appear before its session ends; the "<"
        // after the code makes the match exact, so "2 PERIODIC" does not match a longer code that
        // starts with it.
        until(event, () -> start.acs.sessionsEnded() > mark[1]
                && start.acs.received().subList(mark[0], start.acs.received().size()).toString().contains("<EventCode>" + event + "<"));
        return start.acs.received().subList(mark[0], start.acs.received().size()).toString();
    }

    /** Destroys the service, waits for its thread to end and returns the server that it ran. */
    private CpeServer destroy() throws Exception {
        CpeServer server = (CpeServer) field(CpeAndroidService.class, "sCpeServer").get(null);
        // Read before end(), while the service object is still at hand; join then waits for that
        // thread to finish.
        Thread thread = (Thread) field(CpeAndroidService.class, "mHandlerThread").get(start.service.get());
        start.end();
        thread.join(30000);
        assertTrue(server.isStopped());
        return server;
    }

    @Test
    public void destroyedWhileStartingStopsOnceStarted() throws Exception {
        start.begin();
        // Destroys as soon as the server exists, possibly while it is still starting, and destroy
        // still requires it to end up stopped.
        until("server built", () -> field(CpeAndroidService.class, "sCpeServer").get(null) != null);
        destroy();
    }

    @Test
    public void runsInformsServesAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port;
        // Binding port 0 and closing at once yields a port that is most likely still free for the
        // connection-request server.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // commit writes synchronously, so the port is in the preferences before begin starts the
        // service.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_port_key), "" + port).commit();
        start.begin();
        CpeAndroidService service = start.service.get();

        // the upgrade list offers a newer version for this box's OUI and product class
        Callable<Intent> sent = () -> shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.valdafen.shell.UPGRADE_BROADCAST".equals(i.getAction())).findFirst().orElse(null);
        until("upgrade broadcast", () -> sent.call() != null);
        Intent upgrade = sent.call();
        // The extras checked are the download URL, the flag to run at once and the package that
        // the upgrade is for.
        assertEquals("http://127.0.0.1:8013/com.valdafen.tm.cpe-2.apk", upgrade.getStringExtra("downloadUrl"));
        assertTrue(upgrade.getBooleanExtra("runImmediately", false));
        assertEquals("com.valdafen.tm.cpe", upgrade.getStringExtra("pkgName"));

        // the boot Inform, then the RPCs of start/acs carried out
        String all = session(new int[2], "0 BOOTSTRAP");
        assertTrue(all, all.contains("<Name>Device.DeviceInfo.ProductClass</Name><Value xsi:type='xsd:string'>STB</Value>"));
        assertTrue(all, all.contains("<cwmp:SetParameterValuesResponse><Status>0</Status>"));

        // another app binds and reads a parameter
        ILocalProviderService provider = ILocalProviderService.Stub.asInterface(
                service.onBind(new Intent("com.valdafen.tm.localprovider")));
        // The value that the ACS set in the first session is read back through the AIDL binder of
        // another app.
        assertEquals("20000", provider.getParameterValue("Device.ManagementServer.PeriodicInformInterval"));

        // the periodic Inform, on the interval that the ACS set
        AlarmManager alarms = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        until("periodic alarm at 20 s", () -> shadowOf(alarms).getScheduledAlarms().stream().anyMatch(a -> a.interval == 20000));
        ScheduledAlarm periodic = shadowOf(alarms).getScheduledAlarms().stream().filter(a -> a.interval == 20000).findFirst().get();
        // The first trigger lies exactly one interval after the current elapsed time, so
        // Robolectric's clock has not moved since the alarm was set.
        assertEquals(SystemClock.elapsedRealtime() + 20000, periodic.triggerAtTime);
        int[] mark = mark();
        // Advancing by exactly one interval reaches the trigger time checked above.
        start.advance(20000);
        session(mark, "2 PERIODIC");

        // an HTTP connection request opens a session
        String url = provider.getParameterValue("Device.ManagementServer.ConnectionRequestURL");
        assertTrue(url, url.endsWith(":" + port + "/cpe"));
        DefaultHttpClient client = new DefaultHttpClient();
        // The connection request is authenticated as cpe/cpe; the client answers the server's
        // challenge with these credentials.
        client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials("cpe", "cpe"));
        mark = mark();
        assertEquals(200, client.execute(new HttpGet(url)).getStatusLine().getStatusCode());
        // Shutting the client down closes its connection to the CPE before waiting for the
        // session.
        client.getConnectionManager().shutdown();
        session(mark, "6 CONNECTION REQUEST");

        // the shutdown broadcast sends its Inform
        mark = mark();
        // Sent through the application, so any receiver registered for ACTION_SHUTDOWN gets it.
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        session(mark, "M X_JRM_SHUT_DOWN");

        // onDestroy stops every component
        CpeServer server = destroy();
        // Each manager is looked up by its interface; the raw Class cast satisfies getManager's
        // type parameter.
        for (Class<?> manager : new Class<?>[] { AutoConfigManager.class, DiagnosticsManager.class, ImageManager.class,
                MonitorManager.class, SoftwaremoduleManager.class }) {
            assertTrue(manager.getName(), ((LifeCycle) server.getManager((Class) manager)).isStopped());
        }
        // A successful connect means Jetty still listens; the AssertionError thrown then is not a
        // ConnectException, so it escapes the catch and fails the test.
        try (Socket jetty = new Socket(new URL(url).getHost(), port)) {
            throw new AssertionError("Jetty still listens");
        } catch (ConnectException refused) {
            // stopped
        }
    }
}
