package com.valdafen.tm.cpe.tr069.cperpcmethod;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.ParseException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AddObjectRequest extends CpeRpcMethodRequest {

  /**
   * add-object args
   */
  private AddObjectArgs mAddObjectArgs;

  /**
   * method name
   */
  private String mRpcMethodName;

  /**
   * Parse errors are printed and thrown on as IllegalArgumentException, so no request with half
   * its fields is built.
   */
  public AddObjectRequest(String soapXml) {
    try {
      this.parseSoapXml(soapXml);
    } catch (ParseException | ParserConfigurationException | SAXException | IOException e) {
      e.printStackTrace();
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * parse SOAP-ENV XML
   *
   * @param soapXml SOAP-ENV XML
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException
   */
  @Override
  public void parseSoapXml(String soapXml) throws ParserConfigurationException, SAXException,
          IOException {
    // The method name comes from a separate pull-parser pass over the same string. It is null when
    // no cwmp: element follows the Body tag.
    mRpcMethodName = getRequestName(soapXml);
    mAddObjectArgs = new AddObjectArgs();

    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    // reject DOCTYPE declarations so external entities are never resolved
    try {
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    } catch (ParserConfigurationException e) {
      // Used only when the parser does not support the DOCTYPE feature; entity references are then
      // left unexpanded.
      factory.setExpandEntityReferences(false);
    }
    DocumentBuilder builder = factory.newDocumentBuilder();
    // The string is encoded with CHAR_SET (UTF-8), so the parser reads the same characters the
    // string holds.
    Document doc = builder.parse(new ByteArrayInputStream(soapXml.getBytes(CHAR_SET)));

    // parse SOAP Header:ID
    NodeList cwmpID = doc.getElementsByTagName("cwmp:ID");
    // getElementsByTagName matches the qualified name, so the header must use the cwmp prefix
    // exactly. Only the first match is read.
    if (cwmpID == null || cwmpID.getLength() == 0) {
      throw new ParseException("cwmp:ID is Null");
    }
    String id = cwmpID.item(0).getFirstChild().getNodeValue();
    mAddObjectArgs.setId(id);

    // parse SOAP Body
    NodeList objectName = doc.getElementsByTagName("ObjectName");
    if (objectName == null || objectName.getLength() == 0) {
      throw new ParseException("ObjectName is Null");
    }
    String objectNameValue = objectName.item(0).getFirstChild().getNodeValue();
    mAddObjectArgs.setObjectName(objectNameValue);

    NodeList parameterKey = doc.getElementsByTagName("ParameterKey");
    if (parameterKey == null || parameterKey.getLength() == 0) {
      throw new ParseException("ParameterKey is Null");
    }
    // an empty ParameterKey element has no text child
    Node keyNode = parameterKey.item(0).getFirstChild();
    String parameterKeyValue = keyNode == null ? "" : keyNode.getNodeValue();
    mAddObjectArgs.setParameterKey(parameterKeyValue);
  }

  @Override
  public String getRpcMethodName() {
    return mRpcMethodName;
  }

  @Override
  public AddObjectArgs getCpeRpcMethodRequestArgs() {
    return mAddObjectArgs;
  }
}
