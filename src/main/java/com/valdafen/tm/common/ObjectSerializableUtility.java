/*
 * Saves one object to a file with Java serialization and reads it back, printing stack traces on
 * failure instead of throwing.
 */
package com.valdafen.tm.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class ObjectSerializableUtility {

	/**
	 * Creates savePath if it is missing, and writes nothing if it can be neither found nor
	 * created. A non-Serializable obj makes writeObject throw an IOException, which is printed.
	 */
	public static void writeObject(Object obj, String savePath, String fileName) {
		File saveDir = new File(savePath);
		if (saveDir.exists() || (saveDir.mkdirs())) {
			ObjectOutputStream oos = null;
			try {
				oos = new ObjectOutputStream(new FileOutputStream(saveDir + File.separator + fileName));
				oos.writeObject(obj);
				oos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (oos != null) {
					try {
						oos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returns null when the file is missing or reading fails. The stream is closed in finally
	 * either way.
	 */
	public static Object readObject(String path) {
		Object result = null;
		File file = new File(path);
		if (file.exists()) {
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(new FileInputStream(file));
				result = ois.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

}
