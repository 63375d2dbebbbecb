/*
 * Background service that logs the running services when it is created and reads a storage-type
 * setting from its own manifest metadata. It then creates the StreamNetManage instance with that
 * setting. The metadata value MEMORY turns on memory-only mode. Any other value, a missing entry
 * or a failed lookup leaves that mode off, and the SD-card flag is passed as true in every case.
 * Binding is refused, and destroying the service destroys the held instance.
 */
package com.zalverex.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.util.Log;

import com.zalverex.StreamNetManage;

import java.util.List;

public class StreamNetService extends Service {
    private static final String TAG = StreamNetService.class.getSimpleName();
    private StreamNetManage mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        boolean isMemory = false;
        boolean isSDCARD = true;
        // log the currently running services
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager
                .getRunningServices(300);
        Log.d(TAG, "size=" + runningServices.size());
        for (int i = 0; i < runningServices.size(); i++) {
            Log.d(TAG, "name="
                    + runningServices.get(i).service.getClassName());

        }
        try {
            ComponentName cn = new ComponentName(this, StreamNetService.class);
            ServiceInfo info = getPackageManager().getServiceInfo(cn,
                    PackageManager.GET_META_DATA);
            // If the service declares no meta-data, metaData is null and this line throws; the
            // catch below then keeps the defaults.
            String storageType = info.metaData.getString("storageType");
            isMemory = "MEMORY".equals(storageType);

            Log.d(TAG, "storageType:" + storageType);
            Log.d(TAG, "memoryOnly:" + isMemory);
            Log.d(TAG, "isSDCARD:" + isSDCARD);
        } catch (Exception e) {
            Log.e(TAG, "get clientType error:" + e.getMessage());
        }

        // Runs even after a failed lookup, so the manager is still created, with isMemory false in
        // that case.
        mInstance = StreamNetManage.getInstance(this, isMemory, isSDCARD);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null rejects binding, so the service runs only as a started service.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mInstance) {
            mInstance.destroy();
        }
    }

}
