package com.valdafen.tm.common;

/**
 * 
 * 
 * TM 常量类.
 * 存储TM中一些常用的常量
 * 
 *           
 */
public class CPEConstants 
{
	/** CHARSET. */
	public static final String CHARSET = "UTF-8";
	
	/** The Constant CPE_PACKAGE. */
    public static final String CPE_PACKAGE = "com.valdafen.tm.cpe.tr069.cperpcmethod.";
    
    /** The Constant ACS_PACKAGE. */
    public static final String ACS_PACKAGE = "com.valdafen.tm.cpe.tr069.acsrpcmethod.";
    
    /** The Constant CPE_RPCMETHOD_REQUEST_SUFFIX. */
    public static final String CPE_RPCMETHOD_REQUEST_SUFFIX = "Request";
    
    /** The Constant CPE_RPCMETHOD_RESPONSE_SUFFIX. */
    public static final String CPE_RPCMETHOD_RESPONSE_SUFFIX = "Response";
    
    /** The Constant RPC_METHOD_BOARDCAST_CHANGEDUSTATE. */
    public static final String  RPC_METHOD_BOARDCAST_CHANGEDUSTATE  = "tr069.rpcmethod.changedustate";
    
    /** The Constant RPC_METHOD_BOARDCAST_DOWNLOAD. */
    public static final String  RPC_METHOD_BOARDCAST_DOWNLOAD  = "tr069.rpcmethod.download";
    
    /** The Constant RPC_METHOD_BOARDCAST_UPLOAD. */
    public static final String  RPC_METHOD_BOARDCAST_UPLOAD  = "tr069.rpcmethod.upload";
    
    /** The Constant RPC_METHOD_BOARDCAST_FACTORY_RESET. */
    public static final String  RPC_METHOD_BOARDCAST_FACTORY_RESET  = "tr069.rpcmethod.factoryreset";
    
    /** The Constant RPC_METHOD_BOARDCAST_GETPARAMETERATTRIBUTES. */
    public static final String  RPC_METHOD_BOARDCAST_GETPARAMETERATTRIBUTES  = "tr069.rpcmethod.getparameterattributes";
    
    /** The Constant RPC_METHOD_BOARDCAST_GETPARAMETERNAMES. */
    public static final String  RPC_METHOD_BOARDCAST_GETPARAMETERNAMES  = "tr069.rpcmethod.getparameternames";
    
    /** The Constant RPC_METHOD_BOARDCAST_GETPARAMETEVALUES. */
    public static final String  RPC_METHOD_BOARDCAST_GETPARAMETEVALUES  = "tr069.rpcmethod.getparametervalues";
    
    /** The Constant RPC_METHOD_BOARDCAST_GETRPCMETHODS. */
    public static final String  RPC_METHOD_BOARDCAST_GETRPCMETHODS  = "tr069.rpcmethod.getrpcmethods";
    
    /** The Constant RPC_METHOD_BOARDCAST_REBOOT. */
    public static final String  RPC_METHOD_BOARDCAST_REBOOT  = "tr069.rpcmethod.reboot";
    
    /** The Constant RPC_METHOD_BOARDCAST_SETPARAMETERATTRIBUTES. */
    public static final String  RPC_METHOD_BOARDCAST_SETPARAMETERATTRIBUTES  = "tr069.rpcmethod.setparameterattributes";
    
    /** The Constant RPC_METHOD_BOARDCAST_SETPARAMETERVALUES. */
    public static final String  RPC_METHOD_BOARDCAST_SETPARAMETERVALUES  = "tr069.rpcmethod.setparametervalues";
    
    /** The Constant RPC_METHOD_BOARDCAST_ADDOBJECT. */
    public static final String  RPC_METHOD_BOARDCAST_ADDOBJECT  = "tr069.rpcmethod.addobject";
    
    /** The Constant RPC_METHOD_BOARDCAST_DELETEOBJECT. */
    public static final String  RPC_METHOD_BOARDCAST_DELETEOBJECT  = "tr069.rpcmethod.deleteobject";
    
    /** The Constant MAXENVELOPES. */
    public static final int MAXENVELOPES = 1;
    
    /** The Constant DEFAULT_RETRY_COUNT. */
    public static final int DEFAULT_RETRY_COUNT=3;
    
    /** The Constant RETRY_PERIOD. */
    public static final int RETRY_PERIOD=4;	//单位：秒
    
    /** tr069 ACS配置项参.*/
    public static final String TR069_ACS_URL = "Device.ManagementServer.URL";
    
    /** The Constant TR069_ACS_USERNAME. */
    public static final String TR069_ACS_USERNAME = "Device.ManagementServer.Username";
    
    /** The Constant TR069_ACS_PASSWORD. */
    public static final String TR069_ACS_PASSWORD = "Device.ManagementServer.Password";
    
    
	/** The Constant CONNECT_TIMEOUT. */
	public static final String CONNECT_TIMEOUT = "CONNECT_TIMEOUT";
	
	/** The Constant CONNECT_TIMEOUT_DEFAULT. */
	public static final int CONNECT_TIMEOUT_DEFAULT = 10000;
	
	/** The Constant READ_TIMEOUT. */
	public static final String READ_TIMEOUT = "READ_TIMEOUT";
	
	/** The Constant READ_TIMEOUT_DEFAULT. */
	public static final int READ_TIMEOUT_DEFAULT = 10000;
	
	/** The Constant MAX_TOTAL_CONNECTIONS. */
	public static final String MAX_TOTAL_CONNECTIONS = "MAX_TOTAL_CONNECTIONS";
	
	/** The Constant MAX_TOTAL_CONNECTIONS_DEFAULT. */
	public static final int MAX_TOTAL_CONNECTIONS_DEFAULT = 1;
	
	/** The Constant MAX_ROUTE_CONNECTIONS. */
	public static final String MAX_ROUTE_CONNECTIONS = "MAX_ROUTE_CONNECTIONS";
	
	/** The Constant MAX_ROUTE_CONNECTIONS_DEFAULT. */
	public static final int MAX_ROUTE_CONNECTIONS_DEFAULT = 1;
	
	/** The Constant WAIT_TIMEOUT. */
	public static final String WAIT_TIMEOUT = "WAIT_TIMEOUT";
	
	/**
	 * Six times CONNECT_TIMEOUT_DEFAULT and READ_TIMEOUT_DEFAULT, 60000 against 10000.
	 */
	public static final int WAIT_TIMEOUT_DEFAULT = 60000;
	
	 /**serializable filename . */
	 public static final String SERIALIZABLE_FILENAME = "taskQueue.tmp";
}
