/*
 * Stand-in for the upgrade service's client SDK (outside code; the upgrade service app is not
 * rebuilt): its work is done here, in this process. A task downloads its package from the URL into
 * the app's "upgrade" folder (a task with no URL takes the package that an earlier task of the same
 * name and version left there), reports the download's percent and its success or failure, and
 * installs the package through the device's package installer (a PackageInstaller session, whose
 * end it reports; on Robolectric the session is recorded, and the test says how it ends).
 */
package com.valdafen.sdk.upgrade;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.valdafen.service.core.upgrade.IDownloadProgressListener;
import com.valdafen.service.core.upgrade.IUpgradeStateListener;
import com.valdafen.service.core.upgrade.IUpgradeTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UpgradeAgent {

    private static final List<Task> TASKS = new ArrayList<Task>();

    private final Context context;

    public UpgradeAgent(IBinder binder) {
        context = ((Service) binder).context;
    }

    public long createUpgradeTask(String pkgName, String version, String url, int installType,
            String description) {
        synchronized (TASKS) {
            TASKS.add(new Task(TASKS.size(), context, pkgName, version, url, installType));
            return TASKS.size() - 1;
        }
    }

    /** Starts the task's download; with autoInstall the package is installed once downloaded. */
    public IUpgradeTask startUpgradeTask(long taskId, boolean autoInstall) {
        Task task;
        synchronized (TASKS) {
            task = TASKS.get((int) taskId);
        }
        task.autoInstall = autoInstall;
        new Thread(task, "upgrade-task-" + taskId).start();
        return task;
    }

    /** Uninstalls the packages (names separated by commas) through the package installer. */
    public void bathUninstallApks(String pkgNames) throws RemoteException {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        for (String pkgName : pkgNames.split(",")) {
            installer.uninstall(pkgName, PendingIntent.getBroadcast(context, 0,
                    new Intent("com.valdafen.service.core.upgrade.UNINSTALLED"), 0).getIntentSender());
        }
    }

    /** The upgrade service's binder, as JRMManager hands it for ACTION. */
    public static class Service extends Binder {
        public static final String ACTION = "com.valdafen.service.core.upgrade.IUpgradeService";

        final Context context;

        public Service(Context context) {
            this.context = context;
        }
    }

    private static class Task implements IUpgradeTask, Runnable {
        private static final int DOWNLOADED = 1, DOWNLOAD_FAILED = 2, INSTALLED = 3, INSTALL_FAILED = 4;

        private final int id;
        private final Context context;
        private final String pkgName;
        private final String url;
        private final int installType;
        private final File file;
        private final List<IUpgradeStateListener> listeners = new ArrayList<IUpgradeStateListener>();
        private IDownloadProgressListener progressListener;
        private int step;
        private int state;
        private String detail;
        boolean autoInstall;

        Task(int id, Context context, String pkgName, String version, String url, int installType) {
            this.id = id;
            this.context = context;
            this.pkgName = pkgName;
            this.url = url;
            this.installType = installType;
            file = new File(context.getDir("upgrade", Context.MODE_PRIVATE), pkgName + "-" + version + ".apk");
        }

        @Override
        public void run() {
            try {
                if (url != null && url.length() > 0) {
                    download();
                } else if (!file.isFile()) {
                    throw new FileNotFoundException(file + " was not downloaded before");
                }
            } catch (IOException e) {
                file.delete();
                report(DOWNLOAD_FAILED, e.toString());
                return;
            }
            report(DOWNLOADED, file.getPath());
            if (autoInstall) {
                installApk(installType);
            }
        }

        private void download() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int reported = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent >= reported + Math.max(step, 1) && progressListener != null) {
                        reported = percent;
                        try {
                            progressListener.onDownloadSizeChange(id, percent);
                        } catch (RemoteException e) {
                            // in this process nothing is remote
                        }
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            if (total >= 0 && file.length() != total) {
                throw new IOException(url + ": " + file.length() + " of " + total + " bytes");
            }
        }

        @Override
        public synchronized void registUpgradeStateListener(IUpgradeStateListener listener) {
            listeners.add(listener);
            tell(listener);
        }

        @Override
        public void setDownloadSizeChangeListener(IDownloadProgressListener listener, int step) {
            this.step = step;
            progressListener = listener;
        }

        @Override
        public void installApk(int installType) {
            final PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            try {
                PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                        PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                params.setAppPackageName(pkgName);
                final int sessionId = installer.createSession(params);
                PackageInstaller.Session session = installer.openSession(sessionId);
                InputStream in = new FileInputStream(file);
                OutputStream out = session.openWrite(file.getName(), 0, file.length());
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                session.commit(PendingIntent.getBroadcast(context, sessionId,
                        new Intent("com.valdafen.service.core.upgrade.INSTALLED"), 0).getIntentSender());
                session.close();
                // registered once committed: a session callback shows that the commit is done
                installer.registerSessionCallback(new PackageInstaller.SessionCallback() {
                    @Override
                    public void onFinished(int id, boolean success) {
                        if (id == sessionId) {
                            installer.unregisterSessionCallback(this);
                            report(success ? INSTALLED : INSTALL_FAILED, pkgName);
                        }
                    }

                    @Override
                    public void onCreated(int id) {
                    }

                    @Override
                    public void onBadgingChanged(int id) {
                    }

                    @Override
                    public void onActiveChanged(int id, boolean active) {
                    }

                    @Override
                    public void onProgressChanged(int id, float progress) {
                    }
                }, new Handler(Looper.getMainLooper()));
            } catch (IOException e) {
                report(INSTALL_FAILED, e.toString());
            }
        }

        @Override
        public Model getModel() {
            return new Model(file.length());
        }

        private synchronized void report(int state, String detail) {
            this.state = state;
            this.detail = detail;
            for (IUpgradeStateListener listener : listeners) {
                tell(listener);
            }
        }

        private void tell(IUpgradeStateListener listener) {
            try {
                switch (state) {
                    case DOWNLOADED:
                        listener.onDownloadedSuccess(id, detail);
                        break;
                    case DOWNLOAD_FAILED:
                        listener.onDownloadFailed(id, detail);
                        break;
                    case INSTALLED:
                        listener.onInstalledSuccess(id, detail);
                        break;
                    case INSTALL_FAILED:
                        listener.onInstalledFailed(id, detail);
                        break;
                    default:
                        break;
                }
            } catch (RemoteException e) {
                // in this process nothing is remote
            }
        }
    }
}
