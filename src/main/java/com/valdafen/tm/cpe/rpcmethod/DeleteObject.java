/*
 * Handles DeleteObject by asking RemoteConfigManager to remove the named object, passing the
 * request's parameter key with it, and returns a response with the request id, status, object name
 * and error message. An AutoconfigManagerException becomes a nonzero status and message in the
 * response rather than propagating; other exceptions are not caught here.
 */
package com.valdafen.tm.cpe.rpcmethod;

import com.valdafen.tm.cpe.core.CpeRpcMethodHandler;
import com.valdafen.tm.cpe.core.manager.AutoconfigManagerException;
import com.valdafen.tm.cpe.core.manager.RemoteConfigManager;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.valdafen.tm.cpe.tr069.cperpcmethod.DeleteObjectArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.DeleteObjectResponse;

/**
 * 实现acs的DeleteObject操作
 * 
 * 
 * 
 */
public class DeleteObject extends CpeRpcMethodHandler {

    /**
     * Copies all four values into the response unchanged, so on failure the ACS sees the manager's
     * error code and message.
     */
    private DeleteObjectResponse getDeleteObjectResponse(String id, int status, String objectName, String errMsg){
        DeleteObjectResponse deleteObjectResponse = new DeleteObjectResponse();
        deleteObjectResponse.setId(id);
        deleteObjectResponse.setStatus(status);
        deleteObjectResponse.setObjectName(objectName);
        deleteObjectResponse.setErrMsg(errMsg);
        return deleteObjectResponse;
    }
    
    @Override
    protected void postHandleCpeRpcMethod(
            CpeRpcMethodRequestArgs cpeRpcMethodRequestArgs,
            CpeRpcMethodResponse cpeRpcMethodResponse) {

    }

    @Override
    protected CpeRpcMethodResponse handleCpeRpcMethodRequest(
            CpeRpcMethodRequestArgs cpeRpcMethodRequestArgs) {
        // Status 0 means success; the response carries these defaults for any value not reached
        // before an AutoconfigManagerException.
        int status = 0;
        String objectName = "";
        String errMsg = "";
        String parameterKey = "";
        try{
            RemoteConfigManager remoteConfigManager = mContext.getManager(RemoteConfigManager.class);
            DeleteObjectArgs deleteObjectArgs = (DeleteObjectArgs)cpeRpcMethodRequestArgs;
            objectName = deleteObjectArgs.getObjectName();
            remoteConfigManager.deleteObject(objectName, deleteObjectArgs.getParameterKey());
            // The key is read into parameterKey only after a successful delete, so the broadcast
            // below gets it only when status is 0.
            parameterKey = deleteObjectArgs.getParameterKey();
        }catch(AutoconfigManagerException e){
            status = e.getErrorCode();
            errMsg = e.getMessage();
        }
        
        DeleteObjectResponse response = getDeleteObjectResponse(cpeRpcMethodRequestArgs.getId(), status, objectName, errMsg);
        
        if (status == 0) {
            mContext.sendBoardCast("tr069.rpcmethod.deleteobject", 
                    new String[] { objectName }, parameterKey, cpeRpcMethodRequestArgs.getId());
        }
        
        return response;
    }
}
