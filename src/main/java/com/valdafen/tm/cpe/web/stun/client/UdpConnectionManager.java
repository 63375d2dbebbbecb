/*
 * Keeps a single lazily created manager that counts UdpConnection objects against a limit, default
 * 5. It hands out connections that are not yet initialized and drops them from the count when they
 * are closed.
 */
package com.valdafen.tm.cpe.web.stun.client;

import java.util.ArrayList;
import java.util.List;

public class UdpConnectionManager {

	private static final int MAX_CONNECTION = 5;

	private List<UdpConnection> connections = new ArrayList<UdpConnection>();

	private int maxConnection = MAX_CONNECTION;

	private static UdpConnectionManager manager;

	private UdpConnectionManager() {
	}

	/**
	 * Created on the first call and reused after that.
	 */
	public static UdpConnectionManager getInstance() {
		if (manager == null) {
			manager = new UdpConnectionManager();
		}
		return manager;
	}

	/**
	 * Example: with limit 5 and five connections not yet closed, the sixth call throws. The caller
	 * must run initConnection on the result.
	 */
	public UdpConnection openConnection() throws ClientConnectionException {
		if (isOverFlow()) {
			throw new ClientConnectionException(
					"Can't open new connection because current connection count reach upper limit!");
		}
		UdpConnection connection = new UdpConnection();
		connections.add(connection);
		return connection;
	}

	public void closeConnection(UdpConnection connection)
			throws ClientConnectionException {
		if (null == connection) {
			throw new ClientConnectionException(
					"Connection can't be null!");
		}
		// A connection that was never initialized still reports closed, so it is rejected here and
		// keeps its slot.
		if (null != connection && connection.isClose()) {
			throw new ClientConnectionException(
					"Connection is already closed!");
		}
		connection.close();
		connections.remove(connection);
	}

	/**
	 * Lowering the limit below the current count blocks openConnection until enough connections
	 * are closed.
	 */
	public void setMaxCount(int maxCount) {
		maxConnection = maxCount;
	}

	public int getMaxCount() {
		return maxConnection;
	}

	private boolean isOverFlow() {
		return connections.size() >= maxConnection;
	}

}
