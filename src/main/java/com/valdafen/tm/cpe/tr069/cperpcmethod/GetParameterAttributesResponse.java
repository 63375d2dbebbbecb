/*
 * Renders a GetParameterAttributes reply as SOAP text from a session id and a list of
 * ParameterAttributeStruct entries. toSoapXml writes the envelope and header. getBody then adds
 * one ParameterList block whose array size is the list length, and getAccessList nests each
 * entry's access list inside it. A null parameter list leaves the response element empty, and a
 * null access list drops that entry's AccessList element.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterAttributeStruct;

import java.util.List;

public class GetParameterAttributesResponse extends CpeRpcMethodResponse {

    /** 会话Id号 */
    private String mId;

    /** 参数属性列表 */
    private List<ParameterAttributeStruct> mParameterList;

    public GetParameterAttributesResponse() {
        this.mId = "";
        this.mParameterList = null;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public List<ParameterAttributeStruct> getParameterList() {
        return mParameterList;
    }

    public void setParameterList(List<ParameterAttributeStruct> parameterList) {
        this.mParameterList = parameterList;
    }

    /**
     * Values are appended without escaping, so the id, the names and the access strings must
     * already be valid XML text.
     */
    @Override
    public String toSoapXml() {
        StringBuilder soapXml = new StringBuilder();
        soapXml.append("<SOAP-ENV:Envelope ");
        soapXml.append("xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' ");
        soapXml.append("xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' ");
        soapXml.append("xmlns:xsd='http://www.w3.org/2001/XMLSchema' ");
        soapXml.append("xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' ");
        soapXml.append("xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");

        // Header
        soapXml.append("<SOAP-ENV:Header>");
        soapXml.append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(mId).append("</cwmp:ID>");
        soapXml.append("</SOAP-ENV:Header>");

        // Body
        soapXml.append("<SOAP-ENV:Body>");
        soapXml.append("<cwmp:GetParameterAttributesResponse>");
        soapXml.append(this.getBody());
        soapXml.append("</cwmp:GetParameterAttributesResponse>");
        soapXml.append("</SOAP-ENV:Body>");

        soapXml.append("</SOAP-ENV:Envelope>");

        return soapXml.toString();
    }

    /**
     * With a null list this returns an empty string. An empty but non-null list still writes a
     * ParameterList element with size 0 and no entries.
     */
    private String getBody() {
        StringBuilder soapXml = new StringBuilder();
        if (null != mParameterList) {
            // The array size comes from the list length, so three entries give [3], which matches
            // the number of entries written below.
            soapXml.append("<ParameterList ")
            .append("xsi:type='SOAP-ENC:Array' ")
            .append("SOAP-ENC:arrayType='cwmp:ParameterInfoStruct[")
            .append(mParameterList.size()).append("]'>");

            for (int i = 0; i < mParameterList.size(); i++) {
                ParameterAttributeStruct parameterAttributeStruct = mParameterList
                        .get(i);
                // For each entry the element order is Name, Notification, then the optional
                // AccessList. The notification is appended as whatever getNotification returns.
                soapXml.append("<").append("ParameterAttributeStruct").append(">");
                soapXml.append("<Name>").append(parameterAttributeStruct.getName())
                        .append("</Name>");
                soapXml.append("<Notification>").append(parameterAttributeStruct.getNotification())
                        .append("</Notification>");
                soapXml.append(this.getAccessList(parameterAttributeStruct
                                .getAccessList()));
                soapXml.append("</").append("ParameterAttributeStruct").append(">");
            }

            soapXml.append("</ParameterList>");
        }
        return soapXml.toString();
    }

    @Override
    protected String getErrorDetails() {
        StringBuilder soapXml = new StringBuilder();
        soapXml.append("<GetParameterAttributesFault>");
        soapXml.append("</GetParameterAttributesFault>");
        return soapXml.toString();
    }

    /**
     * Returns "" for a null list. Otherwise it writes one AccessList element whose size counts the
     * strings; for example, a one-entry list gives [1] and a single <string> child.
     */
    private String getAccessList(List<String> accessList) {

        StringBuilder soapXml = new StringBuilder();
        if (null != accessList) {
            soapXml.append("<AccessList ")
            .append("xsi:type='SOAP-ENC:Array' ")
            .append("SOAP-ENC:arrayType='cwmp:ParameterInfoStruct[")
            .append(accessList.size()).append("]'>");
            for (int j = 0; j < accessList.size(); j++) {
                soapXml.append("<string>").append(accessList.get(j)).append("</string>");
            }
            soapXml.append("</AccessList>");
        }

        return soapXml.toString();
    }

}
