/*
 * Builds the SOAP envelope sent back for an AddObject call from values set on it, and the status
 * field chooses between a success body and a CWMP fault. A status of 0 yields an AddObjectResponse
 * body carrying the instance number and status. Any other status is passed, with the ID and error
 * message, to the parent's shared fault builder, which also embeds this class's own fault detail
 * element.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

public class AddObjectResponse extends CpeRpcMethodResponse {

  /**
   * cwmp:ID
   */
  private String mId = "";
  /**
   * InstanceNumber
   */
  private Integer mInstanceNumber = 0;
  /**
   * Status
   */
  private Integer mStatus = 0;
  /**
   * ObjectName
   */
  private String mObjectName;

  /**
   * Text placed in FaultString when the status is nonzero; the success body ignores it.
   */
  private String mErrMsg = "";

  @Override
  public String toSoapXml() {
    // Only 0 counts as success here; for example status 0 with instance number 3 gives
    // <InstanceNumber>3</InstanceNumber><Status>0</Status>, while any nonzero status produces a
    // fault envelope instead.
    if (mStatus == 0) {
      StringBuilder soapXml = new StringBuilder();
      soapXml.append(
              "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' " +
                      "xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' " +
                      "xmlns:xsd='http://www.w3.org/2001/XMLSchema' " +
                      "xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' " +
                      "xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
      soapXml.append("<SOAP-ENV:Header>")
              .append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>")
              .append(mId)
              .append("</cwmp:ID>")
              .append("</SOAP-ENV:Header>");
      soapXml.append("<SOAP-ENV:Body>")
              .append("<cwmp:AddObjectResponse>")
              .append("<InstanceNumber>")
              .append(mInstanceNumber)
              .append("</InstanceNumber>")
              .append("<Status>").append(mStatus).append("</Status>")
              .append("</cwmp:AddObjectResponse>")
              .append("</SOAP-ENV:Body>")
              .append("</SOAP-ENV:Envelope>");
      return soapXml.toString();
    } else {
      return toFaultXml(mId, mStatus, mErrMsg);
    }
  }

  @Override
  protected String getErrorDetails() {
    StringBuilder soapXml = new StringBuilder();
    // An empty element, which toFaultXml appends right after FaultString inside cwmp:Fault.
    soapXml.append("<AddObjectFault>")
            .append("</AddObjectFault>");
    return soapXml.toString();
  }

  public String getId() {
    return mId;
  }

  public void setId(String id) {
    this.mId = id;
  }

  public Integer getInstanceNumber() {
    return mInstanceNumber;
  }

  public void setInstanceNumber(Integer instanceNumber) {
    this.mInstanceNumber = instanceNumber;
  }

  public Integer getStatus() {
    return mStatus;
  }

  public void setStatus(Integer status) {
    this.mStatus = status;
  }

  public void setErrMsg(String errMsg) {
    this.mErrMsg = errMsg;
  }

  /**
   * Stored only for toString; neither XML form includes it.
   */
  public void setObjectName(String mObjectName) {
    this.mObjectName = mObjectName;
  }

  @Override
  public String toString() {
    return "AddObjectResponse [mId=" + mId + ", mInstanceNumber=" + mInstanceNumber
            + ", mStatus=" + mStatus + ", mObjectName=" + mObjectName + ", mErrMsg=" + mErrMsg
            + "]";
  }
}
