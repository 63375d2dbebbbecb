/*
 * Accepts any decimal value that parses as a long and lies between 0 and 4294967296 inclusive.
 */
package com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.SyntaxException;

/**
 * <p>
 *          This class will support not negative integer.
 * </p>
 */
public class DataTypeUnsignedInt extends DataType {

    private static final long MAX_INCLUSIVE = 4294967296L;

    private static final long MIN_INCLUSIVE = 0; // The minimum value of this type
                                                // value range.

    @Override
    public String toXmlString() {
        return "unsignedInt";
    }

    @Override
    public boolean validate(String object) throws SyntaxException {
        
        boolean result = false;

        try
        {
            // A null, empty or non-numeric value makes parseLong throw NumberFormatException,
            // which is swallowed so validate returns false instead of failing; "-1" parses but
            // then fails the range check.
            long longValue = Long.parseLong(object);
            if (MIN_INCLUSIVE <= longValue && longValue <= MAX_INCLUSIVE)
                result = true;
        }catch (NumberFormatException e)
        {
           
        }
        return result;
    }

}
