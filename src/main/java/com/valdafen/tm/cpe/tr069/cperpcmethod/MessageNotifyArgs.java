/*
 * A plain holder whose setters a parser or the monitor fills and whose getters callers read;
 * nothing here validates or converts a value. Only the ID has a non-null default. The title,
 * content and extended attribute stay null until set, and the numbers default to zero.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

/**
 * Holds a message to show on the box: the values parsed from a MessageNotify request, or those
 * the monitor builds from its pushed messages. Times are in seconds.
 */
public class MessageNotifyArgs implements CpeRpcMethodRequestArgs {

    private String mId = "";
    private String mTitle;
    private String mContent;
    /**
     * An int of seconds tops out at 2147483647, which is about 68 years.
     */
    private int mSendTime;
    private int mShowTimes;
    private int mValidTime;
    /**
     * The message and content types are plain ints; this class gives their values no meaning or
     * range.
     */
    private int mMessageType;
    private int mContentType;
    private String mExpandAttr;
    private long mInterval;

    @Override
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public int getSendTime() {
        return mSendTime;
    }

    public void setSendTime(int sendTime) {
        this.mSendTime = sendTime;
    }

    public int getShowTimes() {
        return mShowTimes;
    }

    public void setShowTimes(int showTimes) {
        this.mShowTimes = showTimes;
    }

    public int getValidTime() {
        return mValidTime;
    }

    public void setValidTime(int validTime) {
        this.mValidTime = validTime;
    }

    public int getMessageType() {
        return mMessageType;
    }

    public void setMessageType(int messageType) {
        this.mMessageType = messageType;
    }

    public int getContentType() {
        return mContentType;
    }

    public void setContentType(int contentType) {
        this.mContentType = contentType;
    }

    public String getExpandAttr() {
        return mExpandAttr;
    }

    public void setExpandAttr(String expandAttr) {
        this.mExpandAttr = expandAttr;
    }

    public long getInterval() {
        return mInterval;
    }

    public void setInterval(long interval) {
        this.mInterval = interval;
    }

    @Override
    public String toString() {
        // Only the ID, title and content are printed; the other fields are left out of the log
        // text.
        return "MessageNotifyArgs [id=" + mId + ", title=" + mTitle + ", content=" + mContent + "]";
    }
}
