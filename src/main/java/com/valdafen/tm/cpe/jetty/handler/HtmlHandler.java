/*
 * Serves the local settings pages under "/setting". Static resources come from the ResourceHandler
 * base when they exist, and the bare context gets the first welcome file. Any other path goes to
 * DispatchAction.
 */
package com.valdafen.tm.cpe.jetty.handler;

import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.lanside.DispatchAction;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.resource.Resource;

public class HtmlHandler extends ResourceHandler {

	public static final String CONTEXT = "/setting";

	private DispatchAction dispatch;
	private CpeContext context;

	public HtmlHandler(CpeContext context) {
		super();
		this.context = context;
		dispatch = new DispatchAction(this.context);
	}

	@Override
	public void handle(String target, Request baseRequest,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		if (response.isCommitted() || baseRequest.isHandled()) {
			return;
		}
		// Other targets are left untouched for later handlers.
		if (target.startsWith(CONTEXT)) {
			baseRequest.setHandled(true);
		} else {
			return;
		}
		// "/setting/" too: its resource is the jar itself, which is no page.
		if(request.getRequestURI().equals(CONTEXT) || request.getRequestURI().equals(CONTEXT + "/")){
			// Only the first welcome file is tried; if it is missing or none are set, the response
			// body stays empty.
			String[] welcomes = getWelcomeFiles();
			if(welcomes.length > 0){
				String welcome = welcomes[0];
				Resource welcomeRes = getResource(welcome);
				if (welcomeRes.exists()) {
					welcomeRes.writeTo(response.getOutputStream(), 0,
							welcomeRes.length());
				}
			}
			return;
		}
		// The context prefix is stripped first, so "/setting/css/a.css" is looked up as
		// "/css/a.css".
		Resource res = getResource(getRequestURI(request));
		if (res.exists()) {
			res.writeTo(response.getOutputStream(), 0, res.length());
		} else {
			// A path with no matching resource is treated as an action request.
			dispatch.dispatchRequest(request, response);
		}

	}

	private String getRequestURI(HttpServletRequest request) {
		String uri = request.getRequestURI();
		if (uri.startsWith(CONTEXT)) {
			uri = uri.substring(CONTEXT.length());
		}
		return uri;
	}
}
