package com.valdafen.network.udp.stun.message;

import com.valdafen.network.udp.stun.Exception.StunException;
import com.valdafen.network.udp.stun.attribute.Attribute;
import com.valdafen.network.udp.stun.attribute.AttributeFactory;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A STUN message as RFC 3489 11.1 lays it out: a 20-byte header (16-bit type, 16-bit length of
 * the attributes, 128-bit transaction ID) and then the attributes, in the order they were added.
 * An attribute added again replaces the one of its type in place.
 */
public class StunMessage {

	public static final char BINDING_REQUEST = 0x0001;

	public static final char BINDING_RESPONSE = 0x0101;

	private static final int HEADER_LENGTH = 20;

	private final char messageType;

	private byte[] transactionID = new byte[16];

	private final Map<Character, Attribute> attributes = new LinkedHashMap<Character, Attribute>();

	public StunMessage(char messageType) {
		this.messageType = messageType;
	}

	public void setTransactionID(byte[] transactionID) {
		this.transactionID = transactionID;
	}

	public void addAttribute(Attribute attribute) {
		attributes.put(attribute.getType(), attribute);
	}

	public Attribute getAttribute(char type) {
		return attributes.get(type);
	}

	public byte[] encode() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Attribute attribute : attributes.values()) {
			byte[] data = attribute.encode();
			body.write(data, 0, data.length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(messageType >> 8);
		out.write(messageType);
		out.write(body.size() >> 8);
		out.write(body.size());
		out.write(transactionID, 0, transactionID.length);
		out.write(body.toByteArray(), 0, body.size());
		return out.toByteArray();
	}

	/**
	 * Decodes the message at offset. length is the room there; the attributes end where the
	 * header's length says, so bytes after the message are ignored.
	 */
	public static StunMessage decode(byte[] data, char offset, char length) throws StunException {
		if (length < HEADER_LENGTH || offset + length > data.length) {
			throw new StunException("Too short for a STUN message");
		}
		StunMessage message = new StunMessage(readChar(data, offset));
		int end = offset + HEADER_LENGTH + readChar(data, offset + 2);
		if (end > offset + length) {
			throw new StunException("The STUN message is cut short");
		}
		message.setTransactionID(Arrays.copyOfRange(data, offset + 4, offset + HEADER_LENGTH));
		int pos = offset + HEADER_LENGTH;
		while (pos + 4 <= end) {
			int valueEnd = pos + 4 + readChar(data, pos + 2);
			if (valueEnd > end) {
				throw new StunException("A STUN attribute is cut short");
			}
			message.addAttribute(AttributeFactory.decode(readChar(data, pos),
					Arrays.copyOfRange(data, pos + 4, valueEnd)));
			pos = valueEnd;
		}
		return message;
	}

	private static char readChar(byte[] data, int pos) {
		return (char) (((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff));
	}
}
