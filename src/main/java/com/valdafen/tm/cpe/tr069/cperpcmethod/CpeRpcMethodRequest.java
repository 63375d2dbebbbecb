/*
 * Base for request classes that turn a CWMP SOAP request string into an RPC name and an arguments
 * object. Subclasses implement parseSoapXml to fill their own fields and expose them through the
 * two getters. They call getRequestName as the shared helper that reads the RPC name, and CHAR_SET
 * is the charset both use to turn the string into bytes.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class CpeRpcMethodRequest {

  protected static final String CHAR_SET = "UTF-8";
  /**
   * Length of the "cwmp:" prefix stripped from the RPC element name.
   */
  private static final int CWMP_PREFIX_LENGTH = 5;

  /**
   * get method name
   *
   * @return a method name
   */
  public static String getRequestName(String soapXml) {
    // Set once a SOAP-ENV:Body or soap:Body start tag is seen, so cwmp: tags before the body, such
    // as cwmp:ID, are skipped.
    boolean isBody = false;
    ByteArrayInputStream stream = null;
    try {
      stream = new ByteArrayInputStream(soapXml.getBytes(CHAR_SET));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    try {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      XmlPullParser parser = factory.newPullParser();
      parser.setInput(stream, CHAR_SET);
      int eventType = parser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        String requestName;
        switch (eventType) {
          case XmlPullParser.START_TAG:
            requestName = parser.getName();
            // Relies on the tag name keeping its prefix; for <cwmp:AddObject> after the body tag,
            // substring(5) returns "AddObject".
            if (isBody && requestName.startsWith("cwmp:")) {
              return requestName.substring(CWMP_PREFIX_LENGTH);
            } else if ("SOAP-ENV:Body".equals(requestName)
                    || "soap:Body".equals(requestName)) {
              isBody = true;
            }
            break;
        }
        eventType = parser.next();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached when no cwmp: element follows the body tag or parsing fails, so callers can receive
    // null.
    return null;
  }

  /**
   * parse SOAP-ENV XML
   *
   * @param soapXml SOAP-ENV XML
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException
   */
  public abstract void parseSoapXml(String soapXml) throws SAXException, IOException,
          ParserConfigurationException;

  /**
   * get method name
   *
   * @return a method name
   */
  public abstract String getRpcMethodName();

  /**
   * get CpeRpcMethodRequest Arguments
   *
   * @return CpeRpcMethodRequest Arguments
   */
  public abstract CpeRpcMethodRequestArgs getCpeRpcMethodRequestArgs();
}
