package com.valdafen.tm.cpe.files;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The data model's first-start seed, assets/init_data_mstar.xml, read from the app's own package
 * (the APK, or the class path of the build).
 */
public class File2Class {

	private static final String INIT_DATA_MSTAR = "/assets/init_data_mstar.xml";

	public String getInitDataMstar() throws IOException {
		InputStream is = File2Class.class.getResourceAsStream(INIT_DATA_MSTAR);
		if (is == null) {
			throw new IOException(INIT_DATA_MSTAR + " not found");
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}
}
