/*
 * Carries an error code, which is an ErrorCode ordinal passed as an int. getMessage looks up the
 * text for that ordinal in a static map, and a code with no entry gives a null message.
 */
package com.valdafen.network.udp.communication.protocal;

import java.util.HashMap;
import java.util.Map;

public class MessageFormatException extends Exception {

    private static final long serialVersionUID = -3412763906516452187L;
    /**
     * The map is keyed by ordinal, so reordering the enum constants changes which text each code
     * gets.
     */
    private static Map<Integer, String> errors = new HashMap<Integer, String>();
    static {
        errors.put(ErrorCode.MESSAGE_NOT_SUPPORT_BY_DIGEST.ordinal(), "The message is empty !");
        errors.put(ErrorCode.MESSAGE_LINE_FORMAT_ERROR.ordinal(), "The error format of the first line !");
        errors.put(ErrorCode.MESSAGE_HEADER_FORMAT_ERROR.ordinal(), "The error format of a header !");
    }

    public static enum ErrorCode {
        MESSAGE_NOT_SUPPORT_BY_DIGEST, MESSAGE_LINE_FORMAT_ERROR, MESSAGE_HEADER_FORMAT_ERROR;
    }

    private int errorCode;

    /**
     * Callers pass an ordinal, e.g. ErrorCode.MESSAGE_LINE_FORMAT_ERROR.ordinal() is 1.
     */
    public MessageFormatException(int errorCode){
        this.errorCode = errorCode;
    }

    @Override
    public String getMessage() {
        return errors.get(errorCode);
    }
}
