/*
 * Checked exception for a malformed syntax template, whose message is looked up from a static
 * table by a short error code. Each of the four codes maps to a hint that shows the expected
 * template form.
 */
package com.valdafen.tm.cpe.core.manager.mode.autoconfig;

import java.util.HashMap;
import java.util.Map;

public class SyntaxException extends Exception {

    private static final long serialVersionUID = 1551139164708602620L;

    private short errorCode;

    /**
     * Keys are boxed Short values. getMessage boxes the short errorCode to Short too, so its
     * lookups match the put calls.
     */
    private static Map<Short, String> errors = new HashMap<Short, String>();

    private static final String DES_ERROR_DEFAULT = "Autoconfig manager module error";

    public static final short CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_STRING_LENGTH = 1;

    public static final short CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_INT_RANGE = 2;

    public static final short CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_STRING_ENU = 3;

    public static final short CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_UNSIGNED_RANGE = 4;

    static {
        errors.put(CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_STRING_LENGTH,
                "Syntax template has error,the right format maybe :String_length-256- !");
        errors.put(CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_INT_RANGE,
                "Syntax template has error,the right format maybe :int_range-1,100- !");
        errors.put(CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_STRING_ENU,
                "Syntax template has error,the right format maybe :String_enu-enu1,enu2,\u2026- !");
        errors.put(CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_UNSIGNED_RANGE,
                "Syntax template has error,the right format maybe :unsignedInt_range-1,100- !");
    }

    public SyntaxException() {

        super();
    }

    public SyntaxException(short errorCode, Throwable cause) {

        // The default text passed to super is not what getMessage returns, because the override
        // reads the table instead.
        super(SyntaxException.DES_ERROR_DEFAULT, cause);
        this.errorCode = errorCode;
    }

    public SyntaxException(short errorCode) {

        this(errorCode, null);
    }

    @Override
    public String getMessage() {
        // Any code without an entry gives null, including 0 from the no-argument constructor.
        return errors.get(errorCode);
    }

}
