/*
 * Declares the two outcomes a LoadImageAsyncTask reports to the code that started it.
 */
package com.valdafen.tm.cpe.monitor.monitortask;

/**
 * Result of a LoadImageAsyncTask: onSuccess on the main thread once the image is shown, onFaild on
 * the loading thread.
 */
public interface LoadImageCallBack {

	void onSuccess();

	void onFaild();
}
