package com.valdafen.network.udp.stun.attribute;

import com.valdafen.network.udp.stun.StunAddress;
import com.valdafen.network.udp.stun.Exception.StunException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * MAPPED-ADDRESS (RFC 3489 11.2.1): the source address and port of the request as the server saw
 * it. Value: a zero byte, family 0x01 (IPv4), the port, the 4 address bytes.
 */
public class MappedAddressAttribute extends Attribute {

	private final StunAddress address;

	public MappedAddressAttribute(byte[] value) throws StunException {
		super(MAPPED_ADDRESS, value);
		if (value.length != 8 || value[1] != 0x01) {
			throw new StunException("Not an IPv4 MAPPED-ADDRESS");
		}
		int port = ((value[2] & 0xff) << 8) | (value[3] & 0xff);
		try {
			InetAddress host = InetAddress.getByAddress(Arrays.copyOfRange(value, 4, 8));
			address = new StunAddress(new InetSocketAddress(host, port));
		} catch (UnknownHostException e) {
			throw new StunException(e.getMessage());
		}
	}

	public StunAddress getAddress() {
		return address;
	}

	public int getPort() {
		return address.getSocketAddress().getPort();
	}
}
