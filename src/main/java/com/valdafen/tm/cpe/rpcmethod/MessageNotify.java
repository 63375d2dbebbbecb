/*
 * Handles the message-notify RPC. It broadcasts the request through a MessageBroadcastNotify and
 * answers with a response that echoes the request id. The method is synchronized because it
 * replaces the shared messageBroadcastNotify field: the previous notifier is cancelled before the
 * new one takes its place.
 */
package com.valdafen.tm.cpe.rpcmethod;

import android.annotation.SuppressLint;

import com.valdafen.tm.cpe.core.CpeRpcMethodHandler;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.valdafen.tm.cpe.tr069.cperpcmethod.MessageNotifyArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.MessageNotifyResponse;

@SuppressLint("NewApi")
public class MessageNotify extends CpeRpcMethodHandler {

	private MessageBroadcastNotify messageBroadcastNotify;

	@Override
	protected synchronized CpeRpcMethodResponse handleCpeRpcMethodRequest(
			CpeRpcMethodRequestArgs args) throws Exception {
		// A request of any other type fails here with ClassCastException, which the method's
		// throws clause lets propagate.
		MessageNotifyArgs notifyArgs = (MessageNotifyArgs) args;
		if (messageBroadcastNotify != null) {
			messageBroadcastNotify.cancelDialog();
		}
		messageBroadcastNotify = new MessageBroadcastNotify(
				mContext, notifyArgs, null);
		messageBroadcastNotify.showMessageDialog();
		MessageNotifyResponse response = new MessageNotifyResponse();
		response.setId(notifyArgs.getId());
		return response;
	}
	
	@Override
	protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs args,
			CpeRpcMethodResponse response) {
		
	}

}
