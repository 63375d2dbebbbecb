/*
 * A checked exception that carries only a message text.
 */
package com.valdafen.tm.cpe.web.stun.client;

public class ClientConnectionException extends Exception {

	private static final long serialVersionUID = -5316279147018354011L;

	public ClientConnectionException(String message) {
		super(message);
	}
}
