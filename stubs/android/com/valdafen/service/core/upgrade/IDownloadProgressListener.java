/*
 * Stand-in for the upgrade service's client SDK (outside code): the download progress of an
 * upgrade task, in percent.
 */
package com.valdafen.service.core.upgrade;

import android.os.RemoteException;

public interface IDownloadProgressListener {

    void onDownloadSizeChange(int taskId, int percent) throws RemoteException;

    /** What a client implements. */
    abstract class Stub implements IDownloadProgressListener {
    }
}
