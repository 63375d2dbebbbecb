/*
 * Produces the fixed SOAP text the CPE sends to acknowledge a ChangeDUState request. Its body
 * element is empty, and only the header ID varies. setId must be given the request's ID before
 * toSoapXml is called, or the header carries an empty ID.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

/**
 * Builds the empty ChangeDUStateResponse envelope. There is no fault path here.
 */
public class ChangeDUStateResponse extends CpeRpcMethodResponse {

    private String mId = "";

    public void setId(String id) {
        this.mId = id;
    }

    @Override
    public String toSoapXml() {
        StringBuilder soapXml = new StringBuilder();
        soapXml.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
        soapXml.append("<SOAP-ENV:Header>");
        // The ID is appended without XML escaping, so it must not contain markup characters such
        // as < or &.
        soapXml.append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(mId).append("</cwmp:ID>");
        soapXml.append("</SOAP-ENV:Header>");
        soapXml.append("<SOAP-ENV:Body>");
        soapXml.append("<cwmp:ChangeDUStateResponse></cwmp:ChangeDUStateResponse>");
        soapXml.append("</SOAP-ENV:Body>");
        soapXml.append("</SOAP-ENV:Envelope>");
        return soapXml.toString();
    }

    @Override
    protected String getErrorDetails() {
        return "<ChangeDUStateFault></ChangeDUStateFault>";
    }
}
