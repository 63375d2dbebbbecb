/*
 * Reads an AutonomousTransferComplete reply. The constructor parses the SOAP text at once and
 * keeps only the text of the first cwmp:ID element, which getId returns. Parse errors are logged
 * or printed rather than thrown, so a failed parse leaves the ID null.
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

/**
 * 功能: AutonomousTransferComplete RPC返回消息类
 */
public class AutonomousTransferCompleteResponse extends AcsRpcMethodResponse {
    private static final String TAG = "AutonomousTransferCompleteResponse";

    private String mId;

    public AutonomousTransferCompleteResponse(String xmlResult) {
        parseSoapXml(xmlResult);
    }

    /** 描述: 解析CWMP报文 */
    @Override
    public void parseSoapXml(String xmlResult) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // 禁止 DOCTYPE，防止外部实体注入；解析器不支持时忽略
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }

        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // A null xmlResult throws NullPointerException here, and none of the catches below
            // handle it, so the exception leaves the constructor.
            ByteArrayInputStream is = new ByteArrayInputStream(xmlResult.getBytes(CHAR_SET));
            Document document = builder.parse(is);

            // This matches the qualified name, so an ID element written with a prefix other than
            // cwmp is not found.
            NodeList node = document.getElementsByTagName("cwmp:ID");

            try {
                // If there is no matching element, or the element has no child, this line throws
                // inside the try and mId stays null.
                mId = node.item(0).getFirstChild().getNodeValue();
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            }
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        } catch (SAXException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public String getId() {
        return mId;
    }
}
