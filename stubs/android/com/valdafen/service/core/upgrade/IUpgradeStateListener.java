/*
 * Stand-in for the upgrade service's client SDK (outside code): the states of an upgrade task that
 * the service reports to its client.
 */
package com.valdafen.service.core.upgrade;

import android.os.RemoteException;

public interface IUpgradeStateListener {

    void onResume(int taskId, String detail) throws RemoteException;

    void onPreparedSuccess(int taskId, String detail) throws RemoteException;

    void onPreparedFailed(int taskId, String detail) throws RemoteException;

    void onPause(int taskId, String detail) throws RemoteException;

    void onInstalledSuccess(int taskId, String detail) throws RemoteException;

    void onInstalledFailed(int taskId, String detail) throws RemoteException;

    void onDownloadedSuccess(int taskId, String detail) throws RemoteException;

    void onDownloadFailed(int taskId, String detail) throws RemoteException;

    void onCleanSuccess(int taskId, String detail) throws RemoteException;

    void onCleanFailed(int taskId, String detail) throws RemoteException;

    /** What a client implements. */
    abstract class Stub implements IUpgradeStateListener {
    }
}
