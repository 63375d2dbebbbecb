/*
 * Describes a test listener for one action and a list of parameter names; containParameter decides
 * whether a parameter concerns it, and subclasses do the work in onReceive.
 */
package com.valdafen.tm.cpe.core;

import java.util.Map;

/**
 * <b>RPC特性测试监听器</b> <br>
 * <li>当测试包含在自己列表中，进行测试工作
 */
public abstract class CpeRpcMethodListener {
    private String mAction = null;
    private String[] mParameters = null;
    /**
     * When false the listener matches every parameter name and the list is ignored.
     */
    private boolean mIsKey = true;

    public CpeRpcMethodListener(String action, String... parameters) {
        mAction = action;
        mParameters = parameters;
        mIsKey = true;
    }

    public CpeRpcMethodListener(String action, boolean isKey, String... parameters) {
        mAction = action;
        mParameters = parameters;
        this.mIsKey = isKey;
    }

    public boolean isKey() {
        return mIsKey;
    }

    public String getAction() {
        return mAction;
    }

    public String[] getParameters() {
        return mParameters;
    }

    public boolean containParameter(String parameterName) {
        // Example: with isKey true and parameters A and B, the name B gives true and C gives
        // false; with isKey false, C also gives true; a null list with isKey true gives false.
        boolean contain = true;
        if (isKey()) {
            contain = false;
            if (mParameters != null) {
                for (String param : mParameters) {
                    if (param.equals(parameterName)) {
                        contain = true;
                        break;
                    }
                }
            }
        }
        return contain;
    }

    /**
     * 测试处理过程
     *
     * @param parameters
     * @param parameterName
     * @param counter
     */
    public abstract void onReceive(Map<String, String> parameters, String parameterName, String counter);
}
