/*
 * Runs FactoryReset from the ACS request to the wipe request. CpeTestSupport has the RPC
 * registered and the ACS message queued before start. The session must answer with
 * FactoryResetResponse, and the server is stopped before the UI part. The started
 * FactoryResetActivity is then driven on Robolectric's paused main looper so each countdown step
 * can be seen. Finally its "execute now" button is pressed and the wipe broadcast is awaited.
 */
package com.valdafen.tm.cpe.rpcmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valdafen.tm.cpe.CpeTestSupport;
import com.valdafen.tm.cpe.R;
import com.valdafen.tm.cpe.softwaremodule.FactoryResetActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FactoryResetTest {

    /**
     * The ACS's FactoryReset is answered, then FactoryResetActivity counts down a second at a time and
     * "execute now" asks the device to wipe its data (on Robolectric the request is recorded).
     */
    @Test
    public void factoryResetCountsDownAndWipes() throws Exception {
        CpeTestSupport cpe = new CpeTestSupport();
        // The RPC must be injected before start, and the request queued before the session is
        // opened.
        cpe.server.injectCpeRpcMethod("FactoryReset", new FactoryReset());
        cpe.start();
        cpe.acsSends("<cwmp:FactoryReset/>");
        List<String> bodies = cpe.session("6 CONNECTION REQUEST");
        cpe.stop();
        // Index 3 of the session's bodies is the one holding the CPE's answer to the queued
        // request.
        assertTrue(bodies.get(3).contains("<cwmp:FactoryResetResponse"));

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs posted work so the activity start triggered by the RPC is recorded before it is
        // read.
        looper.idle();
        Application app = (Application) cpe.context;
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FactoryResetActivity.class.getName(), started.getComponent().getClassName());

        // Only create is run, so the countdown's first update waits in the queue until runOneTask
        // runs it alone.
        Activity activity = Robolectric.buildActivity(FactoryResetActivity.class, started).create().get();
        TextView title = activity.findViewById(R.id.factoryreset_message_title);
        looper.runOneTask();
        assertEquals("30秒后恢复出厂设置!", title.getText().toString());
        // idle runs only tasks due now, so the text stays at 30.
        looper.idle(); // the next second is not due yet, and the main thread is free
        assertEquals("30秒后恢复出厂设置!", title.getText().toString());
        // Advancing the clock by one second makes exactly one tick due, taking 30 to 29.
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals("29秒后恢复出厂设置!", title.getText().toString());

        activity.findViewById(R.id.execute_now_button).performClick();
        // The wipe request arrives from another thread, so this polls every 20 ms for up to 5
        // seconds before checking the first broadcast's action.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(app).getBroadcastIntents().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("android.intent.action.MASTER_CLEAR_NOTIFICATION",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
