/*
 * Its constructor sets the inherited messageType to RESPONSE.
 */
package com.valdafen.network.udp.communication.protocal;

/**
 * <p>Response：响应类，首行为 ResponseHeaderLine。
 * 
 */
public class Response extends Message {

	public Response() {
		messageType = MessageType.RESPONSE;
	}
}
