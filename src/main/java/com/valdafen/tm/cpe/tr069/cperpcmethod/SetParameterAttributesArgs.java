/*
 * Carries the request ID and the parsed attribute-change entries of a set-attributes request. The
 * list stays null until the parser sets it.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.SetParameterAttributesStruct;

import java.util.List;

public class SetParameterAttributesArgs implements CpeRpcMethodRequestArgs {

    private String mId = "";
    /**
     * Entries are in the order their structs appear in the request.
     */
    private List<SetParameterAttributesStruct> mParameterList = null;

    public String getId() {
        return mId;
    }


    public void setId(String id) {
        this.mId = id;

    }

    public List<SetParameterAttributesStruct> getParameterList() {
        return mParameterList;
    }


    public void setParameterList(List<SetParameterAttributesStruct> parameterList) {
        this.mParameterList = parameterList;
    }

    @Override
    public String toString() {
        return "SetParameterAttributesArgs [id=" + mId + ",parameterList=" + mParameterList + "]";
    }

}
