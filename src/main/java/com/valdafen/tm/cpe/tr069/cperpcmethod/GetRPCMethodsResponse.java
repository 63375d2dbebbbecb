/*
 * Serializes the answer to a GetRPCMethods call: an envelope with the call's ID and a MethodList
 * of method names. There is no status field, so toSoapXml always builds the success form.
 * getErrorDetails only supplies an empty GetRPCMethodsFault element for the base class.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

import java.util.Set;

public class GetRPCMethodsResponse extends CpeRpcMethodResponse {
	/**
	 * Names come out in the set's own iteration order.
	 */
	private Set<String> mMethodList = null;
	private String mId = "";

	public void setMethodList(Set<String> methodList) {
		this.mMethodList = methodList;
	}

	public void setId(String id) {
		this.mId = id;
	}

	@Override
	public String toSoapXml() {
		StringBuilder soapXml = new StringBuilder();
		soapXml.append("<?xml version='1.0' encoding='UTF-8'?>");
		soapXml.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
		soapXml.append("<SOAP-ENV:Header>");
		soapXml.append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(mId).append("</cwmp:ID>");
		soapXml.append("</SOAP-ENV:Header>");
		soapXml.append("<SOAP-ENV:Body>");
		soapXml.append("<cwmp:GetRPCMethodsResponse>");
		soapXml.append(getBody());
		soapXml.append("</cwmp:GetRPCMethodsResponse>");
		soapXml.append("</SOAP-ENV:Body>");
		soapXml.append("</SOAP-ENV:Envelope>");
		return soapXml.toString();
	}

	private String getBody() {
		if (mMethodList != null) {
			StringBuilder soapXml = new StringBuilder();
			// The length is the set size, so four methods give cwmp:string[4].
			soapXml.append("<MethodList xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"cwmp:string[")
					.append(mMethodList.size()).append("]\">");
			for (String method : mMethodList) {
				soapXml.append("<string>").append(method).append("</string>");
			}
			soapXml.append("</MethodList>");
			return soapXml.toString();
		}
		// A null set leaves the response element empty; an empty set still gives a MethodList of
		// length 0.
		return "";
	}

	@Override
	protected String getErrorDetails() {
		StringBuilder soapXml = new StringBuilder();
		soapXml.append("<GetRPCMethodsFault>");
		soapXml.append("</GetRPCMethodsFault>");
		return soapXml.toString();
	}

}
