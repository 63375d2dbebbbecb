/*
 * Operations for answering a CPE RPC request, with a timed lock and its release.
 */
package com.valdafen.tm.cpe.tr069.connection;

import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;

import java.util.concurrent.TimeoutException;

public interface Tr069Handler {

	public boolean lock(final int timeout) throws TimeoutException;

	public void unLock();

	public void responseRpcMethod(final CpeRpcMethodResponse response);

}
