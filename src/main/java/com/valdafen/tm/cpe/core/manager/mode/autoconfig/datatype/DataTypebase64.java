package com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype;

import com.valdafen.tools.utils.soap.org.kobjects.base64.Base64;

/**
 * <p>
 * This class will support those specific TR-069 parameters with length
 * restrictions.
 * </p>
 */
public class DataTypebase64 extends DataType {

	// The parameter max string length
	int maxLength;
	// The parameter min string length
	int minLength;

	@Override
	public String toXmlString() {
		return "base64";
	}

	@Override
	public boolean validate(String object){
	    
	    boolean result = true;
	    
	    // Null or empty values pass; otherwise the value must decode to at least one byte.
	    if (object != null && object.length() != 0)
	    {
            byte[] content = Base64.decode(object);
            
            if (content.length <= 0)
                result = false;
	    }
		
		return result;
	}

}
