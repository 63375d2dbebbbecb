/*
 * Holds a swappable static factory, which by default builds SettingsImpl, and a cached Settings
 * instance that getSettings hands out.
 */
package com.valdafen.tm.cpe.core.settings;

import android.content.Context;

public abstract class SettingsFactory {

    private static volatile SettingsFactory sSettingFactory = new SettingsFactory() {

        @Override
        public com.valdafen.tm.cpe.core.settings.Settings createSettings(Context context) {
            return new SettingsImpl(context);
        }
    };
    
    private static volatile Settings sSettings = null;

    public static SettingsFactory getSettingsFactory() {
        return sSettingFactory;
    }

    public static void setSettingsFactory(SettingsFactory defaultFactory) {
        if (defaultFactory == null) {
            throw new NullPointerException("defaultFactory");
        }
        sSettingFactory = defaultFactory;
    }

    public abstract Settings createSettings(Context context);
    
    /**
     * Builds a new instance when none is cached or when the cached one's getContext() is not the
     * same object as the argument, compared by reference. The new instance replaces the cache, and
     * the factory in place at that moment decides its type.
     */
    public static Settings getSettings(Context context) {
    	if (sSettings == null || sSettings.getContext() != context) {
    		sSettings = getSettingsFactory().createSettings(context);
    	}
    	return sSettings;
    }
    
}
