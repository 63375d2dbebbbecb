package com.valdafen.tm.cpe.core;

/**
 * Components implemented this interface is aware of the CPE. They can easily
 * access the fields that are shared and read from the CPE. {@link CpeContext}
 * is the object that maintains the fields.
 * 
 */
public interface CpeContextAware {

	/**
	 * Set the CPE context.
	 * 
	 * @param context
	 *            The {@link CpeContext} that owns this object
	 */
	void setContext(CpeContext context);

}
