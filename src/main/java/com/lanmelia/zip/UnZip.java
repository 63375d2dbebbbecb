package com.lanmelia.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnZip {

	/**
	 * Creates the parent directory first so that entries listed before their directory entry can
	 * still be written.
	 */
	private static void readEntry(ZipFile zipFile, ZipEntry zipEntry, File zipEntryDest)
			throws FileNotFoundException, IOException {

		InputStream is = null;

		if (!zipEntryDest.getParentFile().exists()) {
			zipEntryDest.getParentFile().mkdirs();
		}

		if (zipEntry.isDirectory()) {
			if (!zipEntryDest.exists()) {
				zipEntryDest.mkdirs();
			}
		} else {

			if (!zipEntryDest.getParentFile().exists()) {
				zipEntryDest.getParentFile().mkdirs();
			}

			OutputStream os = null;

			try {
				// Overwrites any existing file at the destination.
				os = new FileOutputStream(zipEntryDest);
				is = zipFile.getInputStream(zipEntry);

				int read = 0;
				byte[] buff = new byte[1024];
				// Copies in 1024-byte chunks until the entry's stream reports -1.
				while ((read = is.read(buff)) != -1) {
					os.write(buff, 0, read);
				}

			} finally {
				if (os != null) {
					os.flush();
					os.close();
				}

				if (is != null) {
					is.close();
				}
			}

		}

	}

	public static void unZip(String zipFilePath, String extractPath)
			throws ZipException, IOException, FileNotFoundException {

		File zipFileDest = new File(zipFilePath);
		if (!zipFileDest.exists()) {
			throw new FileNotFoundException("File:" + zipFilePath + " is not found!");
		}

		File dirExtract = new File(extractPath);
		if (!dirExtract.exists()) {
			if (!dirExtract.mkdirs()) {
				throw new IOException("Can't create folder: " + extractPath);
			}
		}

		// ZipInputStream below only walks the entry list; entry data is read from this ZipFile by
		// entry name.
		ZipFile zipFile = new ZipFile(zipFileDest);

		String extractCanonicalPath = dirExtract.getCanonicalPath();
		// A trailing separator stops a sibling such as "/out2" from passing a prefix check against
		// "/out".
		String extractCanonicalPrefix = extractCanonicalPath.endsWith(File.separator)
				? extractCanonicalPath : extractCanonicalPath + File.separator;

		ZipInputStream zis = null;

		try {
			zis = new ZipInputStream(new FileInputStream(zipFileDest));
			ZipEntry zipEntry = null;
			while ((zipEntry = zis.getNextEntry()) != null) {
				String zipEntryName = zipEntry.getName();
				// Names like "../x" are resolved by getCanonicalPath before the check, so they are
				// rejected and nothing is written.
				File zipEntryDest = new File(extractPath + File.separator + zipEntryName);
				String entryCanonicalPath = zipEntryDest.getCanonicalPath();
				if (!entryCanonicalPath.equals(extractCanonicalPath)
						&& !entryCanonicalPath.startsWith(extractCanonicalPrefix)) {
					throw new ZipException("Entry is outside of the target dir: " + zipEntryName);
				}
				readEntry(zipFile, zipEntry, zipEntryDest);
			}
		} finally {
			if (zis != null) {
				zis.close();
			}
			zipFile.close();
		}
	}

}
