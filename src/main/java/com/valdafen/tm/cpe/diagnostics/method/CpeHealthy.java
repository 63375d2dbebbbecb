/*
 * Gathers device health figures into flat maps keyed by parameter name, reusing the CPUMemeryInfo
 * samplers, a native IPPing diagnostic and the Android package and activity services. health
 * returns CPU, memory and ping results, while instant returns disk sizes and a JSON list of
 * running applications. Each section builds its own map and the public methods merge them with
 * putAll, so a later section overwrites an earlier one on a key clash. A single lazily created
 * instance is shared, and it holds the one DiagnosticsManager used for the ping.
 */
package com.valdafen.tm.cpe.diagnostics.method;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valdafen.tm.common.StorageUtil;
import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.manager.DiagnosticsManager;
import com.valdafen.tm.cpe.diagnostics.DiagnosticsComponent;
import com.valdafen.tm.cpe.diagnostics.IDiagnosticsComponentImp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CpeHealthy {

	/**
	 * Created lazily by getInstance and never reset here.
	 */
	private static CpeHealthy cpeHealthy = null;
	private DiagnosticsManager mDiagnosticsManager = new DiagnosticsComponent();

	private CpeHealthy() {

	}
	/**
	 * Synchronized on the class so that concurrent first calls cannot create two instances.
	 */
	public synchronized static CpeHealthy getInstance() {
		if (cpeHealthy == null) {
			cpeHealthy = new CpeHealthy();
		}
		return cpeHealthy;
	}

	/**
	 * A section that returns null is left out rather than failing the whole result.
	 */
	public Map<String, String> health(CpeContext context) {
		Map<String, String> informHealth = new HashMap<String, String>();
		Map<String, String> cpu = this.cpu();
		if (cpu != null) {
			informHealth.putAll(cpu);
		}
		Map<String, String> memory = this.memory();
		if (memory != null) {
			informHealth.putAll(this.memory());
		}
		Map<String, String> ping = this.ping(context);
		if (ping != null) {
			informHealth.putAll(this.ping(context));
		}
		return informHealth;
	}

	/**
	 * Unlike health, this method takes no timed samples: disk sizes and the running-app list are
	 * each read once.
	 */
	public Map<String, String> instant(CpeContext context) {

		Map<String, String> informHealth = new HashMap<String, String>();

		Map<String, String> disk = this.disk();
		if (disk != null) {
			informHealth.putAll(this.disk());
		}
		Map<String, String> processCount = this.processCount(context);
		if (processCount != null) {
			informHealth.putAll(this.processCount(context));
		}

		return informHealth;
	}

	private Map<String, String> cpu() {
		Map<String, String> parmsAcs = new HashMap<String, String>();
		// Count "1" and interval "0" give a single CPU sample, and the zero interval is raised to
		// the 1 ms minimum.
		CPUMemeryInfo.startCPUDiag(parmsAcs, "1", "0");
		return parmsAcs;
	}

	private Map<String, String> memory() {
		Map<String, String> parmsAcs = new HashMap<String, String>();
		// One memory sample, so MemoryResults holds a single "time$free|" entry.
		CPUMemeryInfo.startMemeryDiag(parmsAcs, "1", "0");
		return parmsAcs;
	}

	/**
	 * Returns null if either StorageUtil call throws, which makes instant omit both disk figures
	 * rather than report only one.
	 */
	private Map<String, String> disk() {
		Map<String, String> map = null;
		try {
			map = new HashMap<String, String>();
			map.put("Device.X_JRM_TMC.CheckDiskDiagnostics.PhyMemSize", String.valueOf(StorageUtil.getTotalRAM()));
			map.put("Device.X_JRM_TMC.CheckDiskDiagnostics.StorageSize", String.valueOf(StorageUtil.getTotalInternalMemorySize()));
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	private Map<String, String> ping(CpeContext context) {
		new IDiagnosticsComponentImp(context);
		Map<String, String> parmsAcs = new HashMap<String, String>();

		// The returned map holds whatever nativeDiagnostics wrote into it for "IPPing".
		mDiagnosticsManager.nativeDiagnostics(parmsAcs, "IPPing");
		return parmsAcs;
	}

	/**
	 * Serializes each running app as a JSON object with its label, icon, package name, pid and
	 * process name, and stores the array text under ProgressCounter.
	 */
	private Map<String, String> processCount(CpeContext context) {
		PackageManager pkm = context.getAndroidContext().getPackageManager();
		List<ApplicationInfo> listAppcations = pkm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		Collections.sort(listAppcations, new ApplicationInfo.DisplayNameComparator(pkm));
		List<RunningAppInfo> runningAppInfos = queryAllRunningAppInfo(context.getAndroidContext());
		JSONArray jsonArray = new JSONArray();
		for (RunningAppInfo runningAppInfo : runningAppInfos) {
			JSONObject jsonobj = new JSONObject();
			// A field that fails to be added is logged, and the possibly partial object is still
			// appended.
			try {
				jsonobj.put("appLabel", runningAppInfo.getAppLabel());
				jsonobj.put("appIcon", runningAppInfo.getAppIcon());
				jsonobj.put("pkgName", runningAppInfo.getPkgName());
				jsonobj.put("pid", runningAppInfo.getPid());
				jsonobj.put("processName", runningAppInfo.getProcessName());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonobj);
		}
		Map<String, String> result = new HashMap<String, String>();
		result.put("Device.X_JRM_TMC.CPUMemoryDiagnostics.ProgressCounter", jsonArray.toString());
		return result;
	}

	/**
	 * Joins installed applications with running processes by package name, giving one entry for
	 * each installed app that has a running process.
	 */
	private List<RunningAppInfo> queryAllRunningAppInfo(Context context) {

		PackageManager pm = context.getPackageManager();
		// GET_UNINSTALLED_PACKAGES also lists apps that were uninstalled but whose data was kept.
		List<ApplicationInfo> listAppcations = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

		// Sorting by display label fixes the output order, because the result follows this list.
		Collections.sort(listAppcations, new ApplicationInfo.DisplayNameComparator(pm));
		Map<String, RunningAppProcessInfo> pkgProcessAppMap = new HashMap<String, RunningAppProcessInfo>();

		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
		// A process can host several packages, and if a package appears in more than one process
		// the last one listed wins, so only one pid is reported per app.
		for (RunningAppProcessInfo appProcess : appProcessList) {
			String[] pkgNameList = appProcess.pkgList;
			for (int i = 0; i < pkgNameList.length; i++) {
				String pkgName = pkgNameList[i];
				pkgProcessAppMap.put(pkgName, appProcess);
			}
		}

		List<RunningAppInfo> runningAppInfos = new ArrayList<RunningAppInfo>();
		for (ApplicationInfo app : listAppcations) {
			if (pkgProcessAppMap.containsKey(app.packageName)) {
				int pid = pkgProcessAppMap.get(app.packageName).pid;
				String processName = pkgProcessAppMap.get(app.packageName).processName;
				runningAppInfos.add(getAppInfo(app, pid, processName, pm));
			}
		}

		return runningAppInfos;
	}

	/**
	 * Label and icon are loaded through the PackageManager, while pid and process name come from
	 * the matched process.
	 */
	private RunningAppInfo getAppInfo(ApplicationInfo app, int pid, String processName, PackageManager pm) {
		RunningAppInfo appInfo = new RunningAppInfo();
		appInfo.setAppLabel(app.loadLabel(pm).toString());
		appInfo.setAppIcon(app.loadIcon(pm));
		appInfo.setPkgName(app.packageName);
		appInfo.setPid(pid);
		appInfo.setProcessName(processName);

		return appInfo;
	}

}
