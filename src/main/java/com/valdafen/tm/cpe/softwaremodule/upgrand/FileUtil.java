/*
 * Small file helpers. The stream copies report success as a boolean instead of throwing. A pair of
 * object serialization calls through ObjectSerializableUtility address a file by directory and
 * name.
 */
package com.valdafen.tm.cpe.softwaremodule.upgrand;

import com.valdafen.tm.common.ObjectSerializableUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	public static boolean copyFile(File src, File dest) {
		try {
			return copyToFile(new FileInputStream(src), dest);
		} catch (IOException e) {
			return false;
		}
	}

	/** Writes the stream to the file and closes the stream. */
	public static boolean copyToFile(InputStream in, File dest) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				// Closes the input even when the output file couldn't be opened, so the stream
				// that copyFile opens is not left open on that path.
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static Object deSerialization(String dir, String name) {
		return ObjectSerializableUtility.readObject(dir + File.separator + name);
	}

	public static boolean serializableToFile(Object obj, String dir, String name) {
		ObjectSerializableUtility.writeObject(obj, dir, name);
		// Success is judged by the file existing afterwards, not by anything writeObject reports.
		return new File(dir, name).exists();
	}
}
