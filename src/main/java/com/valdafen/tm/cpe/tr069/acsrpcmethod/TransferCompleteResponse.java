/*
 * Parses an ACS reply to TransferComplete and keeps only the text of its cwmp:ID element, which
 * getId returns. Parsing runs once, from the constructor. Parser, I/O and lookup failures are
 * logged or printed rather than thrown, and they leave the id null.
 */
package com.valdafen.tm.cpe.tr069.acsrpcmethod;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TransferCompleteResponse extends AcsRpcMethodResponse {

    private static final String TAG = "TransferCompleteResponse";
    
    private String id;
    /**
     * 构造函数
     * 
     * @param soapXml
     */

    public TransferCompleteResponse(String soapXml) {
        parseSoapXml(soapXml);
    }

    @Override
    public void parseSoapXml(String soapXml) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // Reject DOCTYPE declarations so external entities cannot be resolved
        try
        {
            // If the parser does not support this feature, a warning is logged and parsing
            // continues without the restriction.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (ParserConfigurationException e)
        {
            Log.w(TAG, "" + e.getMessage());
        }
        DocumentBuilder builder;
        try
        {
            builder = factory.newDocumentBuilder();
            // A null soapXml fails here with a NullPointerException that none of the catch blocks
            // handle, so it propagates out of the constructor.
            Document doc = builder.parse(new ByteArrayInputStream(soapXml.getBytes("UTF-8")));
            // Matches on the qualified tag name, so an ID element under any prefix other than cwmp
            // is not found.
            NodeList node = doc.getElementsByTagName("cwmp:ID");
            try
            {
                // A missing element makes item(0) null, and an empty ID element has no first
                // child; either case throws here, the exception is logged, and id stays null.
                id = node.item(0).getFirstChild().getNodeValue();
            }
            catch (Exception e)
            {
                Log.e(TAG, ""+e.getMessage());
            }
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

}
