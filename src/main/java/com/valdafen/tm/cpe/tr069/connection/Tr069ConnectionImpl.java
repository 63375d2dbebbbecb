/*
 * Speaks TR-069 to the management server over one shared Apache HttpClient, built in
 * onCreateConnection from settings and stored credentials. The constructor looks up the
 * auto-config manager, which getConfig reads the server URL and credentials from. Outgoing
 * requests and replies are posted as SOAP XML, and every reply body is read into a string before
 * its entity is consumed. A reply with a fault code goes to the callback's failure path or is
 * treated like a 204. Otherwise the reply's method name picks a request or response class by
 * reflection, and server requests are passed to the CPE listener.
 */
package com.valdafen.tm.cpe.tr069.connection;

import android.util.Log;

import com.valdafen.tm.common.CommUtility;
import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.manager.AutoConfigManager;
import com.valdafen.tm.cpe.core.manager.AutoconfigManagerException;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.valdafen.tm.cpe.core.settings.Settings;
import com.valdafen.tm.cpe.core.settings.SettingsFactory;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodCallback;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodRequest;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodResponse;
import com.valdafen.tm.cpe.tr069.common.FaultStruct;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequest;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class Tr069ConnectionImpl extends Tr069Connection {

	private static final JrmLogger LOG = JrmLoggerFactory.getInstance(Tr069ConnectionImpl.class);

	private static final int HTTP_PORT = 80;

	private static final int HTTPS_PORT = 443;

	/**
	 * Each of these three is filled lazily by its getter and refreshed on every
	 * onCreateConnection.
	 */
	private String mAcsUrl;

	private String mUsername;

	private String mPassword;

	/**
	 * Built once and shared by every post; onClose shuts its connection manager down and nulls it,
	 * so a later onCreateConnection builds a fresh one.
	 */
	private DefaultHttpClient mClient;
	
	private AutoConfigManager autoconfigManager;

	/**
	 * Multiplied by TIME_INTE to give the keep-alive length: 1000 * 10 = 10000 ms.
	 */
	private static final long TIME_UNIT = 1000;

	private static final long TIME_INTE = 10;

	public Tr069ConnectionImpl(final CpeContext context) {
		this.setContext(context);
		autoconfigManager = context.getManager(AutoConfigManager.class);
		this.initConnection();
	}

	@Override
	protected void onClose() {
		if (mClient != null) {
			mClient.getConnectionManager().shutdown();
		}
		mClient = null;
	}

	@Override
	public boolean lock(int timeout) throws TimeoutException {

		return false;
	}

	@Override
	public void unLock() {

	}

	@Override
	protected HttpResponse onCallAcsRpcMethod(AcsRpcMethodRequest request) throws Exception {

		LOG.debug("onCallAcsRpcMethod().......request soap:" + request.toSoapXml());
		StringEntity se = new StringEntity(request.toSoapXml(), "UTF-8");
		HttpPost post = new HttpPost(this.getAcsUrl());
		post.setEntity(se);
		post.setHeader("Content-Type", "text/xml");
		return mClient.execute(post);
	}

	@Override
	protected boolean onCallAcsRpcMethodResponse(String requestName, HttpResponse response, AcsRpcMethodCallback callback) throws Exception {
		boolean result = false;
		LOG.debug("onCallAcsRpcMethodResponse().......status:" + this.getConnectionStatus());
		// The body is read into a string before consumeContent, because consuming the entity
		// discards its content and frees the pooled connection.
		int respCode = response.getStatusLine().getStatusCode();
		String respString = this.getResponseMessage(response);
		LOG.debug("onCallAcsRpcMethodResponse:" + respString);
		if ((response.getEntity() != null)) {
			response.getEntity().consumeContent();
		}

		// Only a 200 can return true; a fault inside a 200 and any other status return false after
		// notifying the callback.
		if (respCode == HttpStatus.SC_OK) {
			FaultStruct fs = this.getFaultStruct(respString);
			if (fs != null) {
				LOG.debug("received fault message:" + fs.getFaultCode() + ";callback:" + callback);
				if (callback != null) {
					callback.onFailed(fs);
				}
			} else {
				AcsRpcMethodResponse acsResponse = getAcsRpcMethodResponse(respString, requestName);
				if (acsResponse == null) {
					// True even when no response class could be built, since the exchange itself
					// succeeded; the callback still gets onFailed(null).
					result = true;
					if (callback != null)
						callback.onFailed(null);
				} else {
					result = true;
					if (callback != null)
						callback.onResponse(acsResponse);
				}
			}
		} else {
			
			if (callback != null)
				callback.onFailed(null);
			
		}

		return result;
	}

	/**
	 * Maps a request name such as "Inform" to the class InformResponse in the acsrpcmethod
	 * package, which must have a public constructor taking the reply string. Any reflection
	 * failure is logged and yields null.
	 */
	protected AcsRpcMethodResponse getAcsRpcMethodResponse(String respString,String requestName) {

		Class<?> c;
		AcsRpcMethodResponse impl = null;
		try {

			c = Class.forName("com.valdafen.tm.cpe.tr069.acsrpcmethod." + requestName
					+ "Response");
			Constructor<?> ctr = c.getConstructor(String.class);
			impl = (AcsRpcMethodResponse) ctr.newInstance(respString);
		} catch (ClassNotFoundException e) {
			LOG.error("responseCallback ClassNotFoundException :"
					+ e.getMessage());
		} catch (NoSuchMethodException e) {
			LOG.error("responseCallback NoSuchMethodException :"
					+ e.getMessage());
		} catch (IllegalArgumentException e) {
			LOG.error("responseCallback IllegalArgumentException :"
					+ e.getMessage());
		} catch (InstantiationException e) {
			LOG.error("responseCallback InstantiationException :"
					+ e.getMessage());
		} catch (IllegalAccessException e) {
			LOG.error("responseCallback IllegalAccessException :"
					+ e.getMessage());
		} catch (InvocationTargetException e) {
			LOG.error("responseCallback InvocationTargetException :"
					+ e.getMessage());
		}

		return impl;
	}

	@Override
	protected boolean onPostEmptyRequest() throws Exception {
		boolean result = false;
		try {
			Result res = this.refershConnect();
			int status = res.getStatus();
			String respString = res.getResultMessage();

			switch (status) {
			case HttpStatus.SC_OK:
				this.dispatchTask(respString);// dispatch task to cpe task
				// dispatcher.
				result = true;
				break;
			case HttpStatus.SC_NO_CONTENT:
				this.onReceive204();
				result = true;
				break;
			case HttpStatus.SC_UNAUTHORIZED:
				LOG.error("auth failed");
				result = true;
				break;
			default:
				break;
			}
		} catch (ClientProtocolException e) {
			LOG.error("post empty request failed due to ClientProtocolException:" + e.getMessage());
		}

		return result;
	}

	@Override
	protected boolean onResponseRpcMethod(CpeRpcMethodResponse response) throws Exception {
		boolean result = true;
		LOG.debug("onResponseRpcMethod().......status:" + this.getConnectionStatus());
		final HttpPost post = new HttpPost(this.getAcsUrl());
		post.setEntity(new StringEntity(response.toSoapXml(), "UTF-8"));
		HttpResponse resp = mClient.execute(post);
		String respString = this.getResponseMessage(resp);
		int respCode = resp.getStatusLine().getStatusCode();
		// Consumed only after the body string is read, so the single pooled connection is released
		// for the next post.
		if ((resp.getEntity() != null)) {
			resp.getEntity().consumeContent();
		}
		LOG.debug("Tr069ConnectionImpl > onResponseRpcMethod > status :"
				+ respCode);
		LOG.debug("onResponseRpcMethod message:" + respString);

		if (respCode == HttpStatus.SC_OK) {

			FaultStruct fs = this.getFaultStruct(respString);
			if (fs != null) {
				LOG.debug("received fault message:" + fs.getFaultCode());
				this.onReceive204();
			} else {
				if (StringUtils.isNotEmpty(respString)) {
					this.dispatchTask(respString);// dispatch task to cpe task
					// dispatcher.

				} else {
					this.onFailed("none task from server.");
					result = false;
				}

			}

		} else if (respCode == HttpStatus.SC_NO_CONTENT) {
			this.onReceive204();
		} else {
			this.onFailed("status illedge.");
			result = false;
		}

		return result;
	}

	@Override
	protected boolean onCreateConnection() throws Exception {
		mAcsUrl = getConfig("Device.ManagementServer.URL",
				"http://127.0.0.1:8081/cpe");
		mUsername = getConfig("Device.ManagementServer.Username", "aaaa");
		mPassword = getConfig("Device.ManagementServer.Password", "1111");
		if (mClient == null) {
			HttpParams httpParams = configHtppConnectionParams();

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), HTTP_PORT));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), HTTPS_PORT));
			// The thread-safe manager lets the shared client serve calls from more than one
			// thread, within the pool limits from configHtppConnectionParams.
			ClientConnectionManager cm = new ThreadSafeClientConnManager(
					httpParams, schemeRegistry);

			mClient = new DefaultHttpClient(cm, httpParams);
			mClient
					.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
						@Override
						public long getKeepAliveDuration(HttpResponse response,
								HttpContext context) {
							return TIME_UNIT * TIME_INTE;
						}
					});
			// url.getPort() is -1 when the URL names no port, and AuthScope treats -1 as any port,
			// so the credentials then match every port on that host.
			URL url = new URL(this.getAcsUrl());
			mClient.getCredentialsProvider().setCredentials(
					new AuthScope(url.getHost(), url.getPort()),
					new UsernamePasswordCredentials(this.getUsername(),
							this.getPassword()));
		}
		Result res = this.refershConnect();

		return (res.getStatus() == HttpStatus.SC_OK);
	}

	/**
	 * Pool and timeout values come from settings. Defaults are one connection in total and per
	 * route, a 60000 ms wait for a pooled connection, and 10000 ms for both connect and socket
	 * reads. With only one connection, each reply entity must be consumed before the next request
	 * can get a connection.
	 */
	private HttpParams configHtppConnectionParams() {
		Settings settings = SettingsFactory.getSettings(this.mContext.getAndroidContext());
		int MAX_TOTAL_CONNECTIONS = settings.getConfigIntValue("MAX_TOTAL_CONNECTIONS", 1);
		
		int WAIT_TIMEOUT = settings.getConfigIntValue("WAIT_TIMEOUT", 60 * 1000);
		
		int MAX_ROUTE_CONNECTIONS = settings.getConfigIntValue("MAX_ROUTE_CONNECTIONS", 1);
		
		int CONNECT_TIMEOUT = settings.getConfigIntValue("CONNECT_TIMEOUT", 10 * 1000);
		
		int READ_TIMEOUT = settings.getConfigIntValue("READ_TIMEOUT", 10 * 1000);

		HttpParams httpParams = new BasicHttpParams();

		ConnManagerParams.setMaxTotalConnections(httpParams,
				MAX_TOTAL_CONNECTIONS);

		ConnManagerParams.setTimeout(httpParams, WAIT_TIMEOUT);

		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(
				MAX_ROUTE_CONNECTIONS);

		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);

		HttpConnectionParams.setConnectionTimeout(httpParams,
				CONNECT_TIMEOUT);

		HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);

		return httpParams;

	}

	/**
	 * readLine strips line terminators, so a multi-line body comes back as one line with its lines
	 * joined directly.
	 */
	private String inputStream2String(final InputStream is) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(is,
				"UTF-8"));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		while ((line = in.readLine()) != null) {
			buffer.append(line);
		}
		return buffer.toString();
	}

	/**
	 * These getters fall back to getConfig only while the field is still null, so values cached by
	 * onCreateConnection stay until the next connection is created.
	 */
	protected String getAcsUrl() {
		if (this.mAcsUrl == null) {
			mAcsUrl = getConfig("Device.ManagementServer.URL",
					"http://127.0.0.1:8081/cpe");
		}
		return mAcsUrl;
	}

	protected String getUsername() {
		if (mUsername == null) {
			mUsername = getConfig("Device.ManagementServer.Username", "aaaa");
		}
		return mUsername;
	}

	protected String getPassword() {
		if (mPassword == null) {
			mPassword = getConfig("Device.ManagementServer.Password", "1111");
		}
		return mPassword;
	}

	/**
	 * The default is kept when the manager is absent, the key has no node, or the lookup throws. A
	 * node that exists replaces it with its value, even if that value is null.
	 */
	private String getConfig(String key, String defaltValue) {
		try {
			if(autoconfigManager != null){
				ParameterNode node = autoconfigManager.getParameterNode(key);
				if(node != null){
					defaltValue = node.getValue();
				}
			}

		} catch (AutoconfigManagerException e) {
			LOG.error("get " + key + " error " + e.getMessage());
		}
		return defaltValue;
	}

	/**
	 * A reply counts as a fault only when FaultStruct finds a fault code in it; otherwise this
	 * returns null.
	 */
	private FaultStruct getFaultStruct(String respString) {
		FaultStruct result = new FaultStruct(respString);
		if (result.getFaultCode() == null) {
			result = null;
		}
		return result;
	}

	/**
	 * A null or empty method name, or one with no matching request class, is reported through
	 * onFailed. A built request goes to the inherited listener together with this connection, so
	 * the listener can answer through it.
	 */
	private void dispatchTask(final String respString) {
		String requestName = CpeRpcMethodRequest.getRequestName(respString);
		LOG.debug("dispatchTask: " + requestName + ":" + respString);
		if (requestName != null && !"".equals(requestName)) {
			CpeRpcMethodRequest request = this.getCpeRpcMethodRequest(respString, requestName);

			if (request == null) {
				this.onFailed("unsupport cpe rpc method :" + requestName);
			} else {
				this.mCpeRpcMethodListener.onCallCpeRpcMethod(request, this);
			}
		} else {
			this.onFailed("unsupport cpe rpc method 2:" + requestName);
		}
	}

	/**
	 * Posts an empty request and retries after any exception until one post completes. After the
	 * first failure, the count drops to Integer.MAX_VALUE - 2, so the next pass sleeps 4 + 2 * 2 =
	 * 8. Each further failure adds 2 to that delay.
	 */
	private Result refershConnect() throws IOException {
		boolean needRefersh = false;

		int refershCount = Integer.MAX_VALUE - 1;
		Result res = new Result();
		do {
			try {
				// No sleep on the first pass, because needRefersh starts false.
				if (needRefersh && refershCount > 0) {
					CommUtility.sleep(4 + (Integer.MAX_VALUE - refershCount)
							* 2);
				}
				final HttpPost post = new HttpPost(this.getAcsUrl());
				HttpResponse resp = mClient.execute(post);
				int status = resp.getStatusLine().getStatusCode();
				String respString = this.getResponseMessage(resp);
				res.setStatus(status);
				res.setResultMessage(respString);
				if ((resp.getEntity() != null)) {
					resp.getEntity().consumeContent();
				}
				// Cleared only after status and body are stored, so a returned Result always holds
				// the values of the post that succeeded.
				needRefersh = false;

			} catch (Exception e) {
				Log.e("refershConnect", "refershConnect" + e.getMessage()
						+ ":" + refershCount + "sleep time:"
						+ (4 + (Integer.MAX_VALUE - refershCount) * 2));
				needRefersh = true;
				refershCount--;
			}
		} while (needRefersh);
		return res;
	}

	/**
	 * Same reflection scheme as getAcsRpcMethodResponse, but with the cperpcmethod package and a
	 * "Request" suffix.
	 */
	private CpeRpcMethodRequest getCpeRpcMethodRequest(String respString,String requestName) {
		Class<?> c;
		CpeRpcMethodRequest impl = null;
		try {
			c = Class.forName("com.valdafen.tm.cpe.tr069.cperpcmethod." + requestName + "Request");
			Constructor<?> ctr = c.getConstructor(String.class);
			impl = (CpeRpcMethodRequest) ctr.newInstance(respString);
		} catch (ClassNotFoundException e) {
			LOG.error("CpeRpcMethodRequest ClassNotFoundException :"+e.getMessage());
		} catch (NoSuchMethodException e) {
			LOG.error("CpeRpcMethodRequest NoSuchMethodException :"+e.getMessage());
		} catch (IllegalArgumentException e) {
			LOG.error("CpeRpcMethodRequest IllegalArgumentException :"+e.getMessage());
		} catch (InstantiationException e) {
			LOG.error("CpeRpcMethodRequest InstantiationException :"+e.getMessage());
		} catch (IllegalAccessException e) {
			LOG.error("CpeRpcMethodRequest IllegalAccessException :"+e.getMessage());
		} catch (InvocationTargetException e) {
			LOG.error("CpeRpcMethodRequest InvocationTargetException :"+e.getMessage());
		}

		return impl;
	}

	/**
	 * Returns "" when there is no entity, no content stream, or reading fails. The stream is
	 * closed in every case.
	 */
	private String getResponseMessage(final HttpResponse response) {
		String s = "";
		InputStream instream = null;
		try {

			if (response.getEntity() != null) {
				instream = response.getEntity().getContent();
				if (instream != null) {
					s = inputStream2String(instream);
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return s;
	}

	/**
	 * Holds the status and body of one completed empty post from refershConnect.
	 */
	private static class Result {
		private int status;

		private String resultMessage;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getResultMessage() {
			return resultMessage;
		}

		public void setResultMessage(String resultMessage) {
			this.resultMessage = resultMessage;
		}
	}

}
