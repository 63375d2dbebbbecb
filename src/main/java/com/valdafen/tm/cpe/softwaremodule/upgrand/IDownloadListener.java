/*
 * Callbacks through which a download reports its progress percent and failure codes.
 */
package com.valdafen.tm.cpe.softwaremodule.upgrand;

public interface IDownloadListener {
	
	void onDownloadSizeChange(int size);
	
	
	void onDownloadException(int erroCode);
	
}
