/*
 * Parses the SOAP text of a FactoryReset call. Only the method name and the cwmp:ID session id are
 * read, and the id goes into a FactoryResetArgs object. The parse runs inside the constructor. A
 * missing ID or any XML parser failure is printed and rethrown as IllegalArgumentException, so a
 * constructed request always holds both values. The getters return exactly what that parse stored.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.ParseException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 类描述：FactoryReset请求
 */
public class FactoryResetRequest extends CpeRpcMethodRequest {

    /**
     * Fixed serialization version id, which applies only when instances of this class are
     * serialized.
     */
    private static final long serialVersionUID = -2009580276255953700L;

    private String mRpcMethodName;

    private FactoryResetArgs mFactoryResetArgs;

    public FactoryResetRequest(String soapXml) {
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

    @Override
    public void parseSoapXml(String soapXml)
            throws ParseException, SAXException, IOException, ParserConfigurationException {
        // Read from the raw string before the DOM parse, so it is recorded even when the XML later
        // fails to parse.
        this.mRpcMethodName = getRequestName(soapXml);

        // 初始化FactoryResetArgs对象
        this.mFactoryResetArgs = new FactoryResetArgs();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // reject DOCTYPE declarations so external entities are never resolved
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            factory.setExpandEntityReferences(false);
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        ByteArrayInputStream bai = new ByteArrayInputStream(soapXml.getBytes("UTF-8"));
        Document doc = builder.parse(bai);

        // ID
        NodeList cwmpID = doc.getElementsByTagName("cwmp:ID");
        // The ID element is the only one required. A message without it raises ParseException,
        // which the constructor turns into IllegalArgumentException.
        if (null == cwmpID || 0 == cwmpID.getLength()) {
            throw new ParseException("cwmp:ID is Null");
        }
        String id = cwmpID.item(0).getFirstChild().getNodeValue();
        this.mFactoryResetArgs.setId(id);

    }

    @Override
    public String getRpcMethodName() {
        return mRpcMethodName;
    }

    /**
     * Narrows the inherited return type and returns the same instance the parse filled.
     */
    @Override
    public FactoryResetArgs getCpeRpcMethodRequestArgs() {
        return mFactoryResetArgs;
    }
}
