/*
 * Seeds the device's parameter and object tables by turning an embedded XML document into a batch
 * of content-provider inserts. initCpe stores the context, asks readInitInfo for the operations
 * and applies them in one applyBatch call. It reports success when the result count matches the
 * operation count. readInitInfo gets its rows from readParameterRows and readObjectRows; each
 * parses a fresh stream from getInitDataStream and keys rows by their name element. A separate
 * static helper reads the eth0 MAC address from sysfs.
 */
package com.valdafen.tm.cpe.core;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.valdafen.tm.cpe.autoconfig.ModifiableObjectNode;
import com.valdafen.tm.cpe.autoconfig.ModifiableParameterNode;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.Syntax;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeUnSupportedException;
import com.valdafen.tm.cpe.files.File2Class;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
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

/**
 * this class init CPE profile.
 * 
 */
public class CpeInitWorker {
	static JrmLogger logger = JrmLoggerFactory
			.getInstance(CpeInitWorker.class);

	private Context mContext;

	/**
	 * Counts from the last initCpe call: addCount is how many inserts were sent and successCount
	 * how many results came back.
	 */
	private int successCount = 0;
	private int addCount = 0;

	/**
	 * init the Cpe profile.
	 * 
	 * @param context
	 *          the Context
	 * @return return true if all the add operation successfully. else return
	 *         false.
	 * @throws RemoteException
	 * @throws OperationApplicationException
	 * @throws InitDataException
	 */
	@SuppressLint("NewApi")
	public boolean initCpe(Context context) throws RemoteException,
			OperationApplicationException, InitDataException {
		mContext = context;
		List<ContentProviderOperation> cpos = readInitInfo();
		// The cast holds because readInitInfo builds an ArrayList, which applyBatch requires. The
		// authority must match the one in the table URIs built there. A failing operation makes
		// applyBatch throw OperationApplicationException rather than return.
		ContentProviderResult[] results = mContext.getContentResolver()
				.applyBatch("com.zalverex.streamnet.datamodel", (ArrayList) cpos);

		addCount = cpos.size();
		successCount = results.length;

		// For example, 120 parameter rows plus 30 object rows give 150 operations, and true is
		// returned only if 150 results come back.
		return (addCount == successCount);
	}

	/**
	 * read the config file to generate node object.
	 * 
	 * @return list,content the operation sql
	 * @throws InitDataException
	 */
	@SuppressLint("NewApi")
	private List<ContentProviderOperation> readInitInfo()
			throws InitDataException {
		// Parameter inserts all target tab_parameter and object inserts tab_object; the uri
		// variable is reassigned between the two loops.
		Uri uri = Uri.parse("content://com.zalverex.streamnet.datamodel/tab_parameter");

		// Both maps are HashMaps, so rows are inserted in hash order rather than document order,
		// and a row whose name repeats an earlier one replaces it.
		Map<String, ModifiableParameterNode> paramRows = readParameterRows();

		Map<String, ModifiableObjectNode> objRows = readObjectRows();
		List<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
		Iterator<Map.Entry<String, ModifiableParameterNode>> iteParam = paramRows
				.entrySet().iterator();
		Iterator<Map.Entry<String, ModifiableObjectNode>> iteObj = objRows.entrySet()
				.iterator();
		ContentProviderOperation.Builder builder;
		while (iteParam.hasNext()) {
			Map.Entry<String, ModifiableParameterNode> entry = iteParam.next();
			String key = entry.getKey();
			// Same object as entry.getValue(); the second lookup only re-reads the map.
			ModifiableParameterNode para = paramRows.get(key);
			builder = ContentProviderOperation.newInsert(uri);
			builder.withValue("name", key);
			builder.withValue("access", para.getAccess());
			builder.withValue("syntax", para.getSyntax()
					.getTemplate());
			// Booleans are stored as 1 or 0 columns, while access, activeNotify and the remaining
			// fields go in as read.
			builder.withValue("hidden", (para.isHidden() ? 1 : 0));
			builder.withValue("parent", para.getParent());
			builder.withValue("activeNotify",
					para.getActiveNotify());
			builder.withValue("forcedInform",
					(para.isForcedInform() ? 1 : 0));
			builder.withValue("value", para.getValue());
			builder.withValue("description", para.getDescription());
			cpos.add(builder.build());

		}
		// Object rows are appended after all parameter rows, so the batch runs every parameter
		// insert first.
		uri = Uri.parse("content://com.zalverex.streamnet.datamodel/tab_object");

		while (iteObj.hasNext()) {
			Map.Entry<String, ModifiableObjectNode> entry = iteObj.next();
			String key = entry.getKey();
			ModifiableObjectNode obj = objRows.get(key);
			builder = ContentProviderOperation.newInsert(uri);
			builder.withValue("name", key);
			builder.withValue("access", obj.getAccess());
			builder.withValue("minEntries", obj.getMinEntries());
			builder.withValue("maxEntries", obj.getMaxEntries());
			builder.withValue("description", obj.getDescription());
			cpos.add(builder.build());

		}
		return cpos;
	}

	/**
	 * read the local mac address of the dev.
	 * 
	 * @param context
	 *          the Context
	 * @return the eth0 mac address. The local device's mac address.
	 */
	public static String getLocalMacAddress(Context context) {
		// The context argument is not used; only the eth0 interface is read.
		return readDeviceAddress("eth0");
	}

	/**
	 * read the eth0 mac address.
	 * 
	 * @param device
	 *          : eth0 device name.
	 * @return the eth0 mac address.
	 */
	private static String readDeviceAddress(String device) {
		// Sysfs exposes each interface's MAC address as one text line, so a single readLine gives
		// it; if the file is missing or unreadable the error is logged and null is returned.
		final String fileName = "/sys/class/net/" + device + "/address";
		String macAddress = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(fileName));
			macAddress = reader.readLine();
		} catch (Exception e) {
			logger.error("" + e.getMessage());
		} finally {
			// Closing in finally releases the reader on both success and failure; a close error is
			// only logged.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					logger.error("" + e.getMessage());
				}
			}
		}

		return macAddress;
	}

	/**
	 * read the parameter node.
	 * 
	 * @return parameter node map.
	 * @throws InitDataException
	 */
	@SuppressLint("NewApi")
	private Map<String, ModifiableParameterNode> readParameterRows()
			throws InitDataException {
		NodeList rowsNodeList;
		Map<String, ModifiableParameterNode> rows = new HashMap<String, ModifiableParameterNode>();
		InputStream is = null;
		try {
			DocumentBuilderFactory bf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = bf.newDocumentBuilder();
			is = getInitDataStream();
			Document doc = builder.parse(is);
			// Only the first tab_parameter element is used, and getElementsByTagName matches rows
			// at any depth under it, not just direct children. With no such element the method
			// returns an empty map.
			rowsNodeList = doc.getElementsByTagName("tab_parameter");
			if (rowsNodeList.getLength() > 0) {
				Element tableNode = (Element) rowsNodeList.item(0);

				rowsNodeList = tableNode.getElementsByTagName("row");
				for (int i = 0; i < rowsNodeList.getLength(); i++) {
					Element node = (Element) rowsNodeList.item(i);
					// Every row needs all nine child elements; if one is absent item(0) is null
					// and a NullPointerException escapes the InitDataException handlers below.
					// Only the first matching child is read.
					String name = node.getElementsByTagName("name").item(0)
							.getTextContent();
					String access = node.getElementsByTagName("access").item(0)
							.getTextContent();
					String template = node.getElementsByTagName("syntax").item(0)
							.getTextContent();
					boolean hidden = false;

					String hiddenStr = node.getElementsByTagName("hidden")
							.item(0).getTextContent();
					// Only the exact text true sets hidden; True, 1 or an empty element all leave
					// it false.
					if (hiddenStr.equals("true")) {
						hidden = true;
					}
					String activeNotify = node.getElementsByTagName("activeNotify")
							.item(0).getTextContent();
					String forcedInform = node
							.getElementsByTagName("forcedInform").item(0)
							.getTextContent();
					String description = node.getElementsByTagName("description")
							.item(0).getTextContent();
					String parent = node.getElementsByTagName("parent").item(0)
							.getTextContent();
					String value = node.getElementsByTagName("value").item(0)
							.getTextContent();

					ModifiableParameterNode para = new ModifiableParameterNode();
					para.setAccess(access);
					para.setDescription(description);
					para.setName(name);
					// A non-numeric activeNotify throws NumberFormatException, which is not turned
					// into InitDataException.
					para.setActiveNotify(Integer.parseInt(activeNotify));

					Syntax syntax = new Syntax(template);
					// A template whose data type is not supported leaves the node with a null
					// datatype instead of failing the whole load.
					try {
						syntax.buildDataType();
					} catch (DataTypeUnSupportedException e) {
						syntax = null;
					}
					para.setDatatype(syntax);

					para.setHidden(hidden);
					boolean forcedInformBoolean = false;
					// The opposite rule to hidden: only the exact text 0 means false, so 1, false
					// or an empty element all make the parameter forced-inform.
					if ("0".equals(forcedInform)) {
						forcedInformBoolean = false;
					} else {
						forcedInformBoolean = true;
					}
					para.setForcedInform(forcedInformBoolean);

					para.setParent(parent);
					para.setValue(value);
					rows.put(name, para);
				}
			}
		} catch (IOException e) {
			// Every read or parse problem is rethrown as InitDataException, without the original
			// exception attached.
			throw new InitDataException("Can't read assets/init_data_mstar.xml");
		} catch (SAXException e) {
			throw new InitDataException("Can't parse assets/init_data_mstar.xml");
		} catch (ParserConfigurationException e) {
			throw new InitDataException("Can't parse assets/init_data_mstar.xml");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					logger.debug(e.getMessage());
				}
			}
		}

		return rows;
	}

	/**
	 * Gets the initial data stream.
	 * 
	 * @return the init data stream
	 * @throws IOException
	 */
	protected InputStream getInitDataStream() throws IOException {
		// Protected so a subclass can supply the XML another way; getBytes uses the platform
		// default charset. Each read method calls this, so the document is parsed twice per
		// initCpe.
		return new ByteArrayInputStream(new File2Class()
				.getInitDataMstar().getBytes());
	}

	/**
	 * read the object node.
	 * 
	 * @return object node map.
	 * @throws InitDataException
	 */
	@SuppressLint("NewApi")
	private Map<String, ModifiableObjectNode> readObjectRows()
			throws InitDataException {
		NodeList rowsNodeList;
		Map<String, ModifiableObjectNode> rows = new HashMap<String, ModifiableObjectNode>();
		InputStream is = null;
		try {
			DocumentBuilderFactory bf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = bf.newDocumentBuilder();
			is = getInitDataStream();
			Document doc = builder.parse(is);
			// Same lookup as for parameters: first tab_object element, rows at any depth, empty
			// map if absent.
			rowsNodeList = doc.getElementsByTagName("tab_object");
			if (rowsNodeList.getLength() > 0) {
				Element tableNode = (Element) rowsNodeList.item(0);

				rowsNodeList = tableNode.getElementsByTagName("row");

				for (int i = 0; i < rowsNodeList.getLength(); i++) {
					Element node = (Element) rowsNodeList.item(i);
					String name = node.getElementsByTagName("name").item(0)
							.getTextContent();
					String access = node.getElementsByTagName("access").item(0)
							.getTextContent();
					String minEntries = node.getElementsByTagName("minEntries")
							.item(0).getTextContent();
					String maxEntries = node.getElementsByTagName("maxEntries")
							.item(0).getTextContent();
					String description = node.getElementsByTagName("description")
							.item(0).getTextContent();

					ModifiableObjectNode obj = new ModifiableObjectNode();
					obj.setAccess(access);
					obj.setDescription(description);
					obj.setName(name);

					// A non-numeric minEntries or maxEntries throws NumberFormatException out of
					// the method.
					obj.setMaxEntries(Integer.parseInt(maxEntries));
					obj.setMinEntries(Integer.parseInt(minEntries));
					rows.put(name, obj);
				}
			}
		} catch (IOException e) {
			throw new InitDataException("Can't read assets/init_data_mstar.xml");
		} catch (SAXException e) {
			throw new InitDataException("Can't parse assets/init_data_mstar.xml");
		} catch (ParserConfigurationException e) {
			throw new InitDataException("Can't parse assets/init_data_mstar.xml");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					logger.debug(e.getMessage());
				}
			}
		}

		return rows;
	}
}
