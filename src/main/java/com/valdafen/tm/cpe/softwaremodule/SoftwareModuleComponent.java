/*
 * Handles remote software-management commands for the device. A TR-069 download RPC listener sorts
 * each request by file type into one of several jobs: a ROM upgrade (immediate, or after an
 * on-screen confirmation), an app install or uninstall through UpgradTask, a boot logo or sound
 * copy, a single wallpaper image or a wallpaper zip, or a music push or removal. Each result goes
 * back to the ACS as an Inform with event "7 TRANSFER COMPLETE", followed by a TransferComplete
 * request. setContext must run before onStart, because onStart uses the context to register the
 * RPC listener and a removable-media receiver. onStart also starts a HandlerThread whose handler
 * drives install callbacks and a self-rescheduling wallpaper rotation. The wallpaper list, its
 * interval and the handler are shared by that handler, the startup thread and the zip download
 * callback.
 */
package com.valdafen.tm.cpe.softwaremodule;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RecoverySystem;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanmelia.zip.UnZip;
import com.zalverex.StreamNetManage;
import com.zalverex.hms.streamnet.ResultListener;
import com.zalverex.hms.streamnet.TaskActionType;
import com.zalverex.hms.streamnet.TaskErrorCode;
import com.zalverex.hms.streamnet.TaskInfo;
import com.zalverex.hms.streamnet.TaskURLType;
import com.valdafen.tm.common.CommUtility;
import com.valdafen.tm.common.StorageUtil;
import com.valdafen.tm.cpe.R;
import com.valdafen.tm.cpe.core.CpeComonent;
import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.CpeRpcMethodListener;
import com.valdafen.tm.cpe.core.manager.SoftwaremoduleManager;
import com.valdafen.tm.cpe.core.manager.listener.OperatorListner;
import com.valdafen.tm.cpe.monitor.monitortask.DownloadHelper;
import com.valdafen.tm.cpe.softwaremodule.upgrand.DownloadTask;
import com.valdafen.tm.cpe.softwaremodule.upgrand.FileUtil;
import com.valdafen.tm.cpe.softwaremodule.upgrand.IDownloadListener;
import com.valdafen.tm.cpe.softwaremodule.upgrand.SoftwareModuleConstants;
import com.valdafen.tm.cpe.softwaremodule.upgrand.UpgradTask;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodCallback;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodResponse;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.InformRequest;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.TransferCompleteRequest;
import com.valdafen.tm.cpe.tr069.common.FaultStruct;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public class SoftwareModuleComponent extends CpeComonent implements
		SoftwaremoduleManager {
	
	private static final String TAG = "SoftwareModuleComponent";
	/**
	 * Replaced by a new UpgradTask on every install, uninstall or start, so handler messages
	 * always act on the most recently created task.
	 */
	private UpgradTask mUpgradTask;
	private CpeContext mContext;
	/**
	 * Guards unregisterExternalReceiver, because Android's unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	private boolean isDiskReceiverRegist = false;
	/**
	 * Keeps the settings' USB storage path in step with media broadcasts. A removal clears the
	 * path. Every other registered media action stores the event's path only when that path exists
	 * and is both readable and writable; otherwise the path is cleared.
	 */
	private BroadcastReceiver diskChangeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "======receive diskChangeReceiver=====" + action);
			// Only ACTION_MEDIA_REMOVED takes this branch; eject, unmount, shared and checking
			// events fall to the existence and permission check below.
			if (action.equals(Intent.ACTION_MEDIA_REMOVED)) {
				String devicePath = intent.getData().getPath();
				Log.i(TAG, "====remove external device========" + devicePath);
				mContext.getSettings().setUsbStoragePath("");
			} else {
				String devicePath = intent.getData().getPath();
				Log.i(TAG, "====external device========" + devicePath);
				File externalFile = new File(devicePath);
				if (externalFile.exists() && externalFile.canRead()
						&& externalFile.canWrite()) {
					mContext.getSettings().setUsbStoragePath(devicePath);
				} else {
					mContext.getSettings().setUsbStoragePath("");
				}

				Log.i(TAG, "==========StorageUtil.getExternalPath(mContext)========"
						+ StorageUtil.getExternalPath(mContext));
				Log.i(TAG, "this path can read " + externalFile.canRead()
						+ "----this path can write " + externalFile.canWrite());
			}
		}
	};
	private Dialog notifyDialog;
	private LinearLayout mMainPanel;
	private Button cancelButton;
	private Button romUpgradButton;
	private LayoutInflater inflater;
	/**
	 * Assigned on the handler thread in onLooperPrepared, so it can still be null just after
	 * mHandlerThread.start(); the code that posts to it waits briefly when it finds null.
	 */
	private Handler mHandler = null;
	private HandlerThread mHandlerThread;
	/**
	 * Decoded bitmaps for the wallpaper rotation. The startup thread and the zip unpack callback
	 * build a new list and assign it, rather than editing the current one.
	 */
	private List<Bitmap> wallpapers = null;
	/**
	 * Passed straight to sendMessageDelayed, so it is in milliseconds; wallpaper.properties can
	 * override it.
	 */
	private long wallpaperInterval = SoftwareModuleConstants.DEFAULT_WALLPAPER_INTERVAL;
	/**
	 * Milliseconds onStart waits once for the handler thread to create mHandler.
	 */
	private static final long SLEEP_TIME = 100;
	/**
	 * Runs on mHandlerThread's looper, and mHandler is handed to every UpgradTask. Task callbacks,
	 * reconnects and wallpaper ticks are therefore handled one at a time, in posting order, off
	 * the caller's thread.
	 */
	@SuppressLint("HandlerLeak")
	private class SoftWareModuleHandler extends android.os.Handler {

		public SoftWareModuleHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SoftwareModuleConstants.DOWNLOAD:
				Log.i(TAG, "==handleMessage  DOWNLOAD=====");
				// Always acts on the latest mUpgradTask, so a message from an earlier task is
				// applied to whichever task was created last.
				mUpgradTask.executeInstall();
				break;
			case SoftwareModuleConstants.UNINSTALL:
				Log.i(TAG, "==handleMessage  ONUNINSTALL=====");
				mUpgradTask.uninstallCallBack();
				break;
			case SoftwareModuleConstants.INSTALL:
				Log.i(TAG, "==handleMessage  INSTALL=====");
				mUpgradTask.installCallBack();
				break;
			case SoftwareModuleConstants.ONCONNECTFAIL:
				Log.i(TAG, "==handleMessage  ONCONNECTFAIL=====");
				mUpgradTask.reconnectToJrm();
				break;
			case SoftwareModuleConstants.ONCHANGEWALLPAPER:
				Log.i(TAG, "==handleMessage  ONCHANGEWALLPAPER=====");
				// The wallpaper is changed on a new thread so decoding and setting it never blocks
				// this looper. Afterwards the thread posts the next tick, delayed by
				// wallpaperInterval, which keeps the rotation going until someone removes
				// ONCHANGEWALLPAPER messages.
				new Thread() {
					 public void run() {
						 changeWallpaper();
						 Message ms = new Message();
						 ms.what = SoftwareModuleConstants.ONCHANGEWALLPAPER;
						 if(mHandler == null) {
							 CommUtility.sleep(1);
						 }
						 mHandler.sendMessageDelayed(ms, wallpaperInterval);
					 }
				 }.start();
				
				break;
			default:
				Log.i(TAG, "not implement method");
				break;
			}
		}
	}

	@Override
	protected void onStart() throws Exception {
		super.onStart();
		registerTr069Listener();
		registerExternalDiskReceiver();
		// The thread and handler are created only once; a later onStart keeps them and does not
		// reload wallpapers or rerun lazyInstall.
		if (mHandlerThread == null) {
			mHandlerThread = new HandlerThread(TAG) {
				@Override
				protected void onLooperPrepared() {
					mHandler = new SoftWareModuleHandler(mHandlerThread
							.getLooper());
				}
			};
			mHandlerThread.start();
			// A single SLEEP_TIME wait gives onLooperPrepared time to assign mHandler before the
			// background thread below may post to it.
			if(mHandler == null){//if cannot get mHandler, so wait for 100 ms
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					Log.e(TAG, e.getMessage());
				}
			}
			// Runs any pending lazy install first. It then rebuilds the wallpaper list from
			// <external>/wallpaper: every file that decodes to a bitmap is added, and
			// wallpaper.properties sets the interval instead. A missing directory makes listFiles
			// return null, and the whole step is skipped.
			new Thread() {
				 public void run() {
					 lazyInstall();
					 wallpapers = new ArrayList<Bitmap>();
					 String wallPaperPath = StorageUtil
								.getExternalPath(mContext) + "/" + "wallpaper";
					 File wallpaper = new File(wallPaperPath);
					 File[] files = wallpaper.listFiles();
					 if(files != null) {
						 for(File file : files) {
							 if(!file.getName().equals("wallpaper.properties")) {
								 Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
								 if (bm != null)
									 wallpapers.add(bm);
							 }else {
								 wallpaperInterval = getWallpaperInterval();
							 }
						 }
						// Rotation starts only when at least one image decoded; the first tick is
						// posted with no delay.
						if (wallpapers.size() != 0) {
							Message msg = new Message();
							msg.what = SoftwareModuleConstants.ONCHANGEWALLPAPER;
							mHandler.sendMessage(msg);
						}
					 }
					
				 }
			 }.start();
		
		}
	}

	@Override
	protected void onStop() throws Exception {
		super.onStop();
		unregisterExternalReceiver();
	}

	@Override
	public void setContext(CpeContext context) {
		mContext = context;
	}
	/**
	 * Always handled as an "X Jrm Boot App File" with an empty appType. installType,
	 * runImmediately and bootStart fill installOrupdate's size, needUpdate and autoStart
	 * positions.
	 */
	@Override
	public void install(String pkgName, String version, String downloadUrl,
			int installType, boolean runImmediately, boolean bootStart,OperatorListner listener) {
		installOrupdate(pkgName, version, downloadUrl, installType, runImmediately, bootStart,"X Jrm Boot App File",listener,"");
	}

	@Override
	public void update(String pkgName, String version, String downloadUrl,
			int installType, boolean runImmediately, boolean bootStart,OperatorListner listener) {
	}

	/**
	 * Builds a fresh UpgradTask bound to mHandler and starts its service before uninstalling, so
	 * the outcome arrives through mHandler as an UNINSTALL message handled by that task. Without a
	 * context it only logs.
	 */
	@Override
	public void uninstall(String pkgName, int uninstallType,OperatorListner listener) {
		if(mContext != null){
			mUpgradTask = new UpgradTask(mContext.getAndroidContext(), mHandler);
			mUpgradTask.startService();
			mUpgradTask.uninstall(pkgName, uninstallType,listener);
		}else{
			Log.d(TAG, "uninstall mContext is null");
		}
	}

	/**
	 * Unlike install and uninstall, this creates the task without calling startService first.
	 */
	@Override
	public void start(String pkgName, OperatorListner listener) {
		if(mContext != null){
			mUpgradTask = new UpgradTask(mContext.getAndroidContext(), mHandler);
			mUpgradTask.start(pkgName,listener);
		}else{
			Log.d(TAG, "start mContext is null");
		}
	}

	@Override
	public void stop(String pkgName, OperatorListner listener) {

	}

	@Override
	public void executeCmd(String action, OperatorListner listener) {
	}	

	/**
	 * Shared by install, downLoadApp and lazyInstall (through the manager). Each call replaces
	 * mUpgradTask, starts its service and hands over the listener that receives the install
	 * outcome.
	 */
	private void installOrupdate(String pkgName, String version,
			String downloadUrl, int size, boolean needUpdate, boolean autoStart,String fileType,
			OperatorListner listener,String appType) {
		if(mContext != null){
			mUpgradTask = new UpgradTask(mContext.getAndroidContext(), mHandler);
			mUpgradTask.startService();
			mUpgradTask.install(pkgName, version,downloadUrl, size, needUpdate, autoStart,fileType,
					listener,appType);
		}else{
			Log.d(TAG, "install mContext is null");
		}
		
	}
	
	/**
	 * Listens for "tr069.rpcmethod.download". Each callback reads its fields by position through
	 * parseMaps, then dispatches on fileType; the fileType strings must match exactly, including
	 * case and spaces.
	 */
	private void registerTr069Listener() {
		Log.i(TAG, "register RPC_METHOD_BOARDCAST_DOWNLOAD_FUI listener");
		mContext.registerTr069Listener(new CpeRpcMethodListener(
				"tr069.rpcmethod.download", false, new String[0]) {

			@Override
			public void onReceive(Map<String, String> changedMaps,
					String parameterKey,final String taskId) {
				Map<String , String> maps = parseMaps( changedMaps);
				String pkgName = maps.get("pkgName");
				String fileType = maps.get("fileType");
				String downloadUrl = maps.get("downloadUrl");
				String appType = maps.get("appType");
				
				String downloadPath;
				String externalPath = StorageUtil
						.getExternalPath(mContext);
				// A missing or empty downloadPath falls back to the external storage path.
				if (maps.get("downloadPath") == null || maps.get("downloadPath").equals(""))
						downloadPath = externalPath; 
				else
					 downloadPath = maps.get("downloadPath");
				Log.i(TAG, "========receive download==========pkgName:" + pkgName
						+ "====fileType:" + fileType 
						+ "======downloadUrl:" + downloadUrl);
				// fileType is required; a request that lacks it throws here before any branch
				// runs. The force image upgrades at once, while "1 Firmware Upgrade Image" first
				// asks the user through a dialog.
				if (fileType.equals("X Jrm Force Upgrade Image")) {
					Log.i(TAG, "rom image download path :" + downloadPath);
					upgradRom( pkgName, fileType,  downloadUrl,  downloadPath ,taskId,parameterKey);
				}else if(fileType.equals("1 Firmware Upgrade Image")){
					upgradRomWithNotity(parameterKey, taskId, pkgName, fileType, downloadUrl, downloadPath);
				}else if (fileType.equals("X Jrm Boot App File")) {
					downLoadApp(parameterKey, pkgName, fileType, downloadUrl,
							taskId, appType);
				} else if(fileType.equals("X Jrm Boot Logo File")
						||fileType.equals("X Jrm Boot Sound File")){
					Log.i(TAG, "boot logo storage path :" + downloadPath);
					// Boot logo and boot sound share one path: download to external storage, then
					// copy to downloadPath under pkgName.
					setBootLogo(pkgName, downloadUrl, externalPath, downloadPath,
							taskId, parameterKey);
				
				}else if(fileType.equals("X Jrm Wallpaper File")) {
					Log.i(TAG, "setWallpaper url :" + downloadUrl);
					try {
						// The extension is the text from the last '.', compared to .zip ignoring
						// case; for example "pics.ZIP" gives ".ZIP" and takes the zip path. A URL
						// with no dot makes substring(-1) throw, the catch below only logs it, and
						// nothing is reported to the ACS.
						String lastName = downloadUrl.substring(downloadUrl.lastIndexOf("."));
						if(lastName != null && lastName.equalsIgnoreCase(".zip")) {
							saveWallpaperZip(downloadUrl,externalPath, taskId, parameterKey);
						}else {
							setWallpaper(downloadUrl, taskId, parameterKey);
						}
					} catch (Exception e) {
						Log.e(TAG, "" + e.getMessage());
					}
				
				}else if(fileType.equals("I Music Push")) {
					StreamNetManage streamNetManage = StreamNetManage.getInstance(mContext.getAndroidContext());
					Log.d("CPE.StreamNetManage", "downloadUrl:" + downloadUrl
							+ ",streamNetManage.getResumePath():"
							+ streamNetManage.getResumePath()
							+ ",TaskURLType:" + TaskURLType.TASK_URL_MULTIPLE_MEDIA_ADDRESS 
							+ ",appType:" + appType);
					// "add" pushes the URL to StreamNetManage as a multiple-media address. "del"
					// removes on a new thread because removeFile does blocking network I/O. Any
					// other appType does neither, but the transfer is still reported.
					if("add".equals(appType)){
						streamNetManage.push(downloadUrl,
							streamNetManage.getResumePath(),
							TaskURLType.TASK_URL_MULTIPLE_MEDIA_ADDRESS,
							new ResultListener() {
								
								@Override
								public void OnError(TaskErrorCode errorCode,
										String errorMessage) {
									Log.e("CPE.StreamNetManage", "TaskErrorCode:" + errorCode
											+ ",arg1:" + errorMessage);
								}
								
								@Override
								public void OnCreated(
										ArrayList<TaskInfo> taskInfos) {
									Log.e("CPE.StreamNetManage", "TaskInfo list:" + taskInfos);
								}
							}, new HashMap<String, String>());
					}else if("del".equals(appType)){
						new Thread(new Runnable() {
							@Override
							public void run() {
								removeFile(downloadUrl);
							}
						}).start();
					}
					// Reported as soon as the push or removal has been started, not when it
					// finishes, because both run on their own.
					InformRequest.EventStruct event = new InformRequest.EventStruct();
					event.setEventCode("7 TRANSFER COMPLETE");
					TransferCompleteRequest transferCompleteRequest = new TransferCompleteRequest();
					transferCompleteRequest.setId(taskId);
					transferCompleteRequest.setCommandKey(parameterKey);
					transferCompleteRequest.setStartTime(String
							.valueOf(CommUtility.getCurrentTime()));
					mContext.getAcsAgent().callAcsInform(event, null, new AcsRpcMethodCallback() {
						@Override
						public void onResponse(AcsRpcMethodResponse response) {
							// The TransferComplete is sent only after the Inform gets a response;
							// if the Inform fails, nothing more is sent.
							mContext.getAcsAgent().callAcs(transferCompleteRequest, null, true);
						}

						@Override
						public void onFailed(AcsRpcMethodResponse response) {
						}
					}, true);
				}
			}
		});
	}
	/**
	 * Reads the pushed music list and removes its download task and files.
	 * @param downloadUrl
	 */
	private void removeFile(String downloadUrl) {
		StreamNetManage streamNetManage = StreamNetManage
				.getInstance(mContext.getAndroidContext());
		HttpURLConnection conn = null;
		BufferedReader br = null;
		try {
			URL url = new URL(downloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			br = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String s = null;
			// Each line of the fetched list names one task. The text before the first comma is
			// used as the task URL, so "url-one,Title" gives "url-one", and a line with no comma
			// is used whole.
			while ((s = br.readLine()) != null) {
				Log.d(TAG, "line:" + s);
				if (s.indexOf(",") != -1) {
					s = s.substring(0, s.indexOf(","));
				}
				Log.d(TAG, "url:" + s);
				streamNetManage.changeTaskState(s,
						TaskActionType.TASK_ACTION_REMOVE_TASK_AND_FILE);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Media broadcasts carry a file: data URI, so without addDataScheme("file") this filter would
	 * match none of them.
	 */
	private void registerExternalDiskReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_CHECKING);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addDataScheme("file");
		mContext.getAndroidContext().registerReceiver(diskChangeReceiver,
				filter);
		isDiskReceiverRegist = true;
	}

	private void unregisterExternalReceiver() {
		if (isDiskReceiverRegist) {
			mContext.getAndroidContext().unregisterReceiver(diskChangeReceiver);
			isDiskReceiverRegist = false;
		}
	}

	/**
	 * Picks values by their position in changedMaps' iteration order and ignores the keys:
	 * position 1 is fileType, 2 downloadUrl, 6 pkgName, 10 downloadPath and 11 appType. This
	 * depends on the caller's map iterating in a fixed order. A map with 8 entries, for example,
	 * yields only fileType, downloadUrl and pkgName, and get returns null for the rest.
	 */
	private Map<String , String>  parseMaps(Map<String, String> changedMaps) {
		Map<String , String> maps = new HashMap<String , String> ();
		Iterator<Map.Entry<String, String>> it = changedMaps.entrySet().iterator(); 
		 int count = 0;
		while(it.hasNext()){
			Map.Entry<String, String> m = it.next();
			switch(count){
			case 1:
				maps.put("fileType", m.getValue());
				break;
			case 2:
				maps.put("downloadUrl", m.getValue());
				break;
			case 6:
				maps.put("pkgName",  m.getValue());
				break;
			case 10: 
				maps.put("downloadPath", m.getValue());
				break;
			case 11: 
				maps.put("appType", m.getValue());
				break;
			default:
				break;
			}
			count++;
		}
		return maps;
	}
	/**
	 * Downloads the image into external storage as pkgName. At 100% it copies it to
	 * downloadPath/update_signed.zip, deletes the temporary copy and checks the package signature
	 * with RecoverySystem.verifyPackage. It then sends the Inform, and after that either a fault
	 * or a TransferComplete. Only after the ACS answers the TransferComplete does
	 * RecoverySystem.installPackage reboot the device into recovery.
	 */
	private void upgradRom(final  String pkgName,final String fileType,
			final String downloadUrl,final String downloadPath,final String taskId,final String parameterKey) {
			
		Log.i(TAG, "====downloadPath===" + downloadPath);
		final InformRequest.EventStruct event = new InformRequest.EventStruct();
		event.setEventCode("7 TRANSFER COMPLETE");
		event.setCommandKey(parameterKey);
		final TransferCompleteRequest transferCompleteRequest = new TransferCompleteRequest();
		transferCompleteRequest.setId(taskId);
		transferCompleteRequest.setCommandKey(parameterKey);
		transferCompleteRequest.setStartTime(String
				.valueOf(CommUtility.getCurrentTime()));
		final String tmpStoragePath = StorageUtil
				.getExternalPath(mContext);
		DownloadTask downLoadTask = new DownloadTask(downloadUrl,
				tmpStoragePath, new IDownloadListener() {
					@SuppressLint("NewApi")
					@Override
					public void onDownloadSizeChange(int percent) {
						Log.i(TAG, "download percent:" + percent);
						// Both callers pass one of these two types, so the copy and install always
						// run once the download completes.
						if (percent == SoftwareModuleConstants.FULL_PERCENT) {
							if(fileType.equals("X Jrm Force Upgrade Image") 
									|| fileType.equals("1 Firmware Upgrade Image")){
								Log.i(TAG, "download success,begain copy file tmpStoragePath:" 
										+ tmpStoragePath + "/" + pkgName + " deskPath:" + downloadPath + "/update_signed.zip");
								 File srcFile = new File(tmpStoragePath + "/"
										 + pkgName);
								 final File destFile = new File(
										 downloadPath
												+ "/update_signed.zip");
								 // ownerOnly false applies each permission to all users, not just
								 // this app's user, on the source, the target folder and the
								 // copied package.
								 srcFile.setExecutable(true,false);
								 srcFile.setReadable(true,false);
								 srcFile.setWritable(true,false);
								 
								 File parentFileDir = new File(downloadPath);
								 if(!parentFileDir.exists()){
									 parentFileDir.mkdirs();
								 }
								 parentFileDir.setExecutable(true,false);
								 parentFileDir.setReadable(true,false);
								 parentFileDir.setWritable(true,false);
								 boolean copyFile = FileUtil.copyFile(srcFile,destFile);
								 Log.i(TAG, "copy file "
										 + copyFile
										 + " begain delete tmp file ");
								 boolean delete = srcFile.delete();
								 Log.i(TAG, "delete file " + delete);
								 destFile.setExecutable(true,false);
								 destFile.setWritable(true,false);
								 destFile.setReadable(true,false);
								 // Starts from the copy result and is cleared by either
								 // verification exception. A failed copy is therefore reported as
								 // a failure even when verifyPackage does not throw.
								 boolean verified = copyFile;
								 try {
									RecoverySystem.verifyPackage(destFile, new RecoverySystem.ProgressListener() {
										
										@Override
										public void onProgress(int progress) {
											// Logs only at multiples of 5 percent, which keeps the
											// progress log short.
											if((progress%5) == 0){
												Log.i(TAG, downloadPath + "/update_signed.zip" + progress +"%");
											}
										}
									}, null);
								} catch (IOException e) {
									Log.e(TAG, ""+e.getMessage());
									verified = false;
								} catch (GeneralSecurityException e) {
									Log.e(TAG, ""+e.getMessage());
									verified = false;
								}
								final boolean upgradable = verified;
								Log.i(TAG, "rom download sucess,call acs now,parameterKey:"+parameterKey);
								mContext.getAcsAgent().callAcsInform(event,
										null, new AcsRpcMethodCallback() {
											@Override
											public void onResponse(
													AcsRpcMethodResponse response) {
												 // A failed copy or verification is reported through
												 // transferFailed, with fault code 9010, and the
												 // install is skipped.
												 if (!upgradable) {
													 transferFailed(transferCompleteRequest, "copy or verify package failed.");
													 return;
												 }
												 transferCompleteRequest
														.setCompleteTime(String
																.valueOf(CommUtility
																		.getCurrentTime()));
												 // The install starts only in this response callback,
												 // so the ACS has the successful TransferComplete
												 // before the device reboots into recovery; no
												 // response means no upgrade.
												 mContext.getAcsAgent().callAcs(transferCompleteRequest, new AcsRpcMethodCallback() {
													
													@Override
													public void onResponse(
															AcsRpcMethodResponse response) {
														 try {
															RecoverySystem.installPackage(mContext.getAndroidContext(), destFile);
														} catch (IOException e) {
															Log.e(TAG, ""+e.getMessage());
														}
													}
													
													@Override
													public void onFailed(
															AcsRpcMethodResponse response) {
													}
												}, true);
											}

											@Override
											public void onFailed(AcsRpcMethodResponse response) {
											}
										}, true);
							}
						}
					}

					@Override
					public void onDownloadException(int errorCode) {
						// Any download error code becomes a TransferComplete fault through
						// downloadFailed.
						downloadFailed(taskId, parameterKey, errorCode);
					}
				},pkgName);
		Log.i(TAG,"start download task.........");
		new Thread(downLoadTask).start();
	}

	/**
	 * The inflater, panel, dialog and buttons are built on the first call and reused afterwards.
	 * Each call replaces the button listeners, so the dialog always acts on the newest request.
	 * Confirm runs upgradRom; cancel sends the Inform and then a TransferComplete without a fault,
	 * so the ACS sees the task completed with no upgrade done.
	 */
	private void upgradRomWithNotity(final String parameterKey,final String taskId,final String pkgName,final String fileType,
			final String downloadUrl,final String downloadPath) {
		final InformRequest.EventStruct event = new InformRequest.EventStruct();
		event.setEventCode("7 TRANSFER COMPLETE");
		final TransferCompleteRequest transferCompleteRequest = new TransferCompleteRequest();
		transferCompleteRequest.setId(taskId);
		transferCompleteRequest.setCommandKey(parameterKey);
		transferCompleteRequest.setStartTime(String
				.valueOf(CommUtility.getCurrentTime()));
		if (inflater == null) {
			inflater = LayoutInflater.from(mContext.getAndroidContext());
		}
		if (mMainPanel == null) {
			mMainPanel = (LinearLayout) inflater.inflate(
					R.layout.rom_notify_message, null);
		}
		if (notifyDialog == null) {
			notifyDialog = createPanelDialog(mContext.getAndroidContext(),
					mMainPanel, null);
		}
		// The buttons are looked up once from the cached panel and kept, because the panel itself
		// is never inflated again.
		if (romUpgradButton == null || cancelButton == null) {
			romUpgradButton = (Button) mMainPanel
					.findViewById(R.id.rom_sure_button);
			cancelButton = (Button) mMainPanel
					.findViewById(R.id.rom_cancel_button);
		}
			romUpgradButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i(TAG, "user select upgrad");
					upgradRom(pkgName, fileType, downloadUrl, downloadPath,taskId,parameterKey);
					cancelDialog();
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i(TAG, "user select cancel this task");
					mContext.getAcsAgent().callAcsInform(event,
							null, new AcsRpcMethodCallback() {
								@Override
								public void onResponse(
										AcsRpcMethodResponse response) {
									 transferCompleteRequest
											.setCompleteTime(String
													.valueOf(CommUtility
															.getCurrentTime()));
									 mContext.getAcsAgent().callAcs(transferCompleteRequest, null, true);
								}

								@Override
								public void onFailed(AcsRpcMethodResponse response) {
								}
							}, true);
					cancelDialog();
				}
			});
		// showDialog does nothing when the dialog is already visible, so a second request only
		// swaps the listeners.
		showDialog();
		romUpgradButton.requestFocus();
	}

	/**
	 * appType is required here; a null value from parseMaps throws at equals. "AppUninstall"
	 * uninstalls with type 1, and any other value installs as version "1.0" with size 1,
	 * needUpdate false and autoStart true. Only install success, install failure and uninstall
	 * success report back to the ACS; the other listener callbacks do nothing.
	 */
	private void downLoadApp(final String parameterKey,final String pkgName,final String fileType,
			final  String downloadUrl,final String taskId, final String appType) {
		final InformRequest.EventStruct event = new InformRequest.EventStruct();
		event.setEventCode("7 TRANSFER COMPLETE");
		final TransferCompleteRequest transferCompleteRequest = new TransferCompleteRequest();
		transferCompleteRequest.setId(taskId);
		transferCompleteRequest.setCommandKey(parameterKey);
		transferCompleteRequest.setStartTime(String
				.valueOf(CommUtility.getCurrentTime()));
		OperatorListner listener = new OperatorListner(){

			@Override
			public void onUpdateSuccess(String pkgName, String version,
					String downloadUrl) {				
			}

			@Override
			public void onUpdateFailed(String pkgName, String version,
					String downloadUrl) {
			}

			@Override
			public void onUninstallSuccess(String pkgName) {
				Log.i(TAG, "uninstall,call acs now,parameterKey:"+parameterKey);
				mContext.getAcsAgent().callAcsInform(event,
						null, new AcsRpcMethodCallback() {
							@Override
							public void onResponse(
									AcsRpcMethodResponse response) {
								 transferCompleteRequest
										.setCompleteTime(String
												.valueOf(CommUtility
														.getCurrentTime()));
								 mContext.getAcsAgent().callAcs(transferCompleteRequest, null, true);
							}

							@Override
							public void onFailed(AcsRpcMethodResponse response) {
							}
						}, true);
				
			}

			@Override
			public void onUninstallFailed(String pkgName) {
			}


			@Override
			public void onStopSuccess(String pkgName) {	
			}

			@Override
			public void onStopFailed(String pkgName) {
			}

			@Override
			public void onStartSuccess(String pkgName) {
			}

			@Override
			public void onStartFailed(String pkgName) {
			}

			@Override
			public void onInstallSuccess(String pkgName, String version,
					String downloadUrl) {
				Log.i(TAG, "install sucess,call acs now,parameterKey:"+parameterKey);
				mContext.getAcsAgent().callAcsInform(event,
						null, new AcsRpcMethodCallback() {
					@Override
					public void onResponse(
							AcsRpcMethodResponse response) {
						transferCompleteRequest
								.setCompleteTime(String
										.valueOf(CommUtility
												.getCurrentTime()));
						mContext.getAcsAgent().callAcs(transferCompleteRequest, null, true);
					}
					
					@Override
					public void onFailed(AcsRpcMethodResponse response) {
					}
				}, true);
			}

			@Override
			public void onInstallFailed(String pkgName, String version,
					String downloadUrl,int faultCode) {
				Log.i(TAG, "install error");
				mContext.getAcsAgent().callAcsInform(event,
						null, new AcsRpcMethodCallback() {
							@Override
							public void onResponse(
									AcsRpcMethodResponse response) {
								// The TransferComplete carries the installer's own fault code with
								// the text "install fault".
								FaultStruct faultStruct = new FaultStruct();
								faultStruct.setFaultCode(faultCode);
								faultStruct.setFaultString("install fault");
								transferCompleteRequest.setFaultStruct(faultStruct);
								transferCompleteRequest
										.setCompleteTime(String
												.valueOf(CommUtility
														.getCurrentTime()));
								mContext.getAcsAgent().callAcs(transferCompleteRequest, null, true);
							}

							@Override
							public void onFailed(AcsRpcMethodResponse response) {
							}
						}, true);
			}
			
		};
		if(appType.equals("AppUninstall")){
			uninstall(pkgName, 1,listener);
		}else{
			installOrupdate(pkgName, "1.0", downloadUrl, 1, false, true,fileType,listener,appType);
		}

	}

	/**
	 * Downloads into tmpStoragePath under pkgName, then copies to downloadPath under the same
	 * name, creating the folder if it is missing. A successful copy sends a plain TransferComplete
	 * after the Inform. A failed copy always sends a 9010 fault, whichever way the Inform ends.
	 */
	private void setBootLogo(final  String pkgName, String downloadUrl,
			String tmpStoragePath, final String downloadPath,final String taskId,final String parameterKey) {
		DownloadTask downLoadTask = new DownloadTask(downloadUrl,
				tmpStoragePath, new IDownloadListener() {
					@Override
					public void onDownloadSizeChange(int percent) {
						Log.i(TAG, "download percent:" + percent);
						if (percent == SoftwareModuleConstants.FULL_PERCENT) {
							Log.i(TAG, "download success,begain copy file tmpStoragePath:" 
									+ tmpStoragePath + "/" + pkgName + " deskPath:" + downloadPath + "/" + pkgName);
							 File srcFile = new File(tmpStoragePath + "/"
									 + pkgName);
							 File destFile = new File(downloadPath + "/"
									 + pkgName);
							 srcFile.setExecutable(true,false);
							 srcFile.setReadable(true,false);
							 srcFile.setWritable(true,false);
							 
							 File parentFileDir = new File(downloadPath);
							 if(!parentFileDir.exists()){
								 parentFileDir.mkdirs();
							 }
							 parentFileDir.setExecutable(true,false);
							 parentFileDir.setReadable(true,false);
							 parentFileDir.setWritable(true,false);
							 boolean copyFile = FileUtil.copyFile(srcFile,destFile);
							 Log.i(TAG, "copy file "
									 + copyFile
									 + " begain delete tmp file ");
							 boolean delete = srcFile.delete();
							 Log.i(TAG, "delete file " + delete);
							 destFile.setExecutable(true,false);
							 destFile.setWritable(true,false);
							 destFile.setReadable(true,false);
							
							// The start time is taken here, once the download has finished, not
							// when the request arrived.
							final TransferCompleteRequest transferCompleteRequest = new TransferCompleteRequest();
							transferCompleteRequest.setId(taskId);
							transferCompleteRequest.setCommandKey(parameterKey);
							transferCompleteRequest.setStartTime(String
									.valueOf(CommUtility.getCurrentTime()));
							InformRequest.EventStruct event = new InformRequest.EventStruct();
							event.setEventCode("7 TRANSFER COMPLETE");
							event.setCommandKey(parameterKey);
							if (copyFile) {
								mContext.getAcsAgent().callAcsInform(event,
										null, new AcsRpcMethodCallback() {
											@Override
											public void onResponse(
													AcsRpcMethodResponse response) {
												mContext.getAcsAgent().callAcs(transferCompleteRequest, null, true);
											}


											@Override
											public void onFailed(AcsRpcMethodResponse response) {
												//keep to send transfercompleterequest when failed
												transferFailed(transferCompleteRequest);
											}
										}, true);
							} else {
								mContext.getAcsAgent().callAcsInform(event,
										null, new AcsRpcMethodCallback() {
											@Override
											public void onResponse(
													AcsRpcMethodResponse response) {
												transferFailed(transferCompleteRequest);
											}

											@Override
											public void onFailed(AcsRpcMethodResponse response) {
												transferFailed(transferCompleteRequest);
											}
										}, true);
							}
						}
					}

					@Override
					public void onDownloadException(int errorCode) {
						downloadFailed(taskId, parameterKey, errorCode);
					}
				},pkgName);
		Log.i(TAG, "Boot Logo File start download");
		new Thread(downLoadTask).start();
	}
	/**
	 * Falls back to the default text "copy file failed." for callers that give no reason.
	 */
	private void transferFailed( TransferCompleteRequest transferCompleteRequest) {
		transferFailed(transferCompleteRequest, "copy file failed.");
	}

	/**
	 * Always sends fault code 9010 with the given text. It sets no complete time, and the request
	 * is sent whatever state it was in before.
	 */
	private void transferFailed(TransferCompleteRequest transferCompleteRequest, String faultString) {
		FaultStruct faultStruct = new FaultStruct();
		faultStruct.setFaultCode(9010);
		faultStruct.setFaultString(faultString);
		transferCompleteRequest.setFaultStruct(faultStruct);
		mContext.getAcsAgent().callAcs(transferCompleteRequest, null, true);
	}

	/** Reports a download that failed: Inform 7 TRANSFER COMPLETE, then TransferComplete with fault 9010. */
	private void downloadFailed(String taskId, String parameterKey, int errorCode) {
		final TransferCompleteRequest transferCompleteRequest = new TransferCompleteRequest();
		transferCompleteRequest.setId(taskId);
		transferCompleteRequest.setCommandKey(parameterKey);
		// The raw error code goes into the text, so code 3 is reported as "download failed: 3".
		// Both Inform outcomes send the fault, so the ACS always gets a TransferComplete for a
		// failed download.
		final String faultString = "download failed: " + errorCode;
		mContext.getAcsAgent().callAcsInform(new InformRequest.EventStruct("7 TRANSFER COMPLETE", parameterKey),
				null, new AcsRpcMethodCallback() {
					@Override
					public void onResponse(AcsRpcMethodResponse response) {
						transferFailed(transferCompleteRequest, faultString);
					}

					@Override
					public void onFailed(AcsRpcMethodResponse response) {
						transferFailed(transferCompleteRequest, faultString);
					}
				}, true);
	}

	/**
	 * Expects notifyDialog to exist already; only upgradRomWithNotity creates it.
	 */
	private void showDialog() {
		if (!notifyDialog.isShowing()) {
			notifyDialog.show();
		}
	}

	private void cancelDialog() {
		if (notifyDialog.isShowing()) {
			notifyDialog.dismiss();
			notifyDialog.cancel();
		}
	}

	/**
	 * Returns notifyDialog when it already exists. Otherwise it builds a 400 by 300 dialog with
	 * gravity END and an x offset of 450. The window is typed TYPE_SYSTEM_ALERT so it can appear
	 * without an activity, which on Android needs the system alert window permission.
	 */
	private Dialog createPanelDialog(Context context, View panel, String title) {
		Dialog dialog = null;
		if (notifyDialog != null) {
			dialog = notifyDialog;
		} else {
			dialog = new Dialog(context, R.style.AppTheme) {
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER
							&& keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
							&& keyCode == KeyEvent.KEYCODE_DPAD_LEFT
							&& keyCode == KeyEvent.KEYCODE_DPAD_UP
							&& keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						return super.onKeyDown(keyCode, event);
					}
					return false;
				}
			};
			dialog.setContentView(panel);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			Window window = dialog.getWindow();
			window.setGravity(Gravity.END);
			final WindowManager.LayoutParams wmParams = window.getAttributes();
			wmParams.token = null;
			wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			wmParams.width = 400;
			wmParams.height = 300;
			wmParams.y = 0;
			wmParams.x = 450;
			wmParams.format = PixelFormat.TRANSLUCENT;
			window.setAttributes(wmParams);

			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
		return dialog;
	}
	
	/**
	 * Reads a pending package name from settings and installs it through whichever
	 * SoftwaremoduleManager the context returns, with an empty URL and no listener. The setting is
	 * then removed whatever happens, so each pending install is attempted only once.
	 */
	private void lazyInstall(){
		  String pkgName = mContext.getSettings().getLazyInstall();
		  Log.i(TAG, "lazy install apk name:" + pkgName);
		  if(pkgName != null && !pkgName.equals("")){
			  SoftwaremoduleManager mSoftwaremoduleManager = mContext
						.getManager(SoftwaremoduleManager.class);
				mSoftwaremoduleManager.install(pkgName, "1.0", "", 1, false, false,
						null);
		  }
		  mContext.getSettings().removeLazyInstall();
	}
	/**
	 * Loads the image and sets it as wallpaper once the transfer is reported.
	 */
	private void setWallpaper(final String imageUrl, final String taskId,
			final String parameterKey) {
		InformRequest.EventStruct event = new InformRequest.EventStruct();
		event.setEventCode("7 TRANSFER COMPLETE");
		event.setCommandKey(parameterKey);
		final TransferCompleteRequest transferCompleteRequest = new TransferCompleteRequest();
		transferCompleteRequest.setId(taskId);
		transferCompleteRequest.setCommandKey(parameterKey);
		transferCompleteRequest.setStartTime(String.valueOf(CommUtility
				.getCurrentTime()));
		
		Bitmap bitmap = null;
		try {
			// Loads the image on the calling thread. Any exception leaves bitmap null, which the
			// Inform callback then reports as a fault.
			bitmap = DownloadHelper.loadImageFromUrl(imageUrl, 1, false);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Running the report in finally means the ACS always hears about the transfer, even
			// when loading the image threw.
			final Bitmap wallpaper = bitmap;
			mContext.getAcsAgent().callAcsInform(event,
					null, new AcsRpcMethodCallback() {
						@Override
						public void onResponse(
								AcsRpcMethodResponse response) {
							 if (wallpaper == null) {
								 transferFailed(transferCompleteRequest, "not an image: " + imageUrl);
								 return;
							 }
							 transferCompleteRequest
									.setCompleteTime(String
											.valueOf(CommUtility
													.getCurrentTime()));
							 mContext.getAcsAgent().callAcs(transferCompleteRequest, new AcsRpcMethodCallback() {
								
								@Override
								public void onResponse(
										AcsRpcMethodResponse response) {
									// The image is applied only after the TransferComplete
									// response. deleteOldWallpaper runs first, which stops the
									// rotation and clears the stored set so this single image
									// stays in place.
									if (wallpaper != null) {
										deleteOldWallpaper();
										WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext.getAndroidContext());
										try {
											wallpaperManager.setBitmap(wallpaper);
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
								
								@Override
								public void onFailed(AcsRpcMethodResponse response) {
									
								}
							}, true);
							
						}

						@Override
						public void onFailed(AcsRpcMethodResponse response) {
						}
					}, true);
		}
		
	}
	/**
	 * Downloads and unpacks the wallpaper zip for the rotating wallpapers.
	 * @param imageUrl
	 * @param externalPath
	 * @param taskId
	 * @param parameterKey
	 */
	private void saveWallpaperZip(String imageUrl,final String externalPath,final String taskId,
			final String parameterKey)
	{
		final String wallPaperPath = externalPath + "/" + "wallpaper";
		// Removes any earlier zip so the download writes a fresh file under the same name.
		File oldzipFile = new File(externalPath + "/" + "wallpaper.zip");
		if(oldzipFile != null && oldzipFile.exists()) {
			oldzipFile.delete(); 
		}
		InformRequest.EventStruct event = new InformRequest.EventStruct();
		event.setEventCode("7 TRANSFER COMPLETE");
		event.setCommandKey(parameterKey);
		final TransferCompleteRequest transferCompleteRequest = new TransferCompleteRequest();
		transferCompleteRequest.setId(taskId);
		transferCompleteRequest.setCommandKey(parameterKey);
		transferCompleteRequest.setStartTime(String
				.valueOf(CommUtility.getCurrentTime()));
		DownloadTask downLoadTask = new DownloadTask(imageUrl,
				externalPath, new IDownloadListener() {
					@Override
					public void onDownloadSizeChange(int percent) {
						Log.i(TAG, "WallpaperZip download percent:" + percent);
						// Only reaching 100% triggers the report. The unzip and rotation restart
						// happen later, after the ACS answers the TransferComplete.
						if (percent == SoftwareModuleConstants.FULL_PERCENT) {
												mContext.getAcsAgent().callAcsInform(event,
														null, new AcsRpcMethodCallback() {
															@Override
															public void onResponse(
																	AcsRpcMethodResponse response) {
																 transferCompleteRequest
																		.setCompleteTime(String
																				.valueOf(CommUtility
																						.getCurrentTime()));
																 mContext.getAcsAgent().callAcs(transferCompleteRequest, new AcsRpcMethodCallback() {
																	
																	@Override
																	public void onResponse(
																			AcsRpcMethodResponse response) {
																		try {
																			// Stops pending ticks and empties the wallpaper
																			// folder, so images from the previous set don't mix
																			// with the new one.
																			deleteOldWallpaper();//delete old wallpaper
																			Log.i(TAG,"unzip file ,wallpaper storage path "+ wallPaperPath);
																			UnZip.unZip(externalPath + "/" + "wallpaper.zip", wallPaperPath);
																			File zipFile = new File(externalPath + "/" + "wallpaper.zip");
																			zipFile.delete();
																			
																			// Rebuilt the same way as at startup, except that a
																			// null listFiles throws into the catch below, and
																			// the rotation restarts even when no image decoded.
																			wallpapers = new ArrayList<Bitmap>();
																			File wallpaper = new File(wallPaperPath);
																			File[] files = wallpaper.listFiles();
																			for(File file : files) {
																				if(!file.getName().equals("wallpaper.properties")) {
																					Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
																					if (bm != null)
																						wallpapers.add(bm);
																				}else {
																					wallpaperInterval = getWallpaperInterval();
																				}
																			}
																			Message msg = new Message();
																			msg.what = SoftwareModuleConstants.ONCHANGEWALLPAPER;
																			if(mHandler == null) {
																				 CommUtility.sleep(1);
																			}
																			// Drops any pending tick first so only one rotation
																			// chain runs, then starts the new set at once.
																			mHandler.removeMessages(SoftwareModuleConstants.ONCHANGEWALLPAPER);
																			mHandler.sendMessage(msg);
																			
																		} catch (Exception e) {
																			Log.e(TAG, "" + e.getMessage());
																		}
																	}
																	
																	@Override
																	public void onFailed(
																			AcsRpcMethodResponse response) {
																	}
																}, true);
															}

															@Override
															public void onFailed(AcsRpcMethodResponse response) {
															}
														}, true);
						}
					}

					@Override
					public void onDownloadException(int errorCode) {
						downloadFailed(taskId, parameterKey, errorCode);
					}
				},"wallpaper.zip");
		Log.i(TAG, "WallpaperZip File start download");
		new Thread(downLoadTask).start();
	}
	/**
	 * Stops the wallpaper rotation and deletes the stored wallpapers.
	 */
	private void deleteOldWallpaper()
	{
		// Stops future rotation ticks before the files are removed.
		mHandler.removeMessages(SoftwareModuleConstants.ONCHANGEWALLPAPER);
		String wallPaperPath =  StorageUtil.getExternalPath(mContext) + "/" + "wallpaper";
		File wallPaperDir = new File(wallPaperPath);
		 // Deletes only the entries directly inside the folder; the folder itself remains for the
		 // next unzip.
		 if(wallPaperDir.exists()) {
			 File[] files = wallPaperDir.listFiles();
			 for(File file: files){
				 file.delete();
			 }
		 }
	}
	/**
	 * Sets a randomly chosen wallpaper from the loaded list.
	 */
	private void changeWallpaper()
	{
		try {
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext.getAndroidContext());
			if(wallpapers != null && wallpapers.size() != 0) {
				// Picks an index uniformly at random, so with 3 images it is 0, 1 or 2, and the
				// same image can come up twice in a row.
				Random r = new Random();
				int index = r.nextInt(wallpapers.size());
				 Bitmap bitmap = wallpapers.get(index);
				if(bitmap != null)
					wallpaperManager.setBitmap(bitmap);
			}
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}
		
	}
	
	/**
	 * Reads the wallpaper change interval from wallpaper.properties.
	 * @return
	 */
	private long getWallpaperInterval()
	{
		long intervalTime = SoftwareModuleConstants.DEFAULT_WALLPAPER_INTERVAL;//default interval is 10 minutes
		Properties properties = new Properties();
		try {
			String wallPaperPath =  StorageUtil.getExternalPath(mContext) + "/" +
					"wallpaper" + "/" + "wallpaper.properties";
			// A missing file, a missing "interval" key (parseLong(null) throws) or a non-numeric
			// value all leave the default. The value is used as milliseconds, so interval=60000
			// means one change a minute.
			properties.load(new FileInputStream(wallPaperPath));
			String intervalStr = properties.getProperty("interval");
			intervalTime = Long.parseLong(intervalStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return intervalTime;
	}
}
