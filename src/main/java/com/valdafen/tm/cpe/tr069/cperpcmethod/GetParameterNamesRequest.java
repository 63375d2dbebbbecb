/*
 * Turns a GetParameterNames SOAP message into the RPC method name and a GetParameterNamesArgs
 * holding the cwmp ID, the parameter path and the next-level flag. The constructor runs
 * parseSoapXml once, which fills both fields, and the two getters then hand them out. Any parse
 * error ends construction with IllegalArgumentException.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

import com.valdafen.tm.common.CommUtility;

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

public class GetParameterNamesRequest extends CpeRpcMethodRequest {

	private static final long serialVersionUID = 47268130273185372L;

	/**
	 * Taken from the raw SOAP text by getRequestName before the DOM is built.
	 */
	private String mRpcMethodName;

	private GetParameterNamesArgs mGetParameterNamesArgs;

	/**
	 * A parse failure is printed and thrown on as IllegalArgumentException, so no request with
	 * half its fields is built.
	 */
	public GetParameterNamesRequest(String soapXml) {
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

	/*
	 * <cwmp:ID>(.*?)</cwmp:ID> <ParameterPath>(.*?)</ParameterPath>
	 * <NextLevel>(.*?)</NextLevel>
	 */
	@Override
    public void parseSoapXml(String soapXml) throws ParseException, SAXException, IOException, ParserConfigurationException {
		// The args object is replaced on every call, so values from an earlier parse never carry
		// over.
		mRpcMethodName = getRequestName(soapXml);
		mGetParameterNamesArgs = new GetParameterNamesArgs();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Even with namespace awareness, getElementsByTagName matches the qualified name as
		// written, so the lookups below find the ID only when the sender uses the cwmp prefix.
		factory.setNamespaceAware(true);
		// reject DOCTYPE declarations so external entities cannot be resolved
		try {
			// When the feature is accepted, a message carrying a DOCTYPE fails in parse with
			// SAXException, which the constructor turns into IllegalArgumentException.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
			// feature not supported by this parser
		}
		DocumentBuilder parser = factory.newDocumentBuilder();
		Document doc = parser.parse(new ByteArrayInputStream(soapXml
				.getBytes("UTF-8")));
		NodeList cwmpID = doc.getElementsByTagName("cwmp:ID");
		if (cwmpID == null || cwmpID.getLength() == 0) {
			throw new ParseException("cwmp:ID is Null");
		}
		// Only the first cwmp:ID counts, and it must hold text, since its first child node
		// supplies the value.
		String id = cwmpID.item(0).getFirstChild().getNodeValue();
		mGetParameterNamesArgs.setId(id);

		NodeList parameterPath = doc.getElementsByTagName("ParameterPath");
		if (parameterPath == null || parameterPath.getLength() == 0) {
			throw new ParseException("ParameterPath is Null");
		}
		// an empty ParameterPath element (the top of the tree) has no text child
		Node pathNode = parameterPath.item(0).getFirstChild();
		String parameterPathValue = pathNode == null ? "" : pathNode.getNodeValue();
		mGetParameterNamesArgs.setParameterPath(parameterPathValue);

		NodeList nextLevel = doc.getElementsByTagName("NextLevel");
		if (nextLevel == null || nextLevel.getLength() == 0) {
			throw new ParseException("NextLevel is Null");
		}
		// Like the ID, NextLevel must hold text; only the first such element is read, and its raw
		// text goes to the conversion below.
		String nextLevelValue = nextLevel.item(0).getFirstChild().getNodeValue();
		// "1" and "true" give true; "0", "false" or anything else gives false.
		mGetParameterNamesArgs.setNextLevel(CommUtility.toBoolean(nextLevelValue));
	}

	@Override
	public String getRpcMethodName() {
		return mRpcMethodName;

	}

	@Override
	public GetParameterNamesArgs getCpeRpcMethodRequestArgs() {
		return mGetParameterNamesArgs;
	}
}
