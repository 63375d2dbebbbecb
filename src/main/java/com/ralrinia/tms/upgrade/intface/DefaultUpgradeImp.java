/*
 * Checks a server for a newer build of one package, downloads its APK, and installs it either
 * silently through a PackageInstaller session or by opening the system installer screen. The
 * caller must call init first, because every method reads the stored Context and UpgradeBean.
 * checkUpgrade posts a JSON query and, as a side effect, writes the returned download URL and
 * version name into the bean, and startDownLoadTask then reads that URL. Download and install
 * share one file path: the download path, then "/", then the package name, then ".apk".
 * Silent-install results reach IInstallListener later, through a broadcast.
 */
package com.ralrinia.tms.upgrade.intface;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.ralrinia.tms.upgrade.UpgradeBean;
import com.ralrinia.tms.upgrade.listener.IDownloadListener;
import com.ralrinia.tms.upgrade.listener.IInstallListener;
import com.ralrinia.tms.upgrade.tool.DownloadTask;
import com.ralrinia.tms.upgrade.tool.FileUtil;
import com.ralrinia.tms.upgrade.tool.MD5Tool;
import com.ralrinia.tms.upgrade.tool.UpgradeTaskConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultUpgradeImp implements IUpgrade {
    
    private static String TAG = DefaultUpgradeImp.class.getSimpleName();
    
    /**
     * Created only by startDownLoadTask and null until then, so isStopTask does nothing before a
     * download has started.
     */
    private DownloadTask downLoadTask;
    
    private Context mContext;
    
    private UpgradeBean upgradeBean;
    
    private boolean installFlag = false;


    /**
     * Returns false without any network call when the bean or its server URL is null or empty.
     * Otherwise it returns true only when the server's version code is strictly greater than the
     * current one: server "ver" 5 against current 4 gives true, and 4 against 4 gives false.
     */
    @Override
    public boolean checkUpgrade() {
        boolean result = false;
        if (upgradeBean == null 
                || upgradeBean.getServerUrl() == null
                || upgradeBean.getServerUrl().equals("")) {
            result = false;
        }else {
            // A failed query returns -1, which never exceeds a current version code of -1 or more,
            // so an error reads as no upgrade.
            int targetCode = getVersionFromServer();
            if (targetCode > upgradeBean.getCurrVersionCode()) {
                result = true;
            }else {
                result = false;
            }
        }
        
        return result;
    }

    /**
     * Needs a successful checkUpgrade first, because the upgrade URL handed to DownloadTask is set
     * only there. The file name is the package name plus ".apk", the same path install reads. It
     * always returns true, and the download outcome arrives through the listener.
     */
    @Override
    public boolean startDownLoadTask(final IDownloadListener listener) {
        downLoadTask = new DownloadTask(
                upgradeBean.getUpgradeUrl(), 
                upgradeBean.getDownLoadPath(), 
                listener,
                upgradeBean.getPkgName() + ".apk");
        
        downLoadTask.start();
        
        return true;
    }
    

    /**
     * Type 1 installs silently through a session, type 2 opens the installer activity, and any
     * other value does nothing after the chmod and log. Every type first passes the APK path to
     * FileUtil.chmod with "644". Type 2 never calls the listener.
     */
    @Override
    public void install(final IInstallListener installLinstener, int type) {
        FileUtil.chmod("644", upgradeBean.getDownLoadPath() + "/" + upgradeBean.getPkgName() + ".apk");
        Log.i(TAG, "begin install type " + type);
        //静默安装
        if(type == 1){
            installFlag = false;
            Uri packageURI = 
                    Uri.fromFile(new File(upgradeBean.getDownLoadPath() 
                            + "/" + upgradeBean.getPkgName() + ".apk"));
            // replace existing
            int installFlags = 2;
            PackageManager pm = mContext.getPackageManager();
            String packageName = upgradeBean.getPkgName();
            try {
                // The location setting defaults to 0 when absent, and 0 takes the default branch,
                // as 1 does. For example, setting 2 gives flags 2|8 = 10, so the session below
                // prefers external storage; setting 0 or 1 gives 2|0x10 = 18, which leaves bit 8
                // clear and selects internal-only.
                int loc = 
                        Settings.Secure.getInt(mContext.getContentResolver(), 
                                "install_app_location_type", 0);
                // 1: internal storage, 2: external storage
                switch (loc) {
                case 1:
                    installFlags |= 0x10;
                    break;
                case 2:
                    installFlags |= 8;
                    break;
                default:
                    installFlags |= 0x10;
                    break;
                }
                
                // 8192: include uninstalled packages
                PackageInfo pkgInfo = 
                        pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                if (pkgInfo != null) {
                    installFlags |= 2;
                }
            } catch (Exception e) {
                installLinstener.onFailed();
                Log.e(TAG, "onInstall," + upgradeBean.getUpgradeUrl() + "," + e.getMessage(), e);
            }
            Log.v(TAG, "installPackage:" + packageName + ",installFlags:" + installFlags);
            // The hidden installPackage of Android 4 is gone: a PackageInstaller session does the same work.
            try {
                PackageInstaller installer = pm.getPackageInstaller();
                PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                params.setAppPackageName(packageName);
                // Only bit 8 of installFlags reaches the session; the other bits set above appear
                // only in the log line.
                params.setInstallLocation((installFlags & 8) != 0 ? PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL : PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY);
                // createSession returns an id that openSession turns into a writable session, and
                // the APK is streamed into it in 8192-byte chunks under the name package plus
                // ".apk".
                PackageInstaller.Session session = installer.openSession(installer.createSession(params));
                OutputStream out = session.openWrite(packageName + ".apk", 0, -1);
                InputStream in = new FileInputStream(packageURI.getPath());
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                // fsync runs before the stream is closed so the written bytes are persisted before
                // commit.
                session.fsync(out);
                out.close();
                String action = "com.ralrinia.tms.upgrade.INSTALL_RESULT";
                Context app = mContext.getApplicationContext();
                // The receiver is registered on the application context before commit, so it is
                // already listening when the installer's broadcast arrives. It unregisters itself
                // on its first delivery, so one install call handles one result.
                app.registerReceiver(new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        context.unregisterReceiver(this);
                        // A missing status extra counts as STATUS_FAILURE, so only an explicit
                        // STATUS_SUCCESS reaches onSuccess.
                        int resultcode = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                        if (resultcode == PackageInstaller.STATUS_SUCCESS) {
                            installLinstener.onSuccess();
                        }else {
                            installLinstener.onFailed();
                        }
                        Log.v(TAG, "observer:" + packageName + ",resultcode:" + resultcode);
                    }
                }, new IntentFilter(action));
                // The PendingIntent carries the same action as the filter above, which is how the
                // commit result reaches that receiver. FLAG_UPDATE_CURRENT reuses one
                // PendingIntent for request code 0 across calls.
                session.commit(PendingIntent.getBroadcast(app, 0, new Intent(action), PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
            } catch (IOException e) {
                installLinstener.onFailed();
                Log.e(TAG, "onInstall," + upgradeBean.getDownLoadPath()
                        + "/" + packageName + ".apk" + "," + e.getMessage(), e);
            }
        }else if (type == 2) {
            installAPK(upgradeBean.getDownLoadPath() 
                    + "/" + upgradeBean.getPkgName() + ".apk");
        }
        
    }
    
    /**
     * 安装APP
     * @param savePath
     */
    private void installAPK(String savePath) {
        // Hands the file URI to whichever activity handles the APK MIME type. NEW_TASK is needed
        // because mContext need not be an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(savePath)), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }
    
    /**
     * 从服务端检查更新
     * @return
     */
    private int getVersionFromServer(){
        // Remains -1 unless the request and every parse step succeed, since the assignment comes
        // last in the try.
        int targetCode = -1;
        
        URL url = null;
        JSONObject jsonRequest = null;
        JSONObject jsonResponse = null;
        JSONObject jsonBd = null;
        JSONArray jsonResponseApkList = null;
        JSONArray jsonRequestPkgNameList = null;
        HttpURLConnection httpUrlConn = null;
        String apkUrl;
        String versionCode;
        String versionName;
        String url_param = "";
        String ttag;
        String tcip;
        InputStream is = null;
        Writer wr = null;
        BufferedReader br = null;
        
        try {
            url = new URL(upgradeBean.getServerUrl());
            // The request body is {"ifid":"ApkDetail","tvos":system version,"pkgName":[package
            // name]}, and the package list comes from a one-element Vector.
            jsonRequest = new JSONObject();
            jsonRequest.put("ifid", "ApkDetail");
            jsonRequest.put("tvos", upgradeBean.getSysVersion());
            Vector<String> pkgNameVector = new Vector<String>();
            pkgNameVector.add(upgradeBean.getPkgName());
            jsonRequestPkgNameList = new JSONArray(pkgNameVector);
            jsonRequest.put("pkgName", jsonRequestPkgNameList);
            long currentTime = System.currentTimeMillis();
            // url_param joins the server URL and the request JSON text. The first MD5 part of Tcip
            // covers getBbNO, url_param and the timestamp twice. The second covers getBbNO,
            // url_param, getDeviceCode and the timestamp, which also appears in plain between
            // them.
            url_param = url.toString() + jsonRequest;
            tcip = upgradeBean.getBbNO() + "_"
                    + MD5Tool.calcMD5Lim2(upgradeBean.getBbNO()
                    + url_param + currentTime + currentTime) + "_"
                    + currentTime + "_"
                    + MD5Tool.calcMD5Lim2(upgradeBean.getBbNO()
                    + url_param + upgradeBean.getDeviceCode() + currentTime);
            ttag = upgradeBean.getDeviceCode() + "_"
                    + upgradeBean.getCurrVersionCode() + 1;
            httpUrlConn = (HttpURLConnection) url.openConnection();
            httpUrlConn.setConnectTimeout(UpgradeTaskConstants.DEFAULT_TIMEOUT);
            httpUrlConn.setReadTimeout(UpgradeTaskConstants.DEFAULT_TIMEOUT);
            httpUrlConn.setRequestProperty("Content-Type",
                    "text/json; charset=UTF-8");
            httpUrlConn.addRequestProperty("Ttag", ttag);
            httpUrlConn.addRequestProperty("Tcip", tcip);
            httpUrlConn.setRequestProperty("Accept-Language", "zh-CN");
            httpUrlConn.setRequestProperty("Charset", "UTF-8");
            httpUrlConn.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConn.setDoOutput(true);
            // With doOutput set, writing the body after connect makes HttpURLConnection send a
            // POST.
            httpUrlConn.connect();
            wr = new OutputStreamWriter(httpUrlConn.getOutputStream(), "utf-8");
            wr.write(jsonRequest.toString());
            wr.flush();
            is = httpUrlConn.getInputStream();
            br = new BufferedReader(new InputStreamReader(is,"utf-8"));
            StringBuffer sb = new StringBuffer();
            String line = "";
            // Response lines are joined without separators before JSON parsing.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            Log.i(TAG, sb.toString());
            jsonResponse = new JSONObject(sb.toString()); 
            // "bd" and "apkList" are read as strings and parsed again, so the server sends them as
            // nested JSON text. Only the first apkList entry is used.
            jsonBd = new JSONObject(jsonResponse.getString("bd"));
            jsonResponseApkList = new JSONArray(jsonBd.getString("apkList"));
            apkUrl = jsonResponseApkList.getJSONObject(0).getString("url");
            versionCode = jsonResponseApkList.getJSONObject(0).getString("ver");
            versionName = jsonResponseApkList.getJSONObject(0).getString("vershow");
            Log.i(TAG, "=====new version url===" + apkUrl + "=====new versionCode===" + versionCode);
            // These bean updates are what startDownLoadTask and any caller showing the new version
            // name depend on.
            upgradeBean.setUpgradeUrl(apkUrl);
            upgradeBean.setNewVersionName(versionName);
            targetCode = Integer.parseInt(versionCode);
            
        }catch (Exception e) {
            // Any failure, such as a network error, a missing field, an empty apkList or a
            // non-numeric "ver", is only logged and leaves targetCode at -1.
            Log.e(TAG, e.getMessage() + "", e);
        } finally {
            // Each stream is closed separately with close errors ignored, and then the connection
            // is disconnected.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    
                }
            }
            if (wr != null) {
                try {
                    wr.close();
                } catch (IOException e) {
                    
                }
            }
            if (httpUrlConn != null) {
                httpUrlConn.disconnect();
            }
        }
        return targetCode;
    }

    @Override
    public void isStopTask(boolean flag) {
        if (downLoadTask != null) {
            downLoadTask.setIsStop(flag);
        }
    }

    @Override
    public void init(Context context, UpgradeBean upgradeBean) {
        this.mContext = context;
        this.upgradeBean = upgradeBean;
    }

}
