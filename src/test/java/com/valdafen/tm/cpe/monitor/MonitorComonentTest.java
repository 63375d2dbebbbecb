/*
 * Drives MonitorComonent inside a CPE that talks to a local ACS. Each test builds the CPE with the
 * real diagnostics and monitor components, boots it, and checks the Informs the ACS receives, the
 * alarms set through AlarmManager, the activities started and the settings kept. Alarms are fired
 * through Robolectric's shadow, and the main looper is idled so their receivers run. drainHandler
 * then waits for work the components posted to the CPE's handler. FIRST_CALL_ACS is set to 1
 * before each test and back to 0 afterwards.
 */
package com.valdafen.tm.cpe.monitor;

import static com.valdafen.tm.cpe.CpeTestSupport.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.widget.EditText;
import android.widget.TextView;

import com.valdafen.tm.cpe.CpeAndroidService;
import com.valdafen.tm.cpe.CpeTestSupport;
import com.valdafen.tm.cpe.R;
import com.valdafen.tm.cpe.core.manager.DiagnosticsManager;
import com.valdafen.tm.cpe.core.manager.MonitorManager;
import com.valdafen.tm.cpe.core.settings.Settings;
import com.valdafen.tm.cpe.device.AbstractSystemConfig;
import com.valdafen.tm.cpe.diagnostics.DiagnosticsComponent;
import com.valdafen.tm.cpe.monitor.activity.CoverActivity;
import com.valdafen.tm.cpe.monitor.activity.InputBusinessActivity;
import com.zalverex.StreamNetManage;
import com.zalverex.hms.streamnet.StreamNetImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import stubs.AcsServer;
import stubs.FileServer;

/** MonitorComonent's jobs in a CPE with the stand-in ACS: the boot Inform, its answers, alarms and settings. */
@RunWith(RobolectricTestRunner.class)
public class MonitorComonentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CpeTestSupport cpe;
    private Settings settings;

    @Before
    public void buildCpe() throws Exception {
        // A static value, so it is set before the CPE is built and reset in @After even when a
        // test fails.
        CpeAndroidService.FIRST_CALL_ACS = 1;
        cpe = new CpeTestSupport();
        settings = cpe.server.getSettings();
        // Both components are injected before any start, so the first boot already uses them.
        cpe.server.injectComponent(new DiagnosticsComponent(), DiagnosticsManager.class);
        cpe.server.injectComponent(new MonitorComonent(), MonitorManager.class);
    }

    @After
    public void stopCpe() throws Exception {
        cpe.stop();
        CpeAndroidService.FIRST_CALL_ACS = 0;
    }

    /** Starts (or restarts) the CPE and returns the bodies of its boot session. */
    private List<String> boot() throws Exception {
        // A restart stops and starts the same server, so its settings carry over. The returned
        // bodies begin with the new session, and the tests read its Inform at index 1.
        int before = cpe.acs.received().size();
        if (cpe.server.isStarted()) {
            cpe.server.stop();
            cpe.server.start();
        } else {
            cpe.start();
        }
        return cpe.awaitSession(before);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until what was posted to the CPE's handler so far has run. */
    private void drainHandler() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The handler runs posted work in order. Once this countDown runs, everything posted
        // before it has finished.
        cpe.server.getCommonHandler().post(done::countDown);
        assertTrue(done.await(60, TimeUnit.SECONDS));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Alarms are told apart by the action of the intent held in their PendingIntent.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        // Returns null when no alarm with that action is set, which the lock test relies on.
        return null;
    }

    private void fire(String action) {
        // Idling afterwards lets the receiver run on the main looper.
        alarms().fireAlarm(alarm(action));
        idle();
    }

    /** The latest activity started, taken off Robolectric's list. */
    private Intent startedActivity(Class<?> activity) {
        // Each call consumes the entry it returns, so two calls in a row see two different starts.
        // The call fails if that start is for another activity class.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), started.getComponent().getClassName());
        return started;
    }

    private static String fault(int code) {
        // The ACS sends this as its answer, with the given code as the cwmp FaultCode.
        return "<SOAP-ENV:Fault><faultcode>Client</faultcode><faultstring>CWMP fault</faultstring><detail>"
                + "<cwmp:Fault><FaultCode>" + code + "</FaultCode><FaultString>refused</FaultString></cwmp:Fault>"
                + "</detail></SOAP-ENV:Fault>";
    }

    private String value(String name) throws Exception {
        return cpe.autoConfig.getParameterNode(name).getValue();
    }

    @Test
    public void theBootInformBootstrapsThenReportsTheRebootWithItsKeyThenBoots() throws Exception {
        // The first boot reports BOOTSTRAP without BOOT and clears the bootstrap flag.
        String inform = boot().get(1);
        assertTrue(inform, inform.contains("0 BOOTSTRAP"));
        assertFalse(inform, inform.contains("1 BOOT"));
        assertFalse(settings.isBootstrap());

        // The ACS's Reboot keeps its CommandKey for the next boot
        cpe.acsSends("<cwmp:Reboot><CommandKey>reboot-7</CommandKey></cwmp:Reboot>");
        cpe.session("6 CONNECTION REQUEST");
        // Idling runs the receiver, and draining the handler lets the Reboot be handled before the
        // restart.
        idle();
        drainHandler();
        inform = boot().get(1);
        assertTrue(inform, inform.contains("M Reboot") && inform.contains("1 BOOT"));
        // The CommandKey comes back as ParameterKey, and the next line checks that it appears
        // exactly once.
        assertTrue(inform, inform.contains("ParameterKey</Name><Value xsi:type='xsd:string'>reboot-7<"));
        assertEquals(inform, inform.indexOf("ParameterKey</Name>"), inform.lastIndexOf("ParameterKey</Name>"));
        // The reboot flag is cleared, so the third boot reports only 1 BOOT.
        assertFalse(settings.isReboot());

        inform = boot().get(1);
        assertTrue(inform, inform.contains("1 BOOT"));
        assertFalse(inform, inform.contains("M Reboot") || inform.contains("0 BOOTSTRAP"));
    }

    @Test
    public void aSuccessfulBootArmsThePeriodicInformWithTheHealthFiguresAndTheMonitors() throws Exception {
        boot();
        // The defaults are one hour for keepalive and app status, and ten minutes for the health
        // cycle and the disk monitor.
        assertEquals(3600000, alarm("com.valdafen.tm.keepalive").interval);
        assertEquals(600000, alarm("com.valdafen.tm.healthycycle").interval);
        assertEquals(600000, alarm("com.valdafen.tm.netdeskmonitor").interval);
        assertEquals(3600000, alarm("com.valdafen.tm.saveappstatus").interval);
        // Moves the keepalive alarm to a 5000 ms interval, first firing 5 s from now in elapsed
        // realtime.
        cpe.server.getManager(MonitorManager.class).adjustKeeyAliveInterval(SystemClock.elapsedRealtime() + 5000, 5000);
        assertEquals(5000, alarm("com.valdafen.tm.keepalive").interval);

        // A running app whose label is styled text is listed with the health figures
        PackageInfo styled = new PackageInfo();
        styled.packageName = "com.example.styled";
        styled.applicationInfo = new ApplicationInfo();
        styled.applicationInfo.packageName = styled.packageName;
        // A SpannableString label must still be listed by its text.
        styled.applicationInfo.nonLocalizedLabel = new SpannableString("Styled app");
        shadowOf(app.getPackageManager()).installPackage(styled);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                new RunningAppProcessInfo(styled.packageName, 4242, new String[] { styled.packageName })));
        // The health cycle gathers its figures first, and the keepalive then sends them with 2
        // PERIODIC.
        fire("com.valdafen.tm.healthycycle");
        drainHandler();
        int before = cpe.acs.received().size();
        fire("com.valdafen.tm.keepalive");
        String inform = cpe.awaitSession(before).get(1);
        assertTrue(inform, inform.contains("2 PERIODIC"));
        for (String name : new String[] { "LAN.IPPingDiagnostics.AverageResponseTime", "LAN.IPPingDiagnostics.SuccessCount",
                "X_JRM_TMC.CPUMemoryDiagnostics.CPUResults", "X_JRM_TMC.CPUMemoryDiagnostics.MemoryResults",
                "X_JRM_TMC.CheckDiskDiagnostics.StorageSize", "X_JRM_TMC.CPUMemoryDiagnostics.ProgressCounter" }) {
            assertTrue(name, inform.contains("<Name>Device." + name + "</Name>"));
        }
        assertTrue(inform, inform.contains("Styled app"));

        // A full disk is reported with a periodic Inform
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 50, 50);
        before = cpe.acs.received().size();
        // The data folder has 1000 blocks with only 50 free and 50 available, so the disk monitor
        // informs at once.
        fire("com.valdafen.tm.netdeskmonitor");
        assertTrue(cpe.awaitSession(before).get(1).contains("2 PERIODIC"));

        // The apps' status is kept and goes with the next boot Inform
        fire("com.valdafen.tm.saveappstatus");
        drainHandler();
        // The saved ApkStatus goes out with the Inform of the next boot.
        assertTrue(boot().get(1).contains("<Name>Device.X_JRM_TMC.STATISTIC.ApkStatus</Name>"));
    }

    @Test
    public void anUnsetAppStatusIntervalTakesTheDefaultAndTheMonitorsAreArmed() throws Exception {
        boot();
        // Deleting the row from the data model's provider leaves the interval unset for the next
        // CPE.
        app.getContentResolver().delete(Uri.parse("content://com.zalverex.streamnet.datamodel/tab_parameter"), "name=?",
                new String[] { "Device.X_JRM_TMC.STATISTIC.SaveAppStatusInterval" });
        // The old CPE is stopped here because @After stops only the newest one.
        cpe.stop();
        buildCpe(); // a CPE that reads the data model without it
        boot();
        // The missing interval falls back to one hour, and the other monitors are still armed.
        assertEquals(3600000, alarm("com.valdafen.tm.saveappstatus").interval);
        assertEquals(600000, alarm("com.valdafen.tm.healthycycle").interval);
        assertEquals(600000, alarm("com.valdafen.tm.netdeskmonitor").interval);
    }

    @Test
    public void aLockingFaultLocksTheBoxAcrossARestartUntilAnInformSucceeds() throws Exception {
        // The ACS answers the boot Inform with this fault.
        cpe.acsSends(fault(8845));
        boot();
        Intent lock = startedActivity(CoverActivity.class);
        // The fault code reaches CoverActivity as the notyfyMessage extra, and no keepalive alarm
        // is set while the box is locked.
        assertEquals("8845", lock.getStringExtra("notyfyMessage"));
        assertTrue(settings.isLocked());
        assertNull(alarm("com.valdafen.tm.keepalive"));

        // Left otherwise than by the unlock, the lock screen comes back on its alarm
        ActivityController<CoverActivity> shown = Robolectric.buildActivity(CoverActivity.class, lock).setup();
        shown.pause().stop();
        // Firing the alarm starts CoverActivity again, and the alarm is not set afterwards.
        fire("com.valdafen.tm.lockscreen");
        startedActivity(CoverActivity.class);
        assertNull(alarm("com.valdafen.tm.lockscreen"));

        // Still locked when the box starts again, until the ACS answers the boot Inform
        cpe.acsSends(fault(8846));
        boot();
        // The restart gives two cover starts: first one with the new fault code, then one without
        // it.
        assertEquals("8846", startedActivity(CoverActivity.class).getStringExtra("notyfyMessage"));
        assertNull(startedActivity(CoverActivity.class).getStringExtra("notyfyMessage"));
        assertTrue(settings.isLocked());
        // This boot gets no fault, so the box unlocks: the flag clears, the shown cover finishes
        // once the looper idles, and keepalive is armed.
        boot();
        startedActivity(CoverActivity.class);
        assertFalse(settings.isLocked());
        idle();
        assertTrue(shown.get().isFinishing());
        assertNotNull(alarm("com.valdafen.tm.keepalive"));
    }

    @Test
    public void fault8843AsksForTheBusinessAccountWhichGoesToTheAcsAndIsKept() throws Exception {
        // The test puts this CPE's server into the private static sCpeServer field by reflection.
        // The finally block clears it so later tests do not see this server.
        Field server = CpeAndroidService.class.getDeclaredField("sCpeServer");
        server.setAccessible(true);
        server.set(null, cpe.server);
        try {
            cpe.acsSends(fault(8843));
            boot();
            InputBusinessActivity input = Robolectric.buildActivity(InputBusinessActivity.class,
                    startedActivity(InputBusinessActivity.class)).setup().get();
            ((EditText) input.findViewById(R.id.business_number)).setText("8001234");
            ((EditText) input.findViewById(R.id.business_password)).setText("secret");
            int before = cpe.acs.received().size();
            // Submitting finishes the activity and opens a session whose Inform is a BOOTSTRAP
            // with both values. The values are also stored in the data model.
            input.findViewById(R.id.business_submit).performClick();
            assertTrue(input.isFinishing());
            String inform = cpe.awaitSession(before).get(1);
            assertTrue(inform, inform.contains("0 BOOTSTRAP"));
            assertTrue(inform, inform.contains("BusinessNumber</Name><Value xsi:type='xsd:string'>8001234<"));
            assertTrue(inform, inform.contains("BusinessPasword</Name><Value xsi:type='xsd:string'>secret<"));
            assertEquals("8001234", value("Device.X_JRM_TMC.X_UTC.BusinessNumber"));
            assertEquals("secret", value("Device.X_JRM_TMC.X_UTC.BusinessPasword"));
        } finally {
            server.set(null, null);
        }
    }

    @Test
    public void theAcsSettingsReachTheAlarmTheLauncherAndStreamNetAndANewUrlBootstraps() throws Exception {
        boot();
        // One SetParameterValues changes the periodic interval, two launcher ads and the StreamNet
        // settings. The tracker URLs are separated by a semicolon.
        cpe.acsSends(set("k", "Device.ManagementServer.PeriodicInformInterval", "120000",
                "Device.X_XN_RT.AD_Bottom", "http://ad/bottom.png", "Device.X_XN_RT.AD_Left", "http://ad/left.png",
                "Device.StreamNet.TrackerServerURL", "http://t1/;http://t2/", "Device.StreamNet.UploadSpeed", "100",
                "Device.StreamNet.DownloadSpeed", "200", "Device.StreamNet.MaxConnectionCount", "50"));
        cpe.session("6 CONNECTION REQUEST");
        idle();
        drainHandler();
        // The settings are read through a new StreamNetImpl, and the engine is destroyed in
        // finally.
        StreamNetImpl engine = new StreamNetImpl();
        try {
            assertEquals(120000, alarm("com.valdafen.tm.keepalive").interval);
            List<String> ads = new ArrayList<String>();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                // Each CHANGE_AD broadcast names its location and carries the URL under the
                // parameter's full name. For example, location Bottom comes with the extra
                // Device.X_XN_RT.AD_Bottom.
                if ("com.android.launcher.action.CHANGE_AD".equals(intent.getAction())) {
                    String location = intent.getStringExtra("location");
                    ads.add(location + " " + intent.getStringExtra("Device.X_XN_RT.AD_" + location));
                }
            }
            assertEquals(Arrays.asList("Bottom http://ad/bottom.png", "Left http://ad/left.png"), ads);
            assertTrue(engine.GetTrackers().containsAll(Arrays.asList("http://t1/", "http://t2/")));
            assertEquals(100, engine.GetUploadLimit());
            assertEquals(200, engine.GetDownloadLimit());
            assertEquals(50, engine.GetMaxConnectionLimit());
        } finally {
            StreamNetManage.getInstance(app).destroy();
        }

        File folder = Files.createTempDirectory("acs2").toFile();
        // A second ACS on a free port, whose first session after the URL change must carry 0
        // BOOTSTRAP.
        AcsServer other = new AcsServer(0, folder).start();
        try {
            cpe.acsSends(set("k", "Device.ManagementServer.URL", "http://127.0.0.1:" + other.getPort() + "/cpe"));
            cpe.session("6 CONNECTION REQUEST");
            idle();
            long end = System.currentTimeMillis() + 30000;
            // Polls for up to 30 s, without idling, until that server has ended a session.
            while (other.sessionsEnded() == 0) {
                assertTrue(System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
            assertTrue(other.received().get(1).contains("0 BOOTSTRAP"));
        } finally {
            other.stop();
        }
    }

    @Test
    public void thePushMessagesOfTheFirstBootShowOneAfterAnotherAndAreReported() throws Exception {
        File folder = Files.createTempDirectory("push").toFile();
        FileServer files = null;
        // Port 8013 is fixed, so binding is retried every 100 ms for up to 600 tries, about a
        // minute, while another run holds it.
        for (int i = 0; files == null; i++) {
            try {
                files = new FileServer(8013, folder).start(); // the push server's fixed port
            } catch (BindException busy) { // held by another test run on this machine: wait
                assertTrue(i < 600);
                Thread.sleep(100);
            }
        }
        try {
            // The push list is named after the product class from the system config.
            File list = files.file("/TMS/tmsupload/"
                    + AbstractSystemConfig.getSystemConfig(app).getProductClass() + ".json");
            list.getParentFile().mkdirs();
            Files.write(list.toPath(), ("{\"taskId\":7,\"statics\":\"1\","
                    + "\"txts\":[{\"id\":\"1\",\"title\":\"Hello\",\"content\":\"Welcome\",\"validateTime\":\"60\"}],"
                    + "\"urls\":[{\"id\":\"2\",\"name\":\"Guide\",\"url\":\"http://a/guide\",\"validateTime\":\"60\"}]}")
                    .getBytes(StandardCharsets.UTF_8));
            // This boot runs with FIRST_CALL_ACS at 0, the value under which the push messages are
            // fetched and shown here.
            CpeAndroidService.FIRST_CALL_ACS = 0;
            boot();
            idle();
            Dialog text = ShadowDialog.getLatestDialog();
            // The text dialog shows the title and content joined by a colon.
            assertTrue(((TextView) text.findViewById(R.id.bottem_text)).getText().toString().contains("Hello:Welcome"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // After 10 s of looper time the same dialog is still the latest, so it does not close
            // on its own in that time.
            assertSame(text, ShadowDialog.getLatestDialog());
            text.findViewById(R.id.no_button_layout).performClick();
            // Once the text dialog is dismissed, the URL dialog shows after a further 6 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            Dialog link = ShadowDialog.getLatestDialog();
            assertTrue(link.isShowing());
            link.findViewById(R.id.message_url).performClick();
            List<String> reports = new ArrayList<String>();
            for (String request : files.requests()) {
                if (request.contains("ifid=tmsReportAdSeq")) {
                    // Keeps the task id, resource id and type of each report. Both messages are
                    // reported as shown with type 1, and clicking the link adds type 2 for
                    // resource 2.
                    reports.add(request.replaceAll(".*task_id=(\\d+)&res_id=(\\d+)&.*type=(\\d+)$", "$1 $2 $3"));
                }
            }
            assertEquals(Arrays.asList("7 1 1", "7 2 1", "7 2 2"), reports);
        } finally {
            files.stop();
        }
    }
}
