/*
 * Parses a DeleteObject SOAP request into a DeleteObjectArgs object. The constructor calls
 * parseSoapXml straight away. That method reads the RPC name with the shared pull parser, then
 * builds a DOM and copies the first cwmp:ID, ObjectName and ParameterKey elements into a fresh
 * args object. The getters return what that parse stored.
 */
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

public class DeleteObjectRequest extends CpeRpcMethodRequest {

  private static final long serialVersionUID = 7546413977890892617L;

  /**
   * delete-object args
   */
  private DeleteObjectArgs deleteObjectArgs;

  /**
   * method name
   */
  private String rpcMethodName;

  /**
   * Parse errors are printed and thrown on as IllegalArgumentException, so no request with half
   * its fields is built.
   */
  public DeleteObjectRequest(String soapXml) {
    try {
      this.parseSoapXml(soapXml);
    } catch (ParseException e) {
      e.printStackTrace();
      throw new IllegalArgumentException(e);
    } catch (SAXException e) {
      e.printStackTrace();
      throw new IllegalArgumentException(e);
    } catch (IOException e) {
      e.printStackTrace();
      throw new IllegalArgumentException(e);
    } catch (ParserConfigurationException e) {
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
  public void parseSoapXml(String soapXml) throws SAXException, IOException,
          ParserConfigurationException {
    // A separate pull parse of the same text; the name is null when no cwmp: element follows the
    // body tag.
    rpcMethodName = getRequestName(soapXml);
    // A new args object on each call, so a repeat parse does not keep old values.
    deleteObjectArgs = new DeleteObjectArgs();

    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Even with namespace awareness on, getElementsByTagName matches the qualified name as
    // written, so the prefixes used below must match the document's.
    factory.setNamespaceAware(true);
    // reject DOCTYPE declarations so external entities are never resolved
    try {
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    } catch (ParserConfigurationException e) {
      factory.setExpandEntityReferences(false);
    }
    DocumentBuilder builder = factory.newDocumentBuilder();
    Document doc = builder.parse(new ByteArrayInputStream(soapXml.getBytes(CHAR_SET)));

    // parse SOAP Header:ID
    NodeList cwmpID = doc.getElementsByTagName("cwmp:ID");
    if (cwmpID == null || cwmpID.getLength() == 0) {
      throw new ParseException("cwmp:ID is Null");
    }
    // Uses the first cwmp:ID element anywhere in the document.
    String id = cwmpID.item(0).getFirstChild().getNodeValue();
    deleteObjectArgs.setId(id);

    // parse SOAP Body
    NodeList objectName = doc.getElementsByTagName("ObjectName");
    // A missing element raises ParseException, which the constructor wraps in
    // IllegalArgumentException.
    if (objectName == null || objectName.getLength() == 0) {
      throw new ParseException("ObjectName is Null");
    }
    String objectNameValue = objectName.item(0).getFirstChild().getNodeValue();
    deleteObjectArgs.setObjectName(objectNameValue);

    NodeList parameterKey = doc.getElementsByTagName("ParameterKey");
    if (parameterKey == null || parameterKey.getLength() == 0) {
      throw new ParseException("ParameterKey is Null");
    }
    // an empty ParameterKey element has no text child
    Node keyNode = parameterKey.item(0).getFirstChild();
    // A self-closing <ParameterKey/> gives "" here rather than failing.
    String parameterKeyValue = keyNode == null ? "" : keyNode.getNodeValue();
    deleteObjectArgs.setParameterKey(parameterKeyValue);
  }

  @Override
  public String getRpcMethodName() {
    return rpcMethodName;
  }

  @Override
  public DeleteObjectArgs getCpeRpcMethodRequestArgs() {
    // Holds the values from the parse the constructor ran.
    return this.deleteObjectArgs;
  }
}
