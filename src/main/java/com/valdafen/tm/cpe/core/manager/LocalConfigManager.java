/*
 * Local access to the configuration tree: look up nodes and objects by name, read or set parameter
 * values, list the parameters for forced inform, and get typed views of device, gateway,
 * management server, user interface, LAN and overall config.
 */
package com.valdafen.tm.cpe.core.manager;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.Config;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.DeviceInfo;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.GatewayInfo;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.LAN;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ManagementServer;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.Node;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ObjectNode;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.UserInterface;

import java.util.List;
import java.util.Map;

public interface LocalConfigManager extends CpeManager {

    public Node getNode(String name);

    /**
     * Of all methods here only the two value methods declare AutoconfigManagerException, whose
     * code tells why a read or set failed.
     */
    public List<ParameterNode> getParameterValues(String[] names)
            throws AutoconfigManagerException;

    public List<ParameterNode> setLocalParameterValues(Map<String, String> sets)
            throws AutoconfigManagerException;

    public ObjectNode getObject(String name);

    public List<ParameterNode> getForceInformParameter();

    public DeviceInfo getDeviceInfo();

    public GatewayInfo getGatewayInfo();

    public ManagementServer getManagementServer();

    public UserInterface getUserInterface();

    public LAN getLAN();

    Config getConfig();

}
