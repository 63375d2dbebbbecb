/*
 * Holds the three values read from an AddObject SOAP request: the cwmp:ID header value, the object
 * path and the parameter key. Each field starts as an empty string and changes only through its
 * setter, and toString joins all three for logging.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

public class AddObjectArgs implements CpeRpcMethodRequestArgs {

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
    this.mId = id;
  }

  public String getObjectName() {
    return mObjectName;
  }

  public void setObjectName(String objectName) {
    this.mObjectName = objectName;
  }

  public String getParameterKey() {
    return mParameterKey;
  }

  public void setParameterKey(String parameterKey) {
    this.mParameterKey = parameterKey;
  }

  @Override
  public String toString() {
    return "AddObjectArgs [id=" + mId + ",objectName=" + mObjectName + ",parameterKey="
            + mParameterKey + "]";
  }
}
