/*
 * Handles the SetParameterValues RPC. The request's parameter nodes become a name-to-value map,
 * with the values of boolean-typed parameters normalized through CommUtility.toBoolean. The map is
 * written through RemoteConfigManager, and then the parameter key is updated. An
 * AutoconfigManagerException sets the response status to its error code. Only when the status
 * stays 0 are the parameter names broadcast as tr069.rpcmethod.setparametervalues, together with
 * the key and the request id.
 */
package com.valdafen.tm.cpe.rpcmethod;

import android.util.Log;

import com.valdafen.tm.common.CommUtility;
import com.valdafen.tm.cpe.core.CpeRpcMethodHandler;
import com.valdafen.tm.cpe.core.manager.AutoConfigManager;
import com.valdafen.tm.cpe.core.manager.AutoconfigManagerException;
import com.valdafen.tm.cpe.core.manager.RemoteConfigManager;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeBoolean;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.valdafen.tm.cpe.tr069.cperpcmethod.ParameterValuesArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.SetParameterValuesResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetParameterValues extends CpeRpcMethodHandler {
	@Override
	protected CpeRpcMethodResponse handleCpeRpcMethodRequest(
			CpeRpcMethodRequestArgs args) {
		int status = 0;
		List<ParameterNode> parameterList = null;
		String parameterKey = "";
		try {
			RemoteConfigManager configManager = mContext
					.getManager(RemoteConfigManager.class);
			ParameterValuesArgs parameterValuesArgs = (ParameterValuesArgs) args;
			parameterList = parameterValuesArgs.getParameterList();
			parameterKey = parameterValuesArgs.getParameterKey();
			// The conversion can already throw while looking up nodes, and then nothing is
			// written.
			Map<String, String> params = convert2Map(parameterList);
			// Values are written before the key is updated, so a failed write throws first and
			// leaves the parameter key unchanged.
			configManager.setParameterValues(params);
			configManager.updateParameterKey(parameterKey);
		} catch (AutoconfigManagerException e) {
			status = e.getErrorCode();
		}
		SetParameterValuesResponse response = getSetParameterValuesResponse(
				args.getId(), status);
		Log.i("SetParameterValues", response.toSoapXml());
		if (status == 0) {
			mContext.sendBoardCast("tr069.rpcmethod.setparametervalues", 
					listToArray(parameterList), parameterKey, args.getId());
		}
		return response;
	}

	/**
	 * Copies the names in list order. A null or empty list yields null, which becomes the
	 * broadcast's parameter extra.
	 */
	public String[] listToArray(List<ParameterNode> parameterList) {
		if (parameterList == null || parameterList.size() == 0) {
			return null;
		}
		String[] strArray = new String[parameterList.size()];
		for (int i = 0; i < parameterList.size(); i++) {
			strArray[i] = parameterList.get(i).getName();
		}
		return strArray;
	}

	private SetParameterValuesResponse getSetParameterValuesResponse(String id,
			int status) {
		SetParameterValuesResponse response = new SetParameterValuesResponse();
		response.setId(id);
		response.setStatus(status);
		return response;
	}
	
	private Map<String,String> convert2Map(List<ParameterNode> parameterList)
		throws AutoconfigManagerException{
		// A HashMap, so a name repeated in the request keeps only its last value: a=1 followed by
		// a=2 writes a=2.
		Map<String, String> params = new HashMap<String, String>();
		for(ParameterNode para : parameterList){
			ParameterNode node = getParameterNode(para.getName());
			// The value is rewritten as Boolean.toString only for nodes that AutoConfigManager
			// knows and that have a boolean data type. Unknown names, where the node is null, pass
			// through exactly as sent.
			if(node != null && node.getSyntax().getDataType() instanceof DataTypeBoolean){
				params.put(para.getName(), Boolean.toString(CommUtility.toBoolean(para.getValue())));
			}else{
				params.put(para.getName(), para.getValue());
			}
		}
		
		return params;
	}

	private ParameterNode getParameterNode(String path)
			throws AutoconfigManagerException {
		// The type lookup goes through AutoConfigManager, while the write goes through
		// RemoteConfigManager.
		AutoConfigManager configManager = mContext
				.getManager(AutoConfigManager.class);
		return configManager.getParameterNode(path);
	}
	
	@Override
	protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs args,
			CpeRpcMethodResponse response) {
		
	}
}
