/*
 * Turns a GetParameterValues SOAP message into the RPC method name and a GetParameterValuesArgs
 * with the cwmp ID and the requested parameter names. The constructor calls parseSoapXml once,
 * which reads the ID and then the text of every string element in document order; the getters
 * return the results. Any parse failure makes construction throw IllegalArgumentException.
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

public class GetParameterValuesRequest extends CpeRpcMethodRequest {

	private static final long serialVersionUID = 1975839172839691221L;

	private String mRpcMethodName;

	private GetParameterValuesArgs mGetParameterValuesArgs;

	/**
	 * As with the other requests, parse errors are printed and thrown on as
	 * IllegalArgumentException, and no object is built.
	 */
	public GetParameterValuesRequest(String soapXml) {
		// 解析soap文件
		try {
			parseSoapXml(soapXml);
		} catch (org.apache.http.ParseException e) {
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
    @SuppressLint("NewApi")
	public void parseSoapXml(String soapXml) throws ParseException,
			SAXException, IOException, ParserConfigurationException {
		mRpcMethodName = getRequestName(soapXml);
		mGetParameterValuesArgs = new GetParameterValuesArgs();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// reject DOCTYPE declarations so external entities cannot be resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
			// feature not supported by this parser
		}
		DocumentBuilder parser = factory.newDocumentBuilder();
		Document doc = parser.parse(new ByteArrayInputStream(soapXml
				.getBytes("UTF-8")));
		// Matched by qualified name, so the ID is found only under the cwmp prefix; only the first
		// match is read and it must contain text.
		NodeList cwmpID = doc.getElementsByTagName("cwmp:ID");
		if (cwmpID == null || cwmpID.getLength() == 0) {
			throw new ParseException("cwmp:ID is Null");
		}
		String id = cwmpID.item(0).getFirstChild().getNodeValue();
		mGetParameterValuesArgs.setId(id);

		// This takes every element named string anywhere in the document, not just those inside
		// ParameterNames; a prefixed tag such as xsd:string would not match.
		NodeList parameterList = doc.getElementsByTagName("string");
		if (parameterList == null || parameterList.getLength() == 0) {
			throw new ParseException("ParameterNames is Null");
		}

		int size = parameterList.getLength();

		List<String> parameterNames = new ArrayList<String>();

		for (int j = 0; j < size; j++) {
			Node parameter = parameterList.item(j);

			// An empty string element has no children and aborts the whole parse, so no request is
			// built.
			if (parameter == null || parameter.getChildNodes().getLength() == 0) {
				throw new ParseException("string is Null");
			}
			// Only the first child's text is used, trimmed: a body of " Device.Info. " becomes
			// "Device.Info.". Order is kept and duplicates stay.
			String name = parameter.getChildNodes().item(0).getTextContent().trim();
			parameterNames.add(name);
		}
		// Set only after the loop ends, so the args never hold a half-filled names list.
		mGetParameterValuesArgs.setParameterNames(parameterNames);
	}

	@Override
	public String getRpcMethodName() {
		return mRpcMethodName;
	}

	@Override
	public GetParameterValuesArgs getCpeRpcMethodRequestArgs() {
		return mGetParameterValuesArgs;
	}

}
