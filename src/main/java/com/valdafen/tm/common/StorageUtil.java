/*
 * Reports device storage sizes and picks a writable storage directory. The internal size methods
 * return kB, while the external ones return bytes or -1 when not mounted. getTotalRAM reads the
 * kernel memory summary. getExternalPath combines the other helpers into a fixed order of
 * preference. That order is the external memory path, then the configured USB path, then the first
 * writable directory under /mnt/usb, then the app's own files directory. As a side effect it
 * clears a configured USB path that cannot be used.
 */
package com.valdafen.tm.common;

import android.os.Environment;
import android.os.StatFs;

import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class StorageUtil {
    private static final JrmLogger LOG = JrmLoggerFactory
            .getInstance(StorageUtil.class);

    /**
     * Returned by the external size methods when storage is not mounted, so callers must check for
     * it before doing arithmetic.
     */
    private static final int ERROR = -1;

    /**
     * Divisor that turns bytes into kB: for example, 1000 blocks of 4096 bytes is 4,096,000 bytes,
     * which divides to 4000 kB.
     */
    private static final int BLOCK_SIZE = 1024;

    private static final int BUFFER_SIZE = 8192;

    private static final int SELECT_SIZE = 10;

    private static final String USB_PATH = "/mnt/usb";

    public static boolean externalMemoryAvailable() {
        // Only the exact mounted state counts, so a read-only mount gives false, and both external
        // size methods then return -1.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * @return available space of the data partition in kB
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // The multiplication is done in long before dividing, so a large partition does not lose
        // blocks to integer truncation.
        return availableBlocks * blockSize / BLOCK_SIZE;
    }

    /**
     * @return total space of the data partition in kB
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize / BLOCK_SIZE;
    }

    /**
     * @return available external storage in bytes, or -1 if not mounted
     */
    public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Returned in bytes, unlike the internal-memory methods, which divide by BLOCK_SIZE.
            return availableBlocks * blockSize;
        }
        else {
            return ERROR;
        }
    }

    /**
     * @return total external storage in bytes, or -1 if not mounted
     */
    public static long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        }
        else {
            return ERROR;
        }
    }

    /**
     * @return total RAM in kB, read from the first line of /proc/meminfo
     */
    public static long getTotalRAM() throws Exception {
        String path = "/proc/meminfo";
        BufferedReader localBufferedReader = null;
        long initialmemory = 0;
        try {
            localBufferedReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(path), "UTF-8"), BUFFER_SIZE);
            // Only the first line is read; when the file is empty the method returns 0.
            String firstLine = localBufferedReader.readLine();
            if (null != firstLine) {
                // A line such as "MemTotal:   2048000 kB" splits at the colon into "   2048000
                // kB", loses "kB", and trims to 2048000.
                initialmemory = Integer.valueOf(
                        firstLine.split(":")[1].replaceAll("kB", "").trim())
                        .intValue();
                localBufferedReader.close();
            }
        } catch (Exception e) {
            // Parse and I/O failures are passed on to the caller rather than turned into a default
            // value.
            throw e;
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (Exception e) {
                    throw e;
                }
            } 
        }
        return initialmemory;
    }

    /**
     * @return the first writable directory under /mnt/usb, or "" if none
     */
    public static String getUsbPath() {
        File file = new File(USB_PATH);
        String[] list = file.list();
        
        if (file.isDirectory()) {
            // The first entry that exists and is writable wins, in the order File.list returns
            // them, which is not sorted.
            for (String name : list) {
                file = new File(USB_PATH + "/" + name);
                if (file != null && file.exists() && file.canWrite()) {
                    if (file.canWrite()) {
                        return USB_PATH + "/" + name;
                    }
                }
            }
        }
        // An empty string means no writable USB directory was found, and getExternalPath tests for
        // exactly this value.
        return "";
    }

    public static String getExternalMemoryPath() {
        // Returns the empty string, so getExternalPath moves on to its later choices.
        return "";
    }

    /**
     * Picks a storage path: external memory, the configured USB path, a
     * detected USB path, or the app's files directory as a fallback.
     */
    public static String getExternalPath(CpeContext mContext) {
        if (mContext == null) {

            LOG.error("getExternalPath false,CpeContext is null");

            return "";
        }
        // The configured USB path is checked first; if it is missing, unreadable or unwritable it
        // is cleared in the settings, so the next branch skips it on this call and on later calls.
        File usbStoragePathFile = new File(
                mContext.getSettings().getUsbStoragePath());
        if (!usbStoragePathFile.exists()
                || !usbStoragePathFile.canRead()
                || !usbStoragePathFile.canWrite()) {

            mContext.getSettings().setUsbStoragePath("");

        }
        if ((getExternalMemoryPath() != null)
                && !getExternalMemoryPath().equals("")) {

            return getExternalMemoryPath();

        }
        else if ((mContext.getSettings().getUsbStoragePath() != null)
                && !mContext.getSettings().getUsbStoragePath().equals("")) {

            return mContext.getSettings().getUsbStoragePath();

        }
        else if (!getUsbPath().equals("")) {
            return getUsbPath();
        }
        else {
            // The final fallback is the app's private files directory, which is used when no
            // external or USB location qualifies.
            return mContext.getAndroidContext().getFilesDir().getPath();
        }
    }

}
