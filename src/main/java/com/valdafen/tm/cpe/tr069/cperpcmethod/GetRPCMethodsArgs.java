/*
 * Holds only the cwmp ID of a GetRPCMethods request, empty until set.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

public class GetRPCMethodsArgs implements CpeRpcMethodRequestArgs {
	private String mId = "";

	@Override
	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

}
