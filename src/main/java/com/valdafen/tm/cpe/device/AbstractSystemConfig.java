/*
 * Supplies device identity values. Manufacturer, hardware and software versions and the boot-start
 * package are read by key through getConfig, while OUI, product class and MAC come from
 * DeviceConfiguration. getSystemConfig returns one shared default instance whose getConfig
 * delegates to SystemConfigImpl, and it stores the context statically for the MAC lookup.
 */
package com.valdafen.tm.cpe.device;

import android.content.Context;

import com.zalverex.configuration.DeviceConfiguration;
import com.valdafen.tm.cpe.device.impl.SystemConfigImpl;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 设备信息接口
 *
 */
public abstract class AbstractSystemConfig {
	
	private static final String TAG = AbstractSystemConfig.class.getName();
	/**
	 * 配置键前缀
	 */
	protected static final String PREFIX="";
	
	private static final String MANUFACTURER = PREFIX + "CUC_CPE_MANUFACTURER";//设备制造商
	private static final String MANUFACTUREROUI = PREFIX + "CUC_CPE_OUI";//设备制造商OUI
	private static final String PRODUCTCLASS = PREFIX + "CUC_CPE_PRODUCTCLASS";//产品类型
	private static final String SERIALNUMBER = PREFIX + "CUC_CPE_MAC";//终端序列号
	private static final String HARDWAREVERSION = PREFIX + "CUC_CPE_HARDWAREVER";//硬件版本
	private static final String SOFTWAREVERSION = PREFIX + "CUC_CPE_SOFTWAREVER";//软件版本
	private static final String CUC_CPE_BOOTSTARTAPP = PREFIX + "CUC_CPE_BOOTSTARTAPP";//开机启动APK包名
	private static final String DEXFILENAME = "deviceInfo.dex";

	private static final String CLASSNAME = "com.valdafen.tm.device.impl.DynamicImpl";
	
	/**
	 * 设备信息配置来源
	 */
	public static enum ConfigType {
		FILE,ENV
	}
	
	private Map<String, String> deviceInfo = new HashMap<String, String>();
	
	private static Context mContext;
	
	/**
	 * Each getConfig call creates a new SystemConfigImpl. Its file is read once, in the class's
	 * static initializer, so repeated calls do not reread it.
	 */
	private static volatile AbstractSystemConfig mInstance = new AbstractSystemConfig() {
        
        @Override
        public String getConfig(String name) {
            return new SystemConfigImpl().getConfig(name);
        }
    };
	
	public static AbstractSystemConfig getSystemConfig(Context context) {
	    // This is overwritten on every call, so getSerialNumber uses the context passed most
	    // recently.
	    mContext = context;
	    return mInstance;
	}
	
	/**
	 * 
	 * @param name	配置key, 请参考AbstractSystemConfig中的字段
	 * @return		配置值
	 */
	public abstract String getConfig(String name);
	
	/**
	 * 
	 * 获取设备制造商
	 * @return String
	 */
	public String getManufacturer() {
		return getInfo(MANUFACTURER);
	}
	/**
	 * 获取设备制造商OUI
	 * @return String
	 */
	public String getManufacturerOUI() {		
		String oui_productClass = new DeviceConfiguration().getOUI();
		// Splits the OUI string on underscores and keeps the first part, so "AB12_Box" gives
		// "AB12". A value with no underscore is returned whole, and null stays null.
		if(oui_productClass != null && oui_productClass.indexOf("_") != -1){
			oui_productClass = oui_productClass.split("_")[0];
		}
		return oui_productClass;
	}

	/**
	 * 获取产品类型
	 * @return
	 */
	public String getProductClass() {
		String oui_productClass = new DeviceConfiguration().getOUI();
		// Keeps the second part, so "AB12_Box" gives "Box". Without an underscore the whole string
		// is returned, which is the same value getManufacturerOUI gives.
		if(oui_productClass != null && oui_productClass.indexOf("_") != -1){
			oui_productClass = oui_productClass.split("_")[1];
		}
		return oui_productClass;
	}

	/**
	 * 获取mac地址
	 * @return
	 */
	public String getSerialNumber(){
		DeviceConfiguration dc = new DeviceConfiguration();
		return dc.getMac(mContext);
	}
	
	/**
	 * 获取硬件版本号
	 * @return
	 */
	public String getHardwareVersion(){
		return getInfo(HARDWAREVERSION);
	}

	/**
	 * 获取软件版本号
	 * @return
	 */
	public String getSoftwareVersion(){
		return getInfo(SOFTWAREVERSION);
	}
	
	/**
	 * 获取开机启动Apk
	 * @return
	 */
	public String getBootStartAPK() {
		return getInfo(CUC_CPE_BOOTSTARTAPP);
	}
	
	private String getInfo(String name) {
		// Checks the local map first and calls getConfig only when the entry is null or empty, so
		// an empty local value also falls through.
		String result = deviceInfo.get(name);
		if (StringUtils.isEmpty(result)) {
			result = getConfig(name);
		}
		return result;
	}
}
