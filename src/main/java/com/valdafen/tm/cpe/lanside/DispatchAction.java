/*
 * Routes LAN-side HTTP requests by exact request URI to handlers that read or write local
 * configuration parameters or run native diagnostics. Each handler reads the JSON text in the
 * REQUEST_BODY form field, calls a manager fetched from the CpeContext, and builds an envelope:
 * either "status":"200" with an optional "data" array of one-key objects, or "error" and
 * "errorMes". writeResponse then serializes that envelope to the servlet writer. Unknown URIs get
 * HTTP 404 with no body. A JSONException raised while building an error envelope escapes to
 * dispatchRequest, which only logs it.
 */
package com.valdafen.tm.cpe.lanside;

import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.manager.AutoconfigManagerException;
import com.valdafen.tm.cpe.core.manager.DiagnosticsManager;
import com.valdafen.tm.cpe.core.manager.LocalConfigManager;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DispatchAction {
	
	
	
	/**
	 * Keys are compared with the full request URI by exact string equality, so a context path
	 * prefix or a trailing slash means no handler matches.
	 */
	public static final String KEY_INTERFACE_SET_PARAMETER = "/setting/setParameterValues";
	public static final String KEY_INTERFACE_GET_PARAMETER = "/setting/getParameterValues";
	public static final String KEY_INTERFACE_PING_DIAGNOSTICS = "/setting/pingDiagnostics";
	public static final String KEY_INTERFACE_TRACEROUTE_DIAGNOSTICS = "/setting/traceRouteDiagnostics";
	public static final String KEY_INTERFACE_DISK_DIAGNOSTICS = "/setting/diskDiagnostics";
	public static final String KEY_INTERFACE_CPU_DIAGNOSTICS = "/setting/cpuDiagnostics";
	public static final String KEY_INTERFACE_MEMORY_DIAGNOSTICS = "/setting/memoryDiagnostics";
	
	/**
	 * Route identifiers used only by the switch in dispatchRequest; 0 is kept for an unmatched URI
	 * and reaches the default branch.
	 */
	private static final int ID_ONE = 1;
	private static final int ID_TWO = 2;
	private static final int ID_THREE = 3;
	private static final int ID_FOUR = 4;
	private static final int ID_FIVE = 5;
	private static final int ID_SIX = 6;
	private static final int ID_SEVEN = 7;
	
	/**
	 * Filled once by the static initializer and never modified afterwards, so request threads only
	 * read it.
	 */
	private static Map<String, Integer> interfaces = new HashMap<String, Integer>();
	
	static {
		interfaces.put(KEY_INTERFACE_GET_PARAMETER, ID_ONE);
		interfaces.put(KEY_INTERFACE_SET_PARAMETER, ID_TWO);
		interfaces.put(KEY_INTERFACE_PING_DIAGNOSTICS, ID_THREE);
		interfaces.put(KEY_INTERFACE_TRACEROUTE_DIAGNOSTICS, ID_FOUR);
		interfaces.put(KEY_INTERFACE_DISK_DIAGNOSTICS, ID_FIVE);
		interfaces.put(KEY_INTERFACE_CPU_DIAGNOSTICS, ID_SIX);
		interfaces.put(KEY_INTERFACE_MEMORY_DIAGNOSTICS, ID_SEVEN);
	}
	
	private JrmLogger logger = JrmLoggerFactory.getInstance(DispatchAction.class);
	
	/**
	 * Supplies the LocalConfigManager and DiagnosticsManager, which are looked up again on every
	 * request rather than cached.
	 */
	private CpeContext context;
	
	public DispatchAction(CpeContext context) {
		this.context = context;
	}
	
	/**
	 * For example, "/setting/pingDiagnostics" maps to 3 and runs pingDiagnostics. Each handler
	 * writes its own JSON body. If a JSONException escapes a handler, it is logged here and
	 * nothing is written.
	 */
	public void dispatchRequest(HttpServletRequest request, HttpServletResponse response) {
		String uri = request.getRequestURI();
		// The containsKey check guards against unboxing a null from get, which would throw; any
		// unknown URI becomes 0.
		int value = interfaces.containsKey(uri) ? interfaces.get(uri) : 0;
		switch (value) {
		case ID_ONE:
			try {
				getParameter(request, response);
			} catch (JSONException e) {
				logger.error("JSON error!");
			}
			break;
		case ID_TWO:
			try {
				setParameter(request, response);
			} catch (JSONException e) {
				logger.error("JSON error!");
			}
			break;
		case ID_THREE:
			try {
				pingDiagnostics(request, response);
			} catch (JSONException e) {
				logger.error("JSON error!");
			}
			break;
		case ID_FOUR:
			try {
				traceRouteDiagnostics(request, response);
			} catch (JSONException e) {
				logger.error("JSON error!");
			}
			break;
		case ID_FIVE:
			try {
				diskDiagnostics(request, response);
			} catch (JSONException e) {
				logger.error("JSON error!");
			}
			break;
		// The CPU and memory URIs share one handler, which requests the "CPUMemeryInfo" category
		// for both.
		case ID_SIX:
		case ID_SEVEN:
			try {
				cpuDiagnostics(request, response);
			} catch (JSONException e) {
				logger.error("JSON error!");
			}
			break;
		default:
			// Neither a page nor an interface
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			break;
		}
	}
	
	/**
	 * Passes an empty parameter map, so the diagnostic runs with no client input. Each result
	 * entry becomes its own one-key object: a result {a=1, b=2} gives
	 * "data":[{"a":"1"},{"b":"2"}], in the iteration order of the returned map.
	 */
	private void cpuDiagnostics(HttpServletRequest request,
			HttpServletResponse response) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		try {
			Map<String, String> paraNames = new HashMap<String, String>();
			Map<String, String> values = context.getManager(DiagnosticsManager.class).
				nativeDiagnostics(paraNames, "CPUMemeryInfo");
			jsonObject.put("status", "200");
			JSONArray array = new JSONArray();
			Iterator<String> ite = values.keySet().iterator();
			while (ite.hasNext()) {
				String key = ite.next();
				String value = values.get(key);
				JSONObject jsonObj = new JSONObject();
				jsonObj.put(key, value);
				array.put(jsonObj);
			}
			jsonObject.put("data", array);
		} catch (JSONException e) {
			jsonObject.put("error", "500");
			jsonObject.put("errorMes", "Internal error!");
		}
		// A write failure is only logged; the caller is not told that the client got no reply.
		try {
			writeResponse(response, jsonObject);
		} catch (DispatchException e) {
			logger.error("send response error:" + e.getMessage());
		} 
	}

	/**
	 * Follows the same flow as cpuDiagnostics but requests the "Disk" category, again with no
	 * client parameters.
	 */
	private void diskDiagnostics(HttpServletRequest request,
			HttpServletResponse response) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		try {
			Map<String, String> paraNames = new HashMap<String, String>();
			Map<String, String> values = context.getManager(DiagnosticsManager.class).
				nativeDiagnostics(paraNames, "Disk");
			jsonObject.put("status", "200");
			JSONArray array = new JSONArray();
			Iterator<String> ite = values.keySet().iterator();
			while (ite.hasNext()) {
				String key = ite.next();
				String value = values.get(key);
				JSONObject jsonObj = new JSONObject();
				jsonObj.put(key, value);
				array.put(jsonObj);
			}
			jsonObject.put("data", array);
		} catch (JSONException e) {
			jsonObject.put("error", "500");
			jsonObject.put("errorMes", "Internal error!");
		}
		try {
			writeResponse(response, jsonObject);
		} catch (DispatchException e) {
			logger.error("send response error:" + e.getMessage());
		}
	}

	/**
	 * Forwards the client's name/value pairs from parseSetParameter to DiagnosticsManager under
	 * the "IPPing" category. A malformed body yields error 500 without running any diagnostic.
	 */
	private void traceRouteDiagnostics(HttpServletRequest request,
			HttpServletResponse response) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		try {
			Map<String, String> paraNames = parseSetParameter(request);
			Map<String, String> values = context.getManager(DiagnosticsManager.class).
				nativeDiagnostics(paraNames, "IPPing");
			jsonObject.put("status", "200");
			JSONArray array = new JSONArray();
			Iterator<String> ite = values.keySet().iterator();
			while (ite.hasNext()) {
				String key = ite.next();
				String value = values.get(key);
				JSONObject jsonObj = new JSONObject();
				jsonObj.put(key, value);
				array.put(jsonObj);
			}
			jsonObject.put("data", array);
		} catch (DispatchException e) {
			jsonObject.put("error", "500");
			jsonObject.put("errorMes", "Internal error!");
		} catch (JSONException e) {
			jsonObject.put("error", "500");
			jsonObject.put("errorMes", "Internal error!");
		}
		try {
			writeResponse(response, jsonObject);
		} catch (DispatchException e) {
			logger.error("send response error:" + e.getMessage());
		}
	}

	/**
	 * Parses the same {"data":[{name:value},...]} body as setParameter, then runs the "IPPing"
	 * diagnostic with those pairs. The results come back as one-key objects in "data".
	 */
	private void pingDiagnostics(HttpServletRequest request,
			HttpServletResponse response) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		try {
			Map<String, String> paraNames = parseSetParameter(request);
			Map<String, String> values = context.getManager(DiagnosticsManager.class).
				nativeDiagnostics(paraNames, "IPPing");
			jsonObject.put("status", "200");
			JSONArray array = new JSONArray();
			Iterator<String> ite = values.keySet().iterator();
			while (ite.hasNext()) {
				String key = ite.next();
				String value = values.get(key);
				JSONObject jsonObj = new JSONObject();
				jsonObj.put(key, value);
				array.put(jsonObj);
			}
			jsonObject.put("data", array);
		} catch (DispatchException e) {
			jsonObject.put("error", "500");
			jsonObject.put("errorMes", "Internal error!");
		} catch (JSONException e) {
			jsonObject.put("error", "500");
			jsonObject.put("errorMes", "Internal error!");
		}
		try {
			writeResponse(response, jsonObject);
		} catch (DispatchException e) {
			logger.error("send response error:" + e.getMessage());
		} 
	}

	/**
	 * All parsed pairs are written in a single setLocalParameterValues call. On success the reply
	 * is only {"status":"200"}, with no data array.
	 */
	private void setParameter(HttpServletRequest request, HttpServletResponse response) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		try {
			Map<String, String> paraNames = parseSetParameter(request);
			LocalConfigManager local = context.getManager(LocalConfigManager.class);
			local.setLocalParameterValues(paraNames);
			jsonObject.put("status", "200");
		} catch (DispatchException e) {
			jsonObject.put("error", "500");
			jsonObject.put("errorMes", "Internal error!");
		} catch (AutoconfigManagerException e) {
			// Error code 9005 is the only manager failure reported to the client as "300"; every
			// other code becomes "500".
			if (e.getErrorCode() == AutoconfigManagerException.INVALID_PARAMETER_NAME_9005) {
				jsonObject.put("error", "300");
				jsonObject.put("errorMes", "invalid parameter name!");
			} else {
				jsonObject.put("error", "500");
				jsonObject.put("errorMes", "Internal error!");
			}
		} catch (JSONException e) {
			jsonObject.put("error", "500");
			jsonObject.put("errorMes", "Internal error!");
		}
		try {
			writeResponse(response, jsonObject);
		} catch (DispatchException e) {
			logger.error("send response error:" + e.getMessage());
		}
	}
	
	/**
	 * Expects REQUEST_BODY to hold, for example, {"data":[{"A":"1"},{"B":"2"}]}, which yields the
	 * map {A=1, B=2}. An empty data array gives an empty map.
	 */
	private Map<String, String> parseSetParameter(HttpServletRequest request) throws DispatchException {
		Map<String, String> values = new HashMap<String, String>();
		String requestBody = request.getParameter("REQUEST_BODY");
		try {
			JSONObject jsonObject = new JSONObject(requestBody);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				Iterator<String> ite = obj.keys();
				// Only one key per element is read, whichever keys() yields first. Further keys in
				// the same object are ignored, and an empty object adds nothing.
				if (ite.hasNext()) {
					String key = ite.next();
					String value = obj.getString(key);
					// If a name appears in a later element, its value overwrites the earlier one.
					values.put(key, value);
				}
			}
			return values;
		} catch (JSONException e) {
			throw new DispatchException("Request json format is error!");
		}
	}

	/**
	 * Reads the names from parseGetParameter and fetches them through LocalConfigManager. Each
	 * returned node becomes a one-key object in list order, for example "data":[{"X":"v"}].
	 */
	private void getParameter(HttpServletRequest request, HttpServletResponse response) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		try {
			String[] paraNames = parseGetParameter(request);
			LocalConfigManager local = context.getManager(LocalConfigManager.class);
			List<ParameterNode> params = local.getParameterValues(paraNames);
			jsonObject.put("status", "200");
			JSONArray array = new JSONArray();
			for (ParameterNode para : params) {
				JSONObject obj = new JSONObject();
				obj.put(para.getName(), para.getValue());
				array.put(obj);
			}
			jsonObject.put("data", array);
		} catch (DispatchException e) {
			jsonObject.put("error", "500");
			jsonObject.put("errorMes", "Internal error!");
		} catch (AutoconfigManagerException e) {
			if (e.getErrorCode() == AutoconfigManagerException.INVALID_PARAMETER_NAME_9005) {
				jsonObject.put("error", "300");
				jsonObject.put("errorMes", "invalid parameter name!");
			} else {
				jsonObject.put("error", "500");
				jsonObject.put("errorMes", "Internal error!");
			}
		} catch (JSONException e) {
			jsonObject.put("error", "500");
			jsonObject.put("errorMes", "Internal error!");
		} 
		try {
			writeResponse(response, jsonObject);
		} catch (DispatchException e) {
			logger.error("send response error:" + e.getMessage());
		} 
	}
	
	/**
	 * Writes the serialized envelope without setting an HTTP status or content type. An
	 * IOException from getWriter or write is rethrown as DispatchException.
	 */
	private void writeResponse(HttpServletResponse response, JSONObject jsonObject) throws DispatchException {
		try {
			response.getWriter().write(jsonObject.toString());
		} catch (IOException e) {
			throw new DispatchException("Can't send response to client!");
		}
	}

	/**
	 * Expects {"parameters":["A","B"]} and returns ["A","B"] in array order. An empty array gives
	 * a zero-length name array, which is passed on unchanged.
	 */
	private String[] parseGetParameter(HttpServletRequest request) throws DispatchException {
		String requestBody = request.getParameter("REQUEST_BODY");
		try {
			JSONObject jsonObject = new JSONObject(requestBody);
			JSONArray jsonArray = jsonObject.getJSONArray("parameters");
			String[] params = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				params[i] = jsonArray.getString(i);
			}
			return params;
		} catch (JSONException e) {
			throw new DispatchException("Request json format is error!");
		}
	}
	
}
