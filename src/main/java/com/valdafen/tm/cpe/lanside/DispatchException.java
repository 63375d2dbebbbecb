/*
 * Checked exception raised for a malformed request body or a failed response write.
 */
package com.valdafen.tm.cpe.lanside;

public class DispatchException extends Exception {

	public DispatchException(String mes) {
		super(mes);
	}
}
