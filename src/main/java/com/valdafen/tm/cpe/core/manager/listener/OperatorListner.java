/*
 * Callback interface that reports, per package name, whether install, uninstall, start, stop or
 * update succeeded or failed. Install and update results carry versions, and a failed install also
 * carries the requested version and an int reason.
 */
package com.valdafen.tm.cpe.core.manager.listener;

public interface OperatorListner {
	
     void onInstallSuccess(String packageName, String version,String message);

     void onInstallFailed(String packageName, String version, String requestVersion, final int failReason);

     void onUninstallSuccess(String packageName);

     void onUninstallFailed(String packageName);

     void onStartSuccess(String packageName);

     void onStartFailed(String packageName);

     void onStopSuccess(String packageName);

     void onStopFailed(String packageName);
     
     void onUpdateSuccess(String packageName,String version,String message);

     void onUpdateFailed(String packageName, String version, String requestVersion);
     	
}
