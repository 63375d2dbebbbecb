/*
 * A lifecycle component that builds the HTTP connection-request server through ServerFactory on
 * start, and stops and drops it on stop.
 */
package com.valdafen.tm.cpe.webserver;

import com.valdafen.tm.cpe.core.CpeComonent;
import com.valdafen.tm.cpe.core.CpeContext;

/**
 * Runs the HTTP side with the CPE: Jetty (JettyService) with the ACS's connection request and the
 * LAN pages.
 */
public class JettyServer extends CpeComonent {

	private CpeContext context;

	private Server<CpeContext> server;

	@Override
	public void setContext(CpeContext context) {
		this.context = context;
	}

	@Override
	protected void onStart() throws Exception {
		// Each start builds a new server instance instead of reusing an earlier one.
		server = ServerFactory.build(ServerFactory.HTTP, context);
		server.start();
	}

	@Override
	protected void onStop() throws Exception {
		// Null before the first start and after a stop, so a repeated onStop does nothing.
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
