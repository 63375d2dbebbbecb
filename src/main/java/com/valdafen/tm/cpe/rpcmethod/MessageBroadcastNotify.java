/*
 * Sends a message-notify request out as a broadcast instead of showing a dialog.
 * showMessageDialog, which overrides the parent's method, copies the request's title, content,
 * timing and id into an Intent and sends it through the Android context. Both constructors store
 * the context and the args. The second takes the Android context from the CPE context, so the
 * broadcast works however the object was built.
 */
package com.valdafen.tm.cpe.rpcmethod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.manager.listener.DialogOperatorListener;
import com.valdafen.tm.cpe.tr069.cperpcmethod.MessageNotifyArgs;

@SuppressLint("NewApi")
public class MessageBroadcastNotify extends MessageAlertDialog {
	
	private String TAG = MessageBroadcastNotify.class.getSimpleName();
	private MessageNotifyArgs mArgs;
	private Context context;
	
	public MessageBroadcastNotify(Context context, MessageNotifyArgs args) {
		super(context, args);
		this.context = context;
		this.mArgs = args;
	}

	public MessageBroadcastNotify(CpeContext cpeContext,
			MessageNotifyArgs args, DialogOperatorListener operatorListner) {
		super(cpeContext, args, operatorListner);
		this.context = cpeContext.getAndroidContext();
		this.mArgs = args;
	}
	
	@Override
	public void showMessageDialog() {
		sendMsgToMsgCenter();
	}
	
	private void sendMsgToMsgCenter() {
		Log.d(TAG,"message content:" + mArgs.getContent());
		Intent intent = new Intent();
		intent.setAction("com.valdafen.tm.cpe.rpcmethod.MessageBroadcastNotify");
		intent.putExtra("MessageTitle", mArgs.getTitle());
		intent.putExtra("MessageContent", mArgs.getContent());
		// Numeric fields go out as strings, so a receiver must read them with getString and parse
		// them itself.
		intent.putExtra("MessageContentType", String.valueOf(mArgs.getContentType()));
		intent.putExtra("MessageExpandAttr", mArgs.getExpandAttr());
		// MessageExpand is always sent as an empty string.
		intent.putExtra("MessageExpand", "");
		intent.putExtra("MessageValidTime", String.valueOf(mArgs.getValidTime()));
		intent.putExtra("MessageSendTime", String.valueOf(mArgs.getSendTime()));
		intent.putExtra("MessageShowTimes", String.valueOf(mArgs.getShowTimes()));
		intent.putExtra("MessageTaskId", mArgs.getId());
		context.sendBroadcast(intent);
	}

	
}
