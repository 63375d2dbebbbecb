/*
 * Accepts a value containing a MAC address of six hex pairs separated by colons or dashes.
 */
package com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * 			This class will support MAC Address format.
 * </p>
 */
public class MACAddress extends DataType {

	@Override
	public String toXmlString() {
		return "MACAddress";
	}

	@Override
	public boolean validate(String object) {
		boolean result = false;
		
		if (object != null && object.length() != 0)
		{
		    // Only uppercase hex digits match, and find accepts a match anywhere inside the
		    // string.
		    Pattern pattern = Pattern.compile("([0-9A-F]{2}[:-]{1}){5}([0-9A-F]{2})");
		    Matcher matcher = pattern.matcher(object);
		    if (matcher.find())
		        result = true;
		}
		return result;
	}

}
