/*
 * Checked exception that carries only a message, with no cause or code.
 */
package com.valdafen.tm.cpe.core;

public class InitDataException extends Exception {
    private static final long serialVersionUID = 5008744666320264277L;

    public InitDataException(String message) {
        super(message);
    }
}
