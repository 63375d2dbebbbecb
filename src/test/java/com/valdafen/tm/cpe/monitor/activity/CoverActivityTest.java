/*
 * Drives the lock screen through CoverScreenExecuteAble. The lock helper runs a command with value
 * "1", captures the CoverActivity intent this starts, and each test launches the activity from
 * that intent with Robolectric. The first test serves a generated PNG from a local FileServer so
 * the advert can load. It then checks that back does not close the lock and that a "0" command on
 * the same object finishes it. The second test checks that leaving the activity schedules a
 * repeating alarm and that stopLockScreenAlarmManager cancels it.
 */
package com.valdafen.tm.cpe.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdafen.tm.cpe.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.FileServer;

/** The lock screen: shown and taken away by CoverScreenExecuteAble, and locked again when left. */
@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {

    /**
     * Robolectric's application context, whose shadow records every activity start, which lock
     * reads back.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a fresh test instance per test method, so each test gets its own
     * CoverScreenExecuteAble for locking, unlocking and cancelling the alarm.
     */
    private final CoverScreenExecuteAble cover = new CoverScreenExecuteAble(context);

    /**
     * Returns the recorded intent because it is what carries the message and advert URL into the
     * activity built from it. The class-name assertion fails the test early if the command started
     * nothing else.
     */
    private Intent lock(String message, String adUrl) {
        Command command = new Command();
        command.setCommandValue("1");
        command.setNotyfyMessage(message);
        command.setAdUrl(adUrl);
        cover.executeCoverScreen(command);
        // Pops the oldest recorded start; if nothing was started this is null and the next line
        // throws.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CoverActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void theLockShowsTheFaultAndTheAdvertAndStaysUntilUnlocked() throws Exception {
        // An 8x8 PNG in a temporary folder, served on port 0 with the real port read back through
        // getPort.
        File folder = Files.createTempDirectory("ad").toFile();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "lock.png"));
        FileServer files = new FileServer(0, folder).start();
        try {
            CoverActivity activity = Robolectric.buildActivity(CoverActivity.class,
                    lock("8844", "http://127.0.0.1:" + files.getPort() + "/lock.png")).setup().get();
            // Checks with contains, not equals, so the fault code may sit inside longer text.
            assertTrue(((TextView) activity.findViewById(R.id.lock_message)).getText().toString().contains("8844"));
            ImageView ad = (ImageView) activity.findViewById(R.id.lock_ad);
            // The advert loads off the main thread, so this polls up to 500 times at 10 ms (about
            // 5 seconds). It idles the main looper each round so a posted result is applied, and
            // stops as soon as a drawable is set.
            for (int i = 0; i < 500 && ad.getDrawable() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(ad.getDrawable());

            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            Command unlock = new Command();
            unlock.setCommandValue("0");
            cover.executeCoverScreen(unlock);
            // Runs whatever the unlock posted to the main thread before isFinishing is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        } finally {
            files.stop();
        }
    }

    @Test
    public void leavingTheLockArmsTheLockAlarmUntilItIsStopped() {
        // A null message and an empty advert URL make the activity fall back to the string
        // resource.
        ActivityController<CoverActivity> controller = Robolectric.buildActivity(CoverActivity.class, lock(null, ""));
        controller.setup();
        assertEquals(context.getString(R.string.lock_screen_message),
                ((TextView) controller.get().findViewById(R.id.lock_message)).getText().toString());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // No alarm exists while the lock is still in front.
        assertNull(alarms.getNextScheduledAlarm());

        // Pausing then stopping is what schedules the alarm; a positive interval shows it repeats.
        controller.pause().stop();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals("com.valdafen.tm.lockscreen", shadowOf(alarm.operation).getSavedIntent().getAction());
        assertTrue(alarm.interval > 0);

        cover.stopLockScreenAlarmManager();
        assertNull(alarms.getNextScheduledAlarm());
    }
}
