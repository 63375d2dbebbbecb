/*
 * Carries the values parsed from a DeleteObject SOAP request: the cwmp:ID header value, the object
 * path to delete and the parameter key. All three start as empty strings and change only through
 * their setters, and toString lists them for logging.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

public class DeleteObjectArgs implements CpeRpcMethodRequestArgs {

  /**
   * cwmp:ID
   */
  private String mId = "";
  /**
   * ObjectName
   */
  private String mObjectName = "";

  /**
   * ParameterKey
   */
  private String mParameterKey = "";

  public String getId() {
    return mId;
  }

  public void setId(String id) {
    mId = id;
  }

  public String getObjectName() {
    return mObjectName;
  }

  public void setObjectName(String objectName) {
    mObjectName = objectName;
  }

  public String getParameterKey() {
    return mParameterKey;
  }

  public void setParameterKey(String mParameterKey) {
    this.mParameterKey = mParameterKey;
  }

  @Override
  public String toString() {
    return "DeleteObjectArgs [id=" + mId + ",objectName=" + mObjectName + ",parameterKey="
            + mParameterKey + "]";
  }
}
