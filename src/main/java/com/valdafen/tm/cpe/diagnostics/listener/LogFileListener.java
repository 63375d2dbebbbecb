/*
 * Callback interface that receives a log type and an upload URL through callUpload.
 */
package com.valdafen.tm.cpe.diagnostics.listener;

public interface LogFileListener {
    public void callUpload(String logType,String upUrl);
}
