/*
 * Exposes the management-server settings of the device data model, each read by its
 * Device.ManagementServer path from the wrapped node's parameter map. Strings come back raw or
 * null, and Boolean getters give false when the value is absent. getPeriodicInformInterval and
 * getPeriodicInformTime return null for absent values, while the remaining int getters turn
 * absence into 0.
 */
package com.valdafen.tm.cpe.core.manager.mode.autoconfig;

import com.valdafen.tm.cpe.autoconfig.ModifiableObjectNode;

public class ManagementServer extends LocalObjectNode {

    private static final long serialVersionUID = -8246696592862161699L;

    /**
     * <p>构造函数
     *
     * @param proxyObjectNode
     */
    public ManagementServer(ModifiableObjectNode proxyObjectNode) {

        super(proxyObjectNode);
    }

    /**
     * Performs the same lookup as getStringValue, written inline; a missing map or parameter gives
     * null.
     */
    public String getMyAcsURL() {
        if (mProxyObjectNode.getParameterNode() != null) {
            ParameterNode parameter = mProxyObjectNode.getParameterNode().get("Device.ManagementServer.URL");
            if (parameter != null) {
                return parameter.getValue();
            }
        }

        return null;
    }

    /**
     * Same inline lookup as getMyAcsURL, so an absent value gives null rather than an empty
     * string.
     */
    public String getUsername() {
        if (mProxyObjectNode.getParameterNode() != null) {
            ParameterNode parameter = mProxyObjectNode.getParameterNode().get("Device.ManagementServer.Username");
            if (parameter != null) {
                return parameter.getValue();
            }
        }

        return null;
    }

    public String getPassword() {
        return getStringValue("Device.ManagementServer.Password");
    }

    public Boolean getPeriodicInformEnable() {
        return getBooleanValue("Device.ManagementServer.PeriodicInformEnable");
    }

    /**
     * Returns the boxed Integer, so callers must handle null when the parameter is absent.
     * Non-numeric text throws NumberFormatException.
     */
    public Integer getPeriodicInformInterval() {
        return getIntValue("Device.ManagementServer.PeriodicInformInterval");
    }

    /**
     * Returns a boxed Long parsed by Long.parseLong, so an absent value gives null rather than 0.
     */
    public Long getPeriodicInformTime() {
        return getLongValue("Device.ManagementServer.PeriodicInformTime");
    }

    public String getParameterKey() {
        return getStringValue("Device.ManagementServer.ParameterKey");
    }

    public String getConnectionRequestURL() {
        return getStringValue("Device.ManagementServer.ConnectionRequestURL");
    }

    public String getConnectionRequestUsername() {
        return getStringValue("Device.ManagementServer.ConnectionRequestUsername");
    }

    public String getConnectionRequestPassword() {
        return getStringValue("Device.ManagementServer.ConnectionRequestPassword");
    }

    public String getUpgradesManaged() {
        return getStringValue("Device.ManagementServer.UpgradesManaged");
    }

    public String getKickURL() {
        return getStringValue("Device.ManagementServer.KickURL");
    }

    public String getDownloadProgressURL() {
        return getStringValue("Device.ManagementServer.DownloadProgressURL");
    }

    // expansion

    public String getUDPConnectionRequestAddress() {

        return getStringValue("Device.ManagementServer.UDPConnectionRequestAddress");
    }

    /**
     * A missing parameter or value reads as 0 here and in the other int getters below, as a
     * missing Boolean reads as false.
     */
    public int getUDPConnectionRequestAddressNotificationLimit() {

        Integer limit = getIntValue("Device.ManagementServer.UDPConnectionRequestAddressNotificationLimit");
        return limit == null ? 0 : limit;
    }

    /**
     * Boolean.parseBoolean rules apply, so only "true" in any letter case reads as enabled.
     */
    public Boolean getSTUNEnable() {

        return getBooleanValue("Device.ManagementServer.STUNEnable");
    }

    public String getSTUNServerAddress() {

        return getStringValue("Device.ManagementServer.STUNServerAddress");
    }

    public int getSTUNServerPort() {

        // Non-numeric text throws NumberFormatException from getIntValue instead of reading as 0.
        Integer port = getIntValue("Device.ManagementServer.STUNServerPort");
        return port == null ? 0 : port;
    }

    public String getSTUNUsername() {

        return getStringValue("Device.ManagementServer.STUNUsername");
    }

    public String getSTUNPassword() {

        return getStringValue("Device.ManagementServer.STUNPassword");
    }

    public int getSTUNMaximumKeepAlivePeriod() {

        // Read independently of the minimum period below; neither getter refers to the other's
        // value.
        Integer period = getIntValue("Device.ManagementServer.STUNMaximumKeepAlivePeriod");
        return period == null ? 0 : period;
    }

    public int getSTUNMinimumKeepAlivePeriod() {

        Integer period = getIntValue("Device.ManagementServer.STUNMinimumKeepAlivePeriod");
        return period == null ? 0 : period;
    }

    /**
     * Read like the other Boolean fields, so it is false unless the stored text is "true".
     */
    public Boolean getNATDetected() {

        return getBooleanValue("Device.ManagementServer.NATDetected");
    }
}
