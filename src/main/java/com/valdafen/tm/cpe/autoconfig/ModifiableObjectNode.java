/*
 * An ObjectNode whose parameter map and entry limits are plain mutable fields set through setters,
 * instead of being fixed by the base type. It starts with an empty HashMap and limits of 0,
 * reports false from isValidate, and returns null from toSoapXml.
 */
package com.valdafen.tm.cpe.autoconfig;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ObjectNode;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;

import java.util.HashMap;
import java.util.Map;

public class ModifiableObjectNode extends ObjectNode {

	/**
	 * Starts as an empty HashMap from the constructor; getParameterNode hands out this same map,
	 * so callers that change it change the node.
	 */
	private Map<String, ParameterNode> mParameterNode; 
	
	/**
	 * Stays 0 until setMinEntries is called, and maxEntries behaves the same way.
	 */
	private int minEntries;
	
	private int maxEntries;
	
	public ModifiableObjectNode() { 
		super();
		mParameterNode = new HashMap<String, ParameterNode>();
	}
	
	@Override
	public boolean isValidate() {
		return false;
	}

	@Override
	public Map<String, ParameterNode> getParameterNode() {
		return mParameterNode;
	}

	@Override
	public int getMinEntries() {
		return minEntries;
	}

	public void setMinEntries(int minEntries) {
		this.minEntries = minEntries;
	}

	@Override
	public int getMaxEntries() {
		return maxEntries;
	}

	public void setMaxEntries(int maxEntries) {
		this.maxEntries = maxEntries;
	}

	/**
	 * Keeps the caller's map by reference with no copy, and a null argument is stored and later
	 * returned as is.
	 */
	public void setParameterNode(Map<String, ParameterNode> parameterNode) {
		mParameterNode = parameterNode;
	}

	@Override
	public String toSoapXml() {
		return null;
	}

}
