/*
 * Renders the reply to a DeleteObject call as a SOAP envelope. A status of 0 gives a
 * DeleteObjectResponse body with just that status. Any other status is passed, with the ID and
 * error message, to the parent's fault builder, which adds this class's empty DeleteObjectFault
 * detail.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

public class DeleteObjectResponse extends CpeRpcMethodResponse {
  /**
   * cwmp:ID
   */
  private String mId = "";
  /**
   * Status
   */
  private Integer mStatus = 0;
  /**
   * ObjectName
   */
  private String mObjectName;

  /**
   * Message put in FaultString when the status is nonzero.
   */
  private String mErrMsg;

  @Override
  public String toSoapXml() {
    // The body holds only Status, so status 0 yields <Status>0</Status> and no instance number.
    if (mStatus==0) {
      StringBuilder soapXml = new StringBuilder();
      soapXml.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' " +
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
              .append("<cwmp:DeleteObjectResponse>")
              .append("<Status>").append(mStatus).append("</Status>")
              .append("</cwmp:DeleteObjectResponse>")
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
    // Inserted by toFaultXml after FaultString inside cwmp:Fault.
    soapXml.append("<DeleteObjectFault>")
            .append("</DeleteObjectFault>");
    return soapXml.toString();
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

  /**
   * Kept only for toString; the XML never includes it.
   */
  public void setObjectName(String objectName) {
    this.mObjectName = objectName;
  }

  public void setErrMsg(String errMsg) {
    this.mErrMsg = errMsg;
  }

  @Override
  public String toString() {
    return "DeleteObjectResponse [mId=" + mId + ", mStatus=" + mStatus + ", mObjectName="
            + mObjectName + ", mErrMsg=" + mErrMsg + "]";
  }
}
