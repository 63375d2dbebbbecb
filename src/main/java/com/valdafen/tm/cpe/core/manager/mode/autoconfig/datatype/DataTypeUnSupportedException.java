/*
 * Exception for data types that cannot be created or are not supported, identified by a short code
 * whose text comes from a static code-to-message table.
 */
package com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 			This exception represent the errors for the un-serviced occurred in the data type
 * 			manager.
 * </p>
 */
public class DataTypeUnSupportedException extends Exception {

	private static final long serialVersionUID = -2851809762299635158L;

	private static final String DES_ERROR_DEFAULT = "Autoconfig manager module error";
	
	private static Map<Short, String> errors = new HashMap<Short, String>();
	
	public static final short CODE_ERROR_INSTANCE_DATATYPE = 0x01;
	
	public static final short CODE_ERROR_NO_DATATYPE = 0x02;
	
	static 
	{
		errors.put(CODE_ERROR_INSTANCE_DATATYPE, "Error occured when try to instance data type!");
        errors.put(CODE_ERROR_NO_DATATYPE, "The specified data type is not be supported currently!");
	}
	
	private short errorCode;
	
	public DataTypeUnSupportedException()
	{
		super();
	}
	
	public DataTypeUnSupportedException(short errorCode, Throwable cause)
	{
		super(DES_ERROR_DEFAULT, cause);
		this.errorCode = errorCode;
	}
	
	public DataTypeUnSupportedException(short errorCode)
	{
		this(errorCode, null);
	}
	
	/**
	 * Returns the table entry for the code instead of the fixed text passed to the superclass; the
	 * no-argument constructor leaves the code at 0, which has no entry, so the message is null.
	 */
	@Override
	public String getMessage()
	{
		return errors.get(errorCode);
	}
}
