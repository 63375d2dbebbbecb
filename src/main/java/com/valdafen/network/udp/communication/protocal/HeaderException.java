/*
 * Exception for a malformed message first line, carrying an integer code whose text comes from a
 * static map.
 */
package com.valdafen.network.udp.communication.protocal;

import java.util.HashMap;
import java.util.Map;

public class HeaderException extends Exception {
    /**
     * The code is the enum constant's ordinal, 0, which is also the key of its message below.
     */
    public static final int ERROR_PARSE_HEADER_LINE_ERROR_FORMAT = ErrorCode.ERROR_PARSE_HEADER_LINE_ERROR_FORMAT
            .ordinal();

    private static final long serialVersionUID = 6520555281799428355L;
    private static Map<Integer, String> errors = new HashMap<Integer, String>();
    static {
        errors.put(ERROR_PARSE_HEADER_LINE_ERROR_FORMAT, "The error format !");
    }

    public static enum ErrorCode {
        ERROR_PARSE_HEADER_LINE_ERROR_FORMAT;
    }

    private int errorCode;

    public HeaderException(int errorCode){
        this.errorCode = errorCode;
    }

    @Override
    public String getMessage() {
        // A code without an entry in the map gives a null message.
        return errors.get(errorCode);
    }
}
