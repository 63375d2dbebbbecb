/*
 * Builds the SOAP reply to a Download call from an id, a status and two time strings set by the
 * caller. toSoapXml looks at the status to choose between a normal DownloadResponse envelope and
 * the inherited fault output. The id is passed along in both cases. The nested enum maps file type
 * constants to numbered labels.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

public class DownloadResponse extends CpeRpcMethodResponse  {

    private String mId;

    /**
     * Defaults to 0, which is one of the two statuses that produce a normal response body.
     */
    private Integer mStatus;

    private String mStartTime;

    private String mCompleteTime;

    public DownloadResponse() {
        this.mId = "";
        this.mStatus = 0;
        this.mStartTime = "";
        this.mCompleteTime = "";
    }

    @Override
    public String toSoapXml() {
        String soapXml = "";
        // Status 0 or 1 writes Status, StartTime and CompleteTime; for example, status 1 with
        // empty times gives
        // <Status>1</Status><StartTime></StartTime><CompleteTime></CompleteTime>. Any other value,
        // such as 9010, is passed to the inherited toFaultXml together with the id and an empty
        // string.
        if (mStatus == 0 || mStatus == 1) {
            StringBuilder content = new StringBuilder();

            content.append("<SOAP-ENV:Envelope ");
            content.append("xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' ");
            content.append("xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' ");
            content.append("xmlns:xsd='http://www.w3.org/2001/XMLSchema' ");
            content.append("xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' ");
            content.append("xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");

            // Header
            content.append("<SOAP-ENV:Header>");
            // Values are appended as they are, without XML escaping, so the id and the time
            // strings must already be valid element text.
            content.append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(mId).append("</cwmp:ID>");
            content.append("</SOAP-ENV:Header>");

            // Body
            content.append("<SOAP-ENV:Body>");

            content.append("<cwmp:DownloadResponse>");
            content.append("<Status>").append(mStatus).append("</Status>");
            content.append("<StartTime>").append(mStartTime).append("</StartTime>");
            content.append("<CompleteTime>").append(mCompleteTime).append("</CompleteTime>");
            content.append("</cwmp:DownloadResponse>");

            content.append("</SOAP-ENV:Body>");
            content.append("</SOAP-ENV:Envelope>");

            soapXml = content.toString();
        } else {
            soapXml = toFaultXml(mId, mStatus, "");
        }

        return soapXml;
    }

    @Override
    protected String getErrorDetails() {
        StringBuilder soapXml = new StringBuilder();
        soapXml.append("<DownloadFault>");
        soapXml.append("</DownloadFault>");
        return soapXml.toString();
    }
    
    /**
     * Each constant overrides toString to give a number followed by a label; for example,
     * Tone_File_4 prints "4 Tone File", while name() still returns the constant's identifier.
     */
    public enum DOWNLOAD_FILETYPE {

        Firmware_Upgrade_Image {
            public String toString() {
                return "1 Firmware Upgrade Image";
            }
        },

        Web_Content_2 {
            public String toString() {
                return "2 Web Content";
            }
        },

        Vendor_Configuration_File_3 {
            public String toString() {
                return "3 Vendor Configuration File";
            }
        },

        Tone_File_4 {
            public String toString() {
                return "4 Tone File";
            }
        },

        Ringer_File_5 {
            public String toString() {
                return "5 Ringer File";
            }
        },

    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public Integer getStatus() {
        return mStatus;
    }

    public void setStatus(Integer status) {
        this.mStatus = status;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public String getCompleteTime() {
        return mCompleteTime;
    }

    public void setCompleteTime(String completeTime) {
        this.mCompleteTime = completeTime;
    }

    @Override
    public String toString() {
        return "SetParameterValuesResponse [id=" + mId + ", status=" + mStatus + ", startTime="
                + mStartTime + ", completeTime=" + mCompleteTime + "]";
    }
}
