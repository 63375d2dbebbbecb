package com.valdafen.network.udp.stun.attribute;

import java.util.Arrays;

/**
 * MESSAGE-INTEGRITY (RFC 3489 11.2.8): the 20-byte HMAC-SHA1 of the message before it, as
 * com.lanmelia.signature.hmacsha1.HmacSha1Signature computes it. Bytes given past the 20 are
 * padding and are not sent.
 */
public class MessageIntegrityAttribute extends Attribute {

	public static final int HMAC_LENGTH = 20;

	public MessageIntegrityAttribute(byte[] hmacSha1) {
		super(MESSAGE_INTEGRITY, Arrays.copyOf(hmacSha1, HMAC_LENGTH));
	}
}
