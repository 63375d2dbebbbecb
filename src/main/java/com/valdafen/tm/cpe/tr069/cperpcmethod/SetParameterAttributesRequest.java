/*
 * Turns a set-parameter-attributes request envelope into SetParameterAttributesArgs. The
 * constructor runs parseSoapXml once and rethrows parse failures as IllegalArgumentException.
 * Parsing requires a cwmp:ID and at least one SetParameterAttributesStruct. Each struct yields one
 * entry built from its Name, NotificationChange, Notification and AccessListChange children, plus
 * every string element inside it. The first bad struct fails the whole request.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

import android.annotation.SuppressLint;
import android.util.Log;

import com.valdafen.tm.common.CommUtility;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.SetParameterAttributesStruct;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.ParseException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SetParameterAttributesRequest extends CpeRpcMethodRequest {

    private static final long serialVersionUID = -5516666480383288990L;
    /**
     * Only the first match of each lookup is read, so a repeated Name or Notification inside one
     * struct is ignored.
     */
    private static final int ITEM_0 = 0;
    /**
     * Compared with the count of all child nodes, which includes whitespace text between elements,
     * so this is a lower bound rather than an exact element count.
     */
    private static final int MIN_STRUCT_CHILD_NODES = 4;

    private String mRpcMethodName;
    private SetParameterAttributesArgs mSetParameterAttributesArgs;

    /**
     * A NumberFormatException from the Notification value is not caught here, but it is itself an
     * IllegalArgumentException, so callers see one exception type.
     */
    public SetParameterAttributesRequest(String soapXml) {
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
        // The name is taken from the raw text before parsing, and the args are replaced with an
        // empty instance before any field is read.
        mRpcMethodName = getRequestName(soapXml);
        mSetParameterAttributesArgs = new SetParameterAttributesArgs();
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
        mSetParameterAttributesArgs.setId(id);

        // ParameterAttributesStruct
        NodeList parameterAttributesStruct = doc
                .getElementsByTagName("SetParameterAttributesStruct");
        // A request without any struct is rejected rather than producing an empty list.
        if (parameterAttributesStruct == null
                || parameterAttributesStruct.getLength() == 0) {
            throw new ParseException("SetParameterAttributesStruct is Null");
        }
        List<SetParameterAttributesStruct> parameters = new ArrayList<SetParameterAttributesStruct>();
        //个数
        for (int i = 0; i < parameterAttributesStruct.getLength(); i++) {

            Node node = parameterAttributesStruct.item(i);

            if (node == null || node.getChildNodes().getLength() < MIN_STRUCT_CHILD_NODES) {
                throw new ParseException("SetParameterAttributesStruct is Null");
            }

            // The lookup covers descendants of this struct only, and trimming drops the whitespace
            // around the text.
            String name = ((Element) node).getElementsByTagName("Name").item(ITEM_0).getTextContent()
                    .trim();

            boolean notificationChange = CommUtility
                    .toBoolean(((Element) node).getElementsByTagName("NotificationChange").item(ITEM_0)
                            .getTextContent().trim());

            // For example, " 2 " trims to "2" and gives 2, while "two" throws
            // NumberFormatException and stops the whole parse.
            Integer notification = Integer.parseInt(((Element) node).getElementsByTagName(
                    "Notification").item(ITEM_0).getTextContent().trim());

            boolean accessListChange = CommUtility
                    .toBoolean(((Element) node).getElementsByTagName("AccessListChange").item(ITEM_0)
                            .getTextContent().trim());

            // The parameter name itself is the log tag, and the struct index leads the message.
            Log.i(name, i + "[name=" + name + ",notification=" + notification
                    + ",notificationChange=" + notificationChange
                    + ",accessListChange=" + accessListChange + "]");

            SetParameterAttributesStruct parameter = new SetParameterAttributesStruct();
            parameter.setName(name);
            parameter.setNotification(notification);
            parameter.setNotificationChange(notificationChange);
            parameter.setAccessListChange(accessListChange);
            //---------------accessList------------------
            // this struct's own entries; an empty AccessList is allowed
            NodeList accessListNode = ((Element) node).getElementsByTagName("string");
            List<String> accessList = new ArrayList<String>();
            for (int y = 0; y < accessListNode.getLength(); y++) {
                Node accessNode = accessListNode.item(y);
                // A string element with no children, such as an empty one, fails the whole request
                // instead of adding an empty entry.
                if (accessNode == null

                        || accessNode.getChildNodes().getLength() == 0) {
                    throw new ParseException("string is Null");
                }
                // Only the text of the first child is used, then it is trimmed.
                String access = accessNode.getChildNodes().item(ITEM_0).getTextContent().trim();
                Log.i(name, i + "[access=" + access + "]");
                accessList.add(access);
            }
            parameter.setAccessList(accessList);
            parameters.add(parameter);
        }
        // Set only after every struct has parsed, so a failure leaves the list null rather than
        // partial.
        mSetParameterAttributesArgs.setParameterList(parameters);
    }

    public String getRpcMethodName() {
        return mRpcMethodName;
    }

    @Override
    public SetParameterAttributesArgs getCpeRpcMethodRequestArgs() {

        return mSetParameterAttributesArgs;
    }

}
