/*
 * Runs the real service for a while under Robolectric with both local servers behind it. begin
 * binds the servers and creates the service, run alternates real sleeps with equal advances of the
 * main looper, and end destroys the service before stopping the servers. The fields acs, files and
 * service are shared by these three methods. end nulls them, so it can run twice: once from a
 * failed bind inside begin and again when run finishes. begin writes the setting and turns on
 * alarm auto-scheduling before create(), so both hold from the service's first call.
 */
package com.valdafen.tm.cpe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valdafen.tm.cpe.core.settings.SettingsFactory;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.BindException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import stubs.AcsServer;
import stubs.FileServer;

/**
 * The start: the app with Robolectric as its host (Android), and the stand-ins of stubs/ that it
 * needs: the ACS on 127.0.0.1:8081 (Device.ManagementServer.URL's default) sending the RPCs of
 * start/acs, the file server on port 8013 serving start/files (the upgrade list, read from this
 * machine through the setting UPGRADE_SERVER), the host names of stubs/hosts. It creates
 * CpeAndroidService as Android does, runs Android's clock and main thread in step with this
 * machine's for start.seconds (default 120) or until the file target/stop appears, then destroys
 * the service. Android's wallpaper is the stand-in {@link Wallpaper}. The app's log goes to standard
 * output and to the log file (ANDROID_LOG, target/android.log) that the stand-in logcat reads.
 * <pre>mvn -q test -Dtest=Start -Dstart.seconds=120</pre>
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Wallpaper.class)
public class Start {

    private static final int ACS_PORT = 8081;
    private static final int FILE_PORT = 8013;

    /**
     * Null before begin and after end; end checks each one, so it works when begin stopped
     * halfway.
     */
    public AcsServer acs;
    public FileServer files;
    public ServiceController<CpeAndroidService> service;

    /** Starts the stand-ins (waiting for their ports while another run holds them) and creates CpeAndroidService as Android does. */
    public Start begin() throws Exception {
        // Retries every 500 ms for up to 60 s. A BindException means a port is still held. The
        // end() in the catch stops the ACS when it bound before the file server failed, so the
        // next try can bind 8081 again.
        for (long end = System.currentTimeMillis() + 60000;; Thread.sleep(500)) {
            try {
                acs = new AcsServer(ACS_PORT, new File("start/acs")).start();
                files = new FileServer(FILE_PORT, new File("start/files")).start();
                break;
            } catch (BindException busy) {
                end();
                if (System.currentTimeMillis() > end) {
                    // After 60 s the last bind failure is thrown, which fails the test.
                    throw busy;
                }
            }
        }
        SettingsFactory.getSettings(RuntimeEnvironment.getApplication()).setConfigStringValue("UPGRADE_SERVER", "127.0.0.1");
        // Without auto-schedule, alarms the service sets would only be recorded, and advance()
        // would pass them by.
        ShadowAlarmManager.setAutoSchedule(true);
        // create() only runs onCreate; the service is neither started with an intent nor bound
        // here.
        service = Robolectric.buildService(CpeAndroidService.class).create();
        return this;
    }

    /** Advances Android's clock by the time given, running the main thread's messages and alarms as they fall due. */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Destroys the service and stops the stand-ins. */
    public void end() {
        if (service != null) {
            service.destroy();
        }
        if (acs != null) {
            acs.stop();
        }
        if (files != null) {
            files.stop();
        }
        // Cleared after stopping, so a second call to end does nothing.
        service = null;
        acs = null;
        files = null;
    }

    @Test
    public void run() throws Exception {
        // A stream already set is kept and echoed to standard output; with none set, the log goes
        // to standard output alone.
        ShadowLog.stream = ShadowLog.stream == null ? System.out : both(ShadowLog.stream);
        begin();
        // With -Dstart.seconds=30 the deadline is 30000 ms from now; without the property it is
        // 120 s.
        long end = System.currentTimeMillis() + 1000 * Long.getLong("start.seconds", 120);
        File stop = new File("target/stop");
        // stop.delete() is true only when the file existed, so creating target/stop ends the loop
        // and also removes the file for the next run. Each pass sleeps 100 ms of real time and
        // moves Android's clock by 100 ms, so the two keep roughly in step.
        while (System.currentTimeMillis() < end && !stop.delete()) {
            Thread.sleep(100);
            advance(100);
        }
        end();
        Thread.sleep(2000); // the service's thread stops the server
    }

    /** A stream that writes to standard output and to the log file that -Drobolectric.logging opened. */
    private static PrintStream both(final PrintStream file) {
        // The true flag makes the PrintStream flush both targets on each println.
        return new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                System.out.write(b);
                file.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                System.out.write(b, off, len);
                file.write(b, off, len);
            }

            @Override
            public void flush() {
                System.out.flush();
                file.flush();
            }
        }, true);
    }
}
