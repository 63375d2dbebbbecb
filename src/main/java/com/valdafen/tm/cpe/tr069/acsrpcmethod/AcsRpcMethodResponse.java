/*
 * Base for RPC replies: subclasses read their fields from SOAP text in parseSoapXml, using
 * CHAR_SET (UTF-8) to turn that text into bytes.
 */
package com.valdafen.tm.cpe.tr069.acsrpcmethod;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * RPC 返回结果抽象类
 */
public abstract class AcsRpcMethodResponse {
    protected static final String CHAR_SET = "UTF-8";

    /** 从Xml 中解析处结果， */
    public abstract void parseSoapXml(final String xmlResult) throws SAXException,
            IOException, ParserConfigurationException;
}
