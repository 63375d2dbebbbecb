/*
 * Builds the SOAP text for an AutonomousTransferComplete request. Callers fill the fields through
 * the setters and then call toSoapXml. That method puts the ID in the SOAP header and writes the
 * other fields into the body in a fixed order. Text fields start as empty strings and the size as
 * 0, so unset values come out as empty or zero elements. The FaultStruct starts as null, and
 * toSoapXml produces no XML until it is set.
 */
package com.valdafen.tm.cpe.tr069.acsrpcmethod;

import com.valdafen.tm.cpe.tr069.common.FaultStruct;

public class AutonomousTransferCompleteRequest extends AcsRpcMethodRequest {
    private String mId = "";
    private String mAnnounceURL = "";
    private String mTransferURL = "";
    private boolean mIsDownload;
    private String mFileType = "";
    /**
     * This field is boxed, so setFileSize can store null; the default 0 gives
     * <FileSize>0</FileSize>.
     */
    private Integer mFileSize = 0;
    private String mTargetFileName = "";
    private FaultStruct mFaultStruct = null;
    private String mStartTime = "";
    private String mCompleteTime = "";

    public AutonomousTransferCompleteRequest() {
        super("AutonomousTransferComplete");
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getAnnounceURL() {
        return mAnnounceURL;
    }

    public void setAnnounceURL(String mAnnounceURL) {
        this.mAnnounceURL = mAnnounceURL;
    }

    public String getTransferURL() {
        return mTransferURL;
    }

    public void setTransferURL(String mTransferURL) {
        this.mTransferURL = mTransferURL;
    }

    public boolean isDownload() {
        return mIsDownload;
    }

    public void setDownload(boolean mIsDownload) {
        this.mIsDownload = mIsDownload;
    }

    public String getFileType() {
        return mFileType;
    }

    public void setFileType(String mFileType) {
        this.mFileType = mFileType;
    }

    public Integer getFileSize() {
        return mFileSize;
    }

    public void setFileSize(Integer mFileSize) {
        this.mFileSize = mFileSize;
    }

    public String getTargetFileName() {
        return mTargetFileName;
    }

    public void setTargetFileName(String mTargetFileName) {
        this.mTargetFileName = mTargetFileName;
    }

    public FaultStruct getFaultStruct() {
        return mFaultStruct;
    }

    public void setFaultStruct(FaultStruct mFaultStruct) {
        this.mFaultStruct = mFaultStruct;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }

    public String getCompleteTime() {
        return mCompleteTime;
    }

    public void setCompleteTime(String mCompleteTime) {
        this.mCompleteTime = mCompleteTime;
    }

    /*
     * AutonomousTransferComplete
     * AnnounceURL
     * TransferURL
     * IsDownload
     * FileType
     * FileSize
     * TargetFileName
     * FaultStruct
     * StartTime
     * CompleteTime
     * */

    @Override
    public String toSoapXml() {
        // With no FaultStruct set, the method returns an empty string rather than a partial
        // envelope, whatever the other fields hold.
        if (mFaultStruct == null)
            return "";

        StringBuilder sb = new StringBuilder();
        // Unlike DUStateChangeCompleteRequest, no <?xml ...?> declaration comes before the
        // envelope.
        sb.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
        /***
         * 添加消息头
         *
         * **/
        sb.append("<SOAP-ENV:Header>");
        // The ID, like each text value below, goes through InformRequest.escapeXml before it is
        // placed between tags.
        sb.append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(InformRequest.escapeXml(mId)).append("</cwmp:ID>");
        sb.append("</SOAP-ENV:Header>");
        /***
         * 添加消息体
         *
         * **/
        sb.append("<SOAP-ENV:Body>");
        sb.append("<cwmp:AutonomousTransferComplete>");
        sb.append("<AnnounceURL>").append(InformRequest.escapeXml(mAnnounceURL)).append("</AnnounceURL>");
        sb.append("<TransferURL>").append(InformRequest.escapeXml(mTransferURL)).append("</TransferURL>");
        // The flag is written as a digit: true gives <IsDownload>1</IsDownload> and false gives
        // <IsDownload>0</IsDownload>.
        sb.append("<IsDownload>").append(mIsDownload ? 1 : 0).append("</IsDownload>");

        sb.append("<FileType>").append(InformRequest.escapeXml(mFileType)).append("</FileType>");
        // The size is appended without escaping; a null stored through setFileSize is written as
        // the text null by StringBuilder.
        sb.append("<FileSize>").append(mFileSize).append("</FileSize>");
        sb.append("<TargetFileName>").append(InformRequest.escapeXml(mTargetFileName)).append("</TargetFileName>");
        sb.append("<FaultStruct>");
        // The fault code is appended as it is, without escaping; only the fault string passes
        // through escapeXml.
        sb.append("<FaultCode>").append(mFaultStruct.getFaultCode()).append("</FaultCode>");
        sb.append("<FaultString>").append(InformRequest.escapeXml(mFaultStruct.getFaultString())).append("</FaultString>");
        sb.append("</FaultStruct>");

        sb.append("<StartTime>").append(InformRequest.escapeXml(mStartTime)).append("</StartTime>");
        // Start and complete times are copied as the given strings; no date formatting happens
        // here.
        sb.append("<CompleteTime>").append(InformRequest.escapeXml(mCompleteTime)).append("</CompleteTime>");
        sb.append("</cwmp:AutonomousTransferComplete>");
        sb.append("</SOAP-ENV:Body>");
        sb.append("</SOAP-ENV:Envelope>");
        return sb.toString();
    }
}
