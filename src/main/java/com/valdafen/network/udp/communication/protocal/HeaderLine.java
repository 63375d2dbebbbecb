/*
 * Base for request and response first lines: subclasses parse a line in decode, fill the elements
 * map, and rebuild the line in encode.
 */
package com.valdafen.network.udp.communication.protocal;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>HeaderLine：抽象类，负责解析首行。
 * 
 */
public abstract class HeaderLine {

	protected Map<String, String> elements = new HashMap<String, String>();

	/**
	 * 
	 * <p>decode：解析方法，解析消息首行。
	 * 
	 * @param line
	 * @throws HeaderException
	 */
	public abstract void decode(String line) throws HeaderException;
	
	/**
	 * 
	 * <p>encode：编码方法，将HeaderLine转换为String,次方法与decode相反。
	 * 
	 * @return String
	 */
	public abstract String encode();

	/**
	 * 
	 * <p>getElement：获取消息首部key对应的值。
	 * 
	 * @param key
	 * @return String  value
	 */
	public String getElement(String key) {
		// Returns null for any key that decode has not set.
		return elements.get(key);

	}
}
