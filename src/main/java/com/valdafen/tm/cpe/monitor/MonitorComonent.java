/*
 * Runs the device-side monitoring of a TR-069 CPE on Android. On start it writes device info and
 * the LAN IP into local config, registers one broadcast receiver, listens for ACS parameter
 * changes, launches a boot app and sends the boot Inform. Only the Inform response starts the
 * repeating alarms for keep-alive, app-status saving, health sampling and desk/network checks, and
 * each alarm's broadcast comes back through that receiver. Health samples build up in shared
 * fields until the next periodic Inform reports and clears them. On the first boot response,
 * pushed messages are shown one at a time through a Handler chain.
 */
package com.valdafen.tm.cpe.monitor;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.zalverex.StreamNetManage;
import com.valdafen.tm.cpe.CpeAndroidService;
import com.valdafen.tm.cpe.autoconfig.ModifiableParameterNode;
import com.valdafen.tm.cpe.core.CpeComonent;
import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.CpeInitWorker;
import com.valdafen.tm.cpe.core.CpeRpcMethodListener;
import com.valdafen.tm.cpe.core.manager.AutoConfigManager;
import com.valdafen.tm.cpe.core.manager.AutoconfigManagerException;
import com.valdafen.tm.cpe.core.manager.LocalConfigManager;
import com.valdafen.tm.cpe.core.manager.MonitorManager;
import com.valdafen.tm.cpe.core.manager.SoftwaremoduleManager;
import com.valdafen.tm.cpe.core.manager.listener.DialogOperatorListener;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.DeviceInfo;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.Node;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.valdafen.tm.cpe.device.AbstractSystemConfig;
import com.valdafen.tm.cpe.diagnostics.method.CpeHealthy;
import com.valdafen.tm.cpe.ext.GoHome;
import com.valdafen.tm.cpe.ext.ShownMessages;
import com.valdafen.tm.cpe.monitor.activity.Command;
import com.valdafen.tm.cpe.monitor.activity.CoverScreenExecuteAble;
import com.valdafen.tm.cpe.monitor.activity.InputBusinessActivity;
import com.valdafen.tm.cpe.monitor.monitortask.ApkStatusArray;
import com.valdafen.tm.cpe.monitor.monitortask.DeskMonitorTask;
import com.valdafen.tm.cpe.monitor.monitortask.NetWorkUtil;
import com.valdafen.tm.cpe.monitor.monitortask.UserBehavioMonitorTask;
import com.valdafen.tm.cpe.rpcmethod.MessageAlertDialog;
import com.valdafen.tm.cpe.softwaremodule.upgrand.FileUtil;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodCallback;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodResponse;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.InformRequest;
import com.valdafen.tm.cpe.tr069.common.FaultStruct;
import com.valdafen.tm.cpe.tr069.cperpcmethod.MessageNotifyArgs;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;

/**
 * 负责设备保活、巡检、业务帐号处理、桌面监听、锁屏及开机消息推送
 */
public class MonitorComonent extends CpeComonent implements MonitorManager {
	
	private static final String TAG = "MonitorComonent";
	private static final JrmLogger LOG = JrmLoggerFactory.getInstance(MonitorComonent.class);

	/**
	 * Set once in setContext; every other method reads it, so setContext must run before onStart.
	 */
	private CpeContext mContext;
	private LocalConfigManager mLocalConfigManager;
	private AlarmManager mAlarmManager; 
	private AlarmManager mAppAlarmManager;
	private PendingIntent mKeeyAlivePendingIntent = null;
	private AlarmManager mNetDeskAlarmManager;
	private PendingIntent mNetDeskPendingIntent = null;
	/**
	 * One AlarmManager and one PendingIntent are kept per schedule, so each stop method cancels
	 * exactly the PendingIntent its start method registered.
	 */
	private AlarmManager mHealthyAlarmManager;//巡检
	private PendingIntent mHealthyPendingIntent;
	
	/**
	 * Keep-alive repeat interval in milliseconds (3600000 is one hour); startKeeyAlive and
	 * adjustKeeyAliveInterval overwrite it.
	 */
	private long mInterval = 3600000l;
	private boolean isRegisterReceiver = false;
	/**
	 * Holds one health sample per health-cycle broadcast; getParameters averages them and the
	 * keep-alive Inform empties the list whether it succeeds or fails.
	 */
	private List<Map<String, String>> informHealth;
	/**
	 * Holds only the newest instant readings; each health cycle replaces it, and getParameters
	 * reports its values unchanged.
	 */
	private Map<String, String> instantHealth;
	private PendingIntent mAppStatusPendingIntent;
	private CoverScreenExecuteAble mCoverScreenExecuteAble;
	
	/**
	 * Repeat interval in milliseconds for health sampling and desk/network checks; onStart
	 * overwrites it from config and falls back to 600000 (ten minutes).
	 */
	long healthyInterval = 600000L;
	
	@Override
	public void setContext(CpeContext context) {
		// The LocalConfigManager is looked up once here and reused by the listener, the alarms and
		// the parameter writers.
		mContext = context;
		mLocalConfigManager = mContext.getManager(LocalConfigManager.class);
	}

	@Override
	protected void onStart() throws Exception {
		super.onStart();
		
		// The device info and IP go into local config first, so they are already stored when the
		// boot Inform is built further down.
		readDeviceInfo();//读取终端设备信息
		registerBroadcastReceiver();// 注册广播
		setLocalIp();// 初始化IP
		
		// 监听setParameterValues Device.ManagementServer.URL
		mContext.registerTr069Listener(new CpeRpcMethodListener("tr069.rpcmethod.setparametervalues", new String[]{"Device.ManagementServer.URL","Device.ManagementServer.PeriodicInformInterval", "Device.X_XN_RT.AD_Bottom", "Device.X_XN_RT.AD_Left", "Device.StreamNet.TrackerServerURL", "Device.StreamNet.UploadSpeed", "Device.StreamNet.DownloadSpeed", "Device.StreamNet.MaxConnectionCount"}) {
			
			@Override
			public void onReceive(Map<String, String> changedMaps, String parameterKey, String taskId) {
				LOG.info("======Device.ManagementServer.URL========== changed");
				// A server URL change resets bootstrap and restarts the CPE, so any other
				// parameter changed in the same set is skipped by this else branch.
				if (changedMaps.get("Device.ManagementServer.URL") != null) {
					mContext.getSettings().reSetBootstrap();
					mContext.restartCpe();
				} else {
					if (changedMaps.get("Device.ManagementServer.PeriodicInformInterval") != null) {
						
						// 重新设置保活定时
						reSetAliveCycle();
					
					}
					// An empty ad value sends no broadcast; the extra "location" tells the
					// receiver which ad strip the value is for.
					if (changedMaps.get("Device.X_XN_RT.AD_Bottom") != null && !changedMaps.get("Device.X_XN_RT.AD_Bottom").equals("")) {//广告条下要
						Log.i(TAG,  "sendBroadcast com.android.launcher.action.CHANGE_AD");
						Intent intent = new Intent();
						intent.setAction( "com.android.launcher.action.CHANGE_AD");
						intent.putExtra("Device.X_XN_RT.AD_Bottom", changedMaps.get("Device.X_XN_RT.AD_Bottom"));
						intent.putExtra("location", "Bottom");//这里用来区分广告条位置
						mContext.getAndroidContext().sendBroadcast(intent);
					}
					if (changedMaps.get("Device.X_XN_RT.AD_Left") != null && !changedMaps.get("Device.X_XN_RT.AD_Left").equals("")) {//广告条左要
						Log.i(TAG,  "sendBroadcast com.android.launcher.action.CHANGE_AD");
						Intent intent = new Intent();
						intent.setAction( "com.android.launcher.action.CHANGE_AD");
						intent.putExtra("Device.X_XN_RT.AD_Left", changedMaps.get("Device.X_XN_RT.AD_Left"));
						intent.putExtra("location", "Left");//这里用来区分广告条位置
						mContext.getAndroidContext().sendBroadcast(intent);
					}
					if (changedMaps.get("Device.StreamNet.TrackerServerURL") != null) {
						StreamNetManage.getInstance(mContext.getAndroidContext()).setTrackers(changedMaps.get("Device.StreamNet.TrackerServerURL"));
					}
					if (changedMaps.get("Device.StreamNet.UploadSpeed") != null) {
						try {
							// A value that is not a number throws here; the error is printed and
							// the speed is left as it was.
							int speed = Integer.parseInt(changedMaps.get("Device.StreamNet.UploadSpeed"));
							StreamNetManage.getInstance(mContext.getAndroidContext()).setUploadSpeed(speed);
						} catch (Exception e) {
							System.err.println("streamNet set Device.StreamNet.UploadSpeed error :"+e.getMessage());
						}
					}
					if (changedMaps.get("Device.StreamNet.DownloadSpeed") != null) {
						try {
							int speed = Integer.parseInt(changedMaps.get("Device.StreamNet.DownloadSpeed"));
							StreamNetManage.getInstance(mContext.getAndroidContext()).setDownloadSpeed(speed);
						} catch (Exception e) {
							System.err.println("streamNet set Device.StreamNet.DownloadSpeed error :"+e.getMessage());
						}
					}
					if (changedMaps.get("Device.StreamNet.MaxConnectionCount") != null) {
						try {
							int count = Integer.parseInt(changedMaps.get("Device.StreamNet.MaxConnectionCount"));
							// A count of 0 is ignored, so zero never reaches
							// setMaxConnectionCount.
							if (count != 0) {
								StreamNetManage.getInstance(mContext.getAndroidContext()).setMaxConnectionCount(count);
							}
						} catch (Exception e) {
							System.err.println("streamNet set Device.StreamNet.MaxConnectionCount error :"+e.getMessage());
						}
					}
				}
			}
		});

		bootstartApk();
	Log.d(TAG, "Read Business Account");
	// This list collects the business number and password plus the saved app status;
	// callAcsWhenBoot may add a ParameterKey before it goes out with the boot Inform.
	List<ParameterNode> params = new ArrayList<ParameterNode>();
	getUserMessageFromConfig(params);
	Log.d(TAG, "get apk status");
	
	getApkStatusOfJson(params);
	callAcsWhenBoot(params);
	
	//巡检时间
	try{
			
			// getValue returns "" when the key is missing, and parseLong then throws, so a missing
			// or non-numeric value leaves the 600000 default.
			String stringInter = getValue("Device.X_JRM_TMC.STATISTIC.HealthyInterval");
			healthyInterval = Long.parseLong(stringInter);
	}
	catch(Exception e)
	{
			healthyInterval = 600000L;
	
	}
		
	}

	/**
	 * Collects identity values from the system config and the MAC-based serial, then writes only
	 * the non-empty ones as Device.DeviceInfo.* parameters.
	 */
	private void readDeviceInfo()
	{
		AbstractSystemConfig sysCfg = AbstractSystemConfig.getSystemConfig(mContext.getAndroidContext());
		String sManuFacturer = sysCfg.getManufacturer();
		String sManuFacturerOUI = sysCfg.getManufacturerOUI();
		String sProductClass = sysCfg.getProductClass();
		String sSerialNumber = CpeInitWorker.getLocalMacAddress(mContext.getAndroidContext());
		if(StringUtils.isNotEmpty(sSerialNumber))
		{
			// The serial is the MAC address with its colons removed, e.g. "00:11:22:33:44:55"
			// becomes "001122334455".
			sSerialNumber = sSerialNumber.replaceAll(":", "");
		}
		String sHardwareVersion = sysCfg.getHardwareVersion();
		String sSoftwareVersion = sysCfg.getSoftwareVersion();
		LOG.debug("sManuFacturer:"+sManuFacturer);
		LOG.debug("sManuFacturerOUI:"+sManuFacturerOUI);
		LOG.debug("sProductClass:"+sProductClass);
		LOG.debug("sSerialNumber:"+sSerialNumber);
		LOG.debug("sHardwareVersion:"+sHardwareVersion);
		LOG.debug("sSoftwareVersion:"+sSoftwareVersion);
		Map<String, String> params = new HashMap<String, String>();
		
		if (StringUtils.isNotEmpty(sManuFacturer)) {
			params.put("Device.DeviceInfo.Manufacturer",sManuFacturer);
		}

		if (StringUtils.isNotEmpty(sManuFacturerOUI)) {
			params.put("Device.DeviceInfo.ManufacturerOUI", sManuFacturerOUI);
		}

		if (StringUtils.isNotEmpty(sProductClass)) {
			params.put("Device.DeviceInfo.ProductClass", sProductClass);
		}

		if (StringUtils.isNotEmpty(sSerialNumber)) {
			params.put("Device.DeviceInfo.SerialNumber", sSerialNumber);
		}

		if (StringUtils.isNotEmpty(sHardwareVersion)) {
			params.put("Device.DeviceInfo.HardwareVersion",sHardwareVersion);
		}

		if (StringUtils.isNotEmpty(sSoftwareVersion)) {
			params.put("Device.DeviceInfo.SoftwareVersion",sSoftwareVersion);
		}
		LocalConfigManager manager = mContext.getManager(LocalConfigManager.class);
		if(manager!=null)
		{
			// A failed write is only printed; startup goes on without the device info.
			try {
				manager.setLocalParameterValues(params);
			} catch (AutoconfigManagerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picks the boot event codes, sends the boot Inform and, on success, clears the one-shot
	 * flags, stores the business account and starts all repeating monitors.
	 */
	@Override
	public void callAcsWhenBoot(List<ParameterNode> params) {
		
		final List<InformRequest.EventStruct> events = new ArrayList<InformRequest.EventStruct>();
		// Bootstrap takes priority over reboot: a device that needs bootstrap reports only "0
		// BOOTSTRAP", even if the reboot flag is also set.
		if (mContext.getSettings().isBootstrap()) { //判断是否需要0 Bootstrap
			InformRequest.EventStruct event = new InformRequest.EventStruct();
			event.setEventCode("0 BOOTSTRAP");
			events.add(event);
		} else if (mContext.getSettings().isReboot()) {
			InformRequest.EventStruct event = new InformRequest.EventStruct();
			event.setEventCode("M Reboot");
			events.add(event);
			event = new InformRequest.EventStruct();
			event.setEventCode("1 BOOT"); //字母大写
			events.add(event);
			// After a reboot the stored parameter key goes out in the Inform as
			// Device.ManagementServer.ParameterKey; onResponse clears it together with the reboot
			// flag.
			String parameterKey = mContext.getSettings().getRebootParameterKey();
			ModifiableParameterNode pk = new ModifiableParameterNode();
			pk.setName("Device.ManagementServer.ParameterKey");
			pk.setValue(parameterKey);
			params.add(pk);
		} else {
			InformRequest.EventStruct event = new InformRequest.EventStruct();
			event.setEventCode("1 BOOT");
			events.add(event);
		}

		boolean lockFlag = mContext.getSettings().isLocked();
		// A lock state saved in settings is applied again before the Inform, and a successful
		// response lifts it.
		if(lockFlag){		
			lockScreen(null);
		}
		// The events list is final because the callback reads it again to decide which persistent
		// flags to reset.
		mContext.getAcsAgent().callAcsInform(events, params, -1,new AcsRpcMethodCallback() {
			@Override
			public void onResponse(AcsRpcMethodResponse response) {
				//解锁屏幕
				if(mContext.getSettings().isLocked()){
					unlockScreen();
					mContext.getSettings().setLockValue(false);
				}
				//清楚events标志，如0 BOOSTRAP \ M Reboot 不将这些标志带到下一次会话中去(即清除标志避免下次上报)
				for (InformRequest.EventStruct event : events) {
					if ("0 BOOTSTRAP".equals(event.getEventCode())) {
						// 标志复位
						mContext.getSettings().completeBootstrap();
					} else if ("M Reboot".equals(event.getEventCode())) {
						 mContext.getSettings().setRebootValue(false);
						 mContext.getSettings().setRebootParameterKey("");
					}
				}
				
				// Only a successful response stores the business number and password that were
				// sent.
				saveBusinessMessage(params);
				//重定向保活周期，已经巡检周期
				startAlarmManager();
				startAppAlarmManager();
				startHealthyManager();
				startNetDeskAlarmManager();
				
				// Keep-alive first fires one full PeriodicInformInterval from now and then repeats
				// at that same interval.
				startKeeyAlive(SystemClock.elapsedRealtime() + mLocalConfigManager.getManagementServer().getPeriodicInformInterval().intValue(), mLocalConfigManager.getManagementServer().getPeriodicInformInterval().intValue());
				// NumberUtils.toLong gives 3600000 when the config value is missing or not a
				// number, so app status is then saved once an hour, first one hour from now.
				long saveAppStatusInterval = NumberUtils.toLong(getValue("Device.X_JRM_TMC.STATISTIC.SaveAppStatusInterval"), 3600000L);
				startAppStatusMonitor(SystemClock.elapsedRealtime() + saveAppStatusInterval, saveAppStatusInterval);
				// Health sampling and the desk/network check both start now and repeat at
				// healthyInterval.
				startHealthyMonitor(SystemClock.elapsedRealtime(), healthyInterval);
				startNetAndDeskMonitor(SystemClock.elapsedRealtime(), healthyInterval);
				
				Log.i(TAG, "Boot onResponse:" + response.toString());
				
				// Push messages are fetched only on the first boot response in this process; both
				// callbacks then set the static flag to 1.
				if(CpeAndroidService.FIRST_CALL_ACS == 0){
					try{
						pushItems = getPushList();
						if(pushItems != null && pushItems.size() != 0){
							// the dialogs need a thread with a Looper: the one that made goHomeHandler
							goHomeHandler.sendEmptyMessage(MSG_GO_HOME);
						}
					}catch(Exception e){
						Log.e(TAG, "goHome:" + e.getMessage());
					}
				}
				CpeAndroidService.FIRST_CALL_ACS = 1;
				
			}

			@Override
			public void onFailed(AcsRpcMethodResponse response) {
				callAcsFaultResopnse(response);
				Log.d(TAG, "Boot onFailed:" + (response==null ? "resopnse is null" : response.toString()));
				CpeAndroidService.FIRST_CALL_ACS = 1;
			}
		},true);
	}

	/**
	 * Creates the keep-alive PendingIntent once; with FLAG_CANCEL_CURRENT, creating it cancels any
	 * older matching PendingIntent.
	 */
	private void startAlarmManager() {
		if (mAlarmManager == null) { 
			mAlarmManager = (AlarmManager) mContext.getAndroidContext().getSystemService(Context.ALARM_SERVICE); 
		} 
		
		// The intents in these start methods all use request code 0, but their actions differ, so
		// each one gets its own PendingIntent.
		Intent mKeeyAliveIntent = new Intent("com.valdafen.tm.keepalive"); 
		if (mKeeyAlivePendingIntent == null) { 
			mKeeyAlivePendingIntent = PendingIntent.getBroadcast(mContext.getAndroidContext(), 0, mKeeyAliveIntent, PendingIntent.FLAG_CANCEL_CURRENT); 
		} 
	}
	
	/**
	 * One receiver covers every alarm action, connectivity changes and the lock-screen action;
	 * onReceive sends each action to its own handler.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter keeyAliveIntentFilter = new IntentFilter();
		keeyAliveIntentFilter.addAction("com.valdafen.tm.keepalive");
		keeyAliveIntentFilter.addAction("com.valdafen.tm.netdeskmonitor");
		keeyAliveIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		keeyAliveIntentFilter.addAction("com.valdafen.tm.saveappstatus");
		keeyAliveIntentFilter.addAction("com.valdafen.tm.healthycycle");
		keeyAliveIntentFilter.addAction("com.valdafen.tm.lockscreen");
		mContext.getAndroidContext().registerReceiver(mKeepAliveBroadcastReceiver, keeyAliveIntentFilter);
		isRegisterReceiver = true;
	}
	
	private void unRegisterBroadcaseRceiver() {
		// The flag makes a second call a no-op, because Android throws when a receiver that is not
		// registered is unregistered.
		if (isRegisterReceiver) {
			mContext.getAndroidContext().unregisterReceiver(mKeepAliveBroadcastReceiver);
			isRegisterReceiver = false;
		}
	}

	private void startNetDeskAlarmManager() {
		if (mNetDeskAlarmManager == null) { 
			mNetDeskAlarmManager = (AlarmManager) mContext.getAndroidContext().getSystemService(Context.ALARM_SERVICE); 
		} 
		Intent mNetDeskIntent = new Intent("com.valdafen.tm.netdeskmonitor"); 
		if (mNetDeskPendingIntent == null) { 
			mNetDeskPendingIntent = PendingIntent.getBroadcast(mContext.getAndroidContext(), 0, mNetDeskIntent, PendingIntent.FLAG_CANCEL_CURRENT); 
		} 
	}
	
	private void startAppAlarmManager(){
		if (mAppAlarmManager == null) { 
			mAppAlarmManager = (AlarmManager) mContext.getAndroidContext().getSystemService(Context.ALARM_SERVICE); 
		} 
		Intent mAppIntent = new Intent("com.valdafen.tm.saveappstatus"); 
		if (mAppStatusPendingIntent == null) { 
			mAppStatusPendingIntent = PendingIntent.getBroadcast(mContext.getAndroidContext(), 0, mAppIntent, PendingIntent.FLAG_CANCEL_CURRENT); 
		} 
	}
	
	private void startHealthyManager()
	{
		if (mHealthyAlarmManager == null) { 
			mHealthyAlarmManager = (AlarmManager) mContext.getAndroidContext().getSystemService(Context.ALARM_SERVICE); 
		} 
			Intent mHealthyIntent = new Intent("com.valdafen.tm.healthycycle"); 
			if (mHealthyPendingIntent == null) { 
				mHealthyPendingIntent = PendingIntent.getBroadcast(mContext.getAndroidContext(), 0, mHealthyIntent, PendingIntent.FLAG_CANCEL_CURRENT); 
			} 

	}
	/**
	 * The null checks cover a stop that comes before any boot Inform response, when the alarms
	 * were never created.
	 */
	protected void stopAlarmManager() {
		if (mKeeyAlivePendingIntent != null && mAlarmManager != null) {
			mAlarmManager.cancel(mKeeyAlivePendingIntent);
		}
	}
	
	protected void stopHealthyAlarmManager() {
	  
	  if (mHealthyPendingIntent != null && mHealthyAlarmManager != null) {
	    
	    mHealthyAlarmManager.cancel(mHealthyPendingIntent);
	  }
	}

	protected void stopNetDeskAlarmManager() {
		if (mNetDeskPendingIntent != null && mNetDeskAlarmManager != null) {
			mNetDeskAlarmManager.cancel(mNetDeskPendingIntent);
		}
	}
	
	protected void stopAppAlarmManager(){
		if (mAppStatusPendingIntent != null && mAppAlarmManager != null) {
			mAppAlarmManager.cancel(mAppStatusPendingIntent);
		}
	}
	
	@Override
	protected void onStop() throws Exception {
		super.onStop();
		// Every alarm is cancelled before the receiver goes, and the cover-screen executor's own
		// lock alarm is stopped too.
		stopAppAlarmManager();//保存APK状态
		stopNetDeskAlarmManager();
		stopAlarmManager();//保活
		stopHealthyAlarmManager();
		if(mCoverScreenExecuteAble != null){
			mCoverScreenExecuteAble.stopLockScreenAlarmManager();
		}
		unRegisterBroadcaseRceiver();
	}
	

	/**
	 * Does nothing if startAlarmManager has not run yet, but mInterval is updated either way.
	 */
	@Override
	public void startKeeyAlive(long triggerAtTime, long interval) { 
		mInterval = interval;
		if (mAlarmManager != null) {
		mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, mInterval, mKeeyAlivePendingIntent);
		}
	}

	@Override
	public void startNetAndDeskMonitor(long triggerAtTime, long interval) {
		if (mNetDeskAlarmManager != null) {
			// The first alarm is set for the current elapsed time, not the triggerAtTime passed
			// in.
			mNetDeskAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), interval, mNetDeskPendingIntent);
		}
	}
	
	@Override
	public void startAppStatusMonitor(long triggerAtTime, long interval) {
		if (mAppAlarmManager != null && mAppStatusPendingIntent != null) {
			//定时记录安装应用应用状态
			mAppAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, interval, mAppStatusPendingIntent);
		}
	}
	
	/**
	 * 启动巡检
	 * @param triggerAtTime
	 * @param interval
	 */
	public void startHealthyMonitor(long triggerAtTime, long interval)
	{
		// Both objects must already exist, so startHealthyManager has to run before this.
		if(mHealthyAlarmManager!=null&&mHealthyPendingIntent!=null)
		{
		  mHealthyAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, interval, mHealthyPendingIntent);
		}
	}
	
	@Override 
	public void adjustKeeyAliveInterval(long triggerAtTime, long interval) { 
		mInterval = interval;
		if (mKeeyAlivePendingIntent != null && mAlarmManager != null) {
			mAlarmManager.cancel(mKeeyAlivePendingIntent); 
		}
		if (mAlarmManager != null) {
			mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, mInterval, mKeeyAlivePendingIntent); 
		}
	}
	
	private BroadcastReceiver mKeepAliveBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// keepalive, netdeskmonitor, connectivity and lockscreen are handled right here;
			// saveappstatus and healthycycle are posted to the common handler.
			final String action = intent.getAction();
			Log.i(TAG, "mKeepAliveBroadcastReceiver " + action);
			if (action.equals("com.valdafen.tm.keepalive")) {
				keepAliveAction();
			} else if (action.equals("com.valdafen.tm.netdeskmonitor")) {
				deskAction();
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				netAction();
			} 
			else if(action.equals("com.valdafen.tm.lockscreen")){
				screenLockAction();
			}
			else if (action.equals("com.valdafen.tm.saveappstatus")) {
				// 保存APK 安装状态
				mContext.getCommonHandler().post(new Runnable() {
					
					@Override
					public void run() {
						saveAppStatusAction();
					}
				});
			}
			
			//巡检--借用保活获取数据
			else if (action.equals("com.valdafen.tm.healthycycle"))
			{
			  mContext.getCommonHandler().post(new Runnable() {
          
          @Override
          public void run() {
          	
          	// The list is created on the first sample and then grows by one map per cycle until a
          	// keep-alive Inform clears it.
          	if(informHealth==null)
          	{
          		informHealth = new ArrayList<Map<String, String>>();
          	}
          	informHealth.add(CpeHealthy.getInstance().health(mContext));
          	
          	if( instantHealth!=null)
          	{
          		// The old instant map is emptied before it is replaced by the newest readings.
          		instantHealth.clear();
          	}
          	instantHealth = CpeHealthy.getInstance().instant(mContext);
          	
            
          }
        });
			  
			}
		}
	};

	/**
	 * Stores whether an active, available network exists in the CPE state, then refreshes the
	 * stored LAN IP, which may have changed.
	 */
	private void netAction() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getAndroidContext().getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();  
		if(info != null && info.isAvailable()) {  
		    Log.i(TAG, "the network is available");
		    mContext.getCpeState().setNetworkConnected(true);
		} else {  
			Log.i(TAG, "the network is not available");
			mContext.getCpeState().setNetworkConnected(false);
		}
		setLocalIp();
	}
	
	/**
	 * 当前顶部Activity不是设置界面时锁屏
	 */
	private void screenLockAction(){
		
		
		final Context context = mContext.getAndroidContext();
		
		ActivityManager activityManager =	(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first, top-most task is looked at.
		List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(2);		
		// An empty task list or a missing top activity also locks, so only a settings screen in
		// front holds the lock back.
		if(list.size() == 0 || list.get(0).topActivity == null ||
		   !list.get(0).topActivity.getPackageName().equals("com.android.settings"))
		{
			LOG.info("top activity is not settings,lock the screen now");
			lockScreen(null);
			//锁屏结束后，重置锁屏定时器
			if(mCoverScreenExecuteAble != null){
			     mCoverScreenExecuteAble.stopLockScreenAlarmManager();
			}
		}
	}
	
	/**
	 * 定时保存软件安装状态
	 */
	private void saveAppStatusAction(){
		// Gets the current install status of the apps and serializes it to a file;
		// getApkStatusOfJson reads that file at the next boot.
		ApkStatusArray apkStatusArray = UserBehavioMonitorTask.getApkStatus(mContext.getAndroidContext());
		UserBehavioMonitorTask.serializableToFile(apkStatusArray,mContext);
	}
		
	/**
	 * 保活行为
	 */
	private void keepAliveAction() {
		// The report is built before the Inform is sent, so samples added after this point are
		// wiped by clear() without being reported.
		List<ParameterNode> params = getParameters();
		mContext.getAcsAgent().callAcsInform(new InformRequest.EventStruct("2 PERIODIC"), params,2, new AcsRpcMethodCallback() {
			
			@Override
			public void onResponse(AcsRpcMethodResponse response) {
				
				//解锁屏幕
				if(mContext.getSettings().isLocked()){
					unlockScreen();
					mContext.getSettings().setLockValue(false);
				}
				// The health buffers are emptied on both success and failure, so every report only
				// covers samples taken since the last one.
				clear();
			}
			
			@Override
			public void onFailed(AcsRpcMethodResponse response) {
				clear();
				callAcsFaultResopnse(response);
			}
			
			//清空数据
			private void clear(){
				//informHealth和instantHealth设置为空
				if(informHealth != null){
					informHealth.clear();
				}
			
				if(instantHealth != null){
					
					instantHealth.clear();
				}
			}
			
		}, true);
	}
	
	/**
	 * 上报数据组装
	 * 瞬时值取最新的值，累计值取平均值
	 * @return
	 */
	private List<ParameterNode> getParameters() {
		
		
		List<ParameterNode> list = new ArrayList<ParameterNode>();
		System.out.println("informHealth:" + informHealth);
		System.out.println("instantHealth:" + instantHealth);
		
		if (instantHealth != null && !instantHealth.isEmpty()) {
		for(Map.Entry<String, String> entry : instantHealth.entrySet())
		{
			ModifiableParameterNode node = new ModifiableParameterNode();
			node.setName(entry.getKey());
			node.setValue(entry.getValue());
			list.add(node);
		}
		}
		
		if (informHealth != null && !informHealth.isEmpty()) {
		double tAverageResponseTime = 0;
		double tMemoryToltal = 0;
		double tMaximumResponseTime = 0;
		double tMinimumResponseTime = 0;
		double tFailureCount = 0;
		double tCpuResults = 0;
		double tSuccessCount = 0;
		double tMemoryResults = 0;
		
		String diagnosticsState = "";
		
		try{
			
			for(Map<String, String> tmpMap : informHealth)
    	{
    		// DiagnosticsState is overwritten on each pass, so the value of the last sample is
    		// reported.
    		diagnosticsState = tmpMap.get("Device.LAN.IPPingDiagnostics.DiagnosticsState");
				String averageResponseTime= tmpMap.get("Device.LAN.IPPingDiagnostics.AverageResponseTime");
				
				String memoryToltal = tmpMap.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryToltal");
				String maximumResponseTime = tmpMap.get("Device.LAN.IPPingDiagnostics.MaximumResponseTime");
				String minimumResponseTime = tmpMap.get("Device.LAN.IPPingDiagnostics.MinimumResponseTime");
				String failureCount = tmpMap.get("Device.LAN.IPPingDiagnostics.FailureCount");
				// Takes the number after "$" in the first "|" field, e.g. "a$12|b$34" gives "12".
				String cpuResults = tmpMap.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUResults").split("\\|")[0].split("\\$")[1];
				String successCount = tmpMap.get("Device.LAN.IPPingDiagnostics.SuccessCount");
				String memoryResults = tmpMap.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryResults").split("\\|")[0].split("\\$")[1];
    		
				tAverageResponseTime += Double.parseDouble(averageResponseTime);
				tMemoryToltal +=Double.parseDouble(memoryToltal);
				tMaximumResponseTime += Double.parseDouble(maximumResponseTime);
				tMinimumResponseTime += Double.parseDouble(minimumResponseTime);
				tFailureCount +=Double.parseDouble(failureCount);
				tCpuResults +=Double.parseDouble(cpuResults);
				tSuccessCount +=Double.parseDouble(successCount);
				tMemoryResults +=Double.parseDouble(memoryResults);
    	}

		}
		catch(Exception e)
		{
			
		}
    	
    	// The list is not empty here, so size is at least 1; e.g. two samples of 10 and 20 give a
    	// sum of 30 and a reported "15.00".
    	int size = informHealth.size();
    	
    		ModifiableParameterNode node = new ModifiableParameterNode();
    		node.setName("Device.LAN.IPPingDiagnostics.DiagnosticsState");
    		node.setValue(diagnosticsState);
    		list.add(node);
    		
    		ModifiableParameterNode node2 = new ModifiableParameterNode();
    		node2.setName("Device.LAN.IPPingDiagnostics.AverageResponseTime");
    		node2.setValue(String.format("%.2f", (tAverageResponseTime / size)));
    		list.add(node2);
    		
    		ModifiableParameterNode node3 = new ModifiableParameterNode();
    		node3.setName("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryToltal");
    		node3.setValue(String.format("%.2f", tMemoryToltal/size));
    		list.add(node3);
    		
    		ModifiableParameterNode node4 = new ModifiableParameterNode();
    		node4.setName("Device.LAN.IPPingDiagnostics.MaximumResponseTime");
    		node4.setValue(String.format("%.2f", tMaximumResponseTime/size));
    		list.add(node4);
    		
    		ModifiableParameterNode node5 = new ModifiableParameterNode();
    		node5.setName("Device.LAN.IPPingDiagnostics.MinimumResponseTime");
    		node5.setValue(String.format("%.2f", tMinimumResponseTime/size));
    		list.add(node5);
    		
    		ModifiableParameterNode node6 = new ModifiableParameterNode();
    		node6.setName("Device.LAN.IPPingDiagnostics.FailureCount");
    		node6.setValue(String.format("%.2f", tFailureCount/size));
    		list.add(node6);
    		
    		ModifiableParameterNode node7 = new ModifiableParameterNode();
    		node7.setName("Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUResults");
    		node7.setValue(String.format("%.2f", tCpuResults/size));
    		list.add(node7);
    		
    		ModifiableParameterNode node8 = new ModifiableParameterNode();
    		node8.setName("Device.LAN.IPPingDiagnostics.SuccessCount");
    		node8.setValue(String.format("%.2f", tSuccessCount/size));
    		list.add(node8);
    		
    		ModifiableParameterNode node9 = new ModifiableParameterNode();
    		node9.setName("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryResults");
    		node9.setValue(String.format("%.2f", tMemoryResults/size));
    		list.add(node9);
		}
    	
		return list;
	}
	
	
	
	// 重新设置保活周期定时
	private void reSetAliveCycle() {
		// Cancels the old keep-alive alarm, makes sure the alarm objects exist, then starts again
		// with the new PeriodicInformInterval.
		stopAlarmManager();
		startAlarmManager();
		long periodicInformInterval = mLocalConfigManager.getManagementServer().getPeriodicInformInterval().intValue();
		startKeeyAlive(SystemClock.elapsedRealtime() + periodicInformInterval, periodicInformInterval);
	}
	
	// 桌面检测
	private void deskAction() {
		// When the desk is full, a "2 PERIODIC" Inform is sent with no parameters and no callback.
		if (DeskMonitorTask.isDeskFull()) {
			// 桌面满响应行为
			mContext.getAcsAgent().callAcsInform(new InformRequest.EventStruct("2 PERIODIC"), null, null, true);
		}
	}

	/**
	 * A null or empty IP is skipped, so the last stored Device.LAN.IPAddress stays in place.
	 */
	private void setLocalIp() {
		String localIp = NetWorkUtil.getLocalIpAddress();
		if(localIp != null && !localIp.equals("")) {
			Map<String, String> ipMap = new HashMap<String, String>();
			ipMap.put("Device.LAN.IPAddress", localIp);
			try {
				mLocalConfigManager.setLocalParameterValues(ipMap);
			} catch (AutoconfigManagerException e) {
				Log.e(TAG, "" + e.getMessage());
			}
		}
		
	}

	/**
	 * 
	 * 锁屏
	 * 
	 * */
	private void lockScreen(String notyfyMessage) {
		
		// Command value "1" shows the cover screen with the given message, or null at boot, and
		// the lock-screen ad URL from config.
		Command command = new Command();
		command.setCommandValue("1");
		command.setNotyfyMessage(notyfyMessage);
		command.setAdUrl(getValue("Device.X_XN_RT.AD_LockScreen"));
		// One executor is created lazily and shared by lockScreen, unlockScreen and onStop.
		if(mCoverScreenExecuteAble == null) {
			mCoverScreenExecuteAble = new CoverScreenExecuteAble(mContext.getAndroidContext());
		}
		mCoverScreenExecuteAble.executeCoverScreen(command);
		
	}
	
	public void unlockScreen() {
		
			Command command = new Command();
			// Command value "0" removes the cover screen; the lock alarm is then stopped so it
			// does not lock again.
			command.setCommandValue("0");
			if(mCoverScreenExecuteAble == null){
				mCoverScreenExecuteAble = new CoverScreenExecuteAble(mContext.getAndroidContext());
			}
			mCoverScreenExecuteAble.executeCoverScreen(command);
			
			//解锁屏幕
			if(mCoverScreenExecuteAble != null){
			     mCoverScreenExecuteAble.stopLockScreenAlarmManager();
			}
		}
		
	/**
	 * Reads the business number and password from config into two nodes for the boot Inform; a
	 * missing key gives an empty value.
	 */
	private void getUserMessageFromConfig(List<ParameterNode> params) throws AutoconfigManagerException {
		
		String businessNumber = getValue("Device.X_JRM_TMC.X_UTC.BusinessNumber");
		String businessPassword = getValue("Device.X_JRM_TMC.X_UTC.BusinessPasword");
		Log.i(TAG, "username:"+businessNumber);
		ModifiableParameterNode  numberNode = new ModifiableParameterNode();
		numberNode.setName("Device.X_JRM_TMC.X_UTC.BusinessNumber");
		numberNode.setValue(businessNumber);
		ModifiableParameterNode  passwordNode = new ModifiableParameterNode();

		passwordNode.setName("Device.X_JRM_TMC.X_UTC.BusinessPasword");
		passwordNode.setValue(businessPassword);
		params.add(numberNode);
		params.add(passwordNode);
	}

	/**
	 * Returns the value of the first node matching the key, or "" when nothing matches or the
	 * query throws.
	 */
	private String getValue(String key) {
		AutoConfigManager manager = mContext.getManager(AutoConfigManager.class);
		try {
			List<Node> nodes = manager.query(key, false);
			if(nodes != null && nodes.size() > 0) {
				return ((ParameterNode)nodes.get(0)).getValue();
			}
		} catch (AutoconfigManagerException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	
	/**
	 * 将Json结构的ApkStatus保存到ParameterNode 里
	 * @param params
	 */
	private void getApkStatusOfJson(List<ParameterNode> params){
		// Reads back the status file saved by saveAppStatusAction; the parameter is added only
		// when the conversion gives a JSON array.
		ApkStatusArray apkStatusArray =  UserBehavioMonitorTask.deSerializableFromFile(mContext);
		JSONArray jsonArray =  UserBehavioMonitorTask.parseToJsonArray(apkStatusArray);
		
		if(jsonArray != null){
		ModifiableParameterNode apkStatus = new ModifiableParameterNode();
		apkStatus.setName("Device.X_JRM_TMC.STATISTIC.ApkStatus");
		apkStatus.setValue(jsonArray.toString());
		params.add(apkStatus);
		}
	}
	
	/**
	 * 存储业务帐号和密码
	 * Device.X_JRM_TMC.X_UTC.BusinessNumber
	 * Device.X_JRM_TMC.X_UTC.BusinessPasword
	 * @param params
	 */
	private void saveBusinessMessage(List<ParameterNode> params)
	{
		// If a name appears more than once in params, the last value wins; the map is written even
		// when neither name is found.
		Map<String, String> businessMessage = new HashMap<String,String>();
		for (ParameterNode parameterNode : params) {
			if(parameterNode.getName().equals("Device.X_JRM_TMC.X_UTC.BusinessNumber")){
				businessMessage.put("Device.X_JRM_TMC.X_UTC.BusinessNumber", parameterNode.getValue());
			}
			else if(parameterNode.getName().equals("Device.X_JRM_TMC.X_UTC.BusinessPasword")){
				businessMessage.put("Device.X_JRM_TMC.X_UTC.BusinessPasword", parameterNode.getValue());
			}
		}
		try {
			mLocalConfigManager.setLocalParameterValues(businessMessage);
		} catch (AutoconfigManagerException e) {
			e.printStackTrace();
		}
	}
	
	

	public void  callAcsFaultResopnse(AcsRpcMethodResponse response) {

		if (response != null) {
			if (response instanceof FaultStruct) {

				// 8843 unlocks the screen and opens the business-account input screen; 8844, 8845
				// and 8846 lock the screen again and show the fault code as the message.
				int falutCode = ((FaultStruct) response).getFaultCode();
				switch (falutCode) {
				case 8843:
					// 解锁屏幕
					if (mContext.getSettings().isLocked()) {
						unlockScreen();
						mContext.getSettings().setLockValue(false);
					}
					// 启动用户自动填充界面
					Intent intent = new Intent(mContext.getAndroidContext(),
							InputBusinessActivity.class);
					intent.setAction("com.valdafen.tm.cpe.monitor.activity.InputBusinessActivity");
					// Needed because startActivity is called from a non-activity context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.getAndroidContext().startActivity(intent);
					break;

				case 8844:
					// 锁屏
					unlockScreen();
					lockScreen(String
							.valueOf(8844));
					mContext.getSettings().setLockValue(true);
					break;

				case 8845:
					// 锁屏
					unlockScreen();
					lockScreen(String
							.valueOf(8845));
					mContext.getSettings().setLockValue(true);
					break;
				case 8846:
					// 锁屏
					unlockScreen();
					lockScreen(String
							.valueOf(8846));
					mContext.getSettings().setLockValue(true);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * 启动开机应用，优先取设置中的配置，否则取系统配置
	 */
	private void bootstartApk(){
		// A package set in settings comes before the system config; when both are empty, nothing
		// is started.
		String pkgName = mContext.getSettings().getBootStartApk();
		if(pkgName == null || pkgName.equals(""))
		{
			AbstractSystemConfig sysCfg = AbstractSystemConfig.getSystemConfig(mContext.getAndroidContext());
			pkgName = sysCfg.getBootStartAPK();
		}
		LOG.info("boot start apk name:" + pkgName);
		if(pkgName != null && !pkgName.equals("")){
		mContext.getManager(SoftwaremoduleManager.class).start(pkgName, null);
		}
	}

	//组播消息
	private int taskId = -1;
	/**
	 * Filled by getPushList and later read by getURL and goHome, so getPushList must run before
	 * any dialog or callback URL is built.
	 */
	private LocalConfigManager localConfigManager = null;
	private DeviceInfo deviceInfo = null;
	private GoHome.PushTask pushTask = null;
	MessageAlertDialog messageAlertDialog = null;
	/**
	 * A queue of pending push items, made of text, URL, image and app items in that order; goHome
	 * removes the head on each run.
	 */
	List<Object> pushItems = new ArrayList<Object>();
	
	/**
	 * Parses the push task for this product class and appends all its items to pushItems. It then
	 * passes their ids to the shown-messages store, writes that store back, and returns the same
	 * list.
	 */
	private List<Object> getPushList(){
		GoHome goHome = GoHome.getInstance();
		localConfigManager = mContext.getManager(LocalConfigManager.class);
		deviceInfo = localConfigManager.getDeviceInfo();
		
		pushTask = goHome.parsePushTask(deviceInfo.getProductClass());
		
		// With no task, pushItems and taskId stay as they were and null is returned, so no dialog
		// is scheduled.
		if(pushTask == null){
			return null;
		}
		
		taskId = pushTask.getTaskId();
		List<String> messageIds = new ArrayList<String>();
		List<GoHome.PushTXT> txts = pushTask.getTxts();
		List<GoHome.PushURL> urls = pushTask.getUrls();
		List<GoHome.PushIMG> imgs = pushTask.getImgs();
		List<GoHome.PushAPP> apps = pushTask.getApps();
		
		if(txts != null && txts.size() != 0){
			for(int i = 0, len = txts.size(); i < len; i ++){
				pushItems.add(txts.get(i));
				messageIds.add(String.valueOf(txts.get(i).getId()));
			}
		}
		if(urls != null && urls.size() != 0){
			for (int i = 0, len = urls.size(); i < len; i ++) {
				pushItems.add(urls.get(i));
				messageIds.add(String.valueOf(urls.get(i).getId()));
			}
		}
		if(imgs != null && imgs.size() != 0){
			for (int i  = 0, len = imgs.size(); i < len; i ++) {
				pushItems.add(imgs.get(i));
				messageIds.add(String.valueOf(imgs.get(i).getId()));
			}
		}
		if(apps != null && apps.size() != 0){
			for (int i = 0, len = apps.size(); i < len; i ++) {
				pushItems.add(apps.get(i));
				messageIds.add(String.valueOf(apps.get(i).getId()));
			}
		}
		// The shown-messages file is rewritten only when it already exists; a first run creates it
		// later in goHome.
		ShownMessages shownMessages = (ShownMessages) FileUtil.deSerialization(mContext.getAndroidContext().getFilesDir().getPath(), "shown_messages_id.txt");
		if (shownMessages != null) {
			shownMessages.clearMap(messageIds);
			boolean isSuccess = FileUtil.serializableToFile(shownMessages,mContext.getAndroidContext().getFilesDir().getPath(), "shown_messages_id.txt");
			LOG.info("serialize to shown messages file " + isSuccess);
		}
		return pushItems;
	}
	
	
	/**
	 * Shows the head push item as a dialog when its interval allows it. Both a dismiss and a
	 * skipped item schedule the next run after 5000 ms, so items come one at a time.
	 */
	private void goHome(){
		
		
		if(pushItems == null || pushItems.size() == 0){
			return ;
		}
		MessageNotifyArgs mArgs = new MessageNotifyArgs();
		
		Object obj = pushItems.get(0);
		// Content type is 1 for text, 2 for app, 3 for image and 4 for URL; message type is 0 only
		// for text.
		if(obj instanceof GoHome.PushTXT){
			GoHome.PushTXT pushTxt = (GoHome.PushTXT) obj;
			mArgs.setId(String.valueOf(pushTxt.getId()));
			mArgs.setTitle(pushTxt.getTitle());
			mArgs.setContent(pushTxt.getContent());
			mArgs.setSendTime((int)(System.currentTimeMillis() / 1000));
			mArgs.setShowTimes(1);
			mArgs.setValidTime(pushTxt.getValidateTime());
			mArgs.setContentType(1);
			mArgs.setMessageType(0);
			mArgs.setInterval(pushTxt.getInterval());
			pushItems.remove(0);
		}else if(obj instanceof GoHome.PushAPP){
			GoHome.PushAPP pushApp = (GoHome.PushAPP) obj;
			mArgs.setId(String.valueOf(pushApp.getId()));
			mArgs.setTitle(pushApp.getName());
			mArgs.setContent(pushApp.getUrl());
			mArgs.setSendTime((int)(System.currentTimeMillis() / 1000));
			mArgs.setShowTimes(1);
			mArgs.setValidTime(pushApp.getValidateTime());
			mArgs.setContentType(2);
			mArgs.setMessageType(1);
			mArgs.setInterval(pushApp.getInterval());
			pushItems.remove(0);
		}else if(obj instanceof GoHome.PushIMG){
			GoHome.PushIMG pushImg = (GoHome.PushIMG) obj;
			mArgs.setId(String.valueOf(pushImg.getId()));
			mArgs.setTitle(pushImg.getName());
			mArgs.setContent(pushImg.getUrl());
			mArgs.setSendTime((int)(System.currentTimeMillis() / 1000));
			mArgs.setShowTimes(1);
			mArgs.setValidTime(pushImg.getValidateTime());
			mArgs.setContentType(3);
			mArgs.setMessageType(1);
			mArgs.setInterval(pushImg.getInterval());
			pushItems.remove(0);
		}else if(obj instanceof GoHome.PushURL){
			GoHome.PushURL pushUrl = (GoHome.PushURL) obj;
			mArgs.setId(String.valueOf(pushUrl.getId()));
			mArgs.setTitle(pushUrl.getName());
			mArgs.setContent(pushUrl.getUrl());
			mArgs.setSendTime((int)(System.currentTimeMillis() / 1000));
			mArgs.setShowTimes(1);
			mArgs.setValidTime(pushUrl.getValidateTime());
			mArgs.setContentType(4);
			mArgs.setMessageType(1);
			mArgs.setInterval(pushUrl.getInterval());
			pushItems.remove(0);
		}else{
			pushItems.remove(0);
		}
		
		messageAlertDialog = new MessageAlertDialog(mContext, mArgs,new DialogOperatorAdapter(){
			
			@Override
			public void onInstallSuccess(String pkgName, String version, String downloadUrl) {
				System.out.println("go home onInstall success!!!");
				// Install success, install failure and click all report result type 2 for this
				// message id.
				callback(mArgs.getId(), 2);
			}
			
			@Override
			public void onInstallFailed(String pkgName, String version, String downloadUrl, int faultCode) {
				super.onInstallFailed(pkgName, version, downloadUrl, faultCode);
				System.out.println("go home onInstall failed!!!");
				callback(mArgs.getId(), 2);
			}
			
			@Override
			public void onClick() {
				super.onClick();
				System.out.println("go home onClick!!!");
				callback(mArgs.getId(), 2);
			}
			@Override
    	public void onDismiss() {
				
				super.onDismiss();
				Message msg = new Message();
        msg.what = MSG_GO_HOME;
        // Dismissing a dialog moves on to the next item after five seconds.
        goHomeHandler.sendMessageDelayed(msg, 5000);
    	}	
		});

				ShownMessages shownMessages = (ShownMessages) FileUtil.deSerialization(mContext.getAndroidContext().getFilesDir().getPath(), "shown_messages_id.txt");
				boolean isNeedShow = true;
				if (shownMessages != null) {
					// With no history file, every message is shown; otherwise the store decides
					// from the id, the interval and the task's current time.
					isNeedShow = shownMessages.isNeedShown(mArgs.getId(), mArgs.getInterval(), pushTask.getCurrentTime());
				}

				if(isNeedShow) {
					messageAlertDialog.showMessageDialog();
					if (shownMessages == null) {
						shownMessages = new ShownMessages();
					}
					// The show time is recorded and saved before the show report goes out, so
					// later runs can check the interval.
					shownMessages.putNewMessage(mArgs.getId(), pushTask.getCurrentTime()); // 设置message id, 和该message的显示时间
					boolean isSuccess = FileUtil.serializableToFile(shownMessages,mContext.getAndroidContext().getFilesDir().getPath(), "shown_messages_id.txt");
					LOG.info("serialize to shown messages file " + isSuccess);
					
					//创建连接并执行动作
					callback(mArgs.getId(), 1);
				} else {
					 Message msg = new Message();
				        msg.what = MSG_GO_HOME;
				        goHomeHandler.sendMessageDelayed(msg, 5000);
				}
		
	}
	
	private static final int MSG_GO_HOME = 9999;
	/**
	 * goHome re-posts MSG_GO_HOME to itself through this handler, so all dialog work stays on the
	 * handler's thread.
	 */
	private Handler goHomeHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MSG_GO_HOME:
				goHome();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * The placeholders {0} to {10} are filled in by getURL; {0} becomes ManufacturerOUI and
	 * SerialNumber joined by "_".
	 */
	private static final String CALLBACK_URL = "http://acs.tms.example:8013/TMS/interface/clientService.jsp?ifid=tmsReportAdSeq&cid={0}&task_id={1}&res_id={2}&ManufacturerOUI={3}&Manufacturer={4}&ModelName={5}&ProductClass={6}&SerialNumber={7}&HardwareVersion={8}&SoftwareVersion={9}&type={10}";
	
	/**
	 * Sends one GET to the report URL and only logs the response lines; any failure is printed,
	 * and the reader and connection are always closed.
	 */
	private void callback(String resId, int type) {
		HttpURLConnection conn = null;
		BufferedReader br = null;
		
		try {
			
			URL url = new URL(getURL(resId, type));
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.connect();
			String line = null;
			br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			while((line = br.readLine()) != null) {
				Log.d(TAG, line);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(conn != null) {
				conn.disconnect();
			}
		}
	}
	
	/**
	 * Fills the template from taskId, the resource id, deviceInfo and the type. If any step
	 * throws, the exception is printed and the string built so far is returned.
	 */
	private String getURL(String resId, int type){
		String url = "";
		try {
			url = CALLBACK_URL;
			// The pattern "\{1\}" needs "}" right after the 1, so it does not touch "{10}", which
			// is replaced last.
			url = url.replaceAll("\\{1\\}", String.valueOf(taskId));
			url = url.replaceAll("\\{2\\}", resId);

			String ManufacturerOUI = deviceInfo.getManufacturerOUI();
			String Manufacturer = deviceInfo.getManufacturer();
			String ModelName = deviceInfo.getModelName();
			String ProductClass = deviceInfo.getProductClass();
			String SerialNumber = deviceInfo.getSerialNumber();
			String HardwareVersion = deviceInfo.getHardwareVersion();
			String SoftwareVersion = deviceInfo.getSoftwareVersion();
			
			
			url = url.replaceAll("\\{0\\}",ManufacturerOUI + "_" + SerialNumber);
			
			url = url.replaceAll("\\{3\\}", ManufacturerOUI);
			url = url.replaceAll("\\{4\\}", Manufacturer);
			url = url.replaceAll("\\{5\\}", ModelName);
			url = url.replaceAll("\\{6\\}", ProductClass);
			url = url.replaceAll("\\{7\\}", SerialNumber);
			url = url.replaceAll("\\{8\\}", HardwareVersion);
			url = url.replaceAll("\\{9\\}", SoftwareVersion);
			
			url = url.replaceAll("\\{10\\}", String.valueOf(type));
			
			Log.d(TAG, url);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * Implements every listener callback as a no-op, so the anonymous dialog listener only
	 * overrides the events it reports.
	 */
	class DialogOperatorAdapter implements DialogOperatorListener
	{
		@Override
		public void onInstallSuccess(String pkgName, String version, String downloadUrl) {
			
		}
		@Override
		public void onInstallFailed(String pkgName, String version, String downloadUrl, int faultCode) {
			
		}
		@Override
		public void onUpdateSuccess(String pkgName, String version, String downloadUrl) {
			
		}
		@Override
		public void onUpdateFailed(String pkgName, String version, String downloadUrl) {
			
		}
		@Override
		public void onUninstallSuccess(String pkgName) {
			
		}
		@Override
		public void onUninstallFailed(String pkgName) {
			
		}
		@Override
		public void onStartSuccess(String pkgName) {
			
		}
		@Override
		public void onStartFailed(String pkgName) {
			
		}
		@Override
		public void onStopSuccess(String pkgName) {
			
		}
		@Override
		public void onStopFailed(String pkgName) {
			
		}
		@Override
		public void onClick() {
			
		}
		@Override
		public void onDismiss() {
			
		}
	}
	
	
}
