/*
 * Holds the outcome of a file transfer and renders it as a CWMP TransferComplete SOAP envelope in
 * toSoapXml. The outcome is made of a command key, an optional fault, start and completion times
 * and a message id. Callers set these through setters and then call toSoapXml, and every text
 * value is escaped by the private escapeXml, which works the same way as InformRequest.escapeXml.
 */
package com.valdafen.tm.cpe.tr069.acsrpcmethod;

import com.valdafen.tm.cpe.tr069.common.FaultStruct;

/**
 * <br>类描述: 执行的TransferComplete方法请求
 */

public class TransferCompleteRequest extends AcsRpcMethodRequest {
    
    /**
     * The string fields start as empty strings, so unset values become empty elements; setting one
     * to null makes escapeXml write the text null instead.
     */
    private String mId = "";
    
    private String mCommandKey = "";
    
    /**
     * Null means no fault, and toSoapXml then writes FaultCode 0 with an empty FaultString.
     */
    private FaultStruct mFaultStruct = null;
    
    /**
     * Both times are stored as finished strings and are only escaped when written, with no format
     * check, unlike InformRequest, which formats a millisecond value.
     */
    private String mStartTime = "";
    
    private String mCompleteTime = "";
    
    public TransferCompleteRequest() {
        super("TransferComplete");
    }
    
    public String getId() {
        return mId;
    }
    
    public void setId(String id) {
        this.mId = id;
    }
    
    public String getCommandKey() {
        return mCommandKey;
    }
    
    public void setCommandKey(String commandKey) {
        this.mCommandKey = commandKey;
    }
    
    public FaultStruct getFaultStruct() {
        return mFaultStruct;
    }
    
    public void setFaultStruct(FaultStruct faultStruct) {
        this.mFaultStruct = faultStruct;
    }
    
    public String getStartTime() {
        return mStartTime;
    }
    
    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }
    
    public String getCompleteTime() {
        return mCompleteTime;
    }
    
    public void setCompleteTime(String completeTime) {
        this.mCompleteTime = completeTime;
    }
    
    /**
     * Writes CommandKey, FaultStruct, StartTime and CompleteTime in that order, and FaultStruct is
     * always present even when there is no fault.
     */
    @Override
    public String toSoapXml() {
        StringBuilder soapXml = new StringBuilder();
        soapXml.append("<?xml version='1.0' encoding='UTF-8'?>");
        soapXml.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
        soapXml.append("<SOAP-ENV:Header>");
        soapXml.append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(escapeXml(mId)).append("</cwmp:ID>");
        soapXml.append("</SOAP-ENV:Header>");
        soapXml.append("<SOAP-ENV:Body>");
        soapXml.append("<cwmp:TransferComplete>");
        soapXml.append("<CommandKey>").append(escapeXml(mCommandKey)).append("</CommandKey>");
        soapXml.append("<FaultStruct>");
        if (mFaultStruct != null) {
            // getFaultCode is passed to escapeXml as an Object, so what gets written is its string
            // form.
            soapXml.append("<FaultCode>").append(escapeXml(mFaultStruct.getFaultCode())).append("</FaultCode>");
            soapXml.append("<FaultString>").append(escapeXml(mFaultStruct.getFaultString())).append("</FaultString>");
        } else {
            soapXml.append("<FaultCode>0</FaultCode>");
            soapXml.append("<FaultString>").append("</FaultString>");
            
        }
        soapXml.append("</FaultStruct>");
        soapXml.append("<StartTime>").append(escapeXml(mStartTime)).append("</StartTime>");
        soapXml.append("<CompleteTime>").append(escapeXml(mCompleteTime)).append("</CompleteTime>");
        soapXml.append("</cwmp:TransferComplete>");
        soapXml.append("</SOAP-ENV:Body>");
        soapXml.append("</SOAP-ENV:Envelope>");
        
        return soapXml.toString();
    }
    
    /**
     * Same escaping as InformRequest.escapeXml, so a'b becomes a&apos;b, but private to this
     * class.
     */
    private static String escapeXml(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
