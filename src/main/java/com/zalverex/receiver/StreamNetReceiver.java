/*
 * Starts the StreamNet service and the CPE service once the device reports that booting has
 * completed. Any other broadcast delivered here is logged and otherwise ignored.
 */
package com.zalverex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalverex.service.StreamNetService;
import com.valdafen.tm.cpe.CpeAndroidService;

public class StreamNetReceiver extends BroadcastReceiver {
    private static final String TAG = StreamNetReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "receive boot start broadcast ,start streamnet service :" + intent.getAction());
        // The constant is compared first so that an intent with a null action does not throw.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.d(TAG, "start streamNet service ...");
            context.startService(new Intent(context, StreamNetService.class));
            // start cpe module
            Log.d(TAG, "start cpe service ....");
            // This start does not depend on the outcome of the StreamNet start above; each service
            // is requested separately.
            context.startService(new Intent(context, CpeAndroidService.class));

        }
    }
}
