package com.lanmelia.xml.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 描述：SAX 解析处理器，打印文档与元素的开始和结束事件.
 * 
 */
public class SaxDataModelParser extends DefaultHandler {
	boolean hasAttribute = false;
	Attributes attributes = null;

	/**
	 * Called once, after the last element has been processed.
	 */
	@Override
	public void endDocument() throws SAXException {
		System.out.println("文档打印结束了");
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		System.out.println("end");
		System.out.println("uri=" + uri + "/localName=" + qName + "/qName=" + qName);
	}

	@Override
	public void startDocument() throws SAXException {
		System.out.println("文档开始打印了");
	}

	/**
	 * uri is empty unless the parser is namespace-aware; events arrive in document order.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		System.out.println("start");
		System.out.println("uri=" + uri + "/localName=" + qName + "/qName=" + qName);
	}
}
