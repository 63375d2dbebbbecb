package com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype;

import android.util.Log;

/**
 * <p>
 * This class implements the "list" type, which intend to be string. Values in
 * the list are separated by the comma separator ","
 * </p>
 */
public class DataTypelistString extends DataType {

	private static final int TEMPLATES = 3;

	@Override
	public String toXmlString() {
		return "list";
	}

	@Override
	public boolean validate(String object) {

		boolean result = true;

		// The second "-" part is the maximum item count; if it is not a number it stays 0, so any
		// non-empty value fails.
		String[] templates = template.split("-");

		if (object == null || object.length() == 0)
			return result;

		int len = 0;
		try
		{
		    len = Integer.parseInt(templates[1]);
		    
		}catch (NumberFormatException e)
		{
		    Log.e(DataTypelistString.class.getSimpleName(), e.getMessage());
		}
		
		// With "x-3", "a,b,c" passes and "a,b,c,d" fails.
		String[] valusList = object.split(",");

		if (valusList != null && valusList.length > len)
			result = false;
		return result;
	}

}
