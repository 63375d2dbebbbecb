/*
 * Turns database cursor rows into object nodes with their child parameters, and searches an XML
 * model for the object element named by a type path plus "{i}.". validateObjectNode and
 * genInstance both build that name, match it against the trimmed name attribute of each object
 * element in document order, and read attributes through the private helpers. The other static
 * methods check paths, parameter maps and values. No state is kept between calls apart from the
 * shared logger.
 */
package com.valdafen.tm.common;

import android.annotation.SuppressLint;
import android.database.Cursor;

import com.valdafen.tm.cpe.autoconfig.ModifiableObjectNode;
import com.valdafen.tm.cpe.autoconfig.ModifiableParameterNode;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.Node;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ObjectNode;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.Syntax;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.SyntaxException;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeUnSupportedException;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DomUtility{

	/**
	 * Column indexes into the cursors: parseObj reads 0 to 5 and parseParameter reads 0 to 9.
	 */
	private static final int COL_0 = 0;
	private static final int COL_1 = 1;
	private static final int COL_2 = 2;
	private static final int COL_3 = 3;
	private static final int COL_4 = 4;
	private static final int COL_5 = 5;
	private static final int COL_6 = 6;
	private static final int COL_7 = 7;
	private static final int COL_8 = 8;
	private static final int COL_9 = 9;
	/**
	 * Limit used when the maxEntries attribute is missing or not an integer.
	 */
	private static final int INT_MAX_ENTRIES = 9999;
	private static JrmLogger logger = JrmLoggerFactory.getInstance(DomUtility.class);

	/**
	 * Reads both cursors to the end, then gives each object the parameters whose parent equals its
	 * name, so parameter rows must store the full object name as parent. An object with no match
	 * never gets setParameterNode called. Each object scans the whole parameter list.
	 */
	public static List<ModifiableObjectNode> combObjAndPar(Cursor objCursor, Cursor paraCursor) {
		List<ModifiableObjectNode> objs = parseObj(objCursor);
		List<ModifiableParameterNode> params = parseParameter(paraCursor);
		for (ModifiableObjectNode obj : objs) {
			Map<String, ParameterNode> childParams = getChildParams(obj, params);
			if (childParams.size() > 0) {
				obj.setParameterNode(childParams);
			}
		}
		return objs;
	}

	/**
	 * Keyed by parameter name, so a repeated name under one parent keeps only the later one. A
	 * null parent makes equals throw NullPointerException.
	 */
	private static Map<String, ParameterNode> getChildParams(ModifiableObjectNode parent, List<ModifiableParameterNode> params) {
		Map<String, ParameterNode> childNodes = new HashMap<String, ParameterNode>();
		for (ModifiableParameterNode param : params) {
			if (param.getParent().equals(parent.getName())) {
				childNodes.put(param.getName(), param);
			}
		}
		return childNodes;
	}

	/**
	 * Reads from the cursor's current position, with columns id, name, access, syntax template,
	 * hidden, parent, activeNotify, forcedInform, value and description.
	 */
	private static List<ModifiableParameterNode> parseParameter(Cursor paraCursor) {
		List<ModifiableParameterNode> params = new ArrayList<ModifiableParameterNode>();
		while (paraCursor.moveToNext()) {
			int id = paraCursor.getInt(COL_0);
			String name = paraCursor.getString(COL_1);
			String access = paraCursor.getString(COL_2);
			String template = paraCursor.getString(COL_3);
			int hidden = paraCursor.getInt(COL_4);
			String parent = paraCursor.getString(COL_5);
			int activeNotify = paraCursor.getInt(COL_6);
			int forcedInform = paraCursor.getInt(COL_7);
			String value = paraCursor.getString(COL_8);
			String description = paraCursor.getString(COL_9);
			ModifiableParameterNode param = new ModifiableParameterNode();
			param.setAccess(access);
			param.setActiveNotify(activeNotify);
			// An unsupported template leaves this parameter with a null datatype instead of
			// failing the whole read.
			Syntax syntax = new Syntax(template);
			try {
				syntax.buildDataType();
			} catch (DataTypeUnSupportedException e) {
				syntax = null;
			}
			param.setDatatype(syntax);
			// Any non-zero flag, for example 1 or 2, becomes true.
			param.setHidden(hidden != 0);
			param.setDescription(description);
			param.setForcedInform(forcedInform != 0);
			param.setId(id);
			param.setName(name);
			param.setParent(parent);
			param.setValue(value);
			params.add(param);
		}
		return params;
	}

	private static List<ModifiableObjectNode> parseObj(Cursor objCursor) {
		List<ModifiableObjectNode> objs = new ArrayList<ModifiableObjectNode>();
		while (objCursor.moveToNext()) {
			int id = objCursor.getInt(COL_0);
			String name = objCursor.getString(COL_1);
			String access = objCursor.getString(COL_2);
			int minEntries = objCursor.getInt(COL_3);
			int maxEntries = objCursor.getInt(COL_4);
			String description = objCursor.getString(COL_5);
			ModifiableObjectNode obj = new ModifiableObjectNode();
			obj.setAccess(access);
			obj.setName(name);
			obj.setDescription(description);
			obj.setId(id);
			obj.setMaxEntries(maxEntries);
			obj.setMinEntries(minEntries);
			objs.add(obj);
		}
		return objs;
	}

	/**
	 * Returns true when the matching element still allows another instance, throws
	 * EXCEEDING_MAXMUM_ENTRIES once currEntries reaches maxEntries, and returns false when nothing
	 * matches. For example, maxEntries="4" throws when currEntries is 4 and returns true when it
	 * is 3.
	 */
	public static boolean validateObjectNode(InputStream is, String path, int currEntries) throws DomUtilityException {
		String comparePath = path;
		boolean hasDotSuffix;
		try {
			hasDotSuffix = hasDotSuffix(comparePath);
		} catch (DomUtilityException e) {
			throw e;
		}
		// "A.B" and "A.B." both become "A.B.{i}.", so the trailing dot is optional.
		if (hasDotSuffix) {
			comparePath += "{i}.";
		} else {
			comparePath += ".{i}.";
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);
			NodeList objs = doc.getElementsByTagName("object");
			Element ele;
			String name;
			for (int i = 0; i < objs.getLength(); i++) {
				ele = (Element) objs.item(i);
				name = getName(ele);
				if (name.equals(comparePath)) {
					int maxEntries = getMaxEntries(ele);
					if (currEntries >= maxEntries) {
						throw new DomUtilityException(DomUtilityException.ERROR_CODE_EXCEEDING_MAXMUM_ENTRIES);
					} else {
						return true;
					}
				}
			}
		} catch (IOException e) {
			throw new DomUtilityException(DomUtilityException.ERROR_CODE_READ_FROM_INPUTSREAM, "file=jrm-date.xml");
		} catch (ParserConfigurationException e) {
			throw new DomUtilityException(DomUtilityException.ERROR_CODE_PARSE_XML, "file=jrm-date.xml");
		} catch (SAXException e) {
			throw new DomUtilityException(DomUtilityException.ERROR_CODE_PARSE_XML, "file=jrm-date.xml");
		}
		return false;
	}

	/**
	 * DOM getAttribute returns an empty string for a missing attribute, so callers can call equals
	 * on the result without a null check.
	 */
	public static String getName(Element ele) {
		String name = ele.getAttribute("name");
		if (name != null) {
			name = name.trim();
		}
		return name;
	}

	/**
	 * Drops the trailing dot and then the last segment, so "A.B.3." becomes "A.B.3" and then
	 * "A.B", and "X." becomes "X". A path with no trailing dot is returned unchanged. The path
	 * must be non-empty: for "" both indexes are -1 and substring(0, -1) throws.
	 */
	public static String transInstancePath2Typepath(String path) {
		String typePath = path;
		int lastDotIndex = typePath.lastIndexOf(".");
		if (lastDotIndex == typePath.length() - 1) {
			typePath = typePath.substring(0, lastDotIndex);
			lastDotIndex = typePath.lastIndexOf(".");
			if (lastDotIndex > -1) {
				typePath = typePath.substring(0, lastDotIndex);
			}
		}
		return typePath;
	}

	/**
	 * A null or empty path throws VALIDATE_NO_PATH, and its callers pass that exception on.
	 */
	private static boolean hasDotSuffix(String path) throws DomUtilityException {
		if (path == null || path.length() == 0) {
			throw new DomUtilityException(DomUtilityException.ERROR_CODE_VALIDATE_NO_PATH);
		}
		int dotIndex = path.lastIndexOf(".");
		return dotIndex == path.length() - 1;
	}

	/**
	 * Takes the first description element at any depth below ele, so an element without its own
	 * description can pick up one from a nested element. Returns "" when there is none.
	 */
	@SuppressLint("NewApi")
	private static String getDescription(Element ele) {
		String description = "";
		NodeList desEles = ele.getElementsByTagName("description");
		if (desEles.getLength() > 0) {
			Element desELe = (Element) desEles.item(0);
			description = desELe.getTextContent();
			if (description != null) {
				description = description.trim();
			}
		}
		return description;
	}

	/**
	 * An attribute containing "readWrite" gives "11". Otherwise, one containing "readOnly" gives
	 * "10", any other non-empty text gives "01", and a missing attribute gives "10". readWrite is
	 * tested first, so it wins if both words appear.
	 */
	private static String getAccess(Element ele) {
		String access = ele.getAttribute("access");
		String accessBit;
		if (access != null && access.length() != 0) {
			if (access.contains("readWrite")) {
				accessBit = "11";
			} else if (access.contains("readOnly")) {
				accessBit = "10";
			} else {
				accessBit = "01";
			}
			accessBit = accessBit.trim();
		} else {
			accessBit = "10";
		}
		return accessBit;
	}

	/**
	 * A missing attribute parses as "" and fails like any other non-integer, so the result is
	 * INT_MAX_ENTRIES.
	 */
	private static int getMaxEntries(Element ele) {
		String maxEntries = ele.getAttribute("maxEntries");
		int intMaxEntries;
		try {
			intMaxEntries = Integer.parseInt(maxEntries);
		} catch (NumberFormatException ex) {
			logger.error(ex.getMessage());
			intMaxEntries = INT_MAX_ENTRIES;
		}
		return intMaxEntries;
	}

	private static int getMinEntries(Element ele) {
		String minEntries = ele.getAttribute("minEntries");
		int intMinEntries = 0;
		try {
			intMinEntries = Integer.parseInt(minEntries);
		} catch (NumberFormatException ex) {
			logger.error(ex.getMessage());
		}
		return intMinEntries;
	}

	/**
	 * For example, "A.B" or "A.B." with 3 gives "A.B.3.". A null or empty objType throws
	 * DomUtilityException.
	 */
	public static String genInstanceName(String objType, int instanceNumber) throws Exception {
		String name = objType;
		if (hasDotSuffix(name)) {
			name += (instanceNumber + ".");
		} else {
			name += "." + instanceNumber + ".";
		}
		return name;
	}

	/**
	 * Returns false at the first value its syntax rejects, and true when all values pass or the
	 * map is empty. Each value must be a ModifiableParameterNode, or the cast throws.
	 */
	public static boolean validatePara(Map<String, ParameterNode> parameterNodeMap) throws SyntaxException {
		boolean isValidate;
		for (String key : parameterNodeMap.keySet()) {
			logger.debug("key================================" + key);
			ModifiableParameterNode para = (ModifiableParameterNode) parameterNodeMap.get(key);
			isValidate = para.getSyntax().validate(para.getValue());
			if (!isValidate) {
				return isValidate;
			}
		}
		return true;
	}

	/**
	 * Builds a new node from the first matching element, so path "A.B" with 3 yields the name
	 * "A.B.3.". Returns null when nothing matches.
	 */
	public static ModifiableObjectNode genInstance(InputStream is, String path, int instanceNumber) throws DomUtilityException {
		String comparePath = path;
		boolean hasDotSuffix;
		try {
			hasDotSuffix = hasDotSuffix(comparePath);
		} catch (DomUtilityException e) {
			throw e;
		}
		if (hasDotSuffix) {
			comparePath += "{i}.";
		} else {
			comparePath += ".{i}.";
		}
		ModifiableObjectNode obj = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);
			NodeList objs = doc.getElementsByTagName("object");
			Element ele;
			String name;
			for (int i = 0; i < objs.getLength(); i++) {
				ele = (Element) objs.item(i);
				name = getName(ele);
				if (name.equals(comparePath)) {
					String access = getAccess(ele);
					int minEntries = getMinEntries(ele);
					int maxEntries = getMaxEntries(ele);
					String description = getDescription(ele);
					obj = new ModifiableObjectNode();
					obj.setAccess(access);
					obj.setDescription(description);
					obj.setMaxEntries(maxEntries);
					obj.setMinEntries(minEntries);
					// The name must be set before getParameters runs, because it uses the name as
					// the prefix and parent of every parameter.
					obj.setName(comparePath.replaceAll("\\{i\\}", Integer.toString(instanceNumber)));
					Map<String, ParameterNode> parameterNode = getParameters(obj, ele);
					obj.setParameterNode(parameterNode);
					return obj;
				}
			}
		} catch (IOException e) {
			throw new DomUtilityException(DomUtilityException.ERROR_CODE_READ_FROM_INPUTSREAM, "file=jrm-date.xml");
		} catch (ParserConfigurationException e) {
			throw new DomUtilityException(DomUtilityException.ERROR_CODE_PARSE_XML, "file=jrm-date.xml");
		} catch (SAXException e) {
			throw new DomUtilityException(DomUtilityException.ERROR_CODE_PARSE_XML, "file=jrm-date.xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Collects parameter elements at any depth, so parameters of nested elements are included too.
	 * Each name is the parent name plus the name attribute, so "A.B.3." and "Enable" give
	 * "A.B.3.Enable". A repeated name keeps the last element.
	 */
	private static Map<String, ParameterNode> getParameters(ModifiableObjectNode parentNode, Element ele) {
		Map<String, ParameterNode> params = new HashMap<String, ParameterNode>();
		NodeList nodes = ele.getElementsByTagName("parameter");
		Element paraEle;
		String access;
		Syntax datatype;
		String description;
		boolean forcedInform;
		String name;
		String parent;
		String value;
		ModifiableParameterNode param;
		int activeNotify;
		for (int i = 0; i < nodes.getLength(); i++) {
			paraEle = (Element) nodes.item(i);
			access = getAccess(paraEle);
			activeNotify = getActiveNotify(paraEle);
			datatype = getDataType(paraEle);
			description = getDescription(paraEle);
			forcedInform = getForcedInform(paraEle);
			name = parentNode.getName() + getName(paraEle);
			parent = parentNode.getName();
			value = getValue(paraEle);
			param = new ModifiableParameterNode();
			param.setAccess(access);
			param.setActiveNotify(activeNotify);
			param.setDatatype(datatype);
			param.setDescription(description);
			param.setForcedInform(forcedInform);
			param.setName(name);
			param.setParent(parent);
			param.setValue(value);
			params.put(name, param);
		}
		return params;
	}

	@SuppressLint("NewApi")
	private static String getValue(Element paraEle) {
		NodeList values = paraEle.getElementsByTagName("value");
		String value = "";
		if (values.getLength() != 0) {
			Element valueEle = (Element) values.item(0);
			value = valueEle.getTextContent();
			if (value != null) {
				value = value.trim();
			}
		}
		return value;
	}

	/**
	 * True only when the trimmed attribute equals "true", ignoring case.
	 */
	private static boolean getForcedInform(Element paraEle) {
		String forcedInformStr = paraEle.getAttribute("forcedInform");
		boolean forcedInform = false;
		if (forcedInformStr != null && !forcedInformStr.equals("")) {
			if ("true".equalsIgnoreCase(forcedInformStr.trim())) {
				forcedInform = true;
			}
		}
		return forcedInform;
	}

	/**
	 * With no syntax element, the Syntax is built from an empty string. An unsupported type is
	 * logged and yields null.
	 */
	@SuppressLint("NewApi")
	private static Syntax getDataType(Element paraEle) {
		NodeList values = paraEle.getElementsByTagName("syntax");
		String value = "";
		if (values.getLength() != 0) {
			Element syntaxEle = (Element) values.item(0);
			value = syntaxEle.getTextContent();
			if (value != null) {
				value = value.trim();
			}
		}
		Syntax syntax;
		try {
			syntax = new Syntax(value);
			syntax.buildDataType();
		} catch (DataTypeUnSupportedException e) {
			logger.error(e.getMessage());
			syntax = null;
		}
		return syntax;
	}

	/**
	 * Only the exact strings "1" and "2" keep their value; anything else, including " 1" with a
	 * space, becomes 0, so parseInt never fails.
	 */
	private static int getActiveNotify(Element paraEle) {
		String activeNotifyStr = paraEle.getAttribute("activeNotify");
		if ("".equals(activeNotifyStr)) {
			activeNotifyStr = "0";
		} else if ("1".equals(activeNotifyStr)) {
			activeNotifyStr = "1";
		} else if ("2".equals(activeNotifyStr)) {
			activeNotifyStr = "2";
		} else {
			activeNotifyStr = "0";
		}
		return Integer.parseInt(activeNotifyStr);
	}

	/**
	 * Two calls within the same millisecond return the same number.
	 */
	public static long genInstanceNumber() {
		return System.currentTimeMillis();
	}

	/**
	 * Returns true, after logging the key, as soon as any key has no node in the mapping. Returns
	 * false when every key is known or params is empty.
	 */
	public static boolean validateNonExist(Map<String, String> params, Map<String, Node> pathNodeMapping) {
		Iterator<Map.Entry<String, String>> ite = params.entrySet().iterator();
		while (ite.hasNext()) {
			Map.Entry<String, String> entry = ite.next();
			String key = entry.getKey();
			Node node = pathNodeMapping.get(key);
			if (node == null) {
				logger.error("invalid key:" + key);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true at the first unusable entry: one that maps to an ObjectNode, fails its syntax,
	 * or throws SyntaxException. False means every entry passed, including when params is empty.
	 */
	public static boolean validateValue(Map<String, String> params, Map<String, Node> pathNodeMapping) {
		boolean result = true;
		Iterator<Map.Entry<String, String>> ite = params.entrySet().iterator();
		while (ite.hasNext()) {
			Map.Entry<String, String> entry = ite.next();
			String key = entry.getKey();
			String value = entry.getValue();
			Node node = pathNodeMapping.get(key);
			if (node instanceof ObjectNode) {
				return result;
			}
			// A key missing from pathNodeMapping gives a null node here, and getSyntax then
			// throws, so every key must already be in the mapping, which validateNonExist checks.
			ParameterNode para = (ParameterNode) node;
			try {
				if (!para.getSyntax().validate(value)) {
					return result;
				}
			} catch (SyntaxException e) {
				logger.error(e.getMessage());
				return result;
			}
		}
		return false;
	}
}
