/*
 * Stand-in for the box's JRM service client SDK (outside code): connects a client to the services
 * that it names by action. The only service offered is the upgrade service, which the stand-in
 * UpgradeAgent.Service carries out in this process.
 */
package com.valdafen.service;

import android.content.Context;
import android.os.IBinder;

import com.valdafen.sdk.upgrade.UpgradeAgent;

import java.util.ArrayList;
import java.util.List;

public class JRMManager {

    public void connectService(Context context, JRMServiceConnection connection) {
        List<IBinder> binders = new ArrayList<IBinder>();
        for (String action : connection.actions) {
            if (!UpgradeAgent.Service.ACTION.equals(action)) {
                connection.onConnect(null);
                return;
            }
            binders.add(new UpgradeAgent.Service(context.getApplicationContext()));
        }
        connection.onConnect(binders);
    }

    /** Nothing is held between calls. */
    public void disConnect(Context context, JRMServiceConnection connection) {
    }
}
