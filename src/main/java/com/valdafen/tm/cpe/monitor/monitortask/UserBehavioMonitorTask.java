/*
 * Builds a snapshot of the non-system installed apps, with their version and running state, and
 * turns it into JSON. serializableToFile saves it through FileUtil's object serialization under
 * the app's files directory, and deSerializableFromFile reads it back. Both use the same fixed
 * file name, so a later load returns the last saved snapshot. parseToJsonArray accepts the null
 * that such a load can return.
 */
package com.valdafen.tm.cpe.monitor.monitortask;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.softwaremodule.upgrand.FileUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户行为监控: records the status of the apps installed by the user (package, version, whether it
 * runs), keeps the last record in a file, and gives it to the boot Inform as a JSON array.
 */
public class UserBehavioMonitorTask {

	private static final String FILE_NAME = "apk_status";

	public static ApkStatusArray getApkStatus(Context context) {
		// Holds the package names of every running process. A process can host several packages,
		// so all of pkgList is added, and duplicates collapse in the set.
		Set<String> running = new HashSet<String>();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pkgList != null) {
					for (String pkg : process.pkgList) {
						running.add(pkg);
					}
				}
			}
		}
		ApkStatusArray array = new ApkStatusArray();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			// Skips system apps. A package with no applicationInfo is kept, because its flags
			// can't be read.
			if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			ApkStatusArray.ApkStatus status = new ApkStatusArray.ApkStatus();
			status.packageName = info.packageName;
			status.version = info.versionName;
			status.running = running.contains(info.packageName);
			array.apkStatus.add(status);
		}
		return array;
	}

	public static boolean serializableToFile(ApkStatusArray array, CpeContext context) {
		return FileUtil.serializableToFile(array, context.getAndroidContext().getFilesDir().getPath(), FILE_NAME);
	}

	/** The last saved status, or null when none was saved. */
	public static ApkStatusArray deSerializableFromFile(CpeContext context) {
		Object saved = FileUtil.deSerialization(context.getAndroidContext().getFilesDir().getPath(), FILE_NAME);
		// Anything that is not an ApkStatusArray, including null, comes back as null.
		return saved instanceof ApkStatusArray ? (ApkStatusArray) saved : null;
	}

	/** [{"packageName":..., "version":..., "running":...}, ...], or null for no status. */
	public static JSONArray parseToJsonArray(ApkStatusArray array) {
		if (array == null) {
			return null;
		}
		JSONArray json = new JSONArray();
		try {
			for (ApkStatusArray.ApkStatus status : array.apkStatus) {
				json.put(new JSONObject().put("packageName", status.packageName)
						.put("version", status.version).put("running", status.running));
			}
		} catch (JSONException e) {
			// A JSONException drops the whole array rather than the one entry, so the caller gets
			// null, the same as for no status.
			return null;
		}
		return json;
	}
}
