/*
 * Parses a reboot request envelope into RebootArgs. The constructor runs parseSoapXml once, so a
 * built object already has its method name and arguments. Any parse failure means no object is
 * returned. Parsing rejects DOCTYPE, requires a cwmp:ID element and takes its first text, and
 * reads the command key only when it is present and non-empty.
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

public class RebootRequest extends CpeRpcMethodRequest {

    private static final long serialVersionUID = -2009580276255953700L;
    private RebootArgs mRebootArgs;
    private String mRpcMethodName;

    /**
     * Every listed exception is printed and rethrown wrapped, so callers need only handle
     * IllegalArgumentException.
     */
    public RebootRequest(String soapXml) {
        try {
            parseSoapXml(soapXml);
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


    public void parseSoapXml(String soapXml) throws ParseException, SAXException, IOException, ParserConfigurationException {
        // The name comes from the raw text before any XML parsing. The args are replaced next, so
        // a later failure leaves fresh args holding only what was set before it.
        mRpcMethodName = getRequestName(soapXml);
        mRebootArgs = new RebootArgs();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        /* 打开命名空间支持 */
        factory.setNamespaceAware(true);
        // reject DOCTYPE declarations so external entities are never resolved
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // If the parser lacks that feature, entity expansion is switched off instead and
            // building goes on.
            factory.setExpandEntityReferences(false);
        }

        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder
                .parse(new ByteArrayInputStream(soapXml.getBytes("UTF-8")));

        // id
        NodeList cwmpID = doc.getElementsByTagName("cwmp:ID");
        // The lookup matches the literal qualified name, so the element must use the cwmp prefix.
        // A missing ID is the only case this method rejects itself.
        if (cwmpID == null || cwmpID.getLength() == 0) {
            throw new ParseException("cwmp:ID is Null");
        }
        String id = cwmpID.item(0).getFirstChild().getNodeValue();
        mRebootArgs.setId(id);

        // CommandKey
        NodeList commandKey = doc.getElementsByTagName("CommandKey");
        // A missing or empty CommandKey element is allowed and keeps the default empty string.
        if (commandKey.getLength() > 0 && commandKey.item(0).getFirstChild() != null) {
            mRebootArgs.setCommandKey(commandKey.item(0).getFirstChild().getNodeValue());
        }

    }

    public String getRpcMethodName() {
        return mRpcMethodName;
    }

    @Override
    public RebootArgs getCpeRpcMethodRequestArgs() {

        return mRebootArgs;
    }

}
