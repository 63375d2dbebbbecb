/*
 * Adapts a ModifiableObjectNode to the ObjectNode contract by delegation: every override forwards
 * to the wrapped node. The protected helpers look up a ParameterNode by full path in the wrapped
 * node's parameter map and convert its value text. DeviceInfo and ManagementServer build their
 * getters from these helpers.
 */
package com.valdafen.tm.cpe.core.manager.mode.autoconfig;

import com.valdafen.tm.cpe.autoconfig.ModifiableObjectNode;

import java.util.Map;

public class LocalObjectNode extends ObjectNode {

    private static final long serialVersionUID = 2697235549501992735L;

    /**
     * The proxy must be non-null, because every helper and override dereferences it without a
     * check.
     */
    public LocalObjectNode(ModifiableObjectNode proxyObjectNode) {

        mProxyObjectNode = proxyObjectNode;
    }

    protected ModifiableObjectNode mProxyObjectNode;

    protected String getStringValue(String key) {
        if (mProxyObjectNode.getParameterNode() != null) {
            ParameterNode parameterNode = mProxyObjectNode.getParameterNode().get(key);
            if (parameterNode != null) {
                return parameterNode.getValue();
            }
        }

        return null;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case. Text such as "1", "yes"
     * or "" gives false, and so does an absent parameter or value.
     */
    protected Boolean getBooleanValue(String key) {
        if (mProxyObjectNode.getParameterNode() != null) {
            ParameterNode parameterNode = mProxyObjectNode.getParameterNode().get(key);
            if (parameterNode != null) {
                String value = parameterNode.getValue();
                if (value != null) {
                    return Boolean.parseBoolean(value);
                }
            }
        }

        return false;
    }

    /**
     * A missing map, parameter or value gives null. Text such as "" or "abc" makes Long.parseLong
     * throw NumberFormatException to the caller.
     */
    protected Long getLongValue(String key) {
        if (mProxyObjectNode.getParameterNode() != null) {
            ParameterNode parameterNode = mProxyObjectNode.getParameterNode().get(key);
            if (parameterNode != null) {
                String value = parameterNode.getValue();
                if (value != null) {
                    return Long.parseLong(value);
                }
            }
        }

        return null;
    }

    /**
     * Same rules as getLongValue but with the narrower int range, so "3000000000" throws.
     */
    protected Integer getIntValue(String key) {
        if (mProxyObjectNode.getParameterNode() != null) {
            ParameterNode parameterNode = mProxyObjectNode.getParameterNode().get(key);
            if (parameterNode != null) {
                String value = parameterNode.getValue();
                if (value != null) {
                    return Integer.parseInt(value);
                }
            }
        }

        return null;
    }

    @Override
    protected Map<String, ParameterNode> getParameterNode() {
        return mProxyObjectNode.getParameterNode();
    }

    @Override
    public int getMinEntries() {
        return mProxyObjectNode.getMinEntries();
    }

    @Override
    public int getMaxEntries() {
        return mProxyObjectNode.getMaxEntries();
    }

    @Override
    public String toSoapXml() {
        return mProxyObjectNode.toSoapXml();
    }

    @Override
    public boolean isValidate() {
        return mProxyObjectNode.isValidate();
    }

}
