/*
 * Loads a bitmap off the main thread through DownloadHelper.loadImageFromUrl and sets it on the
 * view in onPostExecute, which AsyncTask runs on the main thread. A load that throws yields null,
 * so the view gets the default bitmap when one was given and otherwise keeps what it already
 * showed. The callback hears of success only after the image has been set.
 */
package com.valdafen.tm.cpe.monitor.monitortask;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

/**
 * 异步加载图片到ImageView: loads the image of a URL through DownloadHelper and shows it in the view,
 * or the default bitmap, if any, when it can't be loaded.
 */
public class LoadImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {

	private static final String TAG = "LoadImageAsyncTask";

	private final ImageView mImageView;
	private final String mUrl;
	private final int mInSampleSize;
	private final boolean mUseCache;
	private final Bitmap mDefaultBitmap;
	private final LoadImageCallBack mCallBack;

	public LoadImageAsyncTask(ImageView imageView, String url, int inSampleSize, boolean useCache,
			Bitmap defaultBitmap, LoadImageCallBack callBack) {
		mImageView = imageView;
		mUrl = url;
		mInSampleSize = inSampleSize;
		mUseCache = useCache;
		mDefaultBitmap = defaultBitmap;
		mCallBack = callBack;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			return DownloadHelper.loadImageFromUrl(mUrl, mInSampleSize, mUseCache);
		} catch (Exception e) {
			Log.e(TAG, "load " + mUrl + " failed: " + e.getMessage());
			if (mCallBack != null) {
				mCallBack.onFaild();
			}
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A null that DownloadHelper returned without throwing also lands here, and then neither
		// callback method is called.
		if (bitmap == null) {
			if (mDefaultBitmap != null) {
				mImageView.setImageBitmap(mDefaultBitmap);
			}
			return;
		}
		mImageView.setImageBitmap(bitmap);
		if (mCallBack != null) {
			mCallBack.onSuccess();
		}
	}
}
