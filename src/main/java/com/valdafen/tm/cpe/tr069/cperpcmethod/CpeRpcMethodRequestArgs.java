/*
 * Common view of every request's arguments: the cwmp:ID header value.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

public interface CpeRpcMethodRequestArgs {
	public String getId();
}
