/*
 * Runs chmod as a child process and waits for it to finish. Only an exit code of 0 gives true;
 * launch failures and interrupts are logged and give false.
 */
package com.ralrinia.tms.upgrade.tool;

import android.util.Log;

public class FileUtil {

    /** Sets a file's mode, as the chmod command does; tells whether it did. */
    public static boolean chmod(String mode, String path) {
        try {
            return Runtime.getRuntime().exec(new String[] {"chmod", mode, path}).waitFor() == 0;
        } catch (Exception e) {
            Log.e("FileUtil", "chmod " + mode + " " + path + ": " + e.getMessage());
            return false;
        }
    }
}
