/*
 * Checks two monitor helpers. The first runs the save-and-load path: getApkStatus collects
 * installed packages, serializableToFile writes them through a CpeServer, and
 * deSerializableFromFile reads them back. parseToJsonArray then turns them into objects with
 * packageName, version and running. The second feeds fixed file-system numbers to
 * DeskMonitorTask.isDeskFull.
 */
package com.valdafen.tm.cpe.monitor.monitortask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.valdafen.tm.cpe.server.CpeServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The app-status record that the boot Inform carries, and the storage check of the desk monitor. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theSavedAppStatusGoesOutAsJson() throws Exception {
        CpeServer cpe = new CpeServer(context);
        // Before anything is saved, the read-back yields nothing and parseToJsonArray answers
        // null.
        assertNull(UserBehavioMonitorTask.parseToJsonArray(UserBehavioMonitorTask.deSerializableFromFile(cpe)));

        // Installed through the shadow package manager so getApkStatus sees it; its versionName
        // surfaces as "version".
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.versionName = "2.1";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(context.getPackageManager()).installPackage(game);
        assertTrue(UserBehavioMonitorTask.serializableToFile(UserBehavioMonitorTask.getApkStatus(context), cpe));

        JSONArray json = UserBehavioMonitorTask.parseToJsonArray(UserBehavioMonitorTask.deSerializableFromFile(cpe));
        JSONObject found = null;
        // The array holds every installed package, so this searches by name. If the game is
        // absent, found stays null and the assertions throw.
        for (int i = 0; i < json.length(); i++) {
            if (game.packageName.equals(json.getJSONObject(i).getString("packageName"))) {
                found = json.getJSONObject(i);
            }
        }
        assertEquals("2.1", found.getString("version"));
        // False because the package was installed but never started.
        assertFalse(found.getBoolean("running"));
    }

    @Test
    public void theDeskIsFullBelowATenthFree() {
        // Total 1000 blocks with 50 free is 5 percent, counted full; 200 free is 20 percent, not
        // full.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 50, 50);
        assertTrue(DeskMonitorTask.isDeskFull());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 200, 200);
        assertFalse(DeskMonitorTask.isDeskFull());
    }
}
