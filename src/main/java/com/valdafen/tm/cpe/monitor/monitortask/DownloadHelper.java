package com.valdafen.tm.cpe.monitor.monitortask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载图片
 */
public class DownloadHelper {

	private static final Map<String, SoftReference<Bitmap>> CACHE = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Downloads and decodes the image at url, scaled down by inSampleSize. With useCache, an image
	 * that was loaded before and is still in memory is taken from there.
	 */
	public static Bitmap loadImageFromUrl(String url, int inSampleSize, boolean useCache) throws IOException {
		if (useCache) {
			synchronized (CACHE) {
				SoftReference<Bitmap> cached = CACHE.get(url);
				if (cached != null && cached.get() != null) {
					return cached.get();
				}
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = null;
		try {
			in = conn.getInputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = inSampleSize;
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			if (bitmap == null) {
				throw new IOException("not an image: " + url);
			}
			if (useCache) {
				synchronized (CACHE) {
					CACHE.put(url, new SoftReference<Bitmap>(bitmap));
				}
			}
			return bitmap;
		} finally {
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
	}
}
