/*
 * Installs three packages in the shadow package manager with different system flags. Then checks
 * the JSON from AppInfo.getAppList: an object whose apps array gives each package's name, label
 * and isSystemApp level. Only the com.example. packages are compared, and any other installed
 * packages are ignored.
 */
package com.valdafen.tm.cpe.ext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The installed apps as AppInfo lists them for Device.DeviceInfo.AppInfo. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Adds a package with a plain non-localized label, whose flags set how it counts as a system
     * app.
     */
    private void install(String pkgName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkgName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkgName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The list is JSON whatever the labels hold; an updated system app is level 3, a system app 2, a user app 1. */
    @Test
    public void appsAreListedWithTheirLabelsAndLevels() throws Exception {
        // The quote and backslash in this label must be escaped for the JSON to parse and read
        // back unchanged.
        install("com.example.tv", "TV \"Live\" C:\\", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        install("com.example.sys", "Settings", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.user", "Game", 0);

        JSONArray apps = new JSONObject(AppInfo.getInstance().getAppList(app)).getJSONArray("apps");
        // A TreeMap sorts by package name, so the comparison with one fixed string does not depend
        // on list order.
        Map<String, String> listed = new TreeMap<String, String>();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject one = apps.getJSONObject(i);
            if (one.getString("packageName").startsWith("com.example.")) {
                listed.put(one.getString("packageName"), one.getString("appName") + " " + one.getInt("isSystemApp"));
            }
        }
        assertEquals("{com.example.sys=Settings 2, com.example.tv=TV \"Live\" C:\\ 3, com.example.user=Game 1}",
                listed.toString());
    }
}
