/*
 * Holds one DatagramSocket with a receive timeout, plus an isClose flag that UdpConnectionManager
 * checks before closing.
 */
package com.valdafen.tm.cpe.web.stun.client;

import java.net.DatagramSocket;
import java.net.SocketException;

public class UdpConnection {

	private static final int TIME_OUT = 10;

	private static final int TIME_UNIT = 1000;

	private DatagramSocket socket;

	/**
	 * 10 × 1000 = 10000 ms. It is applied to the socket only in initConnection, so setTimeout must
	 * be called before that.
	 */
	private int timeout = TIME_OUT * TIME_UNIT;

	/**
	 * True until initConnection succeeds; setClose changes only this flag, not the socket.
	 */
	private boolean isClose = true;


	public UdpConnection() {

	}

	public void initConnection() throws ClientConnectionException {
		try {
			// Binds to any free local port.
			socket = new DatagramSocket();
		} catch (SocketException e) {
			throw new ClientConnectionException(
					"Can't initialize the connection!");
		}
		try {
			socket.setSoTimeout(timeout);
		} catch (SocketException e) {
			throw new ClientConnectionException("UDP error!");
		}
		this.isClose = false;
	}

	public void close() {
		this.socket.close();
		this.isClose = true;
	}

	public boolean isClose() {
		return isClose;
	}

	public void setClose(boolean mIsClose) {
		this.isClose = mIsClose;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

}
