package com.valdafen.tm.cpe.diagnostics.util;

import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.io.File;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fills the full diagnostics document: the first element of a name is the one being written, a
 * repeated element is copied once filled, and the document is saved as a file.
 */
public class DocumentUtil {
	private static final JrmLogger LOG = JrmLoggerFactory.getInstance(DocumentUtil.class);

	/**
	 * Sets the text of the first element of each name to the value at the same index. Names that
	 * the document does not hold are skipped.
	 */
	public void setXmlContentByNodeName(Document doc, String[] names, String[] values) {
		for (int i = 0; i < names.length; i++) {
			Node node = doc.getElementsByTagName(names[i]).item(0);
			if (node != null) {
				node.setTextContent(values[i]);
			}
		}
	}

	/**
	 * Appends a copy of the first element of the name after the last one, so that the first can
	 * be filled again.
	 */
	public void addNode2Xml(Document doc, String name) {
		NodeList nodes = doc.getElementsByTagName(name);
		Node last = nodes.item(nodes.getLength() - 1);
		last.getParentNode().insertBefore(nodes.item(0).cloneNode(true), last.getNextSibling());
	}

	/**
	 * Removes the element of the name at the index, in document order.
	 */
	public void removeNodeFromXml(Document doc, String name, int index) {
		Node node = doc.getElementsByTagName(name).item(index);
		node.getParentNode().removeChild(node);
	}

	public void doc2XmlFile(Document doc, String filePath) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(doc), new StreamResult(new File(filePath)));
		} catch (Exception e) {
			LOG.error("doc2XmlFile " + filePath + ": " + e.getMessage());
		}
	}
}
