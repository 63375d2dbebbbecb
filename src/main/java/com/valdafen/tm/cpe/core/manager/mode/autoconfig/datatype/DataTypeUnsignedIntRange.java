/*
 * Checks a whole number against optional bounds from the template, where the text after the first
 * dash holds "min,max" and either side may be left empty to keep it open.
 */
package com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.SyntaxException;

/**
 * <p>
 *          This class will support minimum and maximum value.
 * </p>
 */
public class DataTypeUnsignedIntRange extends DataType {

    int minInclusive; // The minimum value of this type value range.
    
    int maxInclusive;

    @Override
    public String toXmlString() {
        return "unsignedInt";
    }

    @Override
    public boolean validate(String object) throws SyntaxException {

        boolean result = false;
        long longValue;
        String[] rangs;
        String[] templates;
        
        try
        {
            // The value is parsed first, so a null or non-numeric value returns false without the
            // template ever being examined.
            longValue = Long.parseLong(object);
        }catch (NumberFormatException e)
        {
            return result;
        }
        
        if (template == null || template.length() == 0)
            throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_UNSIGNED_RANGE);

        templates = template.split("-");
        if (templates == null || templates.length < 2)
            throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_UNSIGNED_RANGE);

        rangs = templates[1].split(",");
        if (rangs == null || rangs.length == 0)
            throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_UNSIGNED_RANGE);

        // An empty min, as in template "x-,20", skips the lower bound; "x-10,20" rejects "5",
        // accepts "15" and rejects "25".
        if (rangs[0] != null && rangs[0].length() != 0)
        {
            long minValue;
            try
            {
                minValue = Long.parseLong(rangs[0]);

            }catch (NumberFormatException e)
            {
                throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_UNSIGNED_RANGE); 
            }
            if (longValue < minValue)
                return result;
        }

        // A template with no comma, such as "x-10", yields one element, so no upper bound applies;
        // a non-numeric bound raises a syntax error.
        if (rangs.length > 1 && rangs[1] != null && rangs[1].length() != 0)
        {

            long maxValue;
            try
            {
                maxValue = Long.parseLong(rangs[1]);

            }catch (NumberFormatException e)
            {
                throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_UNSIGNED_RANGE);
            }
            if (longValue > maxValue)
                return result;

        }
        // Reached only when every bound that is present is met.
        return true;
    }

}
