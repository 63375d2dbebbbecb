/*
 * Robolectric tests that run StatisticsUtils against a local StatisticsServer on port 80, which
 * records the fields of every request it receives. Each test starts a new server and stops it
 * afterwards. awaitReports polls because the reports arrive asynchronously. One test sends three
 * reports and checks the device fields they share, the score fields and the reset of the stored
 * use time. The other fetches the uninstall feedback URL and checks what the server recorded.
 */
package com.example.ottweb.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;

import com.example.ottweb.OttApplication;
import com.example.ottweb.entity.SongInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.StatisticsServer;

/** The statistics reports and the uninstall URL, against the stand-in server (www.baidu.com:80 in stubs/hosts). */
@RunWith(RobolectricTestRunner.class)
@Config(application = OttApplication.class)
public class StatisticsUtilsTest {

    private StatisticsServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // A new server per test, so recorded reports never carry over from one test to the next.
        server = new StatisticsServer(80).start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private List<Map<String, String>> awaitReports(int count) throws Exception {
        // Waits up to 200 × 50 ms, about 10 s, and then returns whatever arrived; the caller's
        // size assertion exposes any shortfall.
        for (int i = 0; i < 200 && server.reports().size() < count; i++) {
            Thread.sleep(50);
        }
        return server.reports();
    }

    @Test
    public void eachReportReachesTheServerWithItsFields() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesUtil.NAME, Context.MODE_PRIVATE);
        // Stores a use time of 42 so its later reset to 0 can be seen; commit writes
        // synchronously.
        prefs.edit().putLong(SharedPreferencesUtil.USE_TIME, 42L).commit();
        SongInfo song = new SongInfo();
        song.songID = "s7";
        song.song_name = "Song 7";

        StatisticsUtils.sendFirstUseStatisticsInfo(context);
        // Each send is awaited before the next, so the reports keep their order, which
        // reports.get(2) relies on.
        assertEquals(1, awaitReports(1).size());
        StatisticsUtils.sendUseTimeStatisticsInfo(context);
        assertEquals(2, awaitReports(2).size());
        StatisticsUtils.sendMediaPlayScoreStatisticsInfo(context, 90, song);
        List<Map<String, String>> reports = awaitReports(3);

        for (Map<String, String> report : reports) {
            assertEquals(Build.MODEL, report.get(StatisticsUtils.KEY_MODEL));
            assertEquals("11", report.get(StatisticsUtils.KEY_PROVINCE_CODE));
            assertEquals(StatisticsInfoUtils.getMacAddress(context), report.get(StatisticsUtils.KEY_MAC));
        }
        // The third report is the score report, the only one that carries song fields.
        Map<String, String> score = reports.get(2);
        assertEquals("s7", score.get(StatisticsUtils.KEY_SONG_ID));
        assertEquals("Song 7", score.get(StatisticsUtils.KEY_SONG_NAME));
        assertEquals("90", score.get(StatisticsUtils.KEY_SCORE));

        // The use time is cleared once the server's JSON answer comes back on the main thread.
        for (int i = 0; i < 200 && prefs.getLong(SharedPreferencesUtil.USE_TIME, -1) != 0; i++) {
            // idle runs the callback waiting on the main thread, and the sleep leaves time for the
            // reply to arrive; the loop allows about 10 s.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Default -1 tells a missing key apart from the reset value 0.
        assertEquals(0L, prefs.getLong(SharedPreferencesUtil.USE_TIME, -1));
    }

    @Test
    public void uninstallFeedbackUrlCarriesTheFields() throws Exception {
        String url = StatisticsUtils.getUninstallFeedbackUrl(context);
        // Fetching the URL is what makes the server record the fields it carries.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
        // The fetch has finished, but the server may record it a little later, so awaitReports
        // still polls.
        Map<String, String> report = awaitReports(1).get(0);
        assertEquals(Build.MODEL, report.get(StatisticsUtils.KEY_MODEL));
        assertEquals("11", report.get(StatisticsUtils.KEY_PROVINCE_CODE));
    }
}
