/*
 * A checked exception that carries only a short error code. getMessage looks up that code in a
 * static map of texts filled when the class loads, so a code without an entry gives a null
 * message.
 */
package com.valdafen.tm.cpe.autoconfig.db;

import java.util.HashMap;
import java.util.Map;

public class DatabaseException extends Exception {

	private static final long serialVersionUID = 5454747036962062621L;

	//Failure to create table!
	public static final short ERROR_DATABASE_CREATE = 1;

	/**
	 * Any new code also needs an entry in the static block, otherwise getMessage returns null for
	 * it.
	 */
	public static final short CODE_ERROR_QUERY_MAX_ID = 11;

	private static Map<Short, String> errors = new HashMap<Short, String>();

	static {
		errors.put(ERROR_DATABASE_CREATE, "Failure to create table!");
		errors.put(CODE_ERROR_QUERY_MAX_ID, "Error occured when try to query max id from tab_object!");
	}

	private short errorCode;

	public DatabaseException(short errorCode) {
		super();
		this.errorCode = errorCode;
	}

	/**
	* @see java.lang.Throwable#getMessage()
	*/
	@Override
	public String getMessage() {
		// The constructor passes no message to super, so this lookup is the only source of a
		// message.
		return errors.get(errorCode);
	}
}
