/*
 * Checked exception that carries only a message, for authentication failures.
 */
package com.valdafen.tm.cpe.web.udp.server;

public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 4623482567801387520L;

	public AuthenticationException(String mes) {
		super(mes);
	}
}
