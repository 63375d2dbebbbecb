package com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype;

/**
 * <p>
 * This class will support those specific TR-069 parameters with range
 * restrictions.
 * </p>
 */
public class DataTypeBase64Range extends DataType {

	// The parameter max string length
	int maxLength;
	// The parameter min string length
	int minLength;

	@Override
	public String toXmlString() {
		return "base64";
	}

	/**
	 * Always returns false, whatever the value, including null or empty.
	 */
	@Override
	public boolean validate(String object) {
		return false;
	}

}
