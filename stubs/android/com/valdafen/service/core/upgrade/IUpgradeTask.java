/*
 * Stand-in for the upgrade service's client SDK (outside code): one upgrade task (a package to
 * download and install), as the service hands it to its client.
 */
package com.valdafen.service.core.upgrade;

import android.os.RemoteException;

public interface IUpgradeTask {

    /** The listener is told the task's states from now on, and the state that it is in. */
    void registUpgradeStateListener(IUpgradeStateListener listener) throws RemoteException;

    /** The listener is told the download's percent each time it grew by at least step. */
    void setDownloadSizeChangeListener(IDownloadProgressListener listener, int step)
            throws RemoteException;

    /** Installs the downloaded package through the device's package installer. */
    void installApk(int installType) throws RemoteException;

    Model getModel() throws RemoteException;

    class Model {
        private final long totalSize;

        public Model(long totalSize) {
            this.totalSize = totalSize;
        }

        public long getTotalSize() {
            return totalSize;
        }
    }
}
