/*
 * Answers a GetRPCMethods request with the set of RPC method names registered in the shared
 * context, echoing the request id. It always broadcasts the event with an empty argument array,
 * since this path has no failure case.
 */
package com.valdafen.tm.cpe.rpcmethod;

import com.valdafen.tm.cpe.core.CpeRpcMethodHandler;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.valdafen.tm.cpe.tr069.cperpcmethod.GetRPCMethodsResponse;

import java.util.Set;

public class GetRPCMethods extends CpeRpcMethodHandler {

	@Override
	protected CpeRpcMethodResponse handleCpeRpcMethodRequest(
			CpeRpcMethodRequestArgs args) {
		GetRPCMethodsResponse response = new GetRPCMethodsResponse();
		response.setId(args.getId());

		Set<String> allRpcMethods = mContext.getAllCpeRpcMethods();

		response.setMethodList(allRpcMethods);

		mContext.sendBoardCast("tr069.rpcmethod.getrpcmethods", new String[]{}, "",
				args.getId());

		return response;
	}

	@Override
	protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs args,
			CpeRpcMethodResponse response) {

	}

}
