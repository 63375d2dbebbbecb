package com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.SyntaxException;

/**
 * <p>
 * {@link DataType} is a class represent the common data type of the TR-069 parameters, it will describe
 * all sub-types that support.
 * </p>
 */
public abstract class DataType
{
    /**
     * Template shared by the subtypes; most validators split it on "-" and read the second part,
     * for example "x-0,255" gives "0,255" as bounds or items.
     */
    String template;
    
    public void setTemplate(String template)
    {
        this.template = template;
    }
    
    /**
     * <p>
     * 			Each sub-types should describe their XML string format by implementing this
     * 			interface.
     * </p>
     */
    public abstract String toXmlString();
    
    /** 
     * <p>
     * 			Every datatype may have some specific features, for example int amount range from 0 to 255,
     * 			List 3 items seperated by ","
     * @param 	object, it is a attribute value of the TR-069 parameters
     * @return  true if success, otherwise false
     */
    public abstract boolean validate(String object)
        throws SyntaxException;
}
