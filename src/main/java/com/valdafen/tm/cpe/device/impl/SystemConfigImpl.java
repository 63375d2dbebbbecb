/*
 * Reads key-value settings from a properties file in the system partition once, when the class
 * loads, and answers getConfig from it.
 */
package com.valdafen.tm.cpe.device.impl;

import com.valdafen.tm.cpe.device.AbstractSystemConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * 
 * 读系统参数配置, 配置文件路径：/system/etc/cpe_init.cfg
 *
 */
public class SystemConfigImpl extends AbstractSystemConfig {
	
	private static final String CONFIGPATH = "/system/etc/cpe_init.cfg";
	private static Properties mProperties = null;
	private static ConfigType configType;
	static {
		File configFile = new File(CONFIGPATH);
		// configType becomes FILE only after a successful load. If loading throws, it stays null,
		// and a missing file sets ENV, so in both cases getConfig returns null.
		if (configFile.exists()) {
		    mProperties = new Properties();
			try {
                mProperties.load(new FileInputStream(configFile));
                configType = ConfigType.FILE;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
		} else {
			configType  = ConfigType.ENV;
		}
	}
	
	@Override
	public String getConfig(String name) {
		return configType == ConfigType.FILE ? mProperties.getProperty(name) : null;
	}

}
