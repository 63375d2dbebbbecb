/*
 * Handles the Download request by replying at once with status 0 and a UTC start time. It hands
 * the request's fields to the rest of the program through the "tr069.rpcmethod.download"
 * broadcast, with the command key and request id alongside. getParams flattens the download
 * arguments into the positional array that the broadcast carries.
 */
package com.valdafen.tm.cpe.rpcmethod;

import com.valdafen.tm.common.CommUtility;
import com.valdafen.tm.cpe.core.CpeRpcMethodHandler;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.valdafen.tm.cpe.tr069.cperpcmethod.DownloadArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.DownloadResponse;

/**
 * acs 的download操作
 * 
 * 
 */
public class Download extends CpeRpcMethodHandler {

    /**
     * Builds a twelve-entry array in fixed order: command key, file type, URL, username, password,
     * file size, target file name, delay seconds, success URL, failure URL, storage path, app
     * type. Numbers become text, so a delay of 30 becomes "30". A null argument yields null
     * instead of an array.
     */
    private String[] getParams(CpeRpcMethodRequestArgs cpeRpcMethodRequestArgs){
        String[] params = null;
        if (cpeRpcMethodRequestArgs != null) {
            DownloadArgs args = (DownloadArgs) cpeRpcMethodRequestArgs;
            String commandKey = args.getCommandKey();
            String fileType = args.getFileType();
            String url = args.getUrl();
            String username = args.getUsername();
            String password = args.getPassword();
            String fileSize = String.valueOf(args.getFileSize());
            String targetFileName = args.getTargetFileName();
            String delaySeconds = String.valueOf(args.getDelaySeconds());
            String successURL = args.getSuccessURL();
            String failureURL = args.getFailureURL();
            String storagePath = args.getStoragePath();
            String appType = args.getAppType();
            params = new String[] { commandKey,
                    fileType, url, username, password, fileSize, targetFileName,
                    delaySeconds, successURL, failureURL,
                    storagePath, appType
                    };
        }
        return params;
    }
    
    @Override
    protected void postHandleCpeRpcMethod(
            CpeRpcMethodRequestArgs cpeRpcMethodRequestArgs,
            CpeRpcMethodResponse cpeRpcMethodResponse) {
        
    }

    @Override
    protected CpeRpcMethodResponse handleCpeRpcMethodRequest(CpeRpcMethodRequestArgs cpeRpcMethodRequestArgs) {
        DownloadResponse downloadResponse = new DownloadResponse();
        
        downloadResponse.setId(cpeRpcMethodRequestArgs.getId());
        // Status 0 is set unconditionally, before the broadcast is sent.
        downloadResponse.setStatus(0);
        downloadResponse.setStartTime(CommUtility.getUTCTime(System.currentTimeMillis()));
        DownloadArgs downloadArgs = (DownloadArgs)cpeRpcMethodRequestArgs;
        
        String[] params = getParams(cpeRpcMethodRequestArgs);
        
        mContext.sendBoardCast("tr069.rpcmethod.download",params, downloadArgs.getCommandKey(),
                cpeRpcMethodRequestArgs.getId());
        return downloadResponse;
    }
}
