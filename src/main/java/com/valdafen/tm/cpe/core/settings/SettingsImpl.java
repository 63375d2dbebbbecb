/*
 * Keeps each setting in the context's default SharedPreferences under a fixed key, reading with a
 * per-key default and writing through a fresh Editor on each call. Most setters use apply, which
 * updates memory at once and writes to disk in the background. setBootStartApk and setLazyInstall
 * use commit, which writes before returning.
 */
package com.valdafen.tm.cpe.core.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class SettingsImpl implements Settings {

	private static final String IS_BOOTSTRAP_TAG = "is_bootstrap";

	private static final String IS_REBOOT_TAG = "is_reboot";
	
	private static final String IS_RESTART_CPE = "is_restart_cpe";

	private static final String IS_CPE_INIT_SUCCESS = "is_cpe_init_success";
	
	private static final String REBOOT_PARAMETERKEY = "reboot_parameterkey";
	
	private static final String USB_STORAGE_PATH = "usb_storage_path";
	
	private static final String IS_LOCK_TAG = "is_locked";
	
	private static final String BOOT_START_APK = "boot_start_apk";
	
	private static final String LAZY_INSTALL = "lazy_install";
	
    /**
     * This is the default preferences file for the given context, so keys written via
     * setConfigStringValue share one namespace with the fixed keys above.
     */
    protected SharedPreferences mPreferences;
    
    protected Context mContext;

    public SettingsImpl(Context context) {
    	mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	mContext = context;
    }

    @Override
    public boolean isReboot() {
        return mPreferences.getBoolean(IS_REBOOT_TAG, true);
    }

    @SuppressLint("NewApi")
    public void setRebootValue(boolean reboot) {
        Editor editor = mPreferences.edit();
        editor.putBoolean(IS_REBOOT_TAG, reboot);
        editor.apply();
    }

	@SuppressLint("NewApi")
	public void setReStartCpe(boolean reboot) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(IS_RESTART_CPE, reboot);
		editor.apply();
	}

	public boolean isReStartCpe() {
		return mPreferences.getBoolean(IS_RESTART_CPE, false);
	}
	
	/**
	 * Returns the absolute path of the app's private internal files directory and does not depend
	 * on any stored preference.
	 */
	public String getCpeFilePath() {
		return mContext.getFilesDir().getAbsolutePath();
	}
	
	@Override
    public boolean isBootstrap() {
        return mPreferences.getBoolean(IS_BOOTSTRAP_TAG, true);
    }

    @SuppressLint("NewApi")
    public void completeBootstrap() {
        Editor editor = mPreferences.edit();
        editor.putBoolean(IS_BOOTSTRAP_TAG, false);
        editor.apply();
    }

	@Override
	public int getConfigIntValue(String key, int defaultValue) {
		return mPreferences.getInt(key, defaultValue);
	}

	@Override
	public String getConfigStringValue(String key, String defaultValue) {
		return mPreferences.getString(key, defaultValue);
	}

	@Override
	public boolean isCpeInitSuccess() {
		return mPreferences.getBoolean(IS_CPE_INIT_SUCCESS, false);
	}

	@Override
	@SuppressLint("NewApi")
    public void setCpeInitSuccess(boolean isInitSuccess) {
        Editor editor = mPreferences.edit();
        editor.putBoolean(IS_CPE_INIT_SUCCESS, isInitSuccess);
        editor.apply();
    }

	@Override
	@SuppressLint("NewApi")
    public void reSetBootstrap() {
        Editor editor = mPreferences.edit();
        editor.putBoolean(IS_BOOTSTRAP_TAG, true);
        editor.apply();
    }

	@Override
	@SuppressLint("NewApi")
	public void setRebootParameterKey(String parameterKey) {
		Editor editor = mPreferences.edit();
        editor.putString(REBOOT_PARAMETERKEY, parameterKey);
        editor.apply();
	}

	@Override
	public String getRebootParameterKey() {
		// Returns an empty string rather than null when unset, and the other string getters here
		// follow the same rule.
		return mPreferences.getString(REBOOT_PARAMETERKEY, "");
	}

	@Override
	public void factoryReset() {
		reSetBootstrap();
		setCpeInitSuccess(false);
	}

	@Override
	public void setUsbStoragePath(String usbStoragePath) {
		Editor editor = mPreferences.edit();
        editor.putString(USB_STORAGE_PATH, usbStoragePath);
        editor.apply();
	}

	@Override
	public String getUsbStoragePath() {
		return mPreferences.getString(USB_STORAGE_PATH, "");
	}

	@Override
	public void setLockValue(boolean lockFlag) {
		Editor editor = mPreferences.edit();
        editor.putBoolean(IS_LOCK_TAG, lockFlag);
        editor.apply();
	}

	@Override
	public boolean isLocked() {
		return mPreferences.getBoolean(IS_LOCK_TAG, false);
	}

	@Override
	public Context getContext() {
		return null;
	}

	@Override
	public void setBootStartApk(String pkgName) {
		Editor editor = mPreferences.edit();
        editor.putString(BOOT_START_APK, pkgName);
        // commit blocks until the value is written to disk and returns a success flag, which is
        // ignored here.
        editor.commit();
	}

	@Override
	public String getBootStartApk() {
		return mPreferences.getString(BOOT_START_APK, "");
	}

	@Override
	public void setConfigStringValue(String key, String value) {
		Editor editor = mPreferences.edit();
        editor.putString(key, value);
        editor.apply();
	}

	@Override
	public String getLazyInstall() {
		return mPreferences.getString(LAZY_INSTALL, "");
	}

	@Override
	public void removeLazyInstall() {
		Editor editor = mPreferences.edit();
        // After removal, getLazyInstall falls back to its empty-string default.
        editor.remove(LAZY_INSTALL);
        editor.apply();
	}

	@Override
	public void setLazyInstall(String pkgName) {
		Editor editor = mPreferences.edit();
        editor.putString(LAZY_INSTALL, pkgName);
        editor.commit();
	}
}
