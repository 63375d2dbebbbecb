/*
 * Guards a Jetty server with HTTP Digest authentication, checking against the connection request
 * username and password held by LocalConfigManager. handle derives the connection request path
 * from the configured URL and rejects non-GET calls there. After a successful digest check on that
 * path, it sends an Inform carrying a connection request event to the ACS. Requests under SKIPLIST
 * contexts that authenticate are remembered per client address in authInfo, so for a sliding
 * window they pass on to later handlers without a new challenge. The login service and security
 * configuration are rebuilt on every request, so a changed password applies to the next request.
 */
package com.valdafen.tm.cpe.jetty.handler;

import android.util.Log;

import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.manager.AutoConfigManager;
import com.valdafen.tm.cpe.core.manager.AutoconfigManagerException;
import com.valdafen.tm.cpe.core.manager.LocalConfigManager;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.InformRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.DefaultIdentityService;
import org.eclipse.jetty.security.MappedLoginService;
import org.eclipse.jetty.security.ServerAuthException;
import org.eclipse.jetty.security.UserAuthentication;
import org.eclipse.jetty.security.authentication.DigestAuthenticator;
import org.eclipse.jetty.server.Authentication;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.UserIdentity;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.util.security.Credential;

public class DigestAuthHandler<T extends CpeContext> extends DefaultHandler {

	/**
	 * Used when the connection request URL is null or empty.
	 */
	private static final String DEFAULT_REQUEST_CONTEXT = "/cpe";

	private static final String CONNECTION_URL_PROTOCAL = "http://";

	private static final String SLASH = "/";

	private static final String LOGIN_SERVICE_NAME = "CPE DIGEST";

	/**
	 * Window in milliseconds; each hit inside it renews the stored time, so the window slides
	 * rather than expiring 60 seconds after login.
	 */
	private static final Long AUTH_TIMEOUT = 60 * 1000L;

	/**
	 * Contexts whose successful logins are cached in authInfo; once authenticated they are left
	 * unhandled so a later handler serves them.
	 */
	private static final String[] SKIPLIST = { "/setting" };

	private DigestAuthenticator digest = new DigestAuthenticator();

	/**
	 * Maps authKey values, context@remote address, to the last successful authentication time in
	 * milliseconds.
	 */
	private Map<String, Long> authInfo = new HashMap<String, Long>();

	private T context;

	public DigestAuthHandler(T context) {
		this.context = context;
	}

	@Override
	public void handle(String target, Request baseRequest,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// Nothing to do when an earlier handler already answered.
		if (response.isCommitted() || baseRequest.isHandled()) {
			return;
		}

		String cpeContext = getRequestContext();

		// Only connection request targets are marked handled; other targets stay open for later
		// handlers even after authentication.
		if (target.startsWith(cpeContext)) {
			baseRequest.setHandled(true);
		}

		String method = request.getMethod();
		// Only GET is accepted on the connection request path; anything else gets 404 before any
		// authentication is tried.
		if (target.startsWith(cpeContext) && !method.equalsIgnoreCase("GET")) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String appContext = parseContext(request);
		// a recent successful authentication for a skipped context stays valid for AUTH_TIMEOUT from the same client
		for (String skipContext : SKIPLIST) {
			if (skipContext.equals(appContext)) {
				String key = authKey(skipContext, request);
				if (authInfo.containsKey(key)) {
					Long authTime = authInfo.get(key);
					Long currTime = System.currentTimeMillis();
					if(authTime + AUTH_TIMEOUT > currTime){
						authInfo.put(key, currTime);
						// Returning without marking the request handled lets a later handler serve
						// it with no digest exchange.
						return;
					}
					// An expired entry is dropped, so the client falls through to a full digest
					// check below.
					authInfo.remove(key);
				}
			}
		}
		try {
			ConstraintSecurityHandler configuration = new ConstraintSecurityHandler();
			// Its users map is a new empty map each request, so login always falls to loadUser,
			// which stores the configured password in the credential field before check compares
			// the received digest against it.
			MappedLoginService loginService = new MappedLoginService() {

				private String credential;

				@Override
				protected UserIdentity loadUser(String username) {
					credential = DigestAuthHandler.this.getCredential(username);
					if (credential == null)
						return null;
					putUser(username, credential);
					return getUsers().get(username);
				}

				@Override
				protected void loadUsers() throws IOException {

				}

				@Override
				public UserIdentity login(String username, Object credentials) {
					UserIdentity user = _users.get(username);
					if (user == null)
						user = loadUser(username);

					if (user == null) {
						return null;
					}

					if (credentials instanceof Credential) {
						Credential cre = (Credential) credentials;
						Boolean validate = cre.check(credential);
						if (validate)
							return user;
					}

					return null;
				}

			};
			loginService.setName(LOGIN_SERVICE_NAME);

			DefaultIdentityService identityService = new DefaultIdentityService();
			Map<String, UserIdentity> users = new HashMap<String, UserIdentity>();
			loginService.setUsers(users);

			configuration.setLoginService(loginService);
			configuration.setIdentityService(identityService);
			digest.setConfiguration(configuration);
			// With mandatory true, a request without valid credentials yields a non-user result,
			// and the authenticator's own response, such as its challenge, stands.
			Authentication auth = digest.validateRequest(request, response,
					true);
			if (auth instanceof UserAuthentication) {
				if (target.startsWith(cpeContext)) {
					// Empty command key and event code 6 CONNECTION REQUEST, sent together with
					// the forced inform parameters.
					InformRequest.EventStruct event = new InformRequest.EventStruct();
					event.setCommandKey("");
					event.setEventCode("6 CONNECTION REQUEST");

					AutoConfigManager autoConfig = context
							.getManager(AutoConfigManager.class);
					List<ParameterNode> parameterList = autoConfig
							.queryForcedInformNodes();

					context.getAcsAgent().callAcsInform(event, parameterList,
							null, true);
					response.setContentType("text/html");
					response.setStatus(HttpServletResponse.SC_OK);
					response.getWriter().print("<h1>200 OK</h1>");
				} else {
					for (String skipContext : SKIPLIST) {
						if (skipContext.equals(appContext)) {
							// Opens the skip window for this client, e.g. key "/setting@" followed
							// by its remote address.
							authInfo.put(authKey(skipContext, request), System.currentTimeMillis());
						}
					}
				}
			}
		} catch (ServerAuthException e) {
			// A failure inside the authenticator becomes a 500 page; complete finishes the Jetty
			// response so nothing more is written.
			Log.e(DigestAuthHandler.class.getName(), e.getMessage());
			response.setContentType("text/html");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.getWriter().print("<h1>Internal Server Error</h1>");
			if (response instanceof Response) {
				Response res = (Response) response;
				res.complete();
			}
		} catch (AutoconfigManagerException e) {
			// Raised while preparing or sending the Inform; answered the same way as an
			// authentication failure.
			Log.e(DigestAuthHandler.class.getName(), e.getMessage());
			response.setContentType("text/html");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.getWriter().print("<h1>Internal Server Error</h1>");
			if (response instanceof Response) {
				Response res = (Response) response;
				res.complete();
			}
		}
	}
	
	/**
	 * Keys combine context and client address, so one client's login does not open the window for
	 * another.
	 */
	private static String authKey(String appContext, HttpServletRequest request) {
		return appContext + "@" + request.getRemoteAddr();
	}

	/**
	 * Returns the first path segment with its leading slash: "/setting/index.html" gives
	 * "/setting", "/setting" stays "/setting", and a URI not starting with a slash gives "".
	 */
	private String parseContext(HttpServletRequest request) {
		String appContext = "";
		String uri = request.getRequestURI();
		if(uri.startsWith(SLASH)){
			int nextSlashIndex = uri.indexOf(SLASH, uri.indexOf(SLASH) + 1);
			if(nextSlashIndex == -1){
				appContext = uri;
			}else{
				appContext = uri.substring(0, nextSlashIndex);
			}			
		}
		return appContext;
	}

	public String getRequestContext() {
		LocalConfigManager local = context
				.getManager(LocalConfigManager.class);
		String cpeContext = local.getManagementServer()
				.getConnectionRequestURL();
		if (cpeContext != null && cpeContext.length() > 0) {
			if (!cpeContext.endsWith(SLASH)) {
				cpeContext = cpeContext + SLASH;
			}
			
			int slashIndexstart;
			if(cpeContext.startsWith(CONNECTION_URL_PROTOCAL)){
				slashIndexstart = cpeContext.indexOf(SLASH, CONNECTION_URL_PROTOCAL.length());
			}else{
				slashIndexstart = cpeContext.indexOf(CONNECTION_URL_PROTOCAL);
			}
			
			int slashIndexEnd = cpeContext.indexOf(SLASH, slashIndexstart + 1);
			if (slashIndexstart > 0 && slashIndexEnd > 0) {
				cpeContext = cpeContext.substring(slashIndexstart, slashIndexEnd);
			}
		} else {
			cpeContext = DEFAULT_REQUEST_CONTEXT;
		}
		return cpeContext;
	}

	/**
	 * The connection request password, or null when none is set or the username is not the
	 * connection request username.
	 */
	private String getCredential(String username) {
		LocalConfigManager local = context
				.getManager(LocalConfigManager.class);
		String credential = local.getManagementServer()
				.getConnectionRequestPassword();
		if (credential == null || credential.length() == 0 || username == null
				|| !username.equals(local.getManagementServer().getConnectionRequestUsername())) {
			credential = null;
		}
		return credential;
	}

}
