/*
 * Holds the values read from a Download request as plain mutable fields, one for each request
 * element plus the session id. Every field starts as an empty string or zero, so each getter
 * returns a non-null value until a setter is handed null. DownloadRequest creates the object,
 * fills it during its parse step and hands it out through its args getter. Nothing in this class
 * checks or converts the values.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

/**
 * 类描述：Download方法的参数
 */
public class DownloadArgs implements CpeRpcMethodRequestArgs {

    private String mId;

    private String mCommandKey;

    private String mFileType;

    private String mAppType;

    private String mUrl;

    private String mUsername;

    private String mPassword;

    private Integer mFileSize;

    private String mTargetFileName;

    private Integer mDelaySeconds;

    private String mSuccessURL;

    private String mFailureURL;

    private String mStoragePath;

    /**
     * Starts every field at an empty string or zero so that the getters and toString yield no null
     * before a setter runs.
     */
    public DownloadArgs() {
        this.mId = "";
        this.mCommandKey = "";
        this.mFileType = "";
        this.mAppType = "";
        this.mUrl = "";
        this.mUsername = "";
        this.mPassword = "";
        this.mFileSize = 0;
        this.mTargetFileName = "";
        this.mDelaySeconds = 0;
        this.mSuccessURL = "";
        this.mFailureURL = "";
        this.mStoragePath = "";
    }

    /**
     * Returns the session id that DownloadRequest copies from the cwmp:ID header element.
     */
    @Override
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getCommandKey() {
        return mCommandKey;
    }

    public void setCommandKey(String commandKey) {
        this.mCommandKey = commandKey;
    }

    public String getFileType() {
        return mFileType;
    }

    public void setFileType(String fileType) {
        this.mFileType = fileType;
    }

    public String getAppType() {
        return mAppType;
    }

    public void setAppType(String appType) {
        this.mAppType = appType;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    /**
     * DownloadRequest stores 0 when the FileSize element is present but empty, so a 0 here may
     * mean either an explicit 0 or an empty element.
     */
    public Integer getFileSize() {
        return mFileSize;
    }

    public void setFileSize(Integer fileSize) {
        this.mFileSize = fileSize;
    }

    public String getTargetFileName() {
        return mTargetFileName;
    }

    public void setTargetFileName(String targetFileName) {
        this.mTargetFileName = targetFileName;
    }

    /**
     * As with the file size, 0 stands for either an explicit zero or an empty DelaySeconds
     * element.
     */
    public Integer getDelaySeconds() {
        return mDelaySeconds;
    }

    public void setDelaySeconds(Integer delaySeconds) {
        this.mDelaySeconds = delaySeconds;
    }

    public String getSuccessURL() {
        return mSuccessURL;
    }

    public void setSuccessURL(String successURL) {
        this.mSuccessURL = successURL;
    }

    public String getFailureURL() {
        return mFailureURL;
    }

    public void setFailureURL(String failureURL) {
        this.mFailureURL = failureURL;
    }

    public String getStoragePath() {
        return mStoragePath;
    }

    public void setStoragePath(String storagePath) {
        this.mStoragePath = storagePath;
    }

    /**
     * Builds a one-line dump of every field in declaration order, using the raw stored values.
     */
    @Override
    public String toString() {
        return "DownloadArgs [id=" + mId + ",commandKey=" + mCommandKey
                + ",fileType=" + mFileType + ",appType=" + mAppType + ",url="
                + mUrl + ",username=" + mUsername + ",password=" + mPassword
                + ",fileSize=" + mFileSize + ",targetFileName="
                + mTargetFileName + ",delaySeconds=" + mDelaySeconds
                + ",successURL=" + mSuccessURL + ",failureURL=" + mFailureURL
                + ",storagePath=" + mStoragePath + "]";
    }

}
