/*
 * Checks a value against a fixed set of allowed strings read from the template: the text after the
 * first dash is split on commas, and the value must equal one entry exactly, case included.
 */
package com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.SyntaxException;

/**
 * <p>
 * This class will support those TR-069 parameters that maybe have enumeration
 * restrictions.
 * </p>
 */
public class DataTypeStringEnu extends DataType {

	String[] enumerations;// The parameter enumeration collection

	@Override
	public String toXmlString() {
		return "string";
	}

	@Override
	public boolean validate(String object) throws SyntaxException {

	    if (object == null || object.length() == 0)
	        return false;
	    
	    // A missing template is a configuration error, so it is reported by an exception rather
	    // than by a false result.
	    if (template == null || template.length() == 0)
	        throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_STRING_ENU);
	    
        String[] templates = template.split("-");
        if (templates == null || templates.length < 2)
            throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_STRING_ENU);
        
        String[] enus = templates[1].split(",");
        if (enus == null || enus.length == 0)
            throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_STRING_ENU);
        
        // With template "x-on,off", "off" returns true and "Off" returns false.
        for (String enu : enus)
        {
            if (enu.equals(object))
                return true;
        }
		return false;
	}

}
