package com.lanmelia.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 
 *  压缩
 *  
 */
public class Zip {

	/**
	 * 处理一个multi文件的压缩
	 * 
	 * @param srcFile
	 * @param output
	 * @param dir
	 * @throws IOException
	 */
	public static void addEntry(File srcFile, ZipOutputStream output, String dir) throws IOException {
		InputStream input = null;
		// Only files become entries, so empty directories are not stored in the archive.
		if (!srcFile.isDirectory()) {
			String dirPath = "";
			if (!"".equals(dir)) {
				// The name keeps the top directory, e.g. zipping "docs" gives "docs/sub/b.txt"
				// with the platform separator.
				dirPath = dir + File.separator + srcFile.getName();
			} else {
				dirPath = srcFile.getName();
			}
			output.putNextEntry(new ZipEntry((dirPath)));
			try {
				input = new FileInputStream(srcFile);
				byte[] buf = new byte[1024];
				int len;
				while ((len = input.read(buf)) != -1) {
					output.write(buf, 0, len);
				}
			} catch (IOException e) {
				throw e;
			} finally {
				if (input != null) {
					input.close();
				}
				// Closes the entry even when reading fails, so the stream can take the next
				// putNextEntry.
				if (output != null) {
					output.closeEntry();
				}
			}

		} else {
			File[] files = srcFile.listFiles();
			for (File file : files) {
				if ("".equals(dir)) {
					addEntry(file, output, srcFile.getName());
				} else {
					addEntry(file, output, dir + File.separator + srcFile.getName());
				}
			}
		}
	}

	/**
	 * 用来处理多文件的压缩
	 * 
	 * @param sourceFile
	 * @param desFile
	 * @throws IOException
	 */
	public static void zipFile(String sourceFile, String desFile) throws IOException {
		// A single file is stored under its own name, a directory under its own name as prefix.
		File f = new File(sourceFile);
		if (!f.exists()) {
			throw new IOException("File:" + sourceFile + " can't be found!");
		}
		ZipOutputStream output = null;
		try {
			// An existing desFile is overwritten.
			output = new ZipOutputStream(new FileOutputStream(desFile));
			// 注释
			output.setComment("多文件处理");

			addEntry(f, output, "");

		} catch (IOException e) {
			throw e;
		} finally {
			if (output != null) {
				output.flush();
				output.close();
			}
		}
	}

}
