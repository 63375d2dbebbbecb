/*
 * Logs the saved directory and file name whenever progress changes, without the percent, and takes
 * no action for any error code.
 */
package com.valdafen.tm.cpe.softwaremodule.upgrand;

import android.util.Log;

public class DownloadListener implements IDownloadListener {
    
    private String mLocalPath;
    private String mApkName;
    
    public DownloadListener(String localPath,final String apkName) {
        mLocalPath = localPath;
        mApkName = apkName;
    }

    @Override
    public void onDownloadSizeChange(int percent) {
        Log.i("DownloadListener",mLocalPath + " " + mApkName);
    }

    @Override
    public void onDownloadException(int erroCode) {
        // Network, I/O and download error codes, and any other value, all end in empty branches.
        switch (erroCode) {
        	
        	case SoftwareModuleConstants.NET_EXCEPTION:
        	case SoftwareModuleConstants.IO_EXCEPTION:
        	case SoftwareModuleConstants.DOWNLOAD_EXCEPTION:
        		break;

			default:
				break;
		}
    }
}
