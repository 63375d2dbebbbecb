/*
 * Holds the shared names used by DatabaseHelper and DataModelProvider: the database file, the
 * CREATE TABLE statements, the column names and the provider authority. The column constants must
 * match the column names inside the two CREATE strings. A static block fills two private lists of
 * INSERT statements with seed rows. Object names are dotted paths ending in ".". Each parameter's
 * name is its object's path plus a leaf name, and its parent column repeats that object path as
 * text.
 */
package com.valdafen.tm.cpe.autoconfig.db;

import java.util.ArrayList;
import java.util.List;

public class DatabaseConstants {
	
	public static final String KEY_DATABASE_NAME = "tm.db";
	
	/**
	 * name is UNIQUE, so inserting the same path twice fails; access defaults to '10', and
	 * minEntries and maxEntries default to 0 and 9999.
	 */
	public static final String KEY_SQL_CREATE_TABLE_OBJECT = "CREATE TABLE [tab_object] ([ID] INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL,[name] NVARCHAR(200)  UNIQUE NOT NULL,[access] NVARCHAR(2) DEFAULT '10' NOT NULL,[minEntries] INTEGER DEFAULT 0 NULL,[maxEntries] INTEGER DEFAULT 9999 NULL,[description] NVARCHAR(500)  NULL)";
    
    /**
     * syntax and parent are NOT NULL, and parent holds an object path as plain text with no
     * foreign key.
     */
    public static final String KEY_SQL_CREATE_TABLE_PARAMETER = "CREATE TABLE [tab_parameter] ([ID] INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL,[name] NVARCHAR(200)  UNIQUE NOT NULL,[access] NVARCHAR(2) DEFAULT '10' NOT NULL,[syntax] NVARCHAR(200)  NOT NULL,[hidden] INTEGER DEFAULT 0 NOT NULL,[parent] NVARCHAR(200)  NOT NULL,[activeNotify] INTEGER DEFAULT 0 NULL,[forcedInform] INTEGER DEFAULT 0 NULL,[value] NVARCHAR(50)  NULL,[description] NVARCHAR(500)  NULL)";
    
    //tab_object
	public static final String KEY_TABLE_NAME_OBJECT = "tab_object";
	/**
	 * "ID" here and "id" for the parameter table refer to the same kind of column, because SQLite
	 * matches identifiers regardless of case.
	 */
	public static final String KEY_TABLE_OBJECT_COLUMN_ID = "ID";
	public static final String KEY_TABLE_OBJECT_COLUMN_NAME = "name";
	public static final String KEY_TABLE_OBJECT_COLUMN_ACCESS = "access";
	public static final String KEY_TABLE_OBJECT_COLUMN_MINENTRIES = "minEntries";
	public static final String KEY_TABLE_OBJECT_COLUMN_MAXENTRIES = "maxEntries";
	public static final String KEY_TABLE_OBJECT_COLUMN_DESCRIPTION = "description";
	
	//tab_parameter
	public static final String KEY_TABLE_NAME_PARAMETER = "tab_parameter";
	public static final String KEY_TABLE_PARAMETER_COLUMN_ID = "id";
	public static final String KEY_TABLE_PARAMETER_COLUMN_NAME = "name";
	public static final String KEY_TABLE_PARAMETER_COLUMN_ACCESS = "access";
	public static final String KEY_TABLE_PARAMETER_COLUMN_SYNTAX = "syntax";
	public static final String KEY_TABLE_PARAMETER_COLUMN_HIDDEN = "hidden";
	public static final String KEY_TABLE_PARAMETER_COLUMN_PARENT = "parent";
	public static final String KEY_TABLE_PARAMETER_COLUMN_ACTIVENOTIFY = "activeNotify";
	public static final String KEY_TABLE_PARAMETER_COLUMN_FORCEDINFORM = "forcedInform";
	public static final String KEY_TABLE_PARAMETER_COLUMN_VALUE = "value";
	public static final String KEY_TABLE_PARAMETER_COLUMN_DESCRIPTION = "description";
	
	public static final String KEY_PROVIDER_URI_AUTHORITY = "com.zalverex.streamnet.datamodel";
	
	/**
	 * Both lists are filled once, in declaration order, when the class loads.
	 */
	private static List<String> initObjectTable = new ArrayList<String>();
	
	private static List<String> initParameterTable = new ArrayList<String>();
	
	static {
		// objPath is reused for each group; for example "Device.DeviceInfo." plus "Manufacturer"
		// gives the parameter name "Device.DeviceInfo.Manufacturer", whose parent is
		// "Device.DeviceInfo.".
		String objPath = "Device.";
		initObjectTable.add("INSERT INTO tab_object(name,access,minEntries,maxEntries,description) values ('"+objPath+"','10',1,1,'root')");
		String parPath = objPath + "DeviceSummary";
		// ID and hidden are left out of the column list, so the row gets an autoincrement ID and
		// hidden 0.
		initParameterTable.add("INSERT INTO tab_parameter(name,access,syntax,parent,activeNotify,forcedInform,value,description) values ('" + parPath + "','10','string_size-1024-','" + objPath
				+ "',0,0,'STB DEVICE','STB DEVICE PARAMETER')");

		objPath = "Device.DeviceInfo.";
		initObjectTable.add("INSERT INTO tab_object(name,access,minEntries,maxEntries,description) values ('"+objPath+"','10',1,1,'This object contains general device information')");
		parPath = objPath + "Manufacturer";
		initParameterTable.add("INSERT INTO tab_parameter(name,access,syntax,parent,activeNotify,forcedInform,value,description) values ('" + parPath + "','10','string_size-64-','" + objPath
				+ "',0,0,'MSTAR','The manufacturer of the CPE (human readable string)')");

		// Lan diagnostic begin
		objPath = "Device.LAN.TraceRouteDiagnostics.RouteHops.1.";
		// Unlike the single-instance rows above, which use 1,1, this object allows from 0 to 9999
		// instances.
		initObjectTable.add("INSERT INTO tab_object(name,access,minEntries,maxEntries,description) values ('"+objPath+"','10',0,9999,'Result parameter indicating the components of the discovered route. If a route could not be determined, there will be no instances of this object.')");
		parPath = objPath + "HopHost";
		initParameterTable.add("INSERT INTO tab_parameter(name,access,syntax,parent,activeNotify,forcedInform,value,description) values ('" + parPath + "','10','string_size-256-','" + objPath
				+ "',0,0,'172.23.66.252','Result parameter indicating the Host Name or IP Address of a hop along the discovered route.)')");
	}
	
	
}
