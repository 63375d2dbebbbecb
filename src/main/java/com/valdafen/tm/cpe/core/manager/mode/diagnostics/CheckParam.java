package com.valdafen.tm.cpe.core.manager.mode.diagnostics;

import java.util.Map;

/**
 * One diagnostics check to run: the command that names it and the parameters it reads.
 */
public class CheckParam {

    private String mCommandKey;

    private Map<String, String> mParams;

    public String getCommandKey() {
        return mCommandKey;
    }

    public void setCommandKey(String commandKey) {
        this.mCommandKey = commandKey;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public void setParams(Map<String, String> params) {
        this.mParams = params;
    }
}
