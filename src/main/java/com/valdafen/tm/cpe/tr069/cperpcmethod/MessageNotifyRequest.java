/*
 * Turns a MessageNotify SOAP message into the RPC method name and a MessageNotifyArgs.
 * parseSoapXml reads the cwmp ID and collects every ParameterValueStruct into a map from Name to
 * Value. It then copies the Title, Content, SendTime, ShowTimes, ValidTime, MessageType,
 * ContentType and ExpandAttr entries into the args. The ID and at least one struct are required,
 * and each numeric field is parsed in its own try so one bad number does not stop the rest. The
 * constructor runs the parse once and wraps failures in IllegalArgumentException.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

import android.annotation.SuppressLint;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.ParseException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MessageNotifyRequest extends CpeRpcMethodRequest
{

	private static final long serialVersionUID = -8992290435352974584L;

	private String mRpcMethodName;

	private MessageNotifyArgs mMessageNotifyArgs;

	/**
	 * Parse errors are printed and thrown on as IllegalArgumentException, so no request with half
	 * its fields is built.
	 */
	public MessageNotifyRequest(String soapXml)
	{
		try
		{
			parseSoapXml(soapXml);
		}
		catch (org.apache.http.ParseException e)
		{
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}
		catch (SAXException e)
		{
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void parseSoapXml(String soapXml) throws ParserConfigurationException, SAXException, IOException
	{
		mRpcMethodName = getRequestName(soapXml);
		mMessageNotifyArgs = new MessageNotifyArgs();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// reject DOCTYPE declarations so external entities cannot be resolved
		try
		{
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException ignored)
		{
			// feature not supported by this parser
		}
		DocumentBuilder parser = factory.newDocumentBuilder();
		Document doc = parser.parse(new ByteArrayInputStream(soapXml.getBytes("UTF-8")));
		NodeList cwmpID = doc.getElementsByTagName("cwmp:ID");
		// The ID is found only under the qualified name cwmp:ID, and only the first one, which
		// must hold text, is read.
		if (cwmpID == null || cwmpID.getLength() == 0)
		{
			throw new ParseException("cwmp:ID is Null" + cwmpID);
		}
		String id = cwmpID.item(0).getFirstChild().getNodeValue();
		mMessageNotifyArgs.setId(id);

		NodeList parameterValueStruct = doc.getElementsByTagName("ParameterValueStruct");
		if (parameterValueStruct == null || parameterValueStruct.getLength() == 0)
		{
			throw new ParseException("ParameterValueStruct is Null");
		}
		// A repeated name overwrites the earlier entry, so two Title structs leave the last one.
		Map<String, String> values = new HashMap<String, String>();
		for (int j = 0; j < parameterValueStruct.getLength(); j++)
		{
			// The child count checked next includes whitespace text nodes, so it only screens out
			// structs with fewer than two nodes of any kind.
			Node parameter = parameterValueStruct.item(j);

			// Name and value are taken from the Name and Value child elements, so whitespace
			// between them is skipped.
			if (parameter == null || parameter.getChildNodes().getLength() < 2)
			{
				throw new ParseException("ParameterValueStruct:name or value is Null");
			}
			// Each struct must contain Name and Value elements, searched among all its
			// descendants; only the first of each is used, trimmed.
			String name = ((Element) parameter).getElementsByTagName("Name").item(0).getTextContent().trim();
			String value = ((Element) parameter).getElementsByTagName("Value").item(0).getTextContent().trim();
			values.put(name, value);
		}

		// A missing key leaves Title or Content null.
		mMessageNotifyArgs.setTitle(values.get("Title"));
		mMessageNotifyArgs.setContent(values.get("Content"));
		try
		{
			// A missing or non-numeric entry makes parseInt throw; the error is printed and the
			// setter is skipped, so "30" gives 30 while "abc" leaves the field untouched.
			mMessageNotifyArgs.setSendTime(Integer.parseInt(values.get("SendTime")));
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		try
		{
			mMessageNotifyArgs.setShowTimes(Integer.parseInt(values.get("ShowTimes")));
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		try
		{
			mMessageNotifyArgs.setValidTime(Integer.parseInt(values.get("ValidTime")));
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		try
		{
			mMessageNotifyArgs.setMessageType(Integer.parseInt(values.get("MessageType")));
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		try
		{
			mMessageNotifyArgs.setContentType(Integer.parseInt(values.get("ContentType")));
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		try
		{
			// String.valueOf turns a missing entry into the four-letter text "null" rather than a
			// null reference.
			mMessageNotifyArgs.setExpandAttr(String.valueOf(values.get("ExpandAttr")));
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	@Override
	public String getRpcMethodName()
	{
		return mRpcMethodName;
	}

	@Override
	public MessageNotifyArgs getCpeRpcMethodRequestArgs()
	{
		return mMessageNotifyArgs;
	}
}
