/*
 * Parses a ChangeDUState SOAP request into an args object holding the cwmp:ID, the command key and
 * one operation struct per Operations element. The constructor runs parseSoapXml at once, so the
 * RPC name and arguments are ready when the getters are called. Parsing first reads the RPC name
 * with the shared pull parser. It then builds a DOM that refuses DOCTYPE declarations and picks
 * values by qualified tag name, taking the first match in document order for the ID and the
 * command key.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.ParseException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ChangeDUStateRequest extends CpeRpcMethodRequest {

	/**
	 * change-DUState args
	 */
	private ChangeDUStateArgs mChangeDUStateArgs;

	/**
	 * method name
	 */
	private String mRpcMethodName;

	/**
	 * Errors are printed and thrown on as IllegalArgumentException, so no request with half its
	 * fields is built.
	 */
	public ChangeDUStateRequest(String soapXml) {
		try {
			this.parseSoapXml(soapXml);
		} catch (ParseException e) {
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

	@Override
	public String getRpcMethodName() {
		return mRpcMethodName;
	}

	@Override
	public CpeRpcMethodRequestArgs getCpeRpcMethodRequestArgs() {
		return this.mChangeDUStateArgs;
	}

	/**
	 * Fills a fresh args object on each call; setOperations runs only after every Operations
	 * element has been read, so an exception part way through leaves it uncalled.
	 */
	@Override
	public void parseSoapXml(String soapXml) throws SAXException, IOException, ParserConfigurationException {
		mRpcMethodName = getRequestName(soapXml);
		mChangeDUStateArgs = new ChangeDUStateArgs();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// reject DOCTYPE declarations so external entities are never resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// Fallback for a parser that lacks that feature: entity references are then left
			// unexpanded.
			factory.setExpandEntityReferences(false);
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The string is encoded with CHAR_SET, the same charset the pull parser in getRequestName
		// reads with.
		Document doc = builder.parse(new ByteArrayInputStream(soapXml.getBytes(CHAR_SET)));

		// parse SOAP Header:ID
		NodeList cwmpID = doc.getElementsByTagName("cwmp:ID");
		if (cwmpID == null || cwmpID.getLength() == 0) {
			throw new ParseException("cwmp:ID is Null");
		}
		// Takes the text child of the first cwmp:ID element found anywhere in the document.
		String id = cwmpID.item(0).getFirstChild().getNodeValue();
		mChangeDUStateArgs.setId(id);

		// parse SOAP Body
		NodeList commandKeys = doc.getElementsByTagName("CommandKey");
		if (commandKeys == null || commandKeys.getLength() == 0) {
			throw new ParseException("ParameterKey is Null");
		}
		// an empty CommandKey element has no text child
		Node keyNode = commandKeys.item(0).getFirstChild();
		String commandKey = keyNode == null ? "" : keyNode.getNodeValue();
		mChangeDUStateArgs.setCommandKey(commandKey);

		NodeList operations = doc.getElementsByTagName("Operations");
		if (operations == null || operations.getLength() == 0) {
			throw new ParseException("Operations is Null");
		}
		String operation = "";
		String localName = "";
		String value = "";
		Node node;
		NodeList childNodes;
		// The array has one slot per Operations element, in document order; slot i is filled only
		// when that element's xsi:type matches one of the three struct branches.
		int operationCount = operations.getLength();
		int childCount;
		ChangeDUStateArgs.OperationStruct[] ops = new ChangeDUStateArgs.OperationStruct[operationCount];
		for (int i = 0; i < operationCount; i++) {
			// All three structs are created on each pass as inner objects of the args instance,
			// but only the one matching the type is stored.
			ChangeDUStateArgs.InstallOpStruct install = mChangeDUStateArgs.new InstallOpStruct();
			ChangeDUStateArgs.UpdateOpStruct update = mChangeDUStateArgs.new UpdateOpStruct();
			ChangeDUStateArgs.UninstallOpStruct uninstall = mChangeDUStateArgs.new UninstallOpStruct();
			node = operations.item(i);
			// Looks up the attribute by its qualified name exactly as written in the XML.
			operation = node.getAttributes().getNamedItem("xsi:type").getNodeValue();
			childNodes = node.getChildNodes();
			if (StringUtils.isNotEmpty(operation)) {
				// The test passes when the attribute value is a suffix of the literal, so both
				// "cwmp:InstallOpStruct" and "InstallOpStruct" select this branch.
				if ("cwmp:InstallOpStruct".endsWith(operation)) {					
					childCount = childNodes.getLength();
					for (int j=0; j < childCount; j++) {
						// Children are compared by qualified name, so only unprefixed elements
						// such as URL or UUID match; whitespace text nodes are named #text and
						// fail every test.
						localName = childNodes.item(j).getNodeName();
						// whitespace between the children and empty children have no text child
						value = childNodes.item(j).getFirstChild() == null ? ""
								: childNodes.item(j).getFirstChild().getNodeValue();
						// A repeated child overwrites the earlier value, so the last one wins.
						if ("URL".equals(localName)) {
							install.setURL(value);
						} else if ("UUID".equals(localName)) {
							install.setUUID(value);
						} else if ("Username".equals(localName)) {
							install.setUsername(value);
						} else if ("Password".equals(localName)) {
							install.setPassword(value);
						} else if ("ExecutionEnvRef".equals(localName)) {
							install.setExecutionEnvRef(value);
						}
					}
					ops[i] = install;
					continue;
				} else if ("cwmp:UpdateOpStruct".endsWith(operation)) {
					childCount = childNodes.getLength();
					for (int j=0; j < childCount; j++) {
						localName = childNodes.item(j).getNodeName();
						value = childNodes.item(j).getFirstChild() == null ? ""
								: childNodes.item(j).getFirstChild().getNodeValue();
						if ("UUID".equals(localName)) {
							update.setUUID(value);
						} else if ("Version".equals(localName)) {
							update.setVersion(value);
						} else if ("URL".equals(localName)) {
							update.setURL(value);
						} else if ("Username".equals(localName)) {
							update.setUsername(value);
						} else if ("Password".equals(localName)) {
							update.setPassword(value);
						}
					}
					ops[i] = update;
					continue;
				} else if ("cwmp:UninstallOpStruct".endsWith(operation)) {
					// A child element with no text gives "".
					value = "";
					// Uninstall keeps only UUID, Version and ExecutionEnvRef.
					childCount = childNodes.getLength();
					for (int j=0; j < childCount; j++) {
						localName = childNodes.item(j).getNodeName();
						value = childNodes.item(j).getFirstChild() == null ? ""
								: childNodes.item(j).getFirstChild().getNodeValue();
						if ("UUID".equals(localName)) {
							uninstall.setUUID(value);
						} else if ("Version".equals(localName)) {
							uninstall.setVersion(value);
						} else if ("ExecutionEnvRef".equals(localName)) {
							uninstall.setExecutionEnvRef(value);
						}
					}
					ops[i] = uninstall;
					continue;
				}
			}
		}
		// Slots whose type matched no branch, an empty xsi:type included, remain null in the
		// stored array.
		this.mChangeDUStateArgs.setOperations(ops);
	}
}
