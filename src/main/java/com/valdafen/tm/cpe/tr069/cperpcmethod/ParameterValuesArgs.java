/*
 * Holds the parsed arguments of a parameter-value request: the request ID, the parameters both as
 * an ordered list and as a name-keyed map, and the parameter key. The request parser fills the
 * list and the map from the same nodes, so they share instances.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;

import java.util.List;
import java.util.Map;

public class ParameterValuesArgs implements CpeRpcMethodRequestArgs {
    private String mId = "";
    /**
     * Null until setParameters is called. When filled by SetParameterValuesRequest it is keyed by
     * parameter name, and a repeated name keeps only its last node.
     */
    private Map<String, ParameterNode> mParameters = null;
    private List<ParameterNode> mParameterList = null;
    private String mParameterKey = "";

    public String getId() {
        return mId;
    }


    public void setId(String id) {
        this.mId = id;

    }

    public List<ParameterNode> getParameterList() {
        return mParameterList;
    }


    public void setParameterList(List<ParameterNode> parameterList) {
        this.mParameterList = parameterList;
    }

    public Map<String, ParameterNode> getParameters() {
        return mParameters;
    }

    public void setParameters(Map<String, ParameterNode> parameters) {
        this.mParameters = parameters;
    }

    public String getParameterKey() {
        return mParameterKey;
    }


    public void setParameterKey(String parameterKey) {
        this.mParameterKey = parameterKey;

    }

    @Override
    public String toString() {
        // The map is left out of this text; only the list is printed.
        return "SetParameterValuesRequest [id=" + mId + ", parameterList="
                + mParameterList + ", ParameterKey=" + mParameterKey + "]";
    }

}
