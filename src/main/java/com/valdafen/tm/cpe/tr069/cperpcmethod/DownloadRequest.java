/*
 * Turns the SOAP text of a Download call into a DownloadArgs object. The constructor runs
 * parseSoapXml at once. That method records the method name, parses the whole envelope into a DOM
 * and reads each expected element by tag name, taking the first match, into a fresh args object. A
 * missing required element stops the parse with a ParseException. The constructor rewraps that
 * exception and the XML parser's checked exceptions as IllegalArgumentException, so a caller gets
 * either a filled request or an exception. After that, the two getters only return what the parse
 * stored.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.ParseException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 类描述：Download请求
 */
public class DownloadRequest extends CpeRpcMethodRequest {

    /**
     * Method name produced by the inherited getRequestName from the raw SOAP text, before any DOM
     * parsing.
     */
    private String mRpcMethodName;

    /**
     * Replaced with a new object on every parse call, so a second call to parseSoapXml never mixes
     * values from two messages.
     */
    private DownloadArgs mDownloadArgs;

    /**
     * Every caught failure is printed and rethrown as IllegalArgumentException with the original
     * as its cause. A NumberFormatException from a non-numeric FileSize or DelaySeconds is
     * unchecked and is not one of the caught types, so it leaves the constructor as it is.
     */
    public DownloadRequest(String soapXml) {
        try {
            this.parseSoapXml(soapXml);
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

    @Override
    public void parseSoapXml(String soapXml) throws SAXException, IOException,
    ParserConfigurationException {
        // Done before the DOM parse, so the method name is already recorded when a later step
        // throws.
        this.mRpcMethodName = getRequestName(soapXml);

        /****初始化DownloadArgs对象******************/
        mDownloadArgs = new DownloadArgs();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness makes prefixed names such as cwmp:ID parse as namespaced elements.
        // getElementsByTagName still compares the full qualified name, so the header lookup below
        // finds the id only when the sender uses the cwmp prefix.
        factory.setNamespaceAware(true);
        // reject DOCTYPE declarations so external entities are never resolved
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Fallback for parsers that reject the feature name with a
            // ParserConfigurationException: entity references are then left unexpanded instead of
            // the DOCTYPE being refused.
            factory.setExpandEntityReferences(false);
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        // The parser reads bytes, so the string is encoded as UTF-8 first, which matches the
        // default XML encoding when the message has no encoding declaration.
        ByteArrayInputStream bai = new ByteArrayInputStream(
                soapXml.getBytes("UTF-8"));
        Document doc = builder.parse(bai);

        // ID
        NodeList cwmpID = doc.getElementsByTagName("cwmp:ID");
        if (null == cwmpID || 0 == cwmpID.getLength()) {
            throw new ParseException("cwmp:ID is Null");
        }
        String id = cwmpID.item(0).getFirstChild().getNodeValue();
        mDownloadArgs.setId(id);

        // CommandKey
        NodeList commandKey = doc
                .getElementsByTagName("CommandKey");
        // Each required element follows the same pattern: a missing element aborts the parse,
        // while a present but empty one, such as <CommandKey/>, has no first child and yields "".
        if (null == commandKey || 0 == commandKey.getLength()) {
            throw new ParseException("CommandKey is Null");
        }
        String commandKeyValue = "";
        if (null != commandKey.item(0).getFirstChild()) {
            commandKeyValue = commandKey.item(0).getFirstChild().getNodeValue();
        }
        mDownloadArgs.setCommandKey(commandKeyValue);
        
        // FileType
        NodeList fileType = doc
                .getElementsByTagName("FileType");
        if (null == fileType || 0 == fileType.getLength()) {
            throw new ParseException("FileType is Null");
        }
        String fileTypeValue = "";
        if (null != fileType.item(0).getFirstChild()) {
            fileTypeValue = fileType.item(0).getFirstChild().getNodeValue();
        }
        mDownloadArgs.setFileType(fileTypeValue);
        
        // URL       
        NodeList url = doc
                .getElementsByTagName("URL");
        // Tag matching searches the whole document, so the first URL element in document order is
        // taken, whatever its parent is.
        if (null == url || 0 == url.getLength()) {
            throw new ParseException("URL is Null");
        }
        String urlValue = "";
        if (null != url.item(0).getFirstChild()) {
            urlValue = url.item(0).getFirstChild().getNodeValue();
        }
        mDownloadArgs.setUrl(urlValue);
        
        
        // Username      
        NodeList username = doc
                .getElementsByTagName("Username");
        if (null == username || 0 == username.getLength()) {
            throw new ParseException("Username is Null");
        }
        String usernameValue = "";
        if (null != username.item(0).getFirstChild()) {
            usernameValue = username.item(0).getFirstChild().getNodeValue();
        }
        mDownloadArgs.setUsername(usernameValue);
        
        
        // Password    
        NodeList password = doc
                .getElementsByTagName("Password");
        if (null == password || 0 == password.getLength()) {
            throw new ParseException("Password is Null");
        }
        String passwordValue = "";
        if (null != password.item(0).getFirstChild()) {
            passwordValue = password.item(0).getFirstChild().getNodeValue();
        }
        mDownloadArgs.setPassword(passwordValue);
        
        
        // FileSize    
        NodeList fileSize = doc
                .getElementsByTagName("FileSize");
        if (null == fileSize || 0 == fileSize.getLength()) {
            throw new ParseException("FileSize is Null");
        }
        // Integer.parseInt does not trim. "1024" gives 1024, " 1024" or "1024 bytes" throws
        // NumberFormatException, and an empty <FileSize/> keeps the default 0.
        Integer fileSizeValue = 0;
        if (null != fileSize.item(0).getFirstChild()) {
            fileSizeValue = Integer.parseInt(fileSize.item(0)
                    .getFirstChild().getNodeValue());
        }
        mDownloadArgs.setFileSize(fileSizeValue);
        
        // TargetFileName   
        NodeList targetFileName = doc
                .getElementsByTagName("TargetFileName");
        if (null == targetFileName || 0 == targetFileName.getLength()) {
            throw new ParseException("TargetFileName is Null");
        }
        String targetFileNameValue = "";
        if (null != targetFileName.item(0).getFirstChild()) {
            targetFileNameValue = targetFileName.item(0).getFirstChild().getNodeValue();
        }
        mDownloadArgs.setTargetFileName(targetFileNameValue);
        
        // DelaySeconds    
        NodeList delaySeconds = doc
                .getElementsByTagName("DelaySeconds");
        if (null == delaySeconds || 0 == delaySeconds.getLength()) {
            throw new ParseException("DelaySeconds is Null");
        }
        // Same rule as FileSize: <DelaySeconds>30</DelaySeconds> sets 30, and an empty element
        // gives 0.
        Integer delaySecondsValue = 0;
        if (null != delaySeconds.item(0).getFirstChild()) {
            delaySecondsValue = Integer.parseInt(delaySeconds.item(0)
                    .getFirstChild().getNodeValue());
        }
        mDownloadArgs.setDelaySeconds(delaySecondsValue);
        
        // SuccessURL    
        NodeList successURL = doc
                .getElementsByTagName("SuccessURL");
        if (null == successURL || 0 == successURL.getLength()) {
            throw new ParseException("SuccessURL is Null");
        }
        String successURLValue = "";
        if (null != successURL.item(0).getFirstChild()) {
            successURLValue = successURL.item(0).getFirstChild().getNodeValue();
        }
        mDownloadArgs.setSuccessURL(successURLValue);
        
        
        // AppType 可选，缺省时设为""
        NodeList appType = doc
                .getElementsByTagName("AppType");
        // AppType is the only optional element. With no AppType element the field is set to ""
        // explicitly, and an empty element also gives "", so callers cannot tell the two cases
        // apart.
        if (null == appType || 0 == appType.getLength()) {
            mDownloadArgs.setAppType("");
        }else{
            String appTypeValue = "";
            if (null != appType.item(0).getFirstChild()) {
                appTypeValue = appType.item(0).getFirstChild().getNodeValue();
            }
            mDownloadArgs.setAppType(appTypeValue);
        }
        
        // FailureURL    
        NodeList failureURL = doc
                .getElementsByTagName("FailureURL");
        // FailureURL comes after the optional AppType but is still required. A missing FailureURL
        // or StoragePath aborts the parse even though every earlier value has already been stored
        // on the new args object.
        if (null == failureURL || 0 == failureURL.getLength()) {
            throw new ParseException("FailureURL is Null");
        }
        String failureURLValue = "";
        if (null != failureURL.item(0).getFirstChild()) {
            failureURLValue = failureURL.item(0).getFirstChild().getNodeValue();
        }
        mDownloadArgs.setFailureURL(failureURLValue);
        
        // StoragePath    
        NodeList storagePath = doc
                .getElementsByTagName("StoragePath");
        if (null == storagePath || 0 == storagePath.getLength()) {
            throw new ParseException("StoragePath is Null");
        }
        String storagePathValue = "";
        if (null != storagePath.item(0).getFirstChild()) {
            storagePathValue = storagePath.item(0).getFirstChild().getNodeValue();
        }
        mDownloadArgs.setStoragePath(storagePathValue);
    }

    @Override
    public String getRpcMethodName() {
        return mRpcMethodName;
    }

    /**
     * Narrows the inherited return type to DownloadArgs so callers need no cast. It returns the
     * same instance the parse filled, not a copy.
     */
    @Override
    public DownloadArgs getCpeRpcMethodRequestArgs() {
        return mDownloadArgs;
    }

}
