/*
 * Parses a GetParameterAttributes call into its session id and an ordered list of parameter names.
 * As in the other request classes, the constructor runs the parse at once and turns any failure
 * into IllegalArgumentException. Names are taken from every element called string, in document
 * order, using each element's trimmed first-child text.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

import android.annotation.SuppressLint;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.ParseException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GetParameterAttributesRequest extends CpeRpcMethodRequest {

    private static final long serialVersionUID = -6466877009784876091L;

    private String mRpcMethodName;

    private GetParameterAttributesArgs mGetParameterAttributesArgs;

    public GetParameterAttributesRequest(String soapXml) {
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
     * Suppresses Android lint's newer-API warning for the calls made in this method.
     */
    @SuppressLint("NewApi")
	@Override
    public void parseSoapXml(String soapXml)
            throws ParseException, SAXException, IOException, ParserConfigurationException {
        this.mRpcMethodName = getRequestName(soapXml);

        // 初始化GetParameterAttributesArgs对象
        this.mGetParameterAttributesArgs = new GetParameterAttributesArgs();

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
        if (null == cwmpID || 0 == cwmpID.getLength()) {
            throw new ParseException("cwmp:ID is Null");
        }
        String id = cwmpID.item(0).getFirstChild().getNodeValue();
        this.mGetParameterAttributesArgs.setId(id);

        // Matches string elements anywhere in the document, not only those under ParameterNames,
        // and at least one must exist or the parse stops.
        NodeList string = doc.getElementsByTagName("string");
        if (null == string || 0 == string.getLength()) {
            throw new ParseException("ParameterNames is Null");
        }

        List<String> parameters = new ArrayList<String>();
        for (int i = 0; i < string.getLength(); i++) {
            Node node = string.item(i);
        	// An element with no child, such as <string/>, aborts the whole parse instead of being
        	// skipped.
        	if (null == node || 0 == node.getChildNodes().getLength()) {
        		throw new ParseException("string is Null");
        	}
            // Only the first child's text is used, with surrounding whitespace trimmed; for
            // example, <string> A.B. </string> becomes "A.B.".
            String value = node.getChildNodes().item(0)
                    .getTextContent().trim();
            parameters.add(value);
        }
        // The list is built fresh on each parse and handed over by reference.
        this.mGetParameterAttributesArgs.setParameterNames(parameters);
    }
    
    @Override
    public String getRpcMethodName() {
        return mRpcMethodName;
    }

    @Override
    public GetParameterAttributesArgs getCpeRpcMethodRequestArgs() {
        return mGetParameterAttributesArgs;
    }
}
