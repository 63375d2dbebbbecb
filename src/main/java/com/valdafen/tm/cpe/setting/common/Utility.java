/*
 * Copies an input stream to a file at the given path in chunks of SIZE bytes, creating or
 * overwriting that file.
 */
package com.valdafen.tm.cpe.setting.common;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utility {

	private static final int SIZE = 1024;
	/**
	 * <p>
	 * 拷贝Asset的单个文件到磁盘的实现
	 * </p>
	 * 
	 * @param sourceStram
	 *            源数据流
	 * @param copiedFilePath
	 *            拷贝后生成的文件的路径
	 * @throws IOException
	 */
	public static void copyAsset(InputStream sourceStram, String copiedFilePath)
			throws IOException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(copiedFilePath);
			byte[] buffer = new byte[SIZE];
			int len = 0;
			// Writes only len bytes since the final read may fill part of the buffer; the source
			// stream is left open for the caller to close.
			while ((len = sourceStram.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}
}
