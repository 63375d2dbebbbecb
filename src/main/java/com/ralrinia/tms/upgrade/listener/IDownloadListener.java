/*
 * Download callbacks: a changed size value and an integer error code.
 */
package com.ralrinia.tms.upgrade.listener;

public interface IDownloadListener {
    public void onDownloadSizeChange(int cache);
    
    public void onDownloadException(int error);
}
