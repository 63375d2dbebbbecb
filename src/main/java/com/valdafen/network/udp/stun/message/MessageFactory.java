package com.valdafen.network.udp.stun.message;

import com.valdafen.network.udp.stun.TransactionID;
import com.valdafen.network.udp.stun.attribute.Attribute;

/**
 * Builds the STUN requests that the CPE sends.
 */
public class MessageFactory {

	/**
	 * A Binding Request with a new transaction ID and a CHANGE-REQUEST (RFC 3489 11.2.4) asking
	 * the server to answer from another IP (flag 0x04) and/or port (flag 0x02).
	 */
	public static StunRequest createBindingRequest(boolean changeIP, boolean changePort) {
		StunRequest request = new StunRequest(StunMessage.BINDING_REQUEST);
		request.setTransactionID(TransactionID.createTransactionID().getTransactionID());
		request.addAttribute(new Attribute(Attribute.CHANGE_REQUEST,
				new byte[] { 0, 0, 0, (byte) ((changeIP ? 4 : 0) | (changePort ? 2 : 0)) }));
		return request;
	}
}
