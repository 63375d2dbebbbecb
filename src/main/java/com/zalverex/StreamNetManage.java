/*
 * Singleton front end for a streaming and download engine that picks one of two modes when it is
 * built. If a running service with the StreamNet+ class name is found, it binds to it over Binder;
 * otherwise it creates a local StreamNetImpl engine, starts it with retries, applies tracker,
 * speed, cache and connection settings from ProviderUtil, listens for media mount changes and
 * starts authorisation. Most public methods forward only to the local engine and do nothing in
 * service mode, while getPlayURL and stopPlay can also reach the bound service. The media receiver
 * and the service callbacks rewrite resumePath, hasSD, mService and bindStatus after construction.
 */
package com.zalverex;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zalverex.hms.streamnet.EventListener;
import com.zalverex.hms.streamnet.ResultListener;
import com.zalverex.hms.streamnet.StreamNet;
import com.zalverex.hms.streamnet.StreamNetImpl;
import com.zalverex.hms.streamnet.TaskActionType;
import com.zalverex.hms.streamnet.TaskErrorCode;
import com.zalverex.hms.streamnet.TaskInfo;
import com.zalverex.hms.streamnet.TaskListener;
import com.zalverex.hms.streamnet.TaskStorageType;
import com.zalverex.hms.streamnet.TaskType;
import com.zalverex.hms.streamnet.TaskURLType;
import com.zalverex.receiver.StorageStatusChangeListener;
import com.zalverex.streamnetplusservice.service.IStreamNetPlusService;
import com.zalverex.streamnetplusservice.service.MyMap;
import com.zalverex.util.ProviderUtil;
import com.zalverex.util.StorageUtil;
import com.ralrinia.tms.authorize.AuthObject;
import com.ralrinia.tms.authorize.AuthTask;
import com.ralrinia.tms.authorize.listener.AuthListener;
import com.valdafen.tm.cpe.CpeAndroidService;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StreamNetManage {

    private static final String TAG = StreamNetManage.class.getSimpleName();
    /**
     * Cleared by destroy and by onServiceDisconnected, so the next getInstance call builds a fresh
     * object instead of reusing this one.
     */
    private static StreamNetManage mInstance = null;

    /**
     * Directory handed to OnDiskMount and used as the resume location for download tasks; the
     * media receiver sets it to an empty string on eject or removal.
     */
    private String resumePath = "";
    private String homePath = "";
    private String vfsPath = "";

    /**
     * Null in service mode, which is why every forwarding method checks it before calling.
     */
    private StreamNet mStreamNet;
    private StorageStatusChangeListener mStorageStatusChangeListener;
    private Context mContext;
    /**
     * Chooses the route getPlayURL takes: BIND_NOT_BEGIN while a service bind is pending or after
     * a disconnect, BIND_SUCCESS once mService is set, NO_BIND in local-engine mode.
     */
    private BindStatus bindStatus = BindStatus.BIND_NOT_BEGIN;
    private IStreamNetPlusService mService;
    private ServiceConnection mConnection;

    /**
     * Set only when the StreamNet+ service was found running during construction; destroy uses it
     * to decide between unregistering the receiver and unbinding.
     */
    private boolean isRk = false;
    /**
     * Cleared when storage falls back to the app-private directory; getPlayURL and the cache limit
     * in setParameter read it.
     */
    private boolean hasSD = true;

    private enum BindStatus {
        BIND_NOT_BEGIN, BIND_SUCCESS, NO_BIND
    }

    /**
     * Paths are resolved in both modes, because getPlayURL checks vfsPath even when requests go to
     * the service. In service mode the bind completes later, so getPlayURL returns URLs unchanged
     * until onServiceConnected runs.
     */
    private StreamNetManage(Context context, boolean memoryOnly, boolean isSDCARD) {
        mContext = context;
        initPath(isSDCARD);

        if (isSNServiceRunning(context, "com.zalverex.streamnetplusservice.service.StreamNetService")) {
            isRk = true;
            Log.d(TAG, "i am rkdongle");
            Log.d(TAG, "mService==null " + (mService == null));
            // A new instance has not yet set mService, so this check always passes here and a bind
            // always starts.
            if (mService == null) {
                bindSNPlusService();
            }
        } else {
            bindStatus = BindStatus.NO_BIND;
            // the local StreamNet engine is only used when the StreamNet+ service is not running
            mStreamNet = new StreamNetImpl();
            // The engine must be initialised before setParameter pushes settings into it; the
            // receiver is registered only in this mode, which destroy relies on.
            init(memoryOnly);
            setParameter();
            registListener();
            auth();
        }
    }

    private void setParameter() {
        Log.d(TAG, "setParameter");
        ProviderUtil provider = ProviderUtil.getInstance(mContext);
        setTrackers(provider.getTracker());

        setUploadSpeed(provider.getUploadSpeed());
        setDownloadSpeed(provider.getDownloadSpeed());

        Log.e(TAG, "isRk=" + isRk + ";hasSD=" + hasSD);
        // The cap applies only in local mode with external storage and equals half the internal
        // total, for example 8 GB internal gives a 4 GB cap; a zero or negative result leaves the
        // engine default.
        if (!isRk && hasSD) {
            long maxSpace = StorageUtil.getInstance().getInternalTotalSpace() / 2;
            Log.e(TAG, "space=" + maxSpace);
            if (maxSpace > 0) {
                SetMaxCacheSpace(maxSpace);
            }
        }

        int maxConn = provider.getMaxConnectionCount();
        // Zero means the provider has no value, so the engine keeps its own connection limit.
        if (maxConn != 0) {
            setMaxConnectionCount(maxConn);
        }
    }

    /**
     * Only the first call's context and flags are used; later calls return the existing instance
     * and ignore their arguments.
     */
    public static synchronized StreamNetManage getInstance(Context context, boolean memoryOnly,
            boolean isSDCARD) {
        if (mInstance == null) {
            mInstance = new StreamNetManage(context, memoryOnly, isSDCARD);
        }

        // The CPE service start is attempted on every call, even when the instance already exists;
        // any exception is printed and otherwise ignored.
        try {
            Log.d(TAG, "start cpe service ....");
            context.startService(new Intent(context, CpeAndroidService.class));
        } catch (Exception e) {
            System.err.println("start cpe service error :" + e.getMessage());
        }

        return mInstance;
    }

    public static synchronized StreamNetManage getInstance(Context context, boolean memoryOnly) {
        // Defaults isSDCARD to true, so storage paths are looked up through StorageUtil first.
        return getInstance(context, memoryOnly, true);
    }

    public static synchronized StreamNetManage getInstance(Context context) {
        return getInstance(context, false);
    }

    /**
     * The outcome is only logged; no other method in this class waits for or reads the auth
     * result.
     */
    private void auth() {
        AuthTask authTask = AuthTask.getInstance();
        authTask.init(mContext);
        authTask.loadAuthObj(new AuthListener() {
            @Override
            public void onAuthSuccess(AuthObject authObject) {
                Log.d(TAG, "authObject:" + authObject);
            }

            @Override
            public void onAuthFailed() {
                Log.e(TAG, "auth failed..........");
            }
        });

    }

    /**
     * Preferred paths are chosen first, then any path that does not exist or is not writable is
     * replaced with a fallback under /data/data/<package>/; checkDir runs on the preferred paths
     * before the test and again on the final ones.
     */
    private void initPath(boolean isSDCARD) {
        if (!isSDCARD) {
            homePath = "/data/data/" + mContext.getPackageName() + "/play/";
            vfsPath = "/data/data/" + mContext.getPackageName() + "/play/vfs/";
        } else {
            homePath = StorageUtil.getInstance().getStoragePath("play");
            vfsPath = homePath + "vfs/";
        }

        // An empty or null home path means no external storage was found.
        if (homePath == null || "".equals(homePath.trim())) {
            hasSD = false;
        }

        Log.e(TAG, "homePath=" + homePath + " vfsPath=" + vfsPath);

        StorageUtil.getInstance().checkDir(homePath);
        StorageUtil.getInstance().checkDir(vfsPath);

        resumePath = StorageUtil.getInstance().getStoragePath(mContext, "scifly");

        if (!checkFile(resumePath)) {
            resumePath = "/data/data/" + mContext.getPackageName() + "/scifly/";
        }

        if (!checkFile(homePath)) {
            homePath = "/data/data/" + mContext.getPackageName() + "/play/";
        }

        if (!checkFile(vfsPath)) {
            vfsPath = "/data/data/" + mContext.getPackageName() + "/play/vfs/";
        }

        StorageUtil.getInstance().checkDir(resumePath);
        StorageUtil.getInstance().checkDir(homePath);
        StorageUtil.getInstance().checkDir(vfsPath);
        // The final check decides hasSD: if vfsPath fell back, for example to
        // /data/data/<package>/play/vfs/ because the SD path was unwritable, hasSD becomes false.
        if (vfsPath != null && vfsPath.startsWith("/data/data/")) {
            hasSD = false;
        }
        Log.e(TAG, "after check path homePath=" + homePath + " vfsPath=" + vfsPath + " resumePath="
                + resumePath);
    }

    /**
     * Tries Initialize up to five times: failedCount drops from 5 to 4 on the first pass, and the
     * loop ends on success or when it reaches 0, giving five attempts. Exceptions count as
     * failures. OnDiskMount runs even if every attempt failed.
     */
    private void init(boolean memoryOnly) {
        String peerID = getPeerID();
        int failedCount = 5;
        boolean result;
        do {
            failedCount--;
            result = false;
            try {
                result = mStreamNet.Initialize(peerID, homePath, vfsPath, memoryOnly);
            } catch (Exception e) {
                Log.e(TAG, "init streamNet failed," + e.getMessage());
            }
        }
        while (!result && failedCount > 0);
        Log.d(TAG, "OnDiskMount after mStreamNet.Initialize");
        mStreamNet.OnDiskMount(resumePath);
        Log.d(TAG, "init streamNet result:" + (result ? "success" : "failed"));
    }

    /**
     * Returns false for a null path; otherwise the path must both exist and be writable.
     */
    private boolean checkFile(String path) {
        if (path != null) {
            File f = new File(path);
            if (f.exists() && f.canWrite()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Scans up to 300 running services and matches the exact class name; an empty list returns
     * false.
     */
    public boolean isSNServiceRunning(Context mContext, String runService) {
        ActivityManager myManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(300);
        Log.d(TAG, "size=" + runningService.size());
        if (runningService.size() > 0) {
            for (int i = 0; i < runningService.size(); i++) {
                Log.d(TAG, "name=" + runningService.get(i).service.getClassName());
                if (runningService.get(i).service.getClassName().equals(runService)) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Finalizes the local engine and clears the singleton. The receiver is unregistered only in
     * local mode, where it was registered, and the connection is unbound only in service mode.
     */
    public void destroy() {

        Log.d(TAG, "free resource!!!!");
        if (mStreamNet != null) {
            mStreamNet.Finalize();
        }
        if (mInstance != null) {
            mInstance = null;
        }
        Log.d(TAG, "isRk=" + isRk);
        if (mContext != null && !isRk) {
            mContext.unregisterReceiver(sdcardListener);
        }

        if (mConnection != null && isRk) {
            mContext.unbindService(mConnection);
        }

    };

    /**
     * On mount, resumePath is recomputed with the same fallback initPath uses and then announced
     * to the engine and the listener with status 1. On eject, removal or bad removal, the engine
     * gets the path from the intent data and the listener gets status 0. hasSD is updated only
     * when a listener is set.
     */
    private BroadcastReceiver sdcardListener = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "sdcard listener , action : " + action);

            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                resumePath = StorageUtil.getInstance().getStoragePath(context, "scifly");

                if (!checkFile(resumePath)) {
                    resumePath = "/data/data/" + mContext.getPackageName() + "/scifly/";
                }

                StorageUtil.getInstance().checkDir(resumePath);
                if (mStreamNet != null) {
                    mStreamNet.OnDiskMount(resumePath);
                }
                Log.d(TAG, "1 mStorageStatusChangeListener is null ?"
                        + (mStorageStatusChangeListener != null));
                if (mStorageStatusChangeListener != null) {
                    mStorageStatusChangeListener.onStatusChanged(1, resumePath);
                    //resumePath should be data/data or sdcard
                    if (resumePath.startsWith("/data/data/")) {
                        hasSD = false;
                    } else {
                        hasSD = true;
                    }
                }

            } else if (action.equals(Intent.ACTION_MEDIA_EJECT)
                    || action.equals(Intent.ACTION_MEDIA_REMOVED)
                    || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                // With resumePath empty, the next createDownloadTask falls back to the torrent
                // file path.
                resumePath = "";
                if (mStreamNet != null) {
                    String sdcardPath = intent.getData().getPath();
                    Log.d(TAG, "intent.getData().getPath():" + sdcardPath);
                    mStreamNet.OnDiskEject(sdcardPath);
                }
                Log.d(TAG, "2 mStorageStatusChangeListener is null ?"
                        + (mStorageStatusChangeListener != null));
                if (mStorageStatusChangeListener != null) {
                    mStorageStatusChangeListener.onStatusChanged(0, "");
                    hasSD = false;
                }
            }
            Log.d(TAG, "sdcard status changed......" + resumePath);

        }
    };

    private void registListener() {
        Log.d(TAG, "regist listener .listen the sdcard status");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry a file: URI, and an IntentFilter with no data scheme does not
        // match intents that carry data, so without this the receiver would get none of these
        // actions.
        intentFilter.addDataScheme("file");
        mContext.registerReceiver(sdcardListener, intentFilter);
    }

    private String getPeerID() {
        // The peer ID comes from ProviderUtil and is passed to Initialize as the engine's
        // identity.
        String peerID = ProviderUtil.getInstance(mContext).getPeerId();
        Log.i(TAG, "peerId :" + peerID);

        return peerID;
    }

    public String getPlayURL(String orgUrl) {
        Log.e(TAG, "getPlayURL isRk= " + isRk + ";hasSD=" + hasSD);
        // In local mode without external storage the URL is returned untouched; otherwise it is
        // rewritten with an empty header map.
        if (isRk || hasSD) {
            return getPlayURL(orgUrl, new HashMap<String, String>());
        }
        return orgUrl;
    }

    /**
     * The URL is rewritten only when vfsPath exists and is writable. The service route wraps the
     * headers in MyMap and the local route calls the engine directly. A pending bind, a
     * RemoteException or a missing engine returns orgUrl unchanged.
     */
    public String getPlayURL(String orgUrl, Map<String, String> header) {
        File vfsFile = new File(vfsPath);
        if (vfsFile.exists() && vfsFile.canWrite()) {
            Log.d(TAG, "i am come in");
            switch (bindStatus) {
            case BIND_NOT_BEGIN:
                Log.d(TAG, "bind RK service not begin");
                break;
            case BIND_SUCCESS:
                Log.d(TAG, "bind RK service success");
                if (mService != null) {
                    try {
                        MyMap mymap = new MyMap(header);
                        orgUrl = mService.getPlayURL(orgUrl, mymap);
                    } catch (RemoteException e) {
                        Log.d(TAG, "getPlayURL errInfo=" + e.getMessage());
                    }
                }
                break;
            case NO_BIND:
                Log.d(TAG, "getUrl by jni ");
                if (mStreamNet != null) {
                    orgUrl = mStreamNet.GetPlayURL(orgUrl, header);
                }
                break;
            default:
                break;
            }
        }

        return orgUrl;
    }

    /**
     * The local engine takes priority; the service is asked only when there is no local engine.
     */
    public void stopPlay() {
        Log.e(TAG, "stopPlay()");
        if (mStreamNet != null) {
            mStreamNet.StopPlayingTask();
        } else {
            if (mService != null) {
                try {
                    mService.stopPlay();
                } catch (RemoteException e) {
                    Log.e(TAG, "sn+ service stopPlay error!");
                    e.printStackTrace();
                }
            }
        }
    }

    public int getDownloadSpeed() {
        // Returns 0 in service mode.
        return mStreamNet == null ? 0 : mStreamNet.GetDownloadSpeed();
    }

    /**
     * Holds a single listener that is replaced on each call; null turns off notifications and the
     * receiver's hasSD updates.
     */
    public void StorageStatusChange(StorageStatusChangeListener listener) {
        mStorageStatusChangeListener = listener;
    }

    public String getResumePath() {
        return resumePath;
    }

    /**
     * The task is identified by its original URL; PAUSE and START map directly to engine actions.
     */
    public void stopDownload(String orgURL) {
        if (mStreamNet != null) {
            mStreamNet.ChangeTask(orgURL, TaskActionType.TASK_ACTION_PAUSE);
        }
    }

    public void startDownload(String orgURL) {
        if (mStreamNet != null) {
            mStreamNet.ChangeTask(orgURL, TaskActionType.TASK_ACTION_START);
        }
    }

    public void createDownloadTask(String orgURL, String sTorrentFilePath, ResultListener listener,
            Map<String, String> header) {
        createDownloadTask(orgURL, sTorrentFilePath,
                TaskURLType.TASK_URL_SINGLE_MEDIA_ADDRESS, listener, header);
    }

    /**
     * If resumePath is empty, it is overwritten with sTorrentFilePath and stays so for later tasks
     * until the next mount; for example, after an eject, a call with "/x/t" makes resumePath
     * "/x/t".
     */
    public void createDownloadTask(String orgURL, String sTorrentFilePath,
            TaskURLType taskURLType, ResultListener listener, Map<String, String> header) {
        if (resumePath == null || "".equals(resumePath)) {
            resumePath = sTorrentFilePath;
        }
        if (mStreamNet != null) {
            mStreamNet.CreateTask(orgURL, header, sTorrentFilePath, resumePath,
                    TaskType.TASK_DOWNLOAD, TaskStorageType.TASK_STORAGE_DISK, taskURLType, listener);
        } else if (listener != null) {
            // In service mode there is no local engine to take the task.
            listener.OnError(TaskErrorCode.TASK_ERRORCODE_START_FAILED, "no local StreamNet engine");
        }
    }

    /**
     * Creates a pre-cache task stored in the virtual file system under homePath rather than
     * resumePath; in service mode the listener receives START_FAILED at once.
     */
    public void push(String orgURL, String sTorrentFilePath, TaskURLType taskURLType,
            ResultListener listener, Map<String, String> header) {
        if (mStreamNet != null) {
            mStreamNet.CreateTask(orgURL, header, sTorrentFilePath, homePath, TaskType.TASK_PRE_CACHE,
                    TaskStorageType.TASK_STORAGE_VIRTUAL_FS, taskURLType, listener);
        } else if (listener != null) {
            listener.OnError(TaskErrorCode.TASK_ERRORCODE_START_FAILED, "no local StreamNet engine");
        }
    }

    public void setTaskListener(String torrent, TaskListener listener) {
        if (mStreamNet != null) {
            // This overload always passes update as true.
            mStreamNet.SetTaskListener(torrent, listener, true);
        }
    }

    public void setTaskListener(String torrent, TaskListener listener, boolean update) {
        if (mStreamNet != null) {
            mStreamNet.SetTaskListener(torrent, listener, update);
        }
    }

    public void setEventListener(EventListener listener) {
        // This overload always appends, passing true to keep listeners already set.
        setEventListener(listener, true);
    }

    public void setEventListener(EventListener listener, boolean append) {
        if (mStreamNet != null) {
            mStreamNet.SetEventListener(listener, append);
        }
    }

    /**
     * A list separated by ';' adds each tracker, so "a;b" calls AddTracker("a") then
     * AddTracker("b"); String.split drops trailing empty entries, so "a;" adds only "a". A null
     * string is ignored.
     */
    public void setTrackers(String trackers) {
        if (trackers != null && mStreamNet != null) {
            if (trackers.indexOf(";") != -1) {
                String[] tracker = trackers.split(";");
                for (String track : tracker) {
                    mStreamNet.AddTracker(track);
                }
            } else {
                mStreamNet.AddTracker(trackers);
            }
        }
    }

    /**
     * This setter, like the download, connection and cache setters below, passes the value to the
     * local engine unchanged and does nothing in service mode.
     */
    public void setUploadSpeed(int uploadSpeed) {
        if (mStreamNet != null) {
            mStreamNet.SetUploadLimit(uploadSpeed);
        }
    }

    public void setDownloadSpeed(int downloadSpeed) {
        if (mStreamNet != null) {
            mStreamNet.SetDownloadLimit(downloadSpeed);
        }
    }

    public void setMaxConnectionCount(int max) {
        if (mStreamNet != null) {
            mStreamNet.SetMaxConnectionLimit(max);
        }
    }

    public void SetMaxCacheSpace(long maxCacheSize) {
        if (mStreamNet != null) {
            mStreamNet.SetMaxCacheSpace(maxCacheSize);
        }
    }

    public void removeTask(String torrent) {
        // Removal goes through the same ChangeTask call as pause and start, using the REMOVE
        // action.
        if (mStreamNet != null) {
            mStreamNet.ChangeTask(torrent, TaskActionType.TASK_ACTION_REMOVE_TASK);
        }
    }

    public void changeTaskState(String torrent, TaskActionType actionType) {
        if (mStreamNet != null) {
            mStreamNet.ChangeTask(torrent, actionType);
        }
    }

    public void updatePlayingURL(String lastOneURL) {
        if (mStreamNet != null) {
            mStreamNet.UpdatePlayingURL(lastOneURL);
        }
    }

    public void updateDownloadURL(String old, String newURL) {
        if (mStreamNet != null) {
            mStreamNet.UpdateDownloadURL(old, newURL);
        }
    }

    public TaskInfo getTaskInfo(String torrent) {
        // Returns null in service mode.
        return mStreamNet == null ? null : mStreamNet.GetTaskInfo(torrent);
    }

    /**
     * Binds with an action-only intent and BIND_AUTO_CREATE; the result arrives later through the
     * connection callbacks, which Android delivers on the main thread.
     */
    public void bindSNPlusService() {
        Log.e(TAG, "bindSNPlusService()");

        Intent intent = new Intent("com.zalverex.streamnetplusservice.service.StreamNetService");
        mConnection = new ServiceConnection() {

            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "onServiceConnected");
                bindStatus = BindStatus.BIND_SUCCESS;
                mService = IStreamNetPlusService.Stub.asInterface(service);
                Log.d(TAG, "mService==" + mService);
            }

            // On disconnect the singleton is cleared and the connection unbinds itself and resets
            // bindStatus, so this object stops rewriting URLs and the next getInstance builds a
            // new instance that binds again.
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "onServiceDisconnected");
                mService = null;
                mInstance = null;
                if (mConnection != null) {
                    mContext.unbindService(mConnection);
                }
                mConnection = null;
                bindStatus = BindStatus.BIND_NOT_BEGIN;
            }
        };

        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

    }

}
