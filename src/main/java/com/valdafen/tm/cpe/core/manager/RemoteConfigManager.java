/*
 * Remote operations on the configuration tree: read and set parameter values, add and delete
 * object instances, read parameter names and attributes, set attributes and update the parameter
 * key.
 */
package com.valdafen.tm.cpe.core.manager;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.Node;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterAttributeStruct;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterInfoStruct;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.SetParameterAttributesStruct;

import java.util.List;
import java.util.Map;

/**
 * 模板树远程操作管理
 */
public interface RemoteConfigManager extends CpeManager {

	public List<ParameterNode> getParameterValues(String[] name)
			throws AutoconfigManagerException;

	public List<ParameterNode> setParameterValues(Map<String, String> sets)
			throws AutoconfigManagerException;

	public int addObject(String objectName) throws AutoconfigManagerException;

	/**
	 * Returns a list of nodes, as AutoConfigManager.delete does.
	 */
	public List<Node> deleteObject(String objectPath,String instance_id)
			throws AutoconfigManagerException;

	public List<ParameterAttributeStruct> getParameterAttributes(String name);

	public List<ParameterInfoStruct> getParameterNames(String objectPath,
			boolean nextLevel) throws AutoconfigManagerException;

	public void setParameterAttributes(
			List<SetParameterAttributesStruct> attributeStructs)
			throws AutoconfigManagerException;

	/**
	 * Unlike the tree operations, reading attributes and updating the key declare no
	 * AutoconfigManagerException; updateParameterKey returns a boolean instead.
	 */
	public boolean updateParameterKey(String key);
}
