/*
 * Parses the ACS's InformResponse envelope into its session ID as soon as the object is
 * constructed. It uses a namespace-aware DOM parser that refuses any DOCTYPE.
 */
package com.valdafen.tm.cpe.tr069.acsrpcmethod;

import android.util.Log;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The ACS's InformResponse. Parsing happens in the constructor and failures are logged, so getId
 * returns null for a body without a cwmp:ID.
 */
public class InformResponse extends AcsRpcMethodResponse {

    private static final String TAG = "InformResponse";

    private String mId;

    public InformResponse(String soapXml) {
        parseSoapXml(soapXml);
    }

    @Override
    public void parseSoapXml(String soapXml) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            // With this feature set, a body that declares a DOCTYPE fails to parse and is logged
            // like any other failure.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = factory.newDocumentBuilder().parse(
                    new ByteArrayInputStream(soapXml.getBytes(CHAR_SET)));
            // The qualified name must match the prefix literally. An ID under another prefix is
            // not found, item(0) is null, and the exception that follows is caught and logged.
            NodeList node = doc.getElementsByTagName("cwmp:ID");
            mId = node.item(0).getFirstChild().getNodeValue();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    public String getId() {
        return mId;
    }
}
