/*
 * Checked exception for auto-configuration failures that carries a short code next to the message
 * and cause. The code can be one of the three constants below or any other short value.
 */
package com.valdafen.tm.cpe.core.manager.exception;

public class AutoConfigException extends Exception {

    private static final long serialVersionUID = 1L;

    public final static short PATH_NOT_EXIST = 11;

    public final static short PERMISSION_WRITE_DENIED = 21;

    public final static short TYPE_ILLEGAL = 31;

    private short mExceptionCode;

    public AutoConfigException(short code, String msg, Throwable throwable) {
        super(msg, throwable);
        mExceptionCode = code;
    }

    /**
     * Widens the stored short code to int. It keeps whatever value the constructor was given.
     */
    public int getExceptionCode() {
        return mExceptionCode;
    }

}
