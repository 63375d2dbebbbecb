/*
 * Checks that a string is no longer than the maximum length written after the first dash of the
 * template; null or empty values always pass.
 */
package com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.SyntaxException;

/**
 * <p>
 * This class will support those specific TR-069 parameters with length
 * restrictions.
 * </p>
 */
public class DataTypeStringLen extends DataType {

    @Override
    public String toXmlString() {
        return "string";
    }

    @Override
    public boolean validate(String object) throws SyntaxException {

        boolean vaild = true;
        
        String[] templates = template.split("-");

        if (object == null || object.length() == 0)
            return vaild;

        // The template format is checked only for non-empty values, so an empty value passes even
        // when the template is malformed.
        if (templates == null || templates.length < 2)
            throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_STRING_LENGTH);

        try
        {
            // With template "x-4", "abcd" passes and "abcde" fails; a non-numeric length raises a
            // syntax error.
            int len = Integer.parseInt(templates[1]);
            if (object.length() > len)
                vaild = false;
        }catch (NumberFormatException e)
        {
            throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_STRING_LENGTH);
        }
        return vaild;
    }

}
