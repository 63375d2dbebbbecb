/*
 * Parses a set-parameter-values request envelope into ParameterValuesArgs. The constructor runs
 * parseSoapXml once and rethrows parse failures as IllegalArgumentException. Parsing requires a
 * cwmp:ID, at least one ParameterValueStruct and a ParameterKey element. Each struct becomes a
 * ModifiableParameterNode with a trimmed name and value, and it is stored both in a list and in a
 * map keyed by name.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

import android.annotation.SuppressLint;
import android.util.Log;

import com.valdafen.tm.cpe.autoconfig.ModifiableParameterNode;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

public class SetParameterValuesRequest extends CpeRpcMethodRequest {

    private static final long serialVersionUID = 2196042423466114105L;
    private String mRpcMethodName;
    private ParameterValuesArgs mSetParameterValuesArgs;

    public SetParameterValuesRequest(String soapXml) {
        try {
            parseSoapXml(soapXml);
        } catch (ParseException e) {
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

    @SuppressLint("NewApi")
    public void parseSoapXml(String soapXml) throws ParseException, SAXException, IOException, ParserConfigurationException {
        // The name is read from the raw text before parsing, and the args are replaced before any
        // field is filled.
        mRpcMethodName = getRequestName(soapXml);
        mSetParameterValuesArgs = new ParameterValuesArgs();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        /* 打开命名空间支持 */
        factory.setNamespaceAware(true);
        // reject DOCTYPE declarations so external entities are never resolved
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            factory.setExpandEntityReferences(false);
        }

        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(new ByteArrayInputStream(soapXml.getBytes("UTF-8")));

        // id
        NodeList cwmpID = doc.getElementsByTagName("cwmp:ID");
        if (cwmpID == null || cwmpID.getLength() == 0) {
            throw new ParseException("cwmp:ID is Null");
        }
        String id = cwmpID.item(0).getFirstChild().getNodeValue();
        mSetParameterValuesArgs.setId(id);

        // ParameterValueStruct
        NodeList parameterValueStruct = doc.getElementsByTagName("ParameterValueStruct");
        if (parameterValueStruct == null
                || parameterValueStruct.getLength() == 0) {
            throw new ParseException("ParameterValueStruct is Null");
        }
        List<ParameterNode> parameterList = new ArrayList<ParameterNode>();
        // For a repeated name, the list keeps every struct and the map keeps the last. For
        // example, A=1 then A=2 gives two list nodes, but the map holds only the node with A=2.
        Map<String, ParameterNode> parameters = new HashMap<String, ParameterNode>();
        for (int i = 0; i < parameterValueStruct.getLength(); i++) {

            Node node = parameterValueStruct.item(i);
            // The count includes whitespace text nodes, so this rejects near-empty structs but
            // does not prove that Name and Value exist.
            if (node == null || node.getChildNodes().getLength() < 2) {
                throw new ParseException("ParameterValueStruct:name or value is Null");
            }
            // Only the first Name and Value under this struct are read, and both are trimmed, so "
            // 10 " is stored as "10".
            String name = ((Element) node).getElementsByTagName("Name").item(0).getTextContent().trim();
            String value = ((Element) node).getElementsByTagName("Value").item(0).getTextContent().trim();
            // The parameter name is the log tag.
            Log.i(name, i + " " + name + "=" + value);

            ModifiableParameterNode parameter = new ModifiableParameterNode();
            parameter.setName(name);
            parameter.setValue(value);
            parameterList.add(parameter);

            // The same node instance goes into both collections, so a change made through one is
            // seen through the other.
            parameters.put(name, parameter);
        }
        mSetParameterValuesArgs.setParameterList(parameterList);
        mSetParameterValuesArgs.setParameters(parameters);

        NodeList parameterKey = doc.getElementsByTagName("ParameterKey");
        // The key element must be present even when it is empty. If it is missing, the request
        // fails after the parameters were already stored in the args.
        if (parameterKey == null

                || parameterKey.getLength() == 0) {
            throw new ParseException("ParameterKey is Null");
        }
        // an empty ParameterKey element has no text child
        Node keyNode = parameterKey.item(0).getFirstChild();
        // Unlike names and values, the key text is not trimmed.
        String value = keyNode == null ? "" : keyNode.getNodeValue();
        mSetParameterValuesArgs.setParameterKey(value);
    }

    public String getRpcMethodName() {
        return mRpcMethodName;
    }

    @Override
    public ParameterValuesArgs getCpeRpcMethodRequestArgs() {

        return mSetParameterValuesArgs;
    }

}
