/*
 * Storage status callback that accepts each change notification and does nothing with it.
 */
package com.zalverex.streamnetplusservice.service;

import android.os.RemoteException;

public class StorageStatusChangeListener extends IStorageStatusChangeListener.Stub {

    @Override
    public void onStatusChanged(int type, String path) throws RemoteException {

    }

}
