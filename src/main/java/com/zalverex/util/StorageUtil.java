/*
 * Finds or creates a writable directory on device storage and reports the total size of the
 * primary external storage. One variant scans every storage volume, and the other uses only the
 * primary external storage directory. Both return the directory path with a trailing separator, or
 * null when no usable location is found. The primary path is read again into a shared field before
 * each use, and the StorageManager is fetched once and cached.
 */
package com.zalverex.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;

public class StorageUtil {
    private static final String TAG = StorageUtil.class.getSimpleName();

    private static StorageUtil mInstance;

    private String internalSDPath;

    private StorageManager mStorageManager = null;

    public static synchronized StorageUtil getInstance() {
        if (mInstance == null) {
            mInstance = new StorageUtil();
        }
        return mInstance;
    }

    /**
     * Returns the first volume, in the order the StorageManager lists them, that is mounted and
     * has a directory that exists or can be created and is writable; a volume that fails any check
     * is skipped. Example: with /a unmounted and /b mounted and writable, dirname cache gives
     * /b/cache/.
     */
    public String getStoragePath(Context context, String dirname) {
        if (mStorageManager == null) {
            // Fetched from the application context on first use and reused by later calls.
            mStorageManager = (StorageManager) context.getApplicationContext().getSystemService(
                    Context.STORAGE_SERVICE);
        }
        StorageVolume[] volumes = mStorageManager.getVolumeList();

        String path = null;
        if (volumes != null && volumes.length != 0) {
            for (StorageVolume item : volumes) {
                String volume = item.getPath();
                if (volume != null) {
                    String state = mStorageManager.getVolumeState(volume);
                    if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
                        File temp = new File(volume + File.separator + dirname);
                        if (!temp.exists()) {
                            boolean makedir = temp.mkdirs();
                            Log.e(TAG, "make dir " + (makedir ? "success" : "failed"));
                            if (!makedir) {
                                continue;
                            }
                        }
                        boolean canWrite = temp.canWrite();
                        Log.e(TAG, "dir canWrite :" + canWrite);
                        if (!canWrite) {
                            continue;
                        }
                        path = volume + File.separator + dirname + File.separator;
                        break;
                    }
                }
            }
        }
        return path;
    }

    /**
     * A blank storage path yields null. A directory that has to be created is checked for
     * writability, but an existing directory is returned without that check.
     */
    public String getStoragePath(String dirname) {
        getInternalSDPath();
        String path = null;
        if (internalSDPath == null || internalSDPath.trim().equals("")) {

        } else {
            File temp = new File(internalSDPath + File.separator + dirname);
            if (temp != null && !temp.exists()) {
                boolean makeDir = temp.mkdirs();
                Log.e(TAG, "make dir " + (makeDir ? "success" : "failed"));
                if (!makeDir) {
                    return null;
                }
                boolean canWrite = temp.canWrite();
                Log.e(TAG, "dir canWrite :" + canWrite);
                if (!canWrite) {
                    return null;
                }
            }

            path = internalSDPath + File.separator + dirname + File.separator;
        }

        return path;
    }

    private void getInternalSDPath() {
        internalSDPath = Environment.getExternalStorageDirectory().toString();
        Log.e(TAG, "internalSDPath=" + internalSDPath);
    }

    /**
     * Creates the directory tree when it is absent; the result of mkdirs is not checked, and a
     * null path is only logged.
     */
    public void checkDir(String path) {
        try {
            if (path == null) {
                Log.e(TAG, "path is null");
                return;
            }
            File folderFile = new File(path);

            if (!folderFile.exists()) {
                folderFile.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Total capacity is the block size times the block count, multiplied as longs so large volumes
     * do not overflow an int. Example: 4096-byte blocks times 2,000,000 blocks give 8,192,000,000
     * bytes. A blank path or a StatFs failure returns 0.
     */
    public long getInternalTotalSpace() {
    	getInternalSDPath();
        Log.e(TAG, "getInternalTotalSpace()");
        long dirSpace = 0;
        if (internalSDPath == null || internalSDPath.trim().equals("")) {

        } else {
            try {
                StatFs statfs = new StatFs(internalSDPath);
                long blockSize = statfs.getBlockSize();
                long blockCount = statfs.getBlockCount();
                dirSpace = blockSize * blockCount;
                Log.d(TAG, "dirSpace " + internalSDPath + " ::" + dirSpace + " , " + dirSpace);
            } catch (Exception e) {
                Log.d(TAG, "dirSpace " + internalSDPath + " error::" + e.getLocalizedMessage());
            }
        }
        return dirSpace;
    }
}
