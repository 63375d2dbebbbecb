package com.valdafen.tm.cpe.core.manager.mode.autoconfig;

/**
 * A parameter's or object's name and whether it is writable, as GetParameterNames returns them.
 */
public class ParameterInfoStruct {

    private String mName;

    private boolean mWritable;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public boolean isWritable() {
        return mWritable;
    }

    public void setWritable(boolean writable) {
        this.mWritable = writable;
    }
}
