package com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype;

/**
 * <p>
 * 			This class will support the date time format.
 * </p>
 */
public class DataTypeDateTime extends DataType {
    
	@Override
	public String toXmlString() {
		return "dateTime";
	}

	/**
	 * Always returns false, so no date time value passes.
	 */
	@Override
	public boolean validate(String object) {
		return false;
	}

}
