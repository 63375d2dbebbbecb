/*
 * Handles the AddObject request by asking RemoteConfigManager to create a new instance of the
 * named object, storing the request's parameter key, and building a response with the request id,
 * the new instance number and a status. An AutoconfigManagerException becomes a nonzero status
 * instead of propagating, and only a zero status triggers the "tr069.rpcmethod.addobject"
 * broadcast.
 */
package com.valdafen.tm.cpe.rpcmethod;

import com.valdafen.tm.cpe.core.CpeRpcMethodHandler;
import com.valdafen.tm.cpe.core.manager.AutoconfigManagerException;
import com.valdafen.tm.cpe.core.manager.RemoteConfigManager;
import com.valdafen.tm.cpe.tr069.cperpcmethod.AddObjectArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.AddObjectResponse;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;

/**
 * 实现acs的AddObject操作
 * 
 * 
 */
public class AddObject extends CpeRpcMethodHandler {

    @Override
    protected void postHandleCpeRpcMethod(
            CpeRpcMethodRequestArgs cpeRpcMethodRequestArgs,
            CpeRpcMethodResponse cpeRpcMethodResponse) {

    }

    @Override
    protected CpeRpcMethodResponse handleCpeRpcMethodRequest(
            CpeRpcMethodRequestArgs cpeRpcMethodRequestArgs) {
        // These defaults stand on failure: status 0 means success, and instanceNumber stays -1 if
        // addObject throws before returning a number.
        int status = 0;
        String objectName = "";
        String errMsg = "";
        int instanceNumber = -1;
        String parameterKey = "";
        try {
            RemoteConfigManager remoteConfigManager = mContext.getManager(RemoteConfigManager.class);
            AddObjectArgs addObjectArgs = (AddObjectArgs) cpeRpcMethodRequestArgs;
            objectName = addObjectArgs.getObjectName();
            // The parameter key is stored only after addObject returns, so a failed add leaves the
            // stored key unchanged.
            instanceNumber = remoteConfigManager.addObject(objectName);
            parameterKey = addObjectArgs.getParameterKey();
            remoteConfigManager.updateParameterKey(parameterKey);
        } catch (AutoconfigManagerException e) {
            status = e.getErrorCode();
            errMsg = e.getMessage();
        }

        AddObjectResponse response = getAddObjectResponse(cpeRpcMethodRequestArgs.getId(),
                instanceNumber, status, objectName, errMsg);

        // Only successful adds are announced; the broadcast carries the object name and parameter
        // key, plus the request id for matching.
        if (status == 0) {
            mContext.sendBoardCast("tr069.rpcmethod.addobject", 
                    new String[] { objectName }, parameterKey, cpeRpcMethodRequestArgs.getId());
        }
        return response;
    }

    private AddObjectResponse getAddObjectResponse(String id, int instanceNumber,int status, String objectName, String errMsg){
        AddObjectResponse response = new AddObjectResponse();
        response.setId(id);
        response.setInstanceNumber(instanceNumber);
        response.setStatus(status);
        return response;
    }
}
