/*
 * Callback contract reporting a storage status change as a type code and path.
 */
package com.zalverex.receiver;

public interface StorageStatusChangeListener {

    public void onStatusChanged(int type, String path);
}
