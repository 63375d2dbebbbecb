/*
 * Handles the reboot RPC. It broadcasts tr069.rpcmethod.reboot with the command key as parameter
 * key and the request id as task id, then replies at once with that id without waiting for the
 * reboot.
 */
package com.valdafen.tm.cpe.rpcmethod;

import com.valdafen.tm.cpe.core.CpeRpcMethodHandler;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.valdafen.tm.cpe.tr069.cperpcmethod.RebootArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.RebootResponse;

public class Reboot extends CpeRpcMethodHandler {
	
	@Override
	protected CpeRpcMethodResponse handleCpeRpcMethodRequest(
			CpeRpcMethodRequestArgs args) {
		RebootArgs rebootArgs = (RebootArgs)args;
		// An empty array, not null, goes out as the parameter list.
		mContext.sendBoardCast("tr069.rpcmethod.reboot", new String[0], rebootArgs.getCommandKey(), args.getId());

		RebootResponse response = new RebootResponse();
		response.setId(rebootArgs.getId());
		return response;
	}
	
	@Override
	protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs args,
			CpeRpcMethodResponse response) {
		
	}

}
