/*
 * Handles the SetParameterAttributes RPC by passing the request's attribute list to
 * RemoteConfigManager. An AutoconfigManagerException does not propagate; it fills the response's
 * status, object name and error message instead. Only when the status stays 0 is
 * tr069.rpcmethod.setparameterattributes broadcast, carrying the names of the changed parameters
 * for the CPE server's listeners.
 */
package com.valdafen.tm.cpe.rpcmethod;

import com.valdafen.tm.cpe.core.CpeRpcMethodHandler;
import com.valdafen.tm.cpe.core.manager.AutoconfigManagerException;
import com.valdafen.tm.cpe.core.manager.RemoteConfigManager;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.SetParameterAttributesStruct;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.valdafen.tm.cpe.tr069.cperpcmethod.SetParameterAttributesArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.SetParameterAttributesResponse;

import java.util.List;

public class SetParameterAttributes extends CpeRpcMethodHandler {
	
	
	@Override
	protected CpeRpcMethodResponse handleCpeRpcMethodRequest(
			CpeRpcMethodRequestArgs args) {
		SetParameterAttributesArgs requestArgs = (SetParameterAttributesArgs) args;
		RemoteConfigManager configManager = mContext
				.getManager(RemoteConfigManager.class);
		// Status 0 means success. It changes only when the manager throws, and then takes the
		// exception's error code.
		int status = 0;
		String objectName = "";
		String errMsg = "";
		try {
			configManager.setParameterAttributes(requestArgs.getParameterList());
		} catch (AutoconfigManagerException e) {
			// On failure the object name is the toString of the whole request list, not of a
			// single entry.
			objectName = requestArgs.getParameterList().toString();
			status = e.getErrorCode();
			errMsg = e.getMessage();
		}
		SetParameterAttributesResponse response = new SetParameterAttributesResponse();
		response.setId(args.getId());
		response.setStatus(status);
		response.setObjectName(objectName);
		response.setErrMsg(errMsg);
		String[] params = getParams(requestArgs.getParameterList());
		if (status == 0) {
			mContext.sendBoardCast(
					"tr069.rpcmethod.setparameterattributes", params,
					"", args.getId());
		}
		return response;
	}
	
	/**
	 * Returns null for a null or empty list, so the broadcast's parameter extra is then null. A
	 * null entry leaves a null slot at its index, which keeps positions aligned with the request:
	 * [a, null, c] gives {"a", null, "c"}.
	 */
	private String[] getParams(List<SetParameterAttributesStruct> params) {
		if (params == null || params.size() == 0) {
			return null;
		}
		int len = params.size();
		String[] strArray = new String[len];
		for (int i = 0; i < len; i++) {
			SetParameterAttributesStruct param = params.get(i);
			if (param != null) {
				strArray[i] = param.getName();
			}
		}
		return strArray;
	}
	
	@Override
	protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs args,
			CpeRpcMethodResponse response) {
		
	}
}
