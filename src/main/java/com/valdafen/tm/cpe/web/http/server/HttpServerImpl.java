/*
 * Runs the embedded Jetty web service inside the Server lifecycle: onStart builds a new
 * JettyService from the CPE context and starts it, and onStop stops that service if onStart has
 * built one.
 */
package com.valdafen.tm.cpe.web.http.server;

import android.content.Context;

import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.server.impl.JettyService;
import com.valdafen.tm.cpe.webserver.Server;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

public class HttpServerImpl<T extends CpeContext> extends Server<T>{

	JrmLogger logger = JrmLoggerFactory.getInstance(HttpServerImpl.class);
	
	private Context androidContext;
	
	private JettyService<CpeContext> serverService;
	
	private CpeContext context;
	
	public HttpServerImpl(T context) {
		super();
		this.androidContext = context.getAndroidContext();
		this.context = context;
	}

	@Override
	public void onStart() {
		serverService = new JettyService<CpeContext>(context);
		try {
			serverService.startJetty();
		} catch (Exception e) {
			// Startup failures are only logged, so onStart returns normally even when Jetty did
			// not start.
			logger.error(e.getMessage());
		}
	}

	@Override
	public void onStop() {
		if(serverService!=null){
			try {
				serverService.stopJetty();
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
	}
	

}
