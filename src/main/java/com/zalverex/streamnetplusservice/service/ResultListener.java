/*
 * Result callback whose error and task-creation notifications are both received and ignored.
 */
package com.zalverex.streamnetplusservice.service;

import android.os.RemoteException;

import java.util.List;

public class ResultListener extends IResultListener.Stub {

    @Override
    public void OnError(int code, String detail) throws RemoteException {

    }

    @Override
    public void OnCreated(List<TaskInfoInternal> taskList) throws RemoteException {

    }

}
