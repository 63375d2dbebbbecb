/*
 * Keeps a type and a value and encodes them as a big-endian header followed by the value; char
 * serves as the unsigned 16-bit type.
 */
package com.valdafen.network.udp.stun.attribute;

/**
 * A STUN attribute (RFC 3489 11.2): a 16-bit type, a 16-bit length and the value.
 */
public class Attribute {

	public static final char MAPPED_ADDRESS = 0x0001;

	public static final char CHANGE_REQUEST = 0x0003;

	public static final char MESSAGE_INTEGRITY = 0x0008;

	private final char type;

	private final byte[] value;

	public Attribute(char type, byte[] value) {
		this.type = type;
		this.value = value;
	}

	public char getType() {
		return type;
	}

	public byte[] encode() {
		// Layout: two type bytes, two length bytes, then the value. For example, type 0x0003 with
		// a 4-byte value encodes as 00 03 00 04 followed by the four bytes.
		byte[] data = new byte[4 + value.length];
		data[0] = (byte) (type >> 8);
		data[1] = (byte) type;
		data[2] = (byte) (value.length >> 8);
		data[3] = (byte) value.length;
		System.arraycopy(value, 0, data, 4, value.length);
		return data;
	}
}
