/*
 * Callbacks a connection raises: a server-initiated CPE RPC request, idle state, server close, and
 * timeout.
 */
package com.valdafen.tm.cpe.tr069.connection;

import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequest;

public interface Tr069ConnectionListener {

	public void onCallCpeRpcMethod(CpeRpcMethodRequest request, final Tr069Connection conn);

	public void onConnectionIdel(final Tr069Connection conn);

	public void onAcsClose(Tr069Connection conn);

	public void onTimeout(Tr069Connection conn);
}
