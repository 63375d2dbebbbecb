/*
 * Carries the two values read from a reboot request, its ID and its command key. Both start as
 * empty strings, and the command key stays empty when the request has none.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

public class RebootArgs implements CpeRpcMethodRequestArgs {

    private String mId = "";
    private String mCommandKey = "";

    public String getId() {
        return mId;
    }


    public void setId(String id) {
        this.mId = id;
    }

    public String getCommandKey() {
        return mCommandKey;
    }


    public void setCommandKey(String commandKey) {
        this.mCommandKey = commandKey;
    }

    @Override
    public String toString() {
        return "RebootArgs [id=" + mId + ",CommandKey=" + mCommandKey + "]";
    }

}
