/*
 * Runs diagnostics end to end. Each test starts a CPE whose DiagnosticsManager is the real
 * DiagnosticsComponent, then has the ACS send a SetParameterValues (built by set) or a Reboot
 * through a connection-request session. The test waits for the Inform that carries the completion
 * event and reads the results back from the data model. A local file server stores log and
 * full-diagnosis uploads in a temporary folder. The last two tests call nativeDiagnostics directly
 * with a map, which it fills in place.
 */
package com.valdafen.tm.cpe.diagnostics;

import static com.valdafen.tm.cpe.CpeTestSupport.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;

import com.valdafen.tm.cpe.CpeTestSupport;
import com.valdafen.tm.cpe.core.manager.DiagnosticsManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FileServer;

/** The diagnostics that the ACS starts, run by the real DiagnosticsComponent in a CPE with the stand-in ACS. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsComponentTest {

    /**
     * Path prefixes that end with a dot, so a leaf name is simply appended.
     */
    private static final String PING = "Device.LAN.IPPingDiagnostics.";
    private static final String LOG = "Device.X_JRM_TMC.LogDiagnostics.";
    private static final String CPU = "Device.X_JRM_TMC.CPUMemoryDiagnostics.";

    private CpeTestSupport cpe;
    /**
     * Kept as a field so the last tests can call nativeDiagnostics on the same instance the CPE
     * uses.
     */
    private final DiagnosticsComponent diagnostics = new DiagnosticsComponent();
    private FileServer logServer;
    private File logFolder;

    @Before
    public void startCpe() throws Exception {
        cpe = new CpeTestSupport();
        // Injected before start, so the started CPE uses this instance as its DiagnosticsManager.
        cpe.server.injectComponent(diagnostics, DiagnosticsManager.class);
        cpe.start();
        logFolder = Files.createTempDirectory("logs").toFile();
        // Port 0 lets the system pick a free port, which logServerURL reads back. Uploads are
        // written under logFolder.
        logServer = new FileServer(0, logFolder).start();
    }

    @After
    public void stopCpe() throws Exception {
        logServer.stop();
        cpe.stop();
    }

    /**
     * Polls every 50 ms for up to 60 s and fails with the given label on timeout. Idling the main
     * looper on each round lets work posted to the main thread run, which Robolectric otherwise
     * holds back.
     */
    private static void await(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The ACS sends the request; returns the Inform with the event that the CPE sends after it. */
    private String acsStarts(String request, String event) throws Exception {
        cpe.acsSends(request);
        cpe.session("6 CONNECTION REQUEST");
        String code = "<EventCode>" + event + "</EventCode>";
        // The completion event comes in a later session that the CPE opens on its own.
        await(event, () -> cpe.acs.received().stream().anyMatch(body -> body.contains(code)));
        List<String> bodies = cpe.acs.received();
        for (int i = 0; i < bodies.size(); i++) {
            if (bodies.get(i).contains(code)) {
                // Waits for the session that starts at this body to end, so the data model holds
                // the final results before the test reads them.
                cpe.awaitSession(i);
                return bodies.get(i);
            }
        }
        // Reached only if no body matches on the second read.
        return null;
    }

    private String value(String name) throws Exception {
        return cpe.autoConfig.getParameterNode(name).getValue();
    }

    private static String memTotal() throws Exception {
        // The first line of /proc/meminfo is MemTotal. Removing every non-digit leaves the figure
        // in kB, for example "MemTotal: 16384 kB" gives 16384.
        return Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", "");
    }

    @Test
    public void ipPingOfALocalHost() throws Exception {
        String inform = acsStarts(set("p1", PING + "DiagnosticsState", "Requested", PING + "Host", "127.0.0.1",
                PING + "NumberOfRepetitions", "2", PING + "Timeout", "5"), "8 DIAGNOSTICS COMPLETE");
        // The Inform carries the ParameterKey of the set that started the run.
        assertTrue(inform.contains("<Name>Device.ManagementServer.ParameterKey</Name><Value xsi:type='xsd:string'>p1</Value>"));
        assertEquals("Complete", value(PING + "DiagnosticsState"));
        assertEquals("2", value(PING + "SuccessCount"));
        assertEquals("0", value(PING + "FailureCount"));
        // The minimum response time is expected to be 1 or more, even on loopback.
        assertTrue(Integer.parseInt(value(PING + "MinimumResponseTime")) >= 1);
    }

    @Test
    public void ipPingOfAnUnreachableHost() throws Exception {
        // No DiagnosticsState is set here, yet the run still completes. A .invalid name never
        // resolves, so the single repetition counts as a failure.
        acsStarts(set("p2", PING + "Host", "host.invalid", PING + "NumberOfRepetitions", "1"), "8 DIAGNOSTICS COMPLETE");
        assertEquals("Error_CannotResolveHostName", value(PING + "DiagnosticsState"));
        assertEquals("0", value(PING + "SuccessCount"));
        assertEquals("1", value(PING + "FailureCount"));
    }

    @Test
    public void diskReadsTheMemoryOfThisMachine() throws Exception {
        // Setting PhyMemSize to 0 starts the disk check, which overwrites the value with this
        // machine's MemTotal.
        acsStarts(set("d1", "Device.X_JRM_TMC.CheckDiskDiagnostics.PhyMemSize", "0"), "8 DIAGNOSTICS COMPLETE");
        assertEquals(memTotal(), value("Device.X_JRM_TMC.CheckDiskDiagnostics.PhyMemSize"));
    }

    @Test
    public void cpuAndMemorySamples() throws Exception {
        acsStarts(set("c1", CPU + "CPUNumber", "2", CPU + "CPUInterval", "1", CPU + "MemoryNumber", "3",
                CPU + "MemoryInterval", "1"), "8 DIAGNOSTICS COMPLETE");
        // CPU results hold two entries of digits, "$", a number with two decimals and "|". Memory
        // results hold three entries of two integers, matching CPUNumber 2 and MemoryNumber 3.
        assertTrue(value(CPU + "CPUResults"), value(CPU + "CPUResults").matches("(\\d+\\$\\d+\\.\\d\\d\\|){2}"));
        assertTrue(value(CPU + "MemoryResults"), value(CPU + "MemoryResults").matches("(\\d+\\$\\d+\\|){3}"));
        // MemoryToltal holds the same figure as MemTotal.
        assertEquals(memTotal(), value(CPU + "MemoryToltal"));
    }

    private String logServerURL() {
        // The file server stores uploads to this URL under logFolder/logs.
        return "http://127.0.0.1:" + logServer.getPort() + "/logs";
    }

    @Test
    public void logIsDumpedAndUploaded() throws Exception {
        // A log upload ends with TRANSFER COMPLETE rather than DIAGNOSTICS COMPLETE.
        acsStarts(set("l1", LOG + "LogServerURL", logServerURL(), LOG + "LogFileName", "box.log", LOG + "LogTag", "CPE",
                LOG + "LogLevel", "I", LOG + "LogFormat", "time"), "7 TRANSFER COMPLETE");
        String log = new String(Files.readAllBytes(new File(logFolder, "logs/box.log").toPath()), "UTF-8");
        // The stand-in logcat dumps the app's log, where LOGUploadHTTP named the command it ran.
        assertTrue(log, log.contains("LOGUploadHTTP logcat -d -v time CPE:I *:S"));
        // The local copy in the app's files folder is deleted after the upload.
        assertFalse(new File(cpe.context.getFilesDir(), "box.log").exists());
    }

    @Test
    public void logOfAnUnknownCommandIsNotUploaded() throws Exception {
        // An ExtCommand that cannot run still ends with TRANSFER COMPLETE, but nothing reaches the
        // server.
        acsStarts(set("l2", LOG + "LogServerURL", logServerURL(), LOG + "LogFileName", "box.log",
                LOG + "ExtCommand", "no-such-command -x"), "7 TRANSFER COMPLETE");
        assertFalse(new File(logFolder, "logs/box.log").exists());
    }

    @Test
    public void fullDiagnosticsAreZippedAndUploaded() throws Exception {
        // This FileType turns the log request into a full diagnosis, which ends with DIAGNOSTICS
        // COMPLETE instead.
        acsStarts(set("f1", LOG + "FileType", "X Jrm Full Diagnosis Log", LOG + "LogServerURL", logServerURL(),
                LOG + "LogFileName", "full.zip"), "8 DIAGNOSTICS COMPLETE");
        Map<String, String> entries = new HashMap<String, String>();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(logFolder, "logs/full.zip").toPath()))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                // Entries are keyed by their base name, so any folders inside the zip are ignored.
                entries.put(new File(entry.getName()).getName(), new String(zip.readAllBytes(), "UTF-8"));
            }
        }
        assertTrue(entries.get("diagnostics.xsl").contains("<xsl:for-each select=\"ping\">"));
        String result = entries.get("diagnosticsResult.xml");
        // Splitting on <ping> gives one more piece than there are pings, so three pings give four
        // pieces.
        assertEquals(3, result.split("<ping>").length - 1);
        // Checks three pinged hosts in a fixed order, counts with a "times" suffix and five CPU
        // percentages. PhyMemSize is MemTotal in kB divided by 1024, so 2048000 kB gives 2000MB.
        assertTrue(result, result.matches("(?s).*<Host>www.baidu.com</Host>.*<Host>www.google.com.hk</Host>.*"
                + "<Host>www.sina.com.cn</Host>.*<SuccessCount>[0-9]+times</SuccessCount>.*<cpu_usage>[0-9.]+%(,[0-9.]+%){4}</cpu_usage>.*"
                + "<PhyMemSize>" + Long.parseLong(memTotal()) / 1024 + "MB</PhyMemSize>.*"));
        // The zip is also removed locally after the upload.
        assertFalse(new File(cpe.context.getFilesDir(), "full.zip").exists());
    }

    @Test
    public void rebootAsksThePowerManager() throws Exception {
        // The power manager shadow records the reboot instead of restarting anything.
        cpe.acsSends("<cwmp:Reboot><CommandKey>r1</CommandKey></cwmp:Reboot>");
        cpe.session("6 CONNECTION REQUEST");
        PowerManager power = (PowerManager) cpe.context.getSystemService(Context.POWER_SERVICE);
        await("reboot", () -> shadowOf(power).getTimesRebooted() > 0);
        // Exactly one reboot is recorded, with a null reason.
        assertEquals(Arrays.asList((String) null), shadowOf(power).getRebootReasons());
        // The CommandKey is kept in settings for the Inform of the next boot.
        assertEquals("r1", cpe.server.getSettings().getRebootParameterKey());
    }

    /** Whether a connection to this port of the machine is still being opened. */
    private static boolean connecting(int port) throws Exception {
        // Searches both the IPv4 and IPv6 socket tables. A port appears there as four upper-case
        // hex digits followed by the state, and state 02 is SYN_SENT. Port 80 therefore matches
        // ":0050 02 ".
        for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
            for (String line : Files.readAllLines(Paths.get(table))) {
                if (line.contains(String.format(":%04X 02 ", port))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void ipPingCountsOnlyTheConnectionsMadeAndLeavesNothingOpen() throws Exception {
        Map<String, String> keys = new HashMap<String, String>();
        keys.put(PING + "Host", "host.invalid");
        keys.put(PING + "NumberOfRepetitions", "1");
        // Results are written back into the same map, and no thread named Connector may be left
        // running after the call.
        diagnostics.nativeDiagnostics(keys, "IPPing");
        assertEquals("0", keys.get(PING + "SuccessCount"));
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("Connector")));
        // Port 80 here takes one more connection (the first ping), then leaves the next one waiting
        try (ServerSocket server = new ServerSocket(80, 1, InetAddress.getByName("127.0.0.1"));
                Socket queued = new Socket("127.0.0.1", 80)) {
            keys.put(PING + "Host", "127.0.0.1");
            keys.put(PING + "NumberOfRepetitions", "2");
            diagnostics.nativeDiagnostics(keys, "IPPing");
            // Only the connection that completed counts, so SuccessCount is 1 of 2. With one
            // sample, the maximum, minimum and average are all equal.
            assertEquals("1", keys.get(PING + "SuccessCount"));
            assertTrue(Integer.parseInt(keys.get(PING + "MinimumResponseTime")) >= 1);
            assertEquals(keys.get(PING + "MaximumResponseTime"), keys.get(PING + "MinimumResponseTime"));
            assertEquals(keys.get(PING + "MaximumResponseTime"), keys.get(PING + "AverageResponseTime"));
            // The second attempt, still waiting, must have been closed rather than left in
            // SYN_SENT.
            assertFalse(connecting(80));
        }
    }

    @Test
    public void nativeDiagnosticsRunTheNamedCheckAndNoUnknownOne() throws Exception {
        Map<String, String> keys = new HashMap<String, String>();
        // The same map comes back, filled by the Disk check. An unknown check name adds nothing to
        // it.
        assertSame(keys, diagnostics.nativeDiagnostics(keys, "Disk"));
        assertEquals(memTotal(), keys.get("Device.X_JRM_TMC.CheckDiskDiagnostics.PhyMemSize"));
        keys.clear();
        assertTrue(diagnostics.nativeDiagnostics(keys, "NoSuchCheck").isEmpty());
    }
}
