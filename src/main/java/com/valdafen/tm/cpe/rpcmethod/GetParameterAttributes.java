/*
 * Handles GetParameterAttributes by querying RemoteConfigManager once per requested path name and
 * merging every returned attribute into one list for the response. A failing name is logged and
 * skipped, so the response still holds the attributes of the other names. The requested names are
 * then broadcast as "tr069.rpcmethod.getparameterattributes" with an empty parameter key.
 */
package com.valdafen.tm.cpe.rpcmethod;

import android.util.Log;

import com.valdafen.tm.cpe.core.CpeRpcMethodHandler;
import com.valdafen.tm.cpe.core.manager.RemoteConfigManager;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterAttributeStruct;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.valdafen.tm.cpe.tr069.cperpcmethod.GetParameterAttributesArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.GetParameterAttributesResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供GetParameterAttributes即时通讯接口的实现
 * 
 * 
 */
public class GetParameterAttributes extends CpeRpcMethodHandler {

    /**
     * Copies the names into an array in the same order, so ["A","B"] gives {"A","B"}; a null or
     * empty list gives null instead of an empty array.
     */
    private String[] getParams(List<String> pathNames){
        String[] params = null;
        if (pathNames != null && pathNames.size() != 0) {
            int len = pathNames.size();
            params = new String[len];
            for (int i = 0; i < len; i++) {
                params[i] = pathNames.get(i);
            }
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
        List<ParameterAttributeStruct> parameterList = new ArrayList<ParameterAttributeStruct>();
        GetParameterAttributesArgs getParameterAttributesArgs = (GetParameterAttributesArgs) cpeRpcMethodRequestArgs;
        List<String> parameterPathNames = getParameterAttributesArgs.getParameterNames();
        
        RemoteConfigManager remoteConfigManager = mContext.getManager(RemoteConfigManager.class);
        // Results keep request order; a name that yields null or an empty list adds nothing, and a
        // name repeated in the request adds its attributes twice.
        for (String name : parameterPathNames) {
            try {
                List<ParameterAttributeStruct> attributes = remoteConfigManager.getParameterAttributes(name);
                if (attributes != null && attributes.size() != 0) {
                    parameterList.addAll(attributes);
                }
            } catch (Exception e) {
                Log.e("GetParameterAttributes", e.getMessage());
            }
        }
        GetParameterAttributesResponse getParameterAttributesResponse = new GetParameterAttributesResponse();
        getParameterAttributesResponse.setId(cpeRpcMethodRequestArgs.getId());
        getParameterAttributesResponse.setParameterList(parameterList);
        
        String[] params = getParams(parameterPathNames);
        // The broadcast is sent however many lookups failed, and it carries the requested names
        // rather than the results.
        mContext.sendBoardCast("tr069.rpcmethod.getparameterattributes", 
                params, "", cpeRpcMethodRequestArgs.getId());
        return getParameterAttributesResponse;
    }
}
