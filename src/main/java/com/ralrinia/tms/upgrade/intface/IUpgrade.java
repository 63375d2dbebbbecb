/*
 * Contract for one app upgrade: init supplies the context and settings, then check, download with
 * callbacks, install by type, and stop a running download.
 */
package com.ralrinia.tms.upgrade.intface;

import android.content.Context;

import com.ralrinia.tms.upgrade.UpgradeBean;
import com.ralrinia.tms.upgrade.listener.IDownloadListener;
import com.ralrinia.tms.upgrade.listener.IInstallListener;

public interface IUpgrade {
    public boolean checkUpgrade();
    
    public boolean startDownLoadTask(IDownloadListener listener);
    
    public void install(IInstallListener installLinstener, int type);
    
    public void init(final Context context, UpgradeBean upgradeBean);
    
    public void isStopTask(boolean flag);
}
