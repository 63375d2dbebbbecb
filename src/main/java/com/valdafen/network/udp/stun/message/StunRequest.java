package com.valdafen.network.udp.stun.message;

/**
 * A STUN request that the CPE sends.
 */
public class StunRequest extends StunMessage {

	public StunRequest(char messageType) {
		super(messageType);
	}
}
