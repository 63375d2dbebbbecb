/*
 * Builds a JSON text that lists every installed application. It queries the PackageManager and
 * assembles the object by hand in a StringBuilder. Each entry's type code comes from getAppLevel,
 * which combines the system and updated-system flag tests. One lazily created instance is shared
 * through getInstance.
 */
package com.valdafen.tm.cpe.ext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import org.json.JSONObject;

/**
 * 获取安装的app
 */
public class AppInfo {

	private AppInfo(){}

	private static AppInfo instance;

	/**
	 * The method is synchronized, so two threads making the first call at the same time still
	 * create only one instance.
	 */
	public static synchronized AppInfo getInstance(){
		if(instance == null){
			instance = new AppInfo();
		}
		return instance;
	}

	/**
	 * 实例化app信息
	 * @param context：上下文
	 * @return json
	 */
	@SuppressLint("NewApi")
	public String getAppList(Context context){
		StringBuilder jsonApp = new StringBuilder();

		jsonApp.append("{");
		jsonApp.append("\"apps\":[");

		PackageManager pm = context.getPackageManager();
		// Flag 0 asks for no extra metadata, and the order of the returned list becomes the order
		// of the output array.
		List<ApplicationInfo> appList = pm.getInstalledApplications(0);
		int len = appList.size();
		for(int i = 0; i < len; i++){
			// A comma goes before every entry but the first, which keeps the array valid. An empty
			// package list gives {"apps":[]}.
			if(i > 0){
				jsonApp.append(",");
			}

			ApplicationInfo appInfo = appList.get(i);
			jsonApp.append("{");

			try {
				PackageInfo pInfo;
				pInfo = pm.getPackageInfo(appInfo.packageName, 0);

				jsonApp.append("\"packageName\":\"").append(appInfo.packageName).append("\",");
				// Only the label goes through JSONObject.quote, which adds the surrounding quotes
				// and escapes special characters. packageName is written between literal quotes as
				// it is.
				jsonApp.append("\"appName\":").append(JSONObject.quote(pInfo.applicationInfo.loadLabel(pm).toString())).append(",");
				// Install and update times come in milliseconds and are cut to whole seconds
				// before the int cast, e.g. 1500000000123 becomes 1500000000.
				jsonApp.append("\"firstInstallTime\":").append((int)(pInfo.firstInstallTime / 1000)).append(",");
				jsonApp.append("\"lastUpdateTime\":").append((int)(pInfo.lastUpdateTime / 1000)).append(",");
				jsonApp.append("\"version\":").append(pInfo.versionCode).append(",");
				jsonApp.append("\"isSystemApp\":").append(getAppLevel(pInfo));

			} catch (PackageManager.NameNotFoundException e) {
				// The exception can only come from getPackageInfo, before anything is appended, so
				// a package that can't be looked up appears as an empty object {} once the closing
				// brace below is added.
				e.printStackTrace();
			}
			jsonApp.append("}");
		}

		jsonApp.append("]}");

		return jsonApp.toString();
	}

	/**
	 * 获取应用类型：2 系统应用，3 已更新的系统应用，1 用户应用
	 * @param pInfo： App信息
	 * @return int
	 */
	private int getAppLevel(PackageInfo pInfo){
		// The updated-system test runs first, so an app with both flags reports 3 rather than 2.
		// isUserApp is true exactly when the other two tests fail, so every app gets 1, 2 or 3.
		return isSystemUpdateApp(pInfo) ? 3 : isSystemApp(pInfo) ? 2 : isUserApp(pInfo) ? 1 : 0;
	}

	/**
	 * 判断是否是系统应用
	 * @param pInfo：App信息
	 * @return bool
	 */
	private boolean isSystemApp(PackageInfo pInfo){
		return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**
	 * 应用是否被更新
	 * @param pInfo：App信息
	 * @return bool
	 */
	private boolean isSystemUpdateApp(PackageInfo pInfo){
		return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
	}

	/**
	 * 用户应用
	 * @param pInfo：App信息
	 * @return bool
	 */
	private boolean isUserApp(PackageInfo pInfo){
		return !isSystemApp(pInfo) && !isSystemUpdateApp(pInfo);
	}

}
