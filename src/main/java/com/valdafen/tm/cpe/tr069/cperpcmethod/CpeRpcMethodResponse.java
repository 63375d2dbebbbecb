/*
 * Base for response classes that render themselves as SOAP XML, with a shared builder for CWMP
 * fault envelopes. Subclasses write their success XML in toSoapXml and call toFaultXml on error,
 * supplying their own detail element through getErrorDetails.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

public abstract class CpeRpcMethodResponse {

  /**
   * form a xml
   *
   * @return a xml
   */
  public abstract String toSoapXml();

  /**
   * error detail
   *
   * @return Detail String
   */
  protected abstract String getErrorDetails();

  /**
   * The outer faultcode and faultstring are fixed as Client and CWMP fault. The given status and
   * message go into cwmp:Fault, followed by the subclass's details, and id is echoed in the
   * cwmp:ID header.
   */
  protected String toFaultXml(String id, Integer status, String errMsg) {
    StringBuilder soapXml = new StringBuilder();
    soapXml.append(
            "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' " +
                    "xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' " +
                    "xmlns:xsd='http://www.w3.org/2001/XMLSchema' " +
                    "xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' " +
                    "xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
    soapXml.append("<SOAP-ENV:Header>")
            .append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>")
            .append(id)
            .append("</cwmp:ID>")
            .append("</SOAP-ENV:Header>");
    soapXml.append("<SOAP-ENV:Body>")
            .append("<SOAP-ENV:Fault>")
            .append("<faultcode xsi:type=\"xsd:string\">Client</faultcode>")
            .append("<faultstring xsi:type=\"xsd:string\">CWMP fault</faultstring>")
            .append("<detail>")
            .append("<cwmp:Fault>")
            .append("<FaultCode>").append(status).append("</FaultCode>")
            .append("<FaultString>").append(errMsg).append("</FaultString>")
            .append(getErrorDetails())
            .append("</cwmp:Fault>")
            .append("</detail>")
            .append("</SOAP-ENV:Fault>")
            .append("</SOAP-ENV:Body>")
            .append("</SOAP-ENV:Envelope>");
    return soapXml.toString();
  }
}
