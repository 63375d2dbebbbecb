/*
 * Request message: marks its type as REQUEST and adds a creation time plus fixed method and path
 * values.
 */
package com.valdafen.network.udp.communication.protocal;

/**
 * <p>Request：请求类，负责解析请求消息首行。
 * 
 */
public class Request extends Message {
	/**
	 * Stays 0 until setCreateTime is called.
	 */
	private long createTime;

	public Request() {
		messageType = MessageType.REQUEST;
	}

	/**
	 * 
	 * <p>getContextPath：获取上下文路径
	 * @return String  uri
	 */
	public String getContextPath() {
		// Always returns / regardless of the decoded uri.
		return "/";
	}
	/**
	 * 
	 * <p>getCreateTime：获取合成Request时间         
	 * @return long
	 */
	public long getCreateTime() {
		return createTime;
	}
	/**
	 * 
	 * <p>getMethod：获取请求方法                                    
	 * @return String  method
	 */
	public String getMethod() {
		// Always returns GET, whatever method the first line carried.
		return "GET";
	}

	/**
	 * 
	 * <p>setCreateTime：设置合成Request时间	 
	 * @param createTime                     
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * 
	 * <p>toString：获取消息内容                                      
	 * @return String                                                	 
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// The length is followed directly by the first header with no separator, e.g. header a=1
		// gives REQUEST 7a=1 followed by two CRLFs.
		sb.append("REQUEST ").append(this.getMessageLen());
		for (String key : headers.keySet()) {
			Header header = headers.get(key);
			sb.append(key).append("=").append(header.getValue())
					.append(Constants.CRLF);
		}
		sb.append(Constants.CRLF);

		return sb.toString();
	}

}
