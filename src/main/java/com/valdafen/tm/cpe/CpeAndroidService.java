/*
 * Runs the CPE agent as an Android service. On creation it starts a background upgrade check and a
 * dedicated handler thread, and that thread's looper builds and starts a shared static CpeServer.
 * The upgrade check fetches a JSON list of app entries from a configured server and picks the
 * first entry whose manufacturer OUI and product class match this device and whose version is
 * higher than the installed version code. It then broadcasts an upgrade request carrying that
 * entry's download URL. Destruction posts a stop message to the same handler before quitting the
 * thread, so server start and stop run in order on one thread.
 */
package com.valdafen.tm.cpe;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.valdafen.tm.common.CommUtility;
import com.valdafen.tm.cpe.core.manager.CpeManager;
import com.valdafen.tm.cpe.core.settings.SettingsFactory;
import com.valdafen.tm.cpe.device.AbstractSystemConfig;
import com.valdafen.tm.cpe.server.CpeServer;
import com.valdafen.tm.cpe.server.CpeServerBuilder;
import com.valdafen.tm.cpe.server.SimpleCpeServerBuilderImpl;
import com.valdafen.tm.cpe.service.impl.LocalProviderService;
import com.valdafen.tm.logging.AndroidLogFactory;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CpeAndroidService extends Service {
	private static final int MSG_ONCREATE = 1;
	private static final int MSG_ONDESTROY = 2;
	/**
	 * Public and static, and reset to zero on every onCreate; this class does nothing else with
	 * it.
	 */
	public static int FIRST_CALL_ACS = 0;
	private static final String CPE_THREAD_NAME = "acs-agent-thread";
	private static final String SERVICE_AUTOCONFIG = "com.valdafen.tm.autoconfig";
	private static final String TAG = "CPEService";

	/**
	 * The handler is created in onLooperPrepared because the looper only exists once the thread is
	 * running; its first message is MSG_ONCREATE, so the server is built on this thread instead of
	 * the main thread.
	 */
	private HandlerThread mHandlerThread = new HandlerThread(CPE_THREAD_NAME) {
		@Override
		protected void onLooperPrepared() {
			mHandler = new CpeServiceHandler(mHandlerThread.getLooper());
			mHandler.sendEmptyMessage(MSG_ONCREATE);
		}
	};
	/**
	 * Context handed to the server builder; the no-argument constructor, which the Android
	 * framework uses, points it at the service itself.
	 */
	private Service mContext;
	private CpeServiceHandler mHandler;
	/**
	 * Static, so getCpeManager and onBind reach whichever server was built last; it stays null
	 * until MSG_ONCREATE has been handled.
	 */
	private static CpeServer sCpeServer;
	private static final String LOCAL_PROVIDER = "com.valdafen.tm.localprovider";

	public CpeAndroidService(Service context) {
		mContext = context;
	}

	public CpeAndroidService() {
		mContext = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FIRST_CALL_ACS = 0;
		// The upgrade check runs on its own thread, so its network retries do not delay service
		// startup.
		checkUpgrade();
		JrmLoggerFactory.setLogFactory(new AndroidLogFactory());
		// Starting the thread triggers onLooperPrepared, which creates the handler and queues
		// server startup.
		mHandlerThread.start();
	}

	private void checkUpgrade() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppInfo appInfo = getAppInfo();
				if (appInfo != null) {
					String downloadUrl = appInfo.getDownloadUrl();
					Log.i(TAG, "ready for upgrade");
					Intent intent = new Intent();
					intent.setAction("com.valdafen.shell.UPGRADE_BROADCAST");
					intent.putExtra("pkgName", "com.valdafen.tm.cpe");
					intent.putExtra("startClass", "com.valdafen.tm.cpe.CpeAndroidService");
					intent.putExtra("downloadUrl", downloadUrl);
					// runImmediately is true only when the entry's isStartUp field is exactly "1".
					intent.putExtra("runImmediately", "1".equals(appInfo.isStartUp));
					sendBroadcast(intent);
				}
			}
		}).start();
	}

	private AppInfo getAppInfo() {
		try {
			String pkgName = getPackageName();
			PackageInfo packInfo = getPackageManager().getPackageInfo(pkgName, 0);

			AbstractSystemConfig config = AbstractSystemConfig.getSystemConfig(this);
			String curOUI = config.getManufacturerOUI();
			String curProductClass = config.getProductClass();
			int curVersion = packInfo.versionCode;

			// retry fetching the upgrade info a few times before giving up
			String json = getJsonAppInfo();
			// The first fetch is followed by up to 10 retries, each after CommUtility.sleep(10),
			// so there are at most 11 fetches; getJsonAppInfo returns an empty string on any
			// failure, which keeps the loop going.
			int count = 10;
			while (StringUtils.isEmpty(json) && count > 0) {
				count--;
				CommUtility.sleep(10);
				json = getJsonAppInfo();
			}

			// Any parse error or missing field is caught below and logged, and the method returns
			// null, so no upgrade broadcast is sent.
			JSONObject jo = new JSONObject(json);
			JSONArray ja = jo.getJSONArray("appInfo");
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				JSONObject tmpJo = (JSONObject) ja.get(i);
				String oui = tmpJo.getString("oui");
				String productClass = tmpJo.getString("productClass");
				String className = tmpJo.getString("className");
				String isStartUp = tmpJo.getString("isStartUp");
				int version = tmpJo.getInt("version");
				String downloadUrl = tmpJo.getString("downloadUrl");
				Log.d(TAG, "oui:" + oui + ",procudtClass:" + productClass + ",className:" + className + ",isStartUp:"
						+ isStartUp + ",version:" + version + ",downloadUrl:" + downloadUrl);

				// Entries are scanned in order and the first match wins; e.g. with installed
				// versionCode 5, a matching entry with version 6 is chosen, while one with version
				// 5 is skipped.
				if (curOUI.equals(oui) && curProductClass.equals(productClass) && version > curVersion) {
					AppInfo appInfo = new AppInfo();
					appInfo.setOui(oui);
					appInfo.setProductClass(productClass);
					appInfo.setPackageName(pkgName);
					appInfo.setClassName(className);
					appInfo.setIsStartUp(isStartUp);
					appInfo.setVersion(version);
					appInfo.setDownloadUrl(downloadUrl);
					return appInfo;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getDownloadUrl NameNotFoundException:" + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "getDownloadUrl JSONException:" + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "getDownloadUrl Exception:" + e.getMessage());
		}
		return null;
	}

	private String getJsonAppInfo() {
		HttpURLConnection conn = null;
		BufferedReader br = null;
		try {
			// The host falls back to a built-in default when the UPGRADE_SERVER setting is absent;
			// the port and path are fixed.
			String host = SettingsFactory.getSettings(this).getConfigStringValue("UPGRADE_SERVER", "203.0.113.36");
			URL url = new URL(
					"http://" + host + ":8013/admin/tmsupload/upgrade/xn/com.valdafen.tm.cpe.json");
			conn = (HttpURLConnection) url.openConnection();
			br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			String line;
			StringBuilder json = new StringBuilder();
			// readLine drops line breaks, so the lines are joined with no separator between them.
			while ((line = br.readLine()) != null) {
				json.append(line);
			}
			return json.toString();
		} catch (Exception e) {
			Log.e(TAG, "getAppVersionInfo" + e.getMessage());
		} finally {
			// The reader and the connection are released in finally whether or not reading
			// succeeded; a failure while closing is only logged.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					Log.e(TAG, "getAppVersionInfo IOException:" + e.getMessage());
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return "";
	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mHandler is still null if the thread's looper has not been prepared yet, and then no
		// stop message is sent.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_ONDESTROY);
		}
		// quitSafely lets messages already queued, including the MSG_ONDESTROY just posted, run
		// before the looper exits.
		mHandlerThread.quitSafely();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only the local-provider action produces a binder over the shared server; any other
		// action returns null.
		String action = intent.getAction();
		IBinder binder = null;
		if (LOCAL_PROVIDER.equals(action)) {
			binder = new LocalProviderService(sCpeServer);
		}
		return binder;
	}

	/**
	 * Returns null until the server has been built; after that the lookup is delegated to the
	 * server.
	 */
	public static <T extends CpeManager> T getCpeManager(Class<T> interfaceClazz) {
		if (sCpeServer != null) {
			return sCpeServer.getManager(interfaceClazz);
		} else {
			return null;
		}
	}

	private class CpeServiceHandler extends Handler {
		CpeServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// Both cases run on the agent thread after the default dispatch, so start and stop of
			// the shared server never overlap.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_ONCREATE:
				builderCpeServer();
				try {
					sCpeServer.start();
				} catch (Exception e) {
					Log.e(TAG, "start CpeServer failed:" + e.getMessage());
				}
				Log.d(TAG, "start CpeServer success.");
				break;
			case MSG_ONDESTROY:
				try {
					sCpeServer.stop();
				} catch (Exception e) {
					Log.e(TAG, "stop CpeServer failed:" + e.getMessage());
				}
				break;
			}
		}
	}

	/**
	 * Registers the simple builder implementation just before buildCpeServer is called with
	 * mContext; the result replaces the static server.
	 */
	protected void builderCpeServer() {
		CpeServerBuilder.setCpeServerBuilder(new SimpleCpeServerBuilderImpl());
		sCpeServer = CpeServerBuilder.buildCpeServer(mContext);
	}

	/**
	 * Holds the one matched upgrade entry; only its download URL and isStartUp value are read back
	 * when the broadcast is built.
	 */
	private class AppInfo {

		private String oui;
		private String productClass;
		private String packageName;
		private String className;
		private String isStartUp;
		private int version;
		private String downloadUrl;

		public String getOui() {
			return oui;
		}

		public void setOui(String oui) {
			this.oui = oui;
		}

		public String getProductClass() {
			return productClass;
		}

		public void setProductClass(String productClass) {
			this.productClass = productClass;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public String getClassName() {
			return className;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		public String getIsStartUp() {
			return isStartUp;
		}

		public void setIsStartUp(String isStartUp) {
			this.isStartUp = isStartUp;
		}

		public int getVersion() {
			return version;
		}

		public void setVersion(int version) {
			this.version = version;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}

		public void setDownloadUrl(String url) {
			this.downloadUrl = url;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("AppInfo [");
			builder.append("oui=" + oui);
			builder.append(", productClass=" + productClass);
			builder.append(", packageName=" + packageName);
			builder.append(", className=" + className);
			builder.append(", isStartUp=" + isStartUp);
			builder.append(", version=" + version);
			builder.append(", downloadUrl=" + downloadUrl);
			builder.append("]");
			return builder.toString();
		}
	}
}
