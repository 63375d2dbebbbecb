package com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.SyntaxException;

/**
 * <p>
 * 			This class will support those TR-069 parameters that maybe have
 * enumeration restrictions, it will check the item is exist in the specified
 * set.
 * </p>
 */
public class DataTypeBoolean extends DataType {
    
	@Override
	public String toXmlString() {
		return "boolean";
	}

	@Override
	public boolean validate(String object) throws SyntaxException {
        if (template == null || template.length() == 0)
            throw new SyntaxException((short) 1);
        
        // The template needs a second "-" part holding at least two comma-separated values;
        // otherwise code 1 is thrown.
        String[] templates = template.split("-");
        if (templates == null || templates.length < 2)
            throw new SyntaxException((short) 1);
        
        String[] ranges = templates[1].split(",");
        if (ranges == null || ranges.length < 2)
            throw new SyntaxException((short) 1);
        
        // Exact, case-sensitive match; a null object never matches.
        for (String range : ranges)
        {
            if (range.equals(object))
                return true;
        }
		return false;
	}

}
