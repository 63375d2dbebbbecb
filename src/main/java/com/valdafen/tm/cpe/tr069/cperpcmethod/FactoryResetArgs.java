/*
 * Lets the response echo the request's ID. mId starts empty rather than null, so getId and
 * toString return text even before setId is called.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

/**
 * Holds the cwmp:ID of a FactoryReset request, which has no other argument.
 */
public class FactoryResetArgs implements CpeRpcMethodRequestArgs {

    private String mId = "";

    @Override
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    @Override
    public String toString() {
        return "FactoryResetArgs [id=" + mId + "]";
    }
}
