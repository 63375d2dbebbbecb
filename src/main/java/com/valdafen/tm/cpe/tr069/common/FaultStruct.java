/*
 * Carries a CWMP fault code and fault string, either set by the CPE before it builds a request or
 * read from an ACS reply. The parsing constructor swallows every parse error, so a caller tests
 * getFaultCode for null to tell a fault from a normal reply.
 */
package com.valdafen.tm.cpe.tr069.common;

import com.valdafen.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A CWMP fault: the FaultCode and FaultString that the CPE reports in its own requests, or that
 * the ACS sends back in a SOAP Fault. Parsed from a body, the code stays null when the body holds
 * no Fault.
 */
public class FaultStruct extends AcsRpcMethodResponse {

    private Integer mFaultCode;

    private String mFaultString;

    public FaultStruct() {
    }

    public FaultStruct(String soapXml) {
        // A null or empty body skips parsing and leaves both fields null.
        if (soapXml != null && soapXml.length() > 0) {
            try {
                parseSoapXml(soapXml);
            } catch (Exception e) {
                // Not XML: no fault.
            }
        }
    }

    @Override
    public void parseSoapXml(String xmlResult) throws SAXException, IOException,
            ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = factory.newDocumentBuilder().parse(
                new ByteArrayInputStream(xmlResult.getBytes(CHAR_SET)));
        // Matches Fault in any namespace and uses the first match in document order. FaultCode and
        // FaultString are then searched among all of its descendants, at any depth.
        NodeList faults = doc.getElementsByTagNameNS("*", "Fault");
        if (faults.getLength() == 0) {
            return;
        }
        Element fault = (Element) faults.item(0);
        NodeList code = fault.getElementsByTagNameNS("*", "FaultCode");
        if (code.getLength() > 0) {
            // Surrounding whitespace is trimmed first, so ' 9005 ' becomes 9005. Text that is not
            // an integer throws a NumberFormatException, which the parsing constructor catches
            // like any other error, leaving the code null.
            mFaultCode = Integer.valueOf(code.item(0).getTextContent().trim());
        }
        NodeList string = fault.getElementsByTagNameNS("*", "FaultString");
        if (string.getLength() > 0) {
            // Unlike the code, the string keeps its whitespace.
            mFaultString = string.item(0).getTextContent();
        }
    }

    public Integer getFaultCode() {
        return mFaultCode;
    }

    public void setFaultCode(Integer faultCode) {
        this.mFaultCode = faultCode;
    }

    public String getFaultString() {
        return mFaultString;
    }

    public void setFaultString(String faultString) {
        this.mFaultString = faultString;
    }
}
