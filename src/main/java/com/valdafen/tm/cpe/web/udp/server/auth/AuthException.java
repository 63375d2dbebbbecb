/*
 * Checked exception identified by an integer code, the ordinal of ErrorCode. getMessage looks the
 * code up in a static table and returns null for a code not in it.
 */
package com.valdafen.tm.cpe.web.udp.server.auth;

import java.util.HashMap;
import java.util.Map;

public class AuthException extends Exception {
	private static final long serialVersionUID = 1834180317876325620L;

	public static enum ErrorCode {
		ERROR_AUTH_FAILURE
	}

	public static final int ERROR_AUTH_FAILURE = ErrorCode.ERROR_AUTH_FAILURE.ordinal();

	private static Map<Integer, String> errors;

	static {
		errors = new HashMap<Integer, String>();
		errors.put(ERROR_AUTH_FAILURE, "");
	}

	private int errorCode;

	public AuthException(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String getMessage() {
		return AuthException.errors.get(this.errorCode);
	}

}
