/*
 * Holds the session id and the list of parameter names parsed from a GetParameterAttributes
 * request. The list stays null until GetParameterAttributesRequest sets it, and the setter keeps
 * the caller's list reference without copying it.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

import java.util.List;

/**
 * 
 * 类描述：GetParameterAttributes方法的参数
 */
public class GetParameterAttributesArgs implements CpeRpcMethodRequestArgs {

    /** 会话Id号 */
    private String mId;

    /** 要查询的参数的路径的列表 */
    private List<String> mParameterNames;

    public GetParameterAttributesArgs() {
        mId = "";
        mParameterNames = null;
    }

    @Override
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public List<String> getParameterNames() {
        return mParameterNames;
    }

    public void setParameterNames(List<String> parameterNames) {
        this.mParameterNames = parameterNames;
    }

    @Override
    public String toString() {
        return "GetParameterAttributesrArgs [id=" + mId + ",parameterNames=" + mParameterNames + "]";
    }

}
