/*
 * Checked exception that carries only a message, so STUN code must declare or handle it.
 */
package com.valdafen.network.udp.stun.Exception;

/**
 * A STUN message that can't be built or decoded.
 */
public class StunException extends Exception {

	private static final long serialVersionUID = 2754916723561427640L;

	public StunException(String message) {
		super(message);
	}
}
