/*
 * Immutable wrapper; getSocketAddress returns the same InetSocketAddress it was built with.
 */
package com.valdafen.network.udp.stun;

import java.net.InetSocketAddress;

/**
 * The host and port that an address attribute carries.
 */
public class StunAddress {

	private final InetSocketAddress socketAddress;

	public StunAddress(InetSocketAddress socketAddress) {
		this.socketAddress = socketAddress;
	}

	public InetSocketAddress getSocketAddress() {
		return socketAddress;
	}
}
