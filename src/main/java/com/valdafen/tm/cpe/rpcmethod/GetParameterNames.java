/*
 * Handles a GetParameterNames request by asking the RemoteConfigManager for the parameters under
 * the requested path. The result, or the manager's error code and message, goes into a
 * GetParameterNamesResponse that echoes the request id and path. On success the parameter names
 * are also broadcast through the shared context, tagged with the request id.
 */
package com.valdafen.tm.cpe.rpcmethod;

import com.valdafen.tm.cpe.core.CpeRpcMethodHandler;
import com.valdafen.tm.cpe.core.manager.AutoconfigManagerException;
import com.valdafen.tm.cpe.core.manager.RemoteConfigManager;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterInfoStruct;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.valdafen.tm.cpe.tr069.cperpcmethod.GetParameterNamesArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.GetParameterNamesResponse;

import java.util.List;

public class GetParameterNames extends CpeRpcMethodHandler {

    /**
     * Flattens the struct list into a name array of the same length. A null or empty list gives
     * null, not an empty array, and a null entry leaves a null slot at its index, so positions
     * stay aligned with the list.
     */
    private String[] getParams(List<ParameterInfoStruct> list){
        if(list == null || list.size() == 0){
            return null;
        }

        int len = list.size();

        String[] names = new String[len];
        ParameterInfoStruct parameter = null;

        for(int i = 0; i < len; i ++){
            parameter = list.get(i);

            if(parameter != null){
                names[i] = parameter.getName();
            }
        }
        return names;
    }

    @Override
    protected CpeRpcMethodResponse handleCpeRpcMethodRequest(
            CpeRpcMethodRequestArgs args) {
        GetParameterNamesArgs requestArgs = (GetParameterNamesArgs) args;

        RemoteConfigManager remoteConfigManager = mContext.getManager(RemoteConfigManager.class);

        List<ParameterInfoStruct> parameterList = null;

        // Zero means success. It is overwritten only when the manager throws, and the same value
        // decides whether the broadcast below happens.
        int status = 0;
        String errMsg = "";
        String objectName = null;

        String parameterPath = requestArgs.getParameterPath();
        objectName = parameterPath;

        try {
            // On failure parameterList stays null, so the response carries a null list together
            // with the error code and message.
            parameterList = remoteConfigManager.getParameterNames(parameterPath, requestArgs.isNextLevel());
        } catch (AutoconfigManagerException e) {
            status = e.getErrorCode();
            errMsg = e.getMessage();
        }

        GetParameterNamesResponse response = new GetParameterNamesResponse();
        response.setId(args.getId());
        response.setParameterList(parameterList);
        response.setStatus(status);
        response.setObjectName(objectName);
        response.setErrMsg(errMsg);

        String[] params = getParams(parameterList);

        // Only successful lookups are broadcast, and params may still be null when the path
        // yielded no parameters.
        if(status == 0)
            mContext.sendBoardCast("tr069.rpcmethod.getparameternames", params, "", args.getId());

        return response;
    }

    @Override
    protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs args,
            CpeRpcMethodResponse response) {
    }
}
