/*
 * Shared codes for reporting Jetty setup failure or success, and the web archive file name.
 */
package com.valdafen.tm.cpe.setting.common;

public class Constants {
    
    public static final int KEY_JETTY_SETUP_FAILURE = 100;
    public static final int KEY_JETTY_SETUP_SUCCESS= 101;
    public static final String KEY_WAR_NAME= "cpe.war";

}
