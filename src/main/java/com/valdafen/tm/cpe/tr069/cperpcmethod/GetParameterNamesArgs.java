/*
 * Carries the session id, the parameter path and the next-level flag of a GetParameterNames
 * request as plain mutable fields, with no checks on the values.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

/**
 * 类描述：GetParameterNames方法的参数
 */
public class GetParameterNamesArgs implements CpeRpcMethodRequestArgs {

	/** 会话Id号 */
	private String mId;

	/** 需要查询的参数路径节点 */
	private String mParameterPath;

	/**
	 * 如果值为 true , 只返回下一级目录 , 如果值为 false , 返回的参数列表为"ParameterPath"
	 * 目录下的所有的数据节点信息
	 */
	private boolean mNextLevel;

	/**
	 * Defaults are empty strings and false, so the getters return no null until a setter is handed
	 * one, and the flag starts in the full-listing case.
	 */
	public GetParameterNamesArgs() {
		this.mId = "";
		this.mParameterPath = "";
		this.mNextLevel = false;
	}

	@Override
	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getParameterPath() {
		return mParameterPath;
	}

	public void setParameterPath(String parameterPath) {
		this.mParameterPath = parameterPath;
	}

	public boolean isNextLevel() {
		return mNextLevel;
	}

	public void setNextLevel(boolean nextLevel) {
		this.mNextLevel = nextLevel;
	}

	@Override
	public String toString() {
		return "GetParameterNamesArgs [id=" + mId + ", parameterPath=" + mParameterPath + ", nextLevel=" + mNextLevel
				+ "]";
	}

}
