/*
 * Carries what a GetParameterValues request asks for: the cwmp ID, empty until set, and the list
 * of names, null until set.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

import java.util.List;

public class GetParameterValuesArgs implements CpeRpcMethodRequestArgs {
	private String mId = "";
	private List<String> mParameterNames = null;

	@Override
	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public List<String> getParameterNames() {
		return mParameterNames;
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public void setParameterNames(List<String> mParameterNames) {
		this.mParameterNames = mParameterNames;
	}

	@Override
	public String toString() {
		return "GetParameterValuesArgs [id=" + mId + ", parameterNames="
				+ mParameterNames + "]";
	}

}
