/*
 * A checked exception that carries a short error code and builds its message from a static table
 * of codes to text, plus an optional detail.
 */
package com.valdafen.tm.common;

import java.util.HashMap;
import java.util.Map;

public class DomUtilityException extends Exception{

	private static final long serialVersionUID = -1869728126136312378L;
	
	public static final short ERROR_CODE_EXCEEDING_MAXMUM_ENTRIES = 1;
	public static final short ERROR_CODE_VALIDATE_NO_PATH = 2;
	public static final short ERROR_CODE_READ_FROM_INPUTSREAM = 3;
	public static final short ERROR_CODE_PARSE_XML = 4;
	private short errorCode;
	private String message;
	/**
	 * Filled once in the static block. A code with no entry yields null text.
	 */
	private static Map<Short, String> errors;

	static {
		errors = new HashMap<Short, String>();
		errors.put(ERROR_CODE_EXCEEDING_MAXMUM_ENTRIES, "Exceeding the maximum number of entries!");
		errors.put(ERROR_CODE_VALIDATE_NO_PATH, "Must to specify path!");
		errors.put(ERROR_CODE_READ_FROM_INPUTSREAM, "Can't to read content from inputStream!");
		errors.put(ERROR_CODE_PARSE_XML, "Can't to parse xml file!");
	}

	public DomUtilityException(short errorCode) {
		this.errorCode = errorCode;
	}

	public DomUtilityException(short errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	/**
	 * Joins the table text and the detail with a colon, so code 4 with "file=jrm-date.xml" gives
	 * "Can't to parse xml file!:file=jrm-date.xml". A null or empty detail gives the table text
	 * alone.
	 */
	public String getMessage() {
		if (message == null || "".equals(message)) {
			return errors.get(errorCode);
		} else {
			return errors.get(errorCode) + ":" + message;
		}
	}

	public short getErrorCode() {
		return errorCode;
	}
}
