/*
 * Builds attributes from raw parts: it checks an HMAC before wrapping it, and picks a class from
 * the decoded type.
 */
package com.valdafen.network.udp.stun.attribute;

import com.valdafen.network.udp.stun.Exception.StunException;

/**
 * Creates MESSAGE-INTEGRITY for a request, and the attribute of a decoded type and value.
 */
public class AttributeFactory {

	public static MessageIntegrityAttribute createMessageIntegrityAttribute(byte[] hmacSha1)
			throws StunException {
		// Rejects null and arrays shorter than HMAC_LENGTH; longer arrays are accepted as they
		// are.
		if (hmacSha1 == null || hmacSha1.length < MessageIntegrityAttribute.HMAC_LENGTH) {
			throw new StunException("An HMAC-SHA1 has 20 bytes");
		}
		return new MessageIntegrityAttribute(hmacSha1);
	}

	public static Attribute decode(char type, byte[] value) throws StunException {
		// Only MAPPED_ADDRESS gets its own class. Every other type, CHANGE_REQUEST included, comes
		// back as a plain Attribute.
		return type == Attribute.MAPPED_ADDRESS ? new MappedAddressAttribute(value)
				: new Attribute(type, value);
	}
}
