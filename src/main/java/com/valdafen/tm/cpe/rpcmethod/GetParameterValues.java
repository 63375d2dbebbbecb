/*
 * Handles a GetParameterValues request and returns the matching parameter nodes in a
 * GetParameterValuesResponse. A request for exactly the single name "Device.DeviceInfo.AppInfo" is
 * answered locally from AppInfo's app list. Every other request goes to RemoteConfigManager, and a
 * failure there is recorded as one status code plus one message. Successful manager lookups are
 * broadcast as a name array with the request id.
 */
package com.valdafen.tm.cpe.rpcmethod;

import com.valdafen.tm.cpe.autoconfig.ModifiableParameterNode;
import com.valdafen.tm.cpe.core.CpeRpcMethodHandler;
import com.valdafen.tm.cpe.core.manager.AutoconfigManagerException;
import com.valdafen.tm.cpe.core.manager.RemoteConfigManager;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.Syntax;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeUnSupportedException;
import com.valdafen.tm.cpe.ext.AppInfo;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.valdafen.tm.cpe.tr069.cperpcmethod.GetParameterValuesArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.GetParameterValuesResponse;

import java.util.ArrayList;
import java.util.List;

public class GetParameterValues extends CpeRpcMethodHandler {

	/**
	 * Returns null for a null or empty list. A null node leaves a null slot, so array indices
	 * match list positions.
	 */
	private String[] getParams(List<ParameterNode> parameterList) {
		if (parameterList == null || parameterList.size() == 0) {
			return null;
		}
		int len = parameterList.size();
		String[] names = new String[len];
		ParameterNode parameter = null;

		for (int i = 0; i < len; i++) {
			parameter = parameterList.get(i);

			if (parameter != null) {
				names[i] = parameter.getName();
			}
		}
		return names;
	}

	@Override
	protected CpeRpcMethodResponse handleCpeRpcMethodRequest(
			CpeRpcMethodRequestArgs args) {

		GetParameterValuesArgs requestArgs = (GetParameterValuesArgs) args;

		List<String> parameterNames = requestArgs.getParameterNames();

		GetParameterValuesResponse response = new GetParameterValuesResponse();
		response.setId(args.getId());
		List<ParameterNode> parameterList = new ArrayList<ParameterNode>();

		// The local path is taken only when the list has exactly one entry equal to the AppInfo
		// name. A request naming AppInfo alongside anything else goes entirely to the manager.
		if (parameterNames != null
				&& parameterNames.size() == 1
				&& "Device.DeviceInfo.AppInfo".equals(parameterNames.get(0))) {
			ModifiableParameterNode node = new ModifiableParameterNode();
			node.setName("Device.DeviceInfo.AppInfo");
			node
					.setValue(AppInfo.getInstance().getAppList(
							mContext.getAndroidContext()));
			// If building the data type fails, the stack trace is printed and the syntax is still
			// attached to the node.
			Syntax syntax = new Syntax("string_size-32768-");
			try {
				syntax.buildDataType();
			} catch (DataTypeUnSupportedException e) {
				e.printStackTrace();
			}
			node.setDatatype(syntax);
			parameterList.add(node);
		} else {
			RemoteConfigManager remoteConfigManager = mContext
					.getManager(RemoteConfigManager.class);

			// Both lists stay empty on success. A thrown AutoconfigManagerException adds exactly
			// one entry to each.
			List<Integer> status = new ArrayList<Integer>();
			List<String> errMsg = new ArrayList<String>();

			String[] names = parameterNames.toArray(new String[parameterNames
					.size()]);
			try {
				// On failure parameterList keeps the empty ArrayList created above, so the
				// response always gets a non-null list.
				parameterList = remoteConfigManager.getParameterValues(names);
			} catch (AutoconfigManagerException e) {
				status.add(e.getErrorCode());
				errMsg.add(e.getMessage());
			}
			response.setStatus(status);
			response.setErrMsg(errMsg);

			String[] params = getParams(parameterList);

			// status is never null here, so the broadcast happens exactly when the manager did not
			// throw. The local AppInfo branch sets no status and never broadcasts.
			if (status == null || status.size() == 0){
				mContext.sendBoardCast("tr069.rpcmethod.getparametervalues", params, "", args.getId());
			}
		}

		// Set after both branches, so the local AppInfo node and the manager result reach the
		// response the same way.
		response.setParameterList(parameterList);
		return response;
	}

	@Override
	protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs args,
			CpeRpcMethodResponse response) {

	}

}
