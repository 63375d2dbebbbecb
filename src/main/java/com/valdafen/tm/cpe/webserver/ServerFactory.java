/*
 * Maps an integer type code to a new server bound to the given context. Every call creates a fresh
 * instance that the caller must start and later stop.
 */
package com.valdafen.tm.cpe.webserver;

import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.web.http.server.HttpServerImpl;
import com.valdafen.tm.cpe.web.udp.server.UdpServerImpl;

/**
 * Builds the connection request servers: HTTP (Jetty) and UDP (after STUN detection).
 */
public class ServerFactory {

	/**
	 * HTTP and UDP are the only codes that build recognises.
	 */
	public static final int HTTP = 1;

	public static final int UDP = 2;

	/**
	 * Returns null for a type other than HTTP and UDP.
	 */
	public static Server<CpeContext> build(int type, CpeContext context) {
		switch (type) {
		case HTTP:
			return new HttpServerImpl<CpeContext>(context);
		case UDP:
			return new UdpServerImpl<CpeContext>(context);
		// Any other code, such as 0 or 3, lands here, so callers have to check the result.
		default:
			return null;
		}
	}
}
