package com.valdafen.tm.common;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 
 * 
 * 公共工具类.
 *      
 */

public class CommUtility {
	
	/** The Constant SECOND. */
	private static final int SECOND = 1000;
	
	/** The Constant TIME_UNIT. */
	private static final long TIME_UNIT = 1000;

	/**
	 * 线程休眠
	 *
	 * @param timeout - 单位：秒
	 */
	public static void sleep(int timeout) {
		try {
			// TIME_UNIT is long, so the product is computed in long and cannot overflow int; 4
			// gives 4000 ms. A negative value makes Thread.sleep throw IllegalArgumentException.
			Thread.sleep(timeout * TIME_UNIT);
		} catch (InterruptedException e) {
			// The interruption is swallowed: the thread returns early and its interrupted flag
			// stays cleared.
			Log.e("CommUtility",e.getMessage());
		}
	}

	/**
	 * 线程休眠
	 *
	 * @param  timeout - 单位：毫秒
	 */
	public static void sleep(long timeout) {
		try {
			// An int argument selects the seconds overload instead, so milliseconds need a long
			// such as 500L.
			Thread.sleep(timeout);
		} catch (InterruptedException e) {
			Log.e("CommUtility",e.getMessage());
		}
	}
	
	/**
	 * 类型转换：String to boolean
	 *
	 * @param strBoolean the str boolean
	 * @return boolean
	 */
	public static boolean toBoolean(String strBoolean) {
		
		boolean bResult = false;
		// Any case of "true" or "false" is accepted. Otherwise a nonzero integer is true ("-1"
		// gives true), while null, padded text or out-of-range numbers fail parseInt and give
		// false.
		if("false".equalsIgnoreCase(strBoolean)||"true".equalsIgnoreCase(strBoolean)){
			bResult = Boolean.parseBoolean(strBoolean);
		}
		else{
			try{
				int nData = Integer.parseInt(strBoolean);
				bResult = (0 != nData);
			}
			catch(NumberFormatException ee){
				bResult = false;
			}
		}
		
		return bResult;
		
	}
	
	/**
	 * getUTCTime(获取UTC时间)
	 * @param lDateTime 未使用，格式化的是当前时间
	 */
	public static String getUTCTime(long lDateTime) {
		Calendar cal = Calendar.getInstance();
		
        // The default pattern and symbols follow the device locale, so the output text varies by
        // device; only the zone is fixed to UTC.
        DateFormat sdf= new SimpleDateFormat(); 
        TimeZone t = TimeZone.getTimeZone("UTC"); 
        sdf.setTimeZone(t); 
        return sdf.format(cal.getTime());

	}
	
	
    /**
     * Computes current time in seconds.
     * 
     * Returns current time in seconds.
     */   
    public static int getCurrentTime() {
        // Integer division drops the milliseconds, so 1999 ms gives 1. The cast wraps negative
        // once the count passes 2147483647 seconds after the epoch.
        return (int)(System.currentTimeMillis() / SECOND);
    }


}
