package com.valdafen.tm.cpe.jetty;

import android.content.Context;
import android.os.Handler;

import com.valdafen.tm.cpe.server.impl.JettyService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lays out the Jetty folder in the app's data folder: jetty/webapps/setting.jar, the LAN pages,
 * copied from the asset of that name (the build makes it from src/main/webapps/setting).
 */
public class IJetty {

	public static final String JETTY_DIR = "jetty";

	public static final String SETTING_JAR = "setting.jar";

	private static File jettyDir;

	private Context context;

	private Handler handler;

	public IJetty(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		jettyDir = new File(context.getApplicationInfo().dataDir, JETTY_DIR);
	}

	/**
	 * The Jetty folder of the last IJetty made.
	 */
	public static File getJettyDir() {
		return jettyDir;
	}

	/**
	 * Installs the webapps, replacing those of an earlier install.
	 */
	public void setupJetty() throws IOException {
		File webapps = new File(jettyDir, "webapps");
		webapps.mkdirs();
		InputStream in = context.getAssets().open(SETTING_JAR);
		OutputStream out = new FileOutputStream(new File(webapps, SETTING_JAR));
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Tells the handler, if any, that the server is starting.
	 */
	public void setupStart() {
		if (handler != null) {
			handler.sendEmptyMessage(JettyService.START_PROGRESS_DIALOG);
		}
	}
}
