/*
 * Holds one mutable flag for network connectivity, read and set through its accessors; it starts
 * false.
 */
package com.valdafen.tm.cpe.core;

public class CpeState {

    private boolean mIsNetworkConnected;

    public CpeState() {
    }

    public boolean isNetworkConnected() {
        return mIsNetworkConnected;
    }

    public void setNetworkConnected(boolean isConnected) {
        this.mIsNetworkConnected = isConnected;
    }
}
