/*
 * Installs, uninstalls and launches application packages for an operator, using an upgrade service
 * reached by binding through JRMManager. Each public request stores its parameters in fields, then
 * either binds first or posts a step code to the Handler given at construction; once bound, the
 * connection callback posts the requested step. Results arrive through two binder listener stubs,
 * which report to the stored OperatorListner. After a successful install they may launch the
 * package, make it the home launcher, or send a launcher or settings update chosen by appType. All
 * requests share one set of fields, so a new request overwrites what a pending request's callbacks
 * later read.
 */
package com.valdafen.tm.cpe.softwaremodule.upgrand;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.valdafen.sdk.upgrade.UpgradeAgent;
import com.valdafen.service.JRMManager;
import com.valdafen.service.JRMServiceConnection;
import com.valdafen.service.core.upgrade.IDownloadProgressListener;
import com.valdafen.service.core.upgrade.IUpgradeStateListener;
import com.valdafen.service.core.upgrade.IUpgradeTask;
import com.valdafen.tm.common.CommUtility;
import com.valdafen.tm.cpe.core.manager.listener.OperatorListner;
import com.valdafen.tm.cpe.core.settings.Settings;
import com.valdafen.tm.cpe.core.settings.SettingsFactory;
import com.valdafen.tm.cpe.monitor.activity.CoverActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Not tied to one package: install, uninstall and start each rebind pkgName and operatorListener,
 * and the bound UpgradeAgent is reused by later requests once set.
 */
public class UpgradTask {
    private static final String TAG = "UpgradTask";
    /**
     * Milliseconds to pause after starting the service in startService and before each reconnect
     * attempt.
     */
    private static final long SLEEP_TIME = 500;
    /**
     * Milliseconds the background install thread waits before asking the task to install.
     */
    private static final long INSTALL_SLEEP_TIME = 1000;

    private String pkgName;
    private String version;
    private String downloadUrl;
    /**
     * Passed unchanged to both createUpgradeTask and installApk.
     */
    private int installType;
    private boolean runImmediately = false;
    private boolean bootStart = false;
    /**
     * Value 1 selects batch uninstall through the service; any other value opens the system
     * uninstall screen.
     */
    private int uninstallType;
    private JRMServiceConnection mJrmConnection;
    private JRMManager mJrmManager;
    private UpgradeAgent mUpgradeAgent;
    /**
     * Compared with two fixed strings in onDownloadedSuccess, and equals is called on it there, so
     * it must be non-null by the time a download succeeds.
     */
    private String fileType;
    private String appType;
    private Context mContext;
    /**
     * Assigned only in executeInstall; it stays null if task creation or start throws, which
     * installCallBack checks for.
     */
    private IUpgradeTask mIUpgradeTask;
    private long mTaskId;
    private OperatorListner operatorListener;
    private Handler mHandler;
    /**
     * A single action, which is why onConnect uses only the first returned binder.
     */
    private String[] actions = { "com.valdafen.service.core.upgrade.IUpgradeService" };
    /**
     * Never reset, so reconnectToJrm makes at most MAXRECONNECTTIMES successful attempts over the
     * object's lifetime.
     */
    private int reConnectTimes = 0;

    /**
     * Only logs progress; installation is driven by the state listener below.
     */
    private IDownloadProgressListener mIDownloadProgressListener = new IDownloadProgressListener.Stub() {
        @Override
        public void onDownloadSizeChange(int taskId, int percent) throws RemoteException {
            Log.i(TAG, "percent:" + percent);
        }

    };

    /**
     * As a Stub, these methods are invoked on a binder thread, not on the handler's thread, so
     * they read fields that the request methods may be changing.
     */
    private IUpgradeStateListener mUpgradeStateListener = new IUpgradeStateListener.Stub() {

        @Override
        public void onResume(int taskId, String detail) throws RemoteException {
            Log.i(TAG, "onResume:" + taskId + "," + detail);

        }

        @Override
        public void onPreparedSuccess(int taskId, String detail) throws RemoteException {
            Log.i(TAG, "onPreparedSuccess:" + taskId + "," + detail);
        }

        @Override
        public void onPreparedFailed(int taskId, String detail) throws RemoteException {
            Log.i(TAG, "onPreparedFailed:" + taskId + "," + detail);
        }

        @Override
        public void onPause(int taskId, String detail) throws RemoteException {
            Log.i(TAG, "onPause:" + taskId + "," + detail);
        }

        @Override
        public void onInstalledSuccess(int taskId, String detail) throws RemoteException {
            Log.i(TAG, "安装成功" + taskId + "," + detail);
            if (operatorListener != null) {
                operatorListener.onInstallSuccess(pkgName, version, downloadUrl);
            }
            // Launch happens only if the package exposes a launch intent; the result is not
            // reported.
            if (runImmediately) {
                startApkByPkgName(pkgName);
            }
            // setDefaultLauncher acts only when appType is DefaultLaunch. Otherwise bootStart has
            // no effect.
            if (bootStart) {
                setDefaultLauncher(pkgName); // 设置为默认启动项
            }
            // Only one branch runs: SendHome and ChangeTheme match case-sensitively, while
            // BootStartApp ignores case.
            if (appType != null && appType.equals("SendHome")) {
                Log.i(TAG, "sendBroadcast com.android.launcher.action.install_shortcut");
                Intent intent = new Intent();
                intent.setAction("com.android.launcher.action.install_shortcut");
                intent.putExtra("package", pkgName);
                mContext.sendBroadcast(intent);

            } else if ((appType != null && appType.equals("ChangeTheme"))) {
                Intent intent = new Intent();
                intent.setAction("com.android.launcher.action.CHANGE_THEME");
                intent.putExtra("package", pkgName);
                mContext.sendBroadcast(intent);
            } else if ((appType != null && "BootStartApp".equalsIgnoreCase(appType))) {
                Log.i(TAG, "set boot start normal apk:" + pkgName);
                Settings settings = SettingsFactory.getSettings(mContext);
                settings.setBootStartApk(pkgName);
            }

        }

        @Override
        public void onInstalledFailed(int taskId, String detail) throws RemoteException {
            Log.i(TAG, "安装失败");
            // 9801 marks an install failure, distinct from the 9800 sent for a download failure;
            // both go through onInstallFailed.
            int faultCode = 9801;
            if (operatorListener != null) {
                operatorListener.onInstallFailed(pkgName, version, downloadUrl, faultCode);
            }
        }

        @Override
        public void onDownloadedSuccess(int taskId, String detail) throws RemoteException {
            Log.i(TAG, "下载成功" + "  apk大小:" + mIUpgradeTask.getModel().getTotalSize());
            // A forced image download only logs, and a boot-app file posts INSTALL; no install
            // step is posted for any other fileType.
            if (fileType.equals("X Jrm Force Upgrade Image")) {
                Log.i(TAG, "fileType:     X Jrm Force Upgrade Image");
            } else if (fileType.equals("X Jrm Boot App File")) {
                Message msg = new Message();
                msg.what = SoftwareModuleConstants.INSTALL;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void onDownloadFailed(int taskId, String detail) throws RemoteException {
            Log.i(TAG, "下载失败");
            int faultCode = 9800;
            if (operatorListener != null) {
                operatorListener.onInstallFailed(pkgName, version, downloadUrl, faultCode);
            }
        }

        @Override
        public void onCleanSuccess(int taskId, String detail) throws RemoteException {
            Log.i(TAG, "onCleanSuccess:");
        }

        @Override
        public void onCleanFailed(int taskId, String detail) throws RemoteException {
            Log.i(TAG, "onCleanFailed:" + taskId + "," + detail);

        }
    };

    /**
     * The handler receives every step code this class posts, and those messages carry no data
     * beyond the code.
     */
    public UpgradTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    /**
     * Resolves the implicit start action to its package, starts the service if one was found, then
     * blocks the calling thread for SLEEP_TIME in either case.
     */
    public void startService() {
        Intent intent = new Intent("com.valdafen.startJRMService");
        // Android 5 starts services by explicit intent only: name the package that serves it.
        ResolveInfo service = mContext.getPackageManager().resolveService(intent, 0);
        if (service != null) {
            mContext.startService(intent.setPackage(service.serviceInfo.packageName));
        }
        try {
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
            Log.d(TAG, "InterruptedException");
        }
    }

    /**
     * Creates a fresh manager and connection on each call, so the step in executeMethod runs only
     * after binding completes. A null binder list disconnects and posts ONCONNECTFAIL instead of
     * the step.
     */
    private void connectToJrm(final int executeMethod) {
        mJrmManager = new JRMManager();
        // 启动安装的service
        mJrmConnection = new JRMServiceConnection(actions, mContext.getPackageName()) {
            @Override
            public void onConnect(List<IBinder> binders) {
                Log.d(TAG, "=======JRM callback============::" + binders);
                if (binders != null) {

                    // Index 0 corresponds to the single entry in actions.
                    mUpgradeAgent = new UpgradeAgent(binders.get(0));
                    sendHandler(executeMethod);
                } else {
                    mJrmManager.disConnect(mContext, mJrmConnection);
                    Log.e(TAG, "JRMServiceConnection fail arg0:");
                    sendHandler(SoftwareModuleConstants.ONCONNECTFAIL);
                }
            }
        };
        mJrmManager.connectService(mContext, mJrmConnection);
    }

    /**
     * Reuses mJrmConnection, so connectToJrm must have run first; a successful bind then posts
     * that connection's original executeMethod again. The count rises only after connectService
     * returns normally, so an attempt that throws is not counted.
     */
    public void reconnectToJrm() {
        if (reConnectTimes < SoftwareModuleConstants.MAXRECONNECTTIMES) {
            try {
                Thread.sleep(SLEEP_TIME);
                mJrmManager.connectService(mContext, mJrmConnection);
                reConnectTimes = reConnectTimes + 1;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 常规安装或者设置自启动或者默认启动或者创建快捷方式
    public void install(String pkgName, String version, String downloadUrl, int installType, boolean runImmediately,
            boolean bootStart, String fileType, OperatorListner listener, String appType) {
        // 下载apk
        this.pkgName = pkgName;
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.installType = installType;
        this.runImmediately = runImmediately;
        this.bootStart = bootStart;
        this.operatorListener = listener;
        this.fileType = fileType;
        this.appType = appType;

        // The first request binds and lets onConnect post DOWNLOAD; later requests post it
        // directly because the agent stays set. Either way the parameters travel in the fields
        // just assigned.
        if (this.mUpgradeAgent == null) {
            connectToJrm(SoftwareModuleConstants.DOWNLOAD);
        } else {
            sendHandler(SoftwareModuleConstants.DOWNLOAD);
        }

    }

    // 卸载apk
    public void uninstall(String pkgName, int uninstallType, OperatorListner listener) {
        this.pkgName = pkgName;
        this.operatorListener = listener;
        this.uninstallType = uninstallType;
        // Same bind-or-post choice as install, with UNINSTALL as the step.
        if (this.mUpgradeAgent == null) {
            connectToJrm(SoftwareModuleConstants.UNINSTALL);
        } else {
            sendHandler(SoftwareModuleConstants.UNINSTALL);
        }
    }

    // 启动apk(判断app是否已安装)
    public void start(String packageName, OperatorListner listener) {
        this.pkgName = packageName;
        this.operatorListener = listener;
        // Counts as started only when the package has a launch intent; a package with no launcher
        // activity reports onStartFailed.
        boolean isStart = startApkByPkgName(pkgName);
        if (isStart) {
            if (operatorListener != null) {
                operatorListener.onStartSuccess(pkgName);
            }
        } else {
            // 上报start_APP_FAIL不成功
            if (operatorListener != null) {
                operatorListener.onStartFailed(pkgName);
            }
        }
    }

    public void executeInstall() {
        try {
            // Creates the task, starts it, then registers both listeners; an exception anywhere in
            // this chain is only logged, and no operator callback is made.
            mTaskId = mUpgradeAgent.createUpgradeTask(pkgName, version, downloadUrl, installType, "cpe donloadTask");
            Log.i(TAG, "begin download the task of " + downloadUrl + "=====pkgName:" + pkgName + "===version:" + version + "====installType:"
                    + installType);
            mIUpgradeTask = mUpgradeAgent.startUpgradeTask(this.mTaskId, false);
            mIUpgradeTask.registUpgradeStateListener(mUpgradeStateListener);
            mIUpgradeTask.setDownloadSizeChangeListener(mIDownloadProgressListener, 0);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    // 执行安装回调
    public void installCallBack() {
        // LazyInstall records the package in settings and reports success immediately, without
        // calling installApk. Other types install on a new thread after INSTALL_SLEEP_TIME, so the
        // caller's thread is not held by the wait.
        if (appType != null && "LazyInstall".equalsIgnoreCase(appType)) {
            Settings settings = SettingsFactory.getSettings(mContext);
            settings.setLazyInstall(pkgName);
            if (operatorListener != null) {
                operatorListener.onInstallSuccess(pkgName, version, downloadUrl);
            }
        } else {
            new Thread() {
                public void run() {
                    try {
                        try {
                            Thread.sleep(INSTALL_SLEEP_TIME);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "" + e.getMessage());
                        }
                        // 根据状态install upgrade
                        if (mIUpgradeTask != null) {
                            mIUpgradeTask.installApk(installType);
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, "" + e.getMessage());
                    }
                };
            }.start();
        }
    }

    public void uninstallCallBack() {
        try {
            // Nothing happens, and nothing is reported, when the agent has not been bound.
            if (mUpgradeAgent != null) {
                // Success is reported before bathUninstallApks runs, so that report does not
                // reflect the call's outcome.
                if (uninstallType == 1) {
                    if (operatorListener != null) {
                        operatorListener.onUninstallSuccess(pkgName);
                    }
                    mUpgradeAgent.bathUninstallApks(pkgName);
                } else { // 2 普通卸载
                    Uri packageURI = Uri.parse("package:" + pkgName);
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    // NEW_TASK is required to start an activity from a Context that is not an
                    // Activity. This branch reports nothing to the operator listener.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(packageURI);
                    mContext.startActivity(intent);
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /**
     * start app
     * @param packageName
     * @return
     */
    @SuppressLint("NewApi")
    private boolean startApkByPkgName(String packageName) {
        // Returns true once startActivity is called with the package's launch intent, false when
        // the package has none.
        boolean started = false;
        PackageManager packageManager = mContext.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            mContext.startActivity(launchIntent);
            started = true;
        }
        return started;
    }

    private void sendHandler(int executeMethod) {

        // Only the what field is set; the step's inputs are read from this object's fields.
        Message msg = new Message();
        msg.what = executeMethod;
        if (mHandler == null) {
            CommUtility.sleep(1);
        }
        mHandler.sendMessage(msg);
    }

    /*
     * 设置默认的launcher
     */
    private void setDefaultLauncher(String launcherPkgName) {

        // Clears every package's preferred home choice, then registers the home activity of
        // launcherPkgName as preferred among all current home activities, and finally disables
        // CoverActivity.
        if (appType != null && "DefaultLaunch".equalsIgnoreCase(appType)) {
           
            // set default launcher
            PackageManager pm = mContext.getPackageManager();
            ArrayList<IntentFilter> intentList = new ArrayList<IntentFilter>();
            ArrayList<ComponentName> cnList = new ArrayList<ComponentName>();
            // Passing null for the package fills both lists for all packages, index-aligned, so
            // entry i of each describes the same preference.
            mContext.getPackageManager().getPreferredActivities(intentList,
                    cnList,
                    null);
            
            for (int i = 0; i < cnList.size(); i++) {
                IntentFilter preferredFilter = intentList.get(i);
                // Only preferences for the home action and category are cleared; other preferred
                // activities stay.
                if (preferredFilter.hasAction(Intent.ACTION_MAIN) &&
                        preferredFilter.hasCategory(Intent.CATEGORY_HOME)) {
                    mContext.getPackageManager().clearPackagePreferredActivities(
                            cnList.get(i).getPackageName());
                }
            }

            Intent intent = new Intent(Intent.ACTION_MAIN);   
            intent.addCategory(Intent.CATEGORY_HOME);   
            intent.addCategory(Intent.CATEGORY_DEFAULT);  
            List<ResolveInfo>  resolveInfoList = pm.queryIntentActivities(intent, 0);   
        
            if (resolveInfoList != null) {

                int defaultMatch = 0;
                // The preference needs the full set of home activities it chooses from. For
                // example, with two home activities where the target is second, set holds both and
                // defaultLauncher is set[1].
                ComponentName[] set = new ComponentName[resolveInfoList.size()];
                ComponentName defaultLauncher = null;
                for(int i = 0; i < resolveInfoList.size(); i++) {
                    ResolveInfo resolveInfo = resolveInfoList.get(i);
                    Log.d(TAG, resolveInfo.toString());

                    set[i] = new ComponentName(
                            resolveInfo.activityInfo.packageName,
                            resolveInfo.activityInfo.name);
                    // If the package has several home activities, the last one found becomes
                    // defaultLauncher, and its match value is used.
                    if (launcherPkgName.equals(resolveInfo.activityInfo.packageName)) {
                        defaultMatch = resolveInfo.match;
                        defaultLauncher = set[i];
                    }
                }

                Log.d(TAG, "defaultMatch=" + Integer.toHexString(defaultMatch));

                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_HOME);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                // When the package has no home activity, no preference is added, yet CoverActivity
                // is still disabled below.
                if (defaultLauncher != null) {
                    pm.addPreferredActivity(filter,
                            defaultMatch,
                            set,
                            defaultLauncher);
                    Log.i(TAG, "set default launcher success!");
                }

            }

            // set CoverActivity disable
            ComponentName name = new ComponentName(mContext, CoverActivity.class);
            // DONT_KILL_APP keeps this app's process running while its own component is disabled.
            pm.setComponentEnabledSetting(name,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);

        }
    }
}
