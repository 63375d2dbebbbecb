/*
 * Builds the reply to a set-attributes request. When the status is zero, toSoapXml emits a success
 * envelope whose header echoes the ID and whose body is an empty response element. Any other
 * status goes to the inherited toFaultXml with the ID, the status and the error message. Fields
 * are read only when toSoapXml runs, so the setters must be called first.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

public class SetParameterAttributesResponse extends CpeRpcMethodResponse {

    private String mId = "";
    /**
     * Zero selects the success envelope; any other value, positive or negative, selects the fault
     * path.
     */
    private int mStatus = 0;
    private String mObjectName;
    private String mErrMsg;

    public String toSoapXml() {
        if (mStatus == 0) {
            StringBuilder soapXmlBuilder = new StringBuilder();
            soapXmlBuilder
                    .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' "
                            + "xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' "
                            + "xmlns:xsd='http://www.w3.org/2001/XMLSchema' "
                            + "xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' "
                            + "xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
            soapXmlBuilder.append("<SOAP-ENV:Header>");
            // mId is inserted as stored, and it is empty unless setId was called.
            soapXmlBuilder.append(
                    "<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(mId).append("</cwmp:ID>");
            soapXmlBuilder.append("</SOAP-ENV:Header>");
            soapXmlBuilder.append("<SOAP-ENV:Body>");
            soapXmlBuilder.append("<cwmp:SetParameterAttributesResponse>");
            soapXmlBuilder.append("</cwmp:SetParameterAttributesResponse>");
            soapXmlBuilder.append("</SOAP-ENV:Body>");
            soapXmlBuilder.append("</SOAP-ENV:Envelope>");
            return soapXmlBuilder.toString();
        } else {
            return toFaultXml(mId, mStatus, mErrMsg);
        }
    }

    /**
     * Returns an empty SetParameterAttributesFault element pair, with no per-parameter entries.
     */
    protected String getErrorDetails() {
        StringBuilder soapXmlBuilder = new StringBuilder();
        soapXmlBuilder.append("<SetParameterAttributesFault>");
        soapXmlBuilder.append("</SetParameterAttributesFault>");
        return soapXmlBuilder.toString();
    }


    public void setStatus(int status) {
        this.mStatus = status;
    }


    public void setObjectName(String objectName) {
        this.mObjectName = objectName;
    }


    public void setErrMsg(String errMsg) {
        this.mErrMsg = errMsg;
    }

    public String getId() {
        return mId;
    }


    public void setId(String id) {
        this.mId = id;
    }

    @Override
    public String toString() {
        return "SetParameterAttributesResponse [mId=" + mId + ", mStatus="
                + mStatus + ", mObjectName=" + mObjectName + ", mErrMsg="
                + mErrMsg + "]";
    }

}
