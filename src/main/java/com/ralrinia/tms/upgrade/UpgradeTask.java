/*
 * Drives an in-app upgrade. init fills the shared UpgradeBean, lets the IUpgrade implementation
 * read it, and starts one HandlerThread whose handler carries every later step as a message. start
 * runs checkUpgrade on a new thread and posts either the new-version or the no-version message.
 * The handler then notifies the listener, shows dialogs and the progress bar, and starts the
 * download. Progress comes back through downloadListener, which at 100 percent calls install with
 * installListener. init must run before start, because start uses the upgrade and mHandler fields
 * that init sets.
 */
package com.ralrinia.tms.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ralrinia.tms.feedback.tool.CommonUtil;
import com.ralrinia.tms.upgrade.intface.DefaultUpgradeImp;
import com.ralrinia.tms.upgrade.intface.IUpgrade;
import com.ralrinia.tms.upgrade.listener.IDownloadListener;
import com.ralrinia.tms.upgrade.listener.IInstallListener;
import com.ralrinia.tms.upgrade.listener.IUpgradeListener;
import com.ralrinia.tms.upgrade.tool.UpgradeTaskConstants;

import java.io.File;

/**
 * @Description: app 升级服务；
 */
public class UpgradeTask {
	/**
	 * Singleton; getInstance is synchronized, so concurrent first calls still create only one
	 * instance.
	 */
	private static UpgradeTask upgradeTask;
	/**
	 * Created once and reused by every init call, so values from an earlier init remain unless
	 * they are overwritten.
	 */
	private UpgradeBean upgradeBean = new UpgradeBean();

	private Activity mContext; 

	private ProgressDialog progressDialog;

	private static String TAG = "UpgradeTask";

	private IUpgrade upgrade;

	private HandlerThread mHandlerThread;

	private Handler mHandler = null;

	private IUpgradeListener upgradeListener;

	private UpgradeTask() {

	}

	public static synchronized UpgradeTask getInstance() {
		if (upgradeTask == null) {
			upgradeTask = new UpgradeTask();
		}

		return upgradeTask;
	}

	/**
	 * @Description: 初始化工作，需要实现IUpgrade接口
	 * @param bbNo
	 *            升级设备好；
	 * @param specialNo
	 *            设备型号
	 * @param installType
	 *            安装类型：
	 * @param dowloadPath
	 *            下载路径
	 * @param context
	 * @param upgrade
	 *            implement for customer
	 */
	public void init(String bbNo, String specialNo, int installType, String dowloadPath,
			Activity context, IUpgrade upgrade) {
		upgradeBean.setBbNO(bbNo);
		upgradeBean.setDeviceCode(specialNo);
		upgradeBean.setInstallTyle(installType);
        // On a first init, the bean passed here holds only the device number, device code and
        // install type. The package info, download path and system version are set afterwards on
        // the same object, so the implementation sees them only later.
        upgrade.init(context, upgradeBean);
		mContext = context;
		this.upgrade = upgrade;
		// Must come after mContext is assigned, because it reads the package through mContext.
		setCurrentAppInfo(upgradeBean);

		if (dowloadPath != null && !dowloadPath.equals("")) {
			upgradeBean.setDownLoadPath(dowloadPath);
		} else {
			// For package com.example.app this gives "/data/data/com.example.app".
			dowloadPath = "/data/data/"+upgradeBean.getPkgName();
			upgradeBean.setDownLoadPath(dowloadPath);
		}

		 if (upgradeBean.getSysVersion() <= 0) {
		 upgradeBean.setSysVersion(CommonUtil.getOsVersionInt());
		 }

		// Only the first init creates the thread and handler; later init calls reuse them.
		if (mHandlerThread == null) {
			mHandlerThread = new HandlerThread("SoftwareModuleComponent");
			mHandlerThread.start();
			// made here, not when the looper is ready, so that a quick check result finds the handler
			mHandler = new UpgradeTaskHandler(mHandlerThread.getLooper());
		}

		// Deletes any leftover "<downloadPath>/<pkgName>.apk"; the result of the delete is
		// ignored.
		cleanDownloadCache();

	}
	
	/**
     * @Description: 初始化工作，使用默认接口
     * @param bbNo
     *            升级设备好；
     * @param specialNo
     *            设备型号
     * @param installType
     *            安装类型：
     * @param context
     */
	public void init(String bbNo, String specialNo, int installType,Activity context){
	    // Passes a null path, so the download path falls back to "/data/data/<package>".
	    IUpgrade upgrade = new DefaultUpgradeImp();
	    init(bbNo,specialNo,installType,null,context,upgrade);
	}
	
	/**
     * @Description: 初始化工作，使用默认接口
     * @param bbNo
     *            升级设备好；
     * @param specialNo
     *            设备型号
     * @param installType
     *            安装类型：
     * @param dowloadPath
     *            下载路径
     * @param context
     */
    public void init(String bbNo, String specialNo, int installType,String dowloadPath,Activity context){
        IUpgrade upgrade = new DefaultUpgradeImp();
        init(bbNo,specialNo,installType,dowloadPath,context,upgrade);
    }

	public void start(IUpgradeListener upgradeListener) {
		// The listener is stored before the check thread starts, so the handler finds it when the
		// result message arrives.
		this.upgradeListener = upgradeListener;
		new Thread() {
			public void run() {
			    Log.i(TAG, "=======TMSC upgrade task check soft version from server========");
			    // checkUpgrade runs on its own thread, so a slow check blocks neither the caller
			    // nor the handler.
			    boolean isNeedUp = upgrade.checkUpgrade();
	            if (isNeedUp) {
				    mHandler.sendEmptyMessage(UpgradeTaskConstants.SHOW_NEW_VERSION);
				} else {
				    mHandler.sendEmptyMessage(UpgradeTaskConstants.NO_NEW_VERSION_FOUND);
				}
			}
		}.start();

	}

	/**
	 * @Description: 获取当前应用信息
	 * @param upgradeBean
	 */
	private void setCurrentAppInfo(UpgradeBean upgradeBean) {
		PackageInfo packInfo;
		String packageName;
		try {
			packageName = mContext.getPackageName();
			packInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
			upgradeBean.setPkgName(packageName);
			upgradeBean.setCurrVersionCode(packInfo.versionCode);
			upgradeBean.setAppName(mContext.getPackageManager()
					.getApplicationLabel(packInfo.applicationInfo).toString());
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "" + e.getMessage());
		}
	}

	/**
	 * @Description: 检查到新版本
	 */
	private void showNewVersionTip() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("版本升级");
		builder.setMessage(upgradeBean.getAppName()+"检测到新版本" + upgradeBean.getNewVersionName() + "，是否立即更新?")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both messages go to the same queue in this order, so the progress bar is
						// shown before the download starts.
						mHandler.sendEmptyMessage(UpgradeTaskConstants.SHOW_PROGRESS);
						mHandler.sendEmptyMessage(UpgradeTaskConstants.START_DOWNLOAD);
					}
				}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog ad = builder.create();
		ad.setCanceledOnTouchOutside(false);
		ad.show();
	}

	/**
	 * @Description: 下载异常提示
	 */
	private void showDownloadError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("下载失败");
		builder.setMessage("升级包下载失败，是否重新下载?").setPositiveButton("重新下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A retry repeats the same two-message sequence as the first download.
				mHandler.sendEmptyMessage(UpgradeTaskConstants.SHOW_PROGRESS);
				mHandler.sendEmptyMessage(UpgradeTaskConstants.START_DOWNLOAD);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog ad = builder.create();
		ad.setCanceledOnTouchOutside(false);
		ad.show();
	}

	/**
	 * @Description: 安装异常提示
	 */
	private void showInstallError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("升级包安装失败").setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog ad = builder.create();
		ad.setCanceledOnTouchOutside(false);
		ad.show();
	}

	/**
	 * @Description: 进度条显示
	 */
	private void showProgressBar() {
		// Created on first use and reused on retries; setProgress receives the download percentage
		// directly.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle("版本升级");
			progressDialog.setMessage("正在升级，请稍候。。。");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}

	}

	// 下载完成后的回调
	private final IInstallListener installListener = new IInstallListener() {
		// Success is only logged; the progress dialog is left as it is.
		@Override
		public void onSuccess() {
			Log.i(TAG, upgradeBean.getAppName() + "安装成功=================");
		}

		@Override
		public void onFailed() {
			Log.i(TAG, upgradeBean.getAppName() + "安装失败================");
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The install error dialog is shown through the handler, like every other dialog.
			mHandler.sendEmptyMessage(UpgradeTaskConstants.SHOW_INSTALL_ERROR);
		}
	};

	// 下载过程中的回调，返回下载百分比
	private IDownloadListener downloadListener = new IDownloadListener() {

		@Override
		public void onDownloadSizeChange(int percent) {
			Log.i(TAG, "download percent:" + percent);
			if (progressDialog != null) {
				progressDialog.setProgress(percent);
			}
			// install starts only when the percentage is exactly 100. Install type 2 closes the
			// progress dialog first; any other type leaves it visible.
			if (percent == 100) {
				if(upgradeBean.getInstallTyle() == 2){
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
				upgrade.install(installListener, upgradeBean.getInstallTyle());
			}

		}

		@Override
		public void onDownloadException(int errorCode) {
			// The error code is only logged; the user is then offered a retry dialog.
			Log.e(TAG, "download error:" + errorCode);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			mHandler.sendEmptyMessage(UpgradeTaskConstants.SHOW_DOWNLOAD_ERROR);
		}
	};

	/**
	 * @Description: 删除下载目录中的缓存文件
	 * @return
	 */
	private boolean cleanDownloadCache() {
		// With the default path and package com.example.app this is
		// "/data/tmp/com.example.app.apk".
		File file = new File(upgradeBean.getDownLoadPath() + "/" + upgradeBean.getPkgName() + ".apk");
		return file.delete();
	}

	private class UpgradeTaskHandler extends Handler {
		public UpgradeTaskHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Each step of the flow arrives as a message, so all of them run in order on the
			// single handler thread.
			switch (msg.what) {
			case UpgradeTaskConstants.NO_NEW_VERSION_FOUND:
				if (upgradeListener != null) {
					upgradeListener.noNewversionOnserver();
				}
				break;

			case UpgradeTaskConstants.SHOW_NEW_VERSION:
				if (upgradeListener != null) {
					// The listener is told before the prompt is shown.
					upgradeListener.newVersionFound();
				}
				showNewVersionTip();
				break;

			case UpgradeTaskConstants.SHOW_PROGRESS:
				showProgressBar();
				break;

			case UpgradeTaskConstants.SHOW_DOWNLOAD_ERROR:
				showDownloadError();
				break;

			case UpgradeTaskConstants.START_DOWNLOAD:
				Log.i(TAG, "=======TMSC upgrade task begin dowload new version package========");
				if (upgrade != null) {
					// isStopTask(true) is called before every download start, including retries.
					upgrade.isStopTask(true);
				}
				upgrade.startDownLoadTask(downloadListener);
				break;

			case UpgradeTaskConstants.SHOW_INSTALL_ERROR:
				showInstallError();
				break;

			default:
				// Codes with no case are only logged.
				Log.i(TAG, "not implement method");
				break;

			}
		}
	}

}
