/*
 * Stand-in for the box's JRM service client SDK (outside code): the connection that a client hands
 * to JRMManager, told the binders of the service actions that it asks for.
 */
package com.valdafen.service;

import android.os.IBinder;

import java.util.List;

public abstract class JRMServiceConnection {

    final String[] actions;

    public JRMServiceConnection(String[] actions, String packageName) {
        this.actions = actions;
    }

    /** The binders of the actions, in their order; null when one of them is not offered. */
    public abstract void onConnect(List<IBinder> binders);
}
