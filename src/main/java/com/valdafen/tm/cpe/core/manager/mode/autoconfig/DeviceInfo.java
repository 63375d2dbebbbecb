/*
 * Reads device-information parameters from the wrapped node's parameter map by their full paths,
 * using the lookup helpers inherited from LocalObjectNode. String getters return the raw value or
 * null, and numeric getters turn a missing value into 0. getDeviceStatus maps the status text to
 * an enum. getDeviceId assembles four of the string values into an Inform device identifier and
 * caches it.
 */
package com.valdafen.tm.cpe.core.manager.mode.autoconfig;

import com.valdafen.tm.cpe.autoconfig.ModifiableObjectNode;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.InformRequest;

public class DeviceInfo extends LocalObjectNode {

    private static final long serialVersionUID = -1132088310882377404L;

    public DeviceInfo(ModifiableObjectNode proxyObjectNode) {
        super(proxyObjectNode);
    }

    /**
     * Built on first use and then kept, so later changes to the four source parameters do not show
     * up in it.
     */
    private InformRequest.DeviceIdStruct mDeviceId;

    /**
     * Synchronized so that concurrent first calls build and publish only one instance. Any of the
     * four fields may be null when its parameter is absent.
     */
    public synchronized InformRequest.DeviceIdStruct getDeviceId() {
        if (mDeviceId == null) {
            mDeviceId = new InformRequest.DeviceIdStruct();
            mDeviceId.setManufacturer(getManufacturer());
            mDeviceId.setOui(getManufacturerOUI());
            mDeviceId.setProductClass(getProductClass());
            mDeviceId.setSerialNumber(getSerialNumber());
        }

        return mDeviceId;
    }

    public String getManufacturer() {
        return getStringValue("Device.DeviceInfo.Manufacturer");
    }

    public String getManufacturerOUI() {
        return getStringValue("Device.DeviceInfo.ManufacturerOUI");
    }

    public String getModelName() {
        return getStringValue("Device.DeviceInfo.ModelName");
    }

    @Override
    public String getDescription() {
        return getStringValue("Device.DeviceInfo.Description");
    }

    public String getProductClass() {
        return getStringValue("Device.DeviceInfo.ProductClass");
    }

    public String getSerialNumber() {
        return getStringValue("Device.DeviceInfo.SerialNumber");
    }

    public String getHardwareVersion() {
        return getStringValue("Device.DeviceInfo.HardwareVersion");
    }

    public String getSoftwareVersion() {
        return getStringValue("Device.DeviceInfo.SoftwareVersion");
    }

    public String getEnabledOptions() {
        return getStringValue("Device.DeviceInfo.EnabledOptions");
    }

    public String getAdditionalHardwareVersion() {
        return getStringValue("Device.DeviceInfo.AdditionalHardwareVersion");
    }

    public String getAdditionalSoftwareVersion() {
        return getStringValue("Device.DeviceInfo.AdditionalSoftwareVersion");
    }

    public String getProvisioningCode() {
        return getStringValue("Device.DeviceInfo.ProvisioningCode");
    }

    /**
     * Matches the stored text case-insensitively, so "up" and "UP" both give Up. A missing map, a
     * missing parameter, a null value or any other text such as "Running" gives null.
     */
    public DeviceStatus getDeviceStatus() {
        if (mProxyObjectNode.getParameterNode() != null) {
            ParameterNode parameterNode = mProxyObjectNode.getParameterNode().get("Device.DeviceInfo.DeviceStatus");
            if (parameterNode != null) {
                String strValue = parameterNode.getValue();
                if ("Up".equalsIgnoreCase(strValue)) {
                    return DeviceStatus.Up;
                } else if ("Initializing".equalsIgnoreCase(strValue)) {
                    return DeviceStatus.Initializing;
                } else if ("Error".equalsIgnoreCase(strValue)) {
                    return DeviceStatus.Error;
                } else if ("Disabled".equalsIgnoreCase(strValue)) {
                    return DeviceStatus.Disabled;
                }
            }
        }

        return null;
    }

    /**
     * A missing parameter or value reads as 0, as the data model's default for both numbers.
     */
    public int getUpTime() {
        // Integer.parseInt throws NumberFormatException when the stored text is not a decimal int,
        // for example "12.5" or anything above 2147483647.
        Integer upTime = getIntValue("Device.DeviceInfo.UpTime");
        return upTime == null ? 0 : upTime;
    }

    public long getFirstUseDate() {
        // Parsed with Long.parseLong, so non-numeric text throws NumberFormatException just as in
        // getUpTime.
        Long firstUseDate = getLongValue("Device.DeviceInfo.FirstUseDate");
        return firstUseDate == null ? 0 : firstUseDate;
    }

    public String getDeviceLog() {
        return getStringValue("Device.DeviceInfo.DeviceLog");
    }

    public String getDeviceSummary() {

        // Read from the top-level Device.DeviceSummary path rather than from under
        // Device.DeviceInfo. The lookup uses the full path, so the node's map must hold exactly
        // that key.
        return getStringValue("Device.DeviceSummary");
    }

    public static enum DeviceStatus {
        Up, Initializing, Error, Disabled
    }

}
