/*
 * Holds the parsed reply to an upload preparation request: a numeric status, the number of bytes
 * the server already has, and a message. UploadUtil.prepareUpload fills it, and fields it cannot
 * parse stay at 0 or null.
 */
package com.valdafen.tm.common;

public class PrepareResult {
    private int mStatus;
    private long mUploadedFileSize;
    private String mMessage;

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public long getUploadedFileSize() {
        return mUploadedFileSize;
    }

    public void setUploadedFileSize(long uploadedFileSize) {
        this.mUploadedFileSize = uploadedFileSize;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    @Override
    public String toString() {
        return "PrepareResult [mStatus=" + mStatus + ", mUploadedFileSize=" + mUploadedFileSize + ", mMessage=" + mMessage
                + "]";
    }

}
