/*
 * Turns a GetRPCMethods SOAP message into the RPC method name and a GetRPCMethodsArgs carrying
 * only the cwmp ID; nothing else is read from the body. The constructor runs parseSoapXml once and
 * the getters return its results. Failures end construction with IllegalArgumentException.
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

public class GetRPCMethodsRequest extends CpeRpcMethodRequest {

	private static final long serialVersionUID = -8992290435352974584L;

	private String mRpcMethodName;

	private GetRPCMethodsArgs mGetRPCMethodsArgs;

	/**
	 * Parse errors are printed and thrown on as IllegalArgumentException, so no request without
	 * its ID is built.
	 */
	public GetRPCMethodsRequest(String soapXml) {
		try {
			parseSoapXml(soapXml);
		} catch (org.apache.http.ParseException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		} catch (SAXException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * ParseException from the HTTP library is unchecked, so it is thrown below without being
	 * declared here; the constructor still catches it.
	 */
	@Override
	public void parseSoapXml(String soapXml)
			throws ParserConfigurationException, SAXException, IOException {
		// Read from the raw text before the DOM parse.
		mRpcMethodName = getRequestName(soapXml);
		mGetRPCMethodsArgs = new GetRPCMethodsArgs();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness does not change getElementsByTagName, which matches the qualified
		// name, so the ID must use the cwmp prefix.
		factory.setNamespaceAware(true);
		// reject DOCTYPE declarations so external entities cannot be resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
			// feature not supported by this parser
		}
		DocumentBuilder parser = factory.newDocumentBuilder();
		Document doc = parser.parse(new ByteArrayInputStream(soapXml.getBytes("UTF-8")));
		NodeList cwmpID = doc.getElementsByTagName("cwmp:ID");
		if (cwmpID == null || cwmpID.getLength() == 0) {
			throw new ParseException("cwmp:ID is Null");
		}
		// Only the first cwmp:ID is read, and it must hold text.
		String id = cwmpID.item(0).getFirstChild().getNodeValue();
		mGetRPCMethodsArgs.setId(id);
	}

	@Override
	public String getRpcMethodName() {
		return mRpcMethodName;
	}

	@Override
	public GetRPCMethodsArgs getCpeRpcMethodRequestArgs() {
		return mGetRPCMethodsArgs;
	}
}
