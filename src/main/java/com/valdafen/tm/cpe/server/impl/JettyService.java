/*
 * Runs an embedded Jetty web server for the CPE context. startJetty, meant for a worker thread
 * such as JettyStarterThread, prepares the Jetty directory. It then calls onStart to read port,
 * NIO, SSL and password preferences and take a wake lock, creates the Server, and adds connectors,
 * handlers and a login realm. After starting the server it publishes the connection-request URL to
 * LocalConfigManager. onDestroy releases the wake lock and stops the server on a
 * JettyStopperThread. The fields filled by onStart are read by the configure methods, so onStart
 * must run before them.
 */
package com.valdafen.tm.cpe.server.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lanmelia.ip.IPUtility;
import com.lanmelia.jar.JarUtility;
import com.valdafen.tm.cpe.R;
import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.manager.LocalConfigManager;
import com.valdafen.tm.cpe.jetty.IJetty;
import com.valdafen.tm.cpe.jetty.handler.DigestAuthHandler;
import com.valdafen.tm.cpe.jetty.handler.HtmlHandler;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.http.HttpGenerator;
import org.eclipse.jetty.http.ssl.SslContextFactory;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.bio.SocketConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.ssl.SslSelectChannelConnector;
import org.eclipse.jetty.server.ssl.SslSocketConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.security.Credential;

/**
 * T is the context type handed to HtmlHandler and DigestAuthHandler and used to look up
 * LocalConfigManager.
 */
public class JettyService<T extends CpeContext> {
	private final static String TAG = "Jetty";

	/**
	 * These two constants wrap a file path into a jar URL: "jar:file:" + path + "!/" addresses the
	 * root inside that archive.
	 */
	private final static String JAR_PREFRIX_ANDROID = "jar:file:";
	private final static String JAR_SUFFIX = "!/";

	public final static int STARTED = 0;
	public final static int NOT_STARTED = 1;
	public final static int STOPPED = 2;
	public final static int NOT_STOPPED = 3;
	public final static int STARTING = 4;
	public final static int STOPPING = 5;
	public static final int START_PROGRESS_DIALOG = 0;

	private int mPort;
	private int mSslPort;

	private boolean mUseNIO;
	private boolean mUseSSL;
	private String mKeystorePassword;
	private String mKeymgrPassword;
	private String mKeystoreFile;
	private String mTruststorePassword;
	private String mTruststoreFile;
	private String mConsolePassword;

	private Handler mHandler;

	private PackageInfo pi;
	private SharedPreferences preferences;
	private PowerManager.WakeLock wakeLock;

	private ContextHandlerCollection contexts;
	private Server server;
	/**
	 * Static, so one flag is shared by all instances. It is set only after server.start() succeeds
	 * and cleared in stopJetty.
	 */
	private static boolean mIsRunning = false;

	private String downloadDirLanSide;

	private T cpeContext;

	private Context context;

	private JrmLogger logger = JrmLoggerFactory
			.getInstance(JettyService.class);

	public static boolean isRunning() {
		return mIsRunning;
	}

	public JettyService(T context) {
		this.cpeContext = context;
		this.context = this.cpeContext.getAndroidContext();
	}

	public void onStart() {
		// Skip Start() if already started
		if (server != null) {
			return;
		}

		try {
			// The app's data folder (IJetty's jetty folder is in it), ending with a separator.
			downloadDirLanSide = context.getApplicationInfo().dataDir
					+ File.separator;

			preferences = PreferenceManager.getDefaultSharedPreferences(context);

			// Defaults come from string resources and apply only when the preference key is
			// absent.
			String portDefault = context.getText(R.string.pref_port_value)
					.toString();
			String sslPortDefault = context.getText(R.string.pref_ssl_port_value)
					.toString();
			String pwdDefault = context.getText(R.string.pref_console_pwd_value)
					.toString();
			String nioEnabledDefault = context.getText(R.string.pref_nio_value)
					.toString();
			String sslEnabledDefault = context.getText(R.string.pref_ssl_value)
					.toString();

			String portKey = context.getText(R.string.pref_port_key).toString();
			String sslPortKey = context.getText(R.string.pref_ssl_port_key)
					.toString();
			String pwdKey = context.getText(R.string.pref_console_pwd_key)
					.toString();
			String nioKey = context.getText(R.string.pref_nio_key).toString();
			String sslKey = context.getText(R.string.pref_ssl_key).toString();

			// The defaults are parsed with Boolean.valueOf, so any resource text other than "true"
			// (in any case) means false.
			mUseSSL = preferences.getBoolean(sslKey,
					Boolean.valueOf(sslEnabledDefault));
			mUseNIO = preferences.getBoolean(nioKey,
					Boolean.valueOf(nioEnabledDefault));
			// Ports are stored as strings. Non-numeric text makes parseInt throw, and the outer
			// catch only logs, leaving the later fields unset and the wake lock not acquired.
			mPort = Integer.parseInt(preferences.getString(portKey, portDefault));

			// SSL settings are read only when SSL is enabled; otherwise mSslPort stays 0, which is
			// what the log line below prints.
			if (mUseSSL) {
				mSslPort = Integer.parseInt(preferences.getString(sslPortKey,
						sslPortDefault));

				String defaultValue = context.getText(
						R.string.pref_keystore_pwd_value).toString();
				String key = context.getText(R.string.pref_keystore_pwd_key)
						.toString();
				mKeystorePassword = preferences.getString(key, defaultValue);

				defaultValue = context.getText(R.string.pref_keymgr_pwd_value)
						.toString();
				key = context.getText(R.string.pref_keymgr_pwd_key).toString();
				mKeymgrPassword = preferences.getString(key, defaultValue);

				defaultValue = context
						.getText(R.string.pref_truststore_pwd_value).toString();
				key = context.getText(R.string.pref_truststore_pwd_key)
						.toString();
				mTruststorePassword = preferences.getString(key, defaultValue);

				defaultValue = context.getText(R.string.pref_keystore_file).toString();
				key = context.getText(R.string.pref_keystore_file_key)
						.toString();
				mKeystoreFile = preferences.getString(key, defaultValue);

				defaultValue = context
						.getText(R.string.pref_truststore_file).toString();
				key = context.getText(R.string.pref_truststore_file_key)
						.toString();
				mTruststoreFile = preferences.getString(key, defaultValue);
			}

			mConsolePassword = preferences.getString(pwdKey, pwdDefault);

			Log.d(TAG, "pref port = " + mPort);
			Log.d(TAG, "pref use nio = " + mUseNIO);

			Log.d(TAG, "pref use ssl = " + mUseSSL);
			Log.d(TAG, "pref ssl port = " + mSslPort);

			// Get power manager and acquire wake lock to start server
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// The lock is held until onDestroy releases it.
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
					"IJetty");
			wakeLock.acquire();

			IJetty ijetty = new IJetty(context, mHandler);
			ijetty.setupStart();
		} catch (Exception e) {
			Log.e(TAG, "Error starting jetty", e);
		}
	}

	public void onDestroy() {
		try {
			// The lock is nulled after release so a second onDestroy does not release it again.
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}

			// Stop server in a thread to not block
			if (server != null) {
				(new JettyStopperThread(mHandler)).start();
			} else {
				Log.i(TAG, "Jetty not running");
			}
		} catch (Exception e) {
			Log.e(TAG, "Error stopping jetty", e);
		}
	}

	public Server getServer() {
		return server;
	}

	/**
	 * Overridable factory; startJetty calls it after onStart to get the server that the configure
	 * methods fill.
	 */
	protected Server newServer() {
		return new Server();
	}

	protected ContextHandlerCollection newContexts() {
		return new ContextHandlerCollection();
	}

	/**
	 * The plain connector (blocking or NIO, per mUseNIO) listens on mPort and is bound to the
	 * address returned by IPUtility. The SSL connector uses mSslPort with no host set, so Jetty
	 * binds it to all interfaces. Does nothing while server is null.
	 */
	protected void configureConnectors() throws SocketException {
		// Add connectors
		if (server != null) {

			if (mUseNIO) {
				SelectChannelConnector connector = new SelectChannelConnector();
				connector.setUseDirectBuffers(false);
				connector.setPort(mPort);
				// The host set here is what startJetty later reads back to build the
				// connection-request URL.
				String localAddress = IPUtility.getLocalIpOfLinux();
				connector.setHost(localAddress);
				server.addConnector(connector);
				Log.i(TAG, "Configured " + SelectChannelConnector.class.getName()
						+ " on port " + mPort);
			} else {
				SocketConnector socketConnector = new SocketConnector();
				socketConnector.setPort(mPort);
				String localAddress = IPUtility.getLocalIpOfLinux();
				socketConnector.setHost(localAddress);
				server.addConnector(socketConnector);
				Log.i(TAG, "Configured " + SocketConnector.class.getName()
						+ " on port " + mPort);
			}

			if (mUseSSL) {
				SslContextFactory sslContextFactory = new SslContextFactory();
				sslContextFactory.setKeyStore(mKeystoreFile);
				sslContextFactory.setTrustStore(mTruststoreFile);
				sslContextFactory.setKeyStorePassword(mKeystorePassword);
				sslContextFactory.setKeyManagerPassword(mKeymgrPassword);
				// Both stores are opened as BKS keystores, using the file paths and passwords read
				// in onStart.
				sslContextFactory.setKeyStoreType("bks");
				sslContextFactory.setTrustStorePassword(mTruststorePassword);
				sslContextFactory.setTrustStoreType("bks");

				if (mUseNIO) {
					SslSelectChannelConnector sslSelectChannelConnector = new SslSelectChannelConnector(
							sslContextFactory);
					sslSelectChannelConnector.setPort(mSslPort);
					server.addConnector(sslSelectChannelConnector);
					Log.i(TAG,
							"Configured "
									+ sslSelectChannelConnector.getClass()
											.getName() + " on port " + mSslPort);
				} else {
					SslSocketConnector sslSocketConnector = new SslSocketConnector(
							sslContextFactory);
					sslSocketConnector.setPort(mSslPort);
					server.addConnector(sslSocketConnector);
					Log.i(TAG,
							"Configured "
									+ sslSocketConnector.getClass().getName()
									+ " on port " + mSslPort);
				}
			}
		}
	}

	/**
	 * HandlerCollection passes each request to every handler in array order, so DigestAuthHandler
	 * sees a request before htmlHandler does.
	 */
	protected void configureHandlers() {
		if (server != null) {
			HandlerCollection handlers = new HandlerCollection();

			contexts = new ContextHandlerCollection();
			contexts.setServer(server);

			HtmlHandler htmlHandler = new HtmlHandler(cpeContext);
			InputStream is = null;
			URL url = null;
			boolean opened = false;
			try {
				// The jar path is built from downloadDirLanSide, so onStart must have run first or
				// the URL starts with "null".
				url = JarUtility.getResource(JAR_PREFRIX_ANDROID
						+ downloadDirLanSide + "/jetty/webapps/setting.jar"
						+ JAR_SUFFIX, "");
				Resource res = Resource.newResource(url);
				htmlHandler.setBaseResource(res);
				// A request for the directory root is served /index.html from inside the jar.
				htmlHandler.setWelcomeFiles(new String[] { "/index.html" });
			} catch (MalformedURLException me) {
				// On either failure only a log entry is written; htmlHandler is still installed,
				// just without a base resource.
				logger.error("Incorrect specification:" + me.getMessage());
			} catch (IOException ioe) {
				String resourceUrl = url == null ? "" : url.toString();
				logger.error("Can\'t open resource:" + resourceUrl + "\r\n"
						+ ioe.getMessage());
			} finally {
				if (opened) {
					try {
						is.close();
					} catch (IOException e) {
						logger.error("Error to close InputStream");
					}
				}
			}

			handlers.setHandlers(new org.eclipse.jetty.server.Handler[] {
					new DigestAuthHandler<>(cpeContext),htmlHandler });
			server.setHandler(handlers);

		}
	}

	

	/**
	 * Adds a login service only when etc/realm.properties exists under the Jetty directory. The
	 * refresh interval is 0, and the console password is registered for user "admin" with role
	 * "admin". Uses server, so it must run after newServer().
	 */
	public void configureRealm() throws IOException {
		File realmProps = new File(IJetty.getJettyDir()
				+ "/etc/realm.properties");
		if (realmProps.exists()) {
			HashLoginService hashLoginServiceRealm = new HashLoginService(
					"Console", IJetty.getJettyDir() + "/etc/realm.properties");
			hashLoginServiceRealm.setRefreshInterval(0);
			if (mConsolePassword != null) {
				hashLoginServiceRealm.putUser("admin",
						Credential.getCredential(mConsolePassword),
						new String[] { "admin" });
			}
			server.addBean(hashLoginServiceRealm);
		}
	}

	// Thread to start server
	public class JettyStarterThread extends Thread {

		Handler mmHandler;

		public JettyStarterThread(Handler _handler) {
			this.mmHandler = _handler;
		}

		@Override
		public void run() {
			// Start server
			try {
				// Failures are only logged on this thread; the thread that started it is not told.
				JettyService.this.startJetty();
				Log.i(TAG, "Jetty started");
			} catch (Exception e) {
				Log.e(TAG, "Error starting jetty", e);
			}
		}
	}

	// Thread to stop server
	public class JettyStopperThread extends Thread {

		Handler mmHandler;

		public JettyStopperThread(Handler _handler) {
			this.mmHandler = _handler;
		}

		@Override
		public void run() {
			// Stop server
			try {
				JettyService.this.stopJetty();
				Log.i(TAG, "Jetty stopped");
			} catch (Exception e) {
				Log.e(TAG, "Error stopping jetty", e);
			}
		}
	}

	/**
	 * This method should be run in a thread, not called directly.
	 */
	public void startJetty() throws Exception {

		// The null handler differs from onStart's call. setupJetty runs before
		// IJetty.getJettyDir() is used for jetty.home below.
		IJetty ijetty = new IJetty(context, null);
		ijetty.setupJetty();
		try {
			// pi supplies versionName for the server header set at the end of this method.
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (Exception e) {
			Log.e(TAG, "Unable to determine running jetty version");
		}
		// These system properties apply to the whole process, not just this server.
		System.setProperty("jetty.home", IJetty.getJettyDir().getAbsolutePath());
		System.setProperty("java.net.preferIPv6Addresses", "false");

		// Read the Jetty configuration
		onStart();

		// Start Server
		server = newServer();

		// Configuration must precede start(). mIsRunning is set only if start() returns normally,
		// so a failed start leaves it false.
		configureConnectors();
		configureHandlers();
		configureRealm();
		server.start();
		mIsRunning = true;

		// Publish the connection request URL to the local configuration
		LocalConfigManager localConfigManager = cpeContext
				.getManager(LocalConfigManager.class);

		Map<String, String> nameValues = new HashMap<String, String>();

		if (server.getConnectors().length > 0) {
			String crURL = "http://" + server.getConnectors()[0].getHost()
					+ ":" + mPort + "/cpe";
			nameValues.put(
					"Device.ManagementServer.ConnectionRequestURL", crURL);
			localConfigManager.setLocalParameterValues(nameValues);

		}

		// Set server version
		HttpGenerator.setServerVersion("i-jetty " + pi.versionName);

	}

	public void stopJetty() throws Exception {
		// If stop() throws, server and mIsRunning keep their values; the finally block only logs.
		try {
			Log.i(TAG, "Jetty stopping");
			server.stop();
			Log.i(TAG, "Jetty server stopped");
			server = null;
			mIsRunning = false;
		} finally {
			Log.i(TAG, "Finally stopped");
		}
	}

}
