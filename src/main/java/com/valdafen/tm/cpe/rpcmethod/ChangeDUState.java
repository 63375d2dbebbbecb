/*
 * Handles ChangeDUState by answering at once with a response that holds only the request id, while
 * each requested operation runs asynchronously through its own UpgradTask. Uninstall results go
 * back to the ACS in a DUStateChangeCompleteRequest. Install and update both go through
 * installOrUpgrade, which reports with an Inform carrying a TRANSFER_COMPLETE event, followed by a
 * TransferCompleteRequest. UpgradTask posts its progress messages to a ChangeDUStateHandler on the
 * shared mHandlerThread, which calls back into the matching task to move it from download to
 * install or to finish an uninstall. OperatorAdapter supplies empty listener methods, so each
 * callback overrides only the events it reports.
 */
package com.valdafen.tm.cpe.rpcmethod;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.valdafen.tm.common.CommUtility;
import com.valdafen.tm.cpe.core.CpeRpcMethodHandler;
import com.valdafen.tm.cpe.core.manager.listener.OperatorListner;
import com.valdafen.tm.cpe.softwaremodule.upgrand.SoftwareModuleConstants;
import com.valdafen.tm.cpe.softwaremodule.upgrand.UpgradTask;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodCallback;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodResponse;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.DUStateChangeCompleteRequest;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.InformRequest;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.TransferCompleteRequest;
import com.valdafen.tm.cpe.tr069.common.FaultStruct;
import com.valdafen.tm.cpe.tr069.cperpcmethod.ChangeDUStateArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.ChangeDUStateResponse;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;

public class ChangeDUState extends CpeRpcMethodHandler {

    private static final String TAG = "ChangeDUState";
    /**
     * Thread whose looper runs every ChangeDUStateHandler, so UpgradTask messages are handled off
     * the caller's thread.
     */
    private HandlerThread mHandlerThread;
    /**
     * Set from onLooperPrepared on the handler thread; the constructor checks it to decide whether
     * to wait for the looper to be prepared.
     */
    private Handler mHandler = null;
    /**
     * Holds the task of the most recently started operation; each new operation replaces it, while
     * earlier tasks stay reachable through their own handlers.
     */
    private UpgradTask mUpgradTask;

    public ChangeDUState() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("ChangeDUStateHandler") {
                @Override
                protected void onLooperPrepared() {
                    mHandler = new ChangeDUStateHandler(mHandlerThread.getLooper());
                }
            };
            // Starting the thread makes onLooperPrepared run on it; getLooper, used later by
            // newUpgradTask, blocks until that looper exists.
            mHandlerThread.start();
            // Waits a single 100 ms if onLooperPrepared has not yet assigned mHandler.
            if (mHandler == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    @Override
    protected void postHandleCpeRpcMethod(
            CpeRpcMethodRequestArgs cpeRpcMethodRequestArgs,
            CpeRpcMethodResponse cpeRpcMethodResponse) {

    }

    @Override
    protected CpeRpcMethodResponse handleCpeRpcMethodRequest(
            CpeRpcMethodRequestArgs cpeRpcMethodRequestArgs) throws Exception {
        // The response carries only the id; operation outcomes are sent to the ACS later from the
        // task callbacks, so it is returned before any install or uninstall finishes.
        ChangeDUStateResponse changeDUStateResponse = new ChangeDUStateResponse();
        changeDUStateResponse.setId(cpeRpcMethodRequestArgs.getId());
        ChangeDUStateArgs changeDUStateArgs = (ChangeDUStateArgs) cpeRpcMethodRequestArgs;
        doOperate(changeDUStateArgs);
        return changeDUStateResponse;
    }

    /**
     * Walks the operations in order and dispatches each by its runtime type: install and update
     * share installOrUpgrade, and uninstall is handled inline. A null operation array does
     * nothing, and an operation of any other type is skipped.
     */
    private void doOperate(ChangeDUStateArgs args) {
        // 1. install or update DownLoad URL
        // 2. uninstall uuid
        ChangeDUStateArgs.OperationStruct[] operationStructs = args.getOperations();
        if (operationStructs != null) {
            for (ChangeDUStateArgs.OperationStruct os : operationStructs) {

                if (os instanceof ChangeDUStateArgs.InstallOpStruct) {
                    ChangeDUStateArgs.InstallOpStruct install = (ChangeDUStateArgs.InstallOpStruct) os;
                    String downloadUrl = install.getURL();
                    String pkgName = install.getUUID();

                    // Install and update take the same path, with the UUID passed as the package
                    // name.
                    installOrUpgrade(args, pkgName, downloadUrl);

                } else if (os instanceof ChangeDUStateArgs.UninstallOpStruct) {
                    ChangeDUStateArgs.UninstallOpStruct uninstall = (ChangeDUStateArgs.UninstallOpStruct) os;
                    String pkgName = uninstall.getUUID();
                    // Each uninstall gets its own completion request holding a single result, so
                    // several uninstalls produce several separate reports.
                    DUStateChangeCompleteRequest duStateChangeCompleteRequest = new DUStateChangeCompleteRequest();
                    duStateChangeCompleteRequest.setId(args.getId());
                    duStateChangeCompleteRequest.setCommandKey(args.getCommandKey());
                    final DUStateChangeCompleteRequest.OpResultStruct opResultStruct = duStateChangeCompleteRequest.new OpResultStruct();
                    opResultStruct.setUUID(pkgName);
                    opResultStruct.setVersion(uninstall.getVersion());
                    opResultStruct.setResolved(true);
                    // Start time is whole seconds since the epoch as text: 1700000123456 ms
                    // becomes "1700000123".
                    opResultStruct.setStartTime("" + (int) (System.currentTimeMillis() / 1000));

                    // Each operation builds a new UpgradTask with a handler of its own, so its
                    // messages go to that task even when later operations start other tasks.
                    mUpgradTask = newUpgradTask();
                    mUpgradTask.startService();// 启动服务
                    // 卸载
                    mUpgradTask.uninstall(pkgName, 1, new ChangeDUState.OperatorAdapter() {
                        @Override
                        public void onUninstallSuccess(String pkgName) {
                            super.onUninstallSuccess(pkgName);
                            // Completion time uses the same seconds format as the start time, and
                            // the result array is filled only now, just before sending.
                            opResultStruct.setCompleteTime("" + (int) (System.currentTimeMillis() / 1000));
                            DUStateChangeCompleteRequest.OpResultStruct[] opResultStructs =
                                    {opResultStruct};
                            duStateChangeCompleteRequest.setResults(opResultStructs);
                            mContext.getAcsAgent().callAcs(duStateChangeCompleteRequest, null);
                        }

                        @Override
                        public void onUninstallFailed(String pkgName) {
                            super.onUninstallFailed(pkgName);
                            opResultStruct.setCompleteTime("" + (int) (System.currentTimeMillis() / 1000));
                            // On failure the result also carries a fault with code 8847 and a
                            // message naming the package, and it is still sent to the ACS.
                            FaultStruct fault = new FaultStruct();
                            fault.setFaultCode(8847);
                            fault.setFaultString(pkgName + "卸载失败");
                            opResultStruct.setFault(fault);
                            DUStateChangeCompleteRequest.OpResultStruct[] opResultStructs =
                                    {opResultStruct};
                            duStateChangeCompleteRequest.setResults(opResultStructs);
                            mContext.getAcsAgent().callAcs(duStateChangeCompleteRequest, null);
                        }
                    });

                } else if (os instanceof ChangeDUStateArgs.UpdateOpStruct) {
                    ChangeDUStateArgs.UpdateOpStruct update = (ChangeDUStateArgs.UpdateOpStruct) os;
                    String downloadUrl = update.getURL();
                    String pkgName = update.getUUID();
                    installOrUpgrade(args, pkgName, downloadUrl);
                }
            }
        }
    }

    /**
     * Starts an install of the given package from downloadUrl and reports the outcome in two
     * steps: first an Inform with a TRANSFER_COMPLETE event, then, only after the ACS answers that
     * Inform, a TransferCompleteRequest stamped with the completion time. The start time is taken
     * before the task starts, so it spans both the download and the install.
     */
    private void installOrUpgrade(ChangeDUStateArgs args, String pkgName, String downloadUrl) {
        InformRequest.EventStruct eventStruct = new InformRequest.EventStruct();
        eventStruct.setEventCode(InformRequest.EventStruct.TRANSFER_COMPLETE);

        final TransferCompleteRequest transferCompleteRequest = new TransferCompleteRequest();
        transferCompleteRequest.setId(args.getId());
        transferCompleteRequest.setCommandKey(args.getCommandKey());
        transferCompleteRequest.setStartTime(String.valueOf(CommUtility.getCurrentTime()));

        mUpgradTask = newUpgradTask();// 安装开始
        mUpgradTask.startService();

        // The version is fixed as "1.0" here, and the listener reacts only to install success and
        // failure.
        mUpgradTask.install(pkgName, "1.0", downloadUrl, 1, false, true, SoftwareModuleConstants.DOWNLOAD_APP,
                new OperatorAdapter() {
                    @Override
                    public void onInstallSuccess(String pkgName, String version, String verifyCode) {
                        Log.i(TAG, "install sucess,call acs now,parameterKey:"+args.getCommandKey());
                        // The TransferComplete is sent from the Inform's onResponse, so it always
                        // follows the Inform; when the Inform fails, onFailed does nothing and no
                        // TransferComplete is sent.
                        mContext.getAcsAgent().callAcsInform(eventStruct, null,
                                new AcsRpcMethodCallback() {

                                    @Override
                                    public void onFailed(AcsRpcMethodResponse response) {
                                    }

                                    @Override
                                    public void onResponse(AcsRpcMethodResponse response) {
                                        transferCompleteRequest
                                                .setCompleteTime(String.valueOf(CommUtility.getCurrentTime()));
                                        mContext.getAcsAgent().callAcs(transferCompleteRequest, null, true);
                                    }
                                }, true);
                    }

                    @Override
                    public void onInstallFailed(String pkgName, String version, String verifyCode,
                            final int faultCode) {
                        Log.i(TAG, "install error");
                        mContext.getAcsAgent().callAcsInform(eventStruct, null,
                                new AcsRpcMethodCallback() {

                                    @Override
                                    public void onResponse(AcsRpcMethodResponse response) {
                                        // The fault code comes from the install callback, so the
                                        // ACS sees the task's own code together with a fixed
                                        // message.
                                        FaultStruct faultStruct = new FaultStruct();
                                        faultStruct.setFaultCode(faultCode);
                                        faultStruct.setFaultString("install fault");
                                        transferCompleteRequest.setFaultStruct(faultStruct);
                                        transferCompleteRequest
                                                .setCompleteTime(String.valueOf(CommUtility.getCurrentTime()));
                                        mContext.getAcsAgent().callAcs(transferCompleteRequest, null, true);
                                    }
                                    
                                    @Override
                                    public void onFailed(AcsRpcMethodResponse response) {

                                    }
                                }, true);
                    }
                }, null);
    }

    /** A task whose messages reach it alone, through a handler on mHandlerThread. */
    private UpgradTask newUpgradTask() {
        // The handler is built before the task because the task's constructor takes it; mTask is
        // assigned right after.
        ChangeDUStateHandler handler = new ChangeDUStateHandler(mHandlerThread.getLooper());
        handler.mTask = new UpgradTask(mContext.getAndroidContext(), handler);
        return handler.mTask;
    }

    /**
     * This runs on mHandlerThread and forwards UpgradTask's messages to mTask, the task that it
     * was made for.
     */
    private class ChangeDUStateHandler extends Handler {
        /**
         * Set by newUpgradTask right after the task is created; handleMessage relies on it being
         * present.
         */
        private UpgradTask mTask;

        public ChangeDUStateHandler(Looper looper) {

            super(looper);

        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Maps each message code to the next step of mTask: a finished download starts the
            // install, the install and uninstall codes run the matching callback, and a connection
            // failure reconnects. Any other code is only logged.
            switch (msg.what) {
                case SoftwareModuleConstants.DOWNLOAD: // download finished
                    Log.i(TAG, "==handleMessage  DOWNLOAD=====");
                    mTask.executeInstall();
                    break;

                case SoftwareModuleConstants.INSTALL: // install callback
                    Log.i(TAG, "==handleMessage  INSTALL=====");
                    mTask.installCallBack();
                    break;
                case SoftwareModuleConstants.UNINSTALL: // uninstall callback
                    Log.i(TAG, "==handleMessage  ONUNINSTALL=====");
                    mTask.uninstallCallBack();
                    break;
                case SoftwareModuleConstants.ONCONNECTFAIL: // connection failed
                    Log.i(TAG, "==handleMessage  ONCONNECTFAIL=====");
                    mTask.reconnectToJrm();
                    break;
                default:
                    Log.i(TAG, "not implement method");
                    break;
            }
        }
    }

    /**
     * Implements each OperatorListner method as a no-op, so the anonymous listeners above override
     * just the events they handle and ignore the rest.
     */
    class OperatorAdapter implements OperatorListner {

        @Override
        public void onInstallSuccess(String pkgName, String env, String desc) {

        }

        @Override
        public void onInstallFailed(String pkgName, String env, String desc, int errCode) {

        }

        @Override
        public void onUpdateSuccess(String pkgName, String env, String desc) {

        }

        @Override
        public void onUpdateFailed(String pkgName, String env, String desc) {

        }

        @Override
        public void onUninstallSuccess(String pkgName) {

        }

        @Override
        public void onUninstallFailed(String pkgName) {

        }

        @Override
        public void onStartSuccess(String pkgName) {

        }

        @Override
        public void onStartFailed(String pkgName) {

        }

        @Override
        public void onStopSuccess(String pkgName) {

        }

        @Override
        public void onStopFailed(String pkgName) {

        }

    }

}
