/*
 * Checks that a value is a dotted IPv4 address: validate splits it on literal dots, requires
 * exactly four numeric parts, and accepts the first part in 1 to 255 and the others in 0 to 255.
 * Any bad input returns false rather than throwing.
 */
package com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.SyntaxException;

/**
 * <p>
 * 			This class will support auto check IP Address format.
 * </p>
 * IPAddress:
 * The first byte of the IP(xxx.yyy.zzz.www) , the first byte should be in
 * range from 1 to 255.
 */
public class DataTypeIPAddress extends DataType {
	
    private static final int IP_MASK = 0xff;
    
    private static final int IP_LENGTH = 4;
    
	@Override
	public String toXmlString() {
		return "IPAddress";
	}

	@Override
	public boolean validate(String object) throws SyntaxException {
	    if (object == null || object.length() == 0)
	        return false;
	    
        String[] ips = object.split("\\.");
        if (ips == null || ips.length != IP_LENGTH)
            return false;
        
        int index = 0;
        for (String ip : ips)
        {
            try
            {
                int value = Integer.parseInt(ip);
                
                boolean vaild = false;
                
                if (0 == index)
                {
                    if (value >= 1 && value <= IP_MASK)
                        vaild = true;
                }
                else if (value >= 0 && value <= IP_MASK)
                    vaild = true;
                
                if (!vaild)
                    return false;
                    
            }catch (NumberFormatException e)
            {
                return false;
            }
            index++;
        }
		return true;
	}

}
