/*
 * Declares the persisted state of the client: reboot and restart flags, bootstrap and init-success
 * markers, a lock flag, stored strings such as the reboot parameter key, USB storage path,
 * boot-start and lazy-install package names, and generic int and string config lookups by key.
 * Instances come from SettingsFactory.getSettings.
 */
package com.valdafen.tm.cpe.core.settings;

import android.content.Context;

public interface Settings {

	void setRebootValue(boolean reboot);
	
	boolean isReboot();
	
	void setReStartCpe(boolean reboot);
	
	boolean isReStartCpe();
	
	String getCpeFilePath();
	
	boolean isBootstrap();
	
	void completeBootstrap();

	Context getContext();
	
	int getConfigIntValue(String key, int defaultValue);
	
	String getConfigStringValue(String key, String defaultValue);
	
	boolean isCpeInitSuccess();
	
	void setCpeInitSuccess(boolean isInitSuccess);
	
	void reSetBootstrap();
	
	void setRebootParameterKey(String parameterKey);
	
	String getRebootParameterKey();
	
	void factoryReset();
	
	void setUsbStoragePath(String usbStoragePath);
	
	String getUsbStoragePath();
	
	void setLockValue(boolean lockFlag);
	
	boolean isLocked();
	
	void setBootStartApk(String pkgName);
	
	void setConfigStringValue(String key, String value);
	
	String getBootStartApk();
	
	String getLazyInstall();
	
	void removeLazyInstall();
	
	void setLazyInstall(String pkgName);
}
