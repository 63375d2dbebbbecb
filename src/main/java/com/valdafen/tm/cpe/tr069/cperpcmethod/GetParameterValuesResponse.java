/*
 * Serializes the answer to a GetParameterValues call into SOAP XML. When the status list is null
 * or empty, toSoapXml writes an envelope with an XML declaration and the call's ID. Through
 * getBody it adds one ParameterValueStruct per ParameterNode, with name and typed value escaped by
 * InformRequest.escapeXml. Otherwise only the first status and the first error message go to the
 * inherited toFaultXml.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.InformRequest;

import java.util.List;

public class GetParameterValuesResponse extends CpeRpcMethodResponse {
	private String mId = "";// 调用ID

	private List<ParameterNode> mParameterList = null;

	/**
	 * Status, object name and message are parallel lists set by separate setters; only index 0 of
	 * status and message is ever sent, and object names show up only in toString.
	 */
	private List<Integer> mStatus;

	private List<String> mObjectName;

	private List<String> mErrMsg;

	@Override
	public String toSoapXml() {
		
		// A null or empty status list means success. Otherwise the first status and message are
		// sent as the fault.
		if(mStatus == null || mStatus.size() == 0) {
			StringBuilder soapXml = new StringBuilder();

			soapXml.append("<?xml version='1.0' encoding='UTF-8'?>");
			soapXml.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
			soapXml.append("<SOAP-ENV:Header>");
			soapXml.append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(mId).append("</cwmp:ID>");
			soapXml.append("</SOAP-ENV:Header>");
			soapXml.append("<SOAP-ENV:Body>");
			soapXml.append("<cwmp:GetParameterValuesResponse>");
			soapXml.append(getBody());
			soapXml.append("</cwmp:GetParameterValuesResponse>");
			soapXml.append("</SOAP-ENV:Body>");
			soapXml.append("</SOAP-ENV:Envelope>");
			return soapXml.toString();
		} else {
			// Needs mErrMsg to hold at least one entry whenever mStatus does, or get(0) throws.
			return toFaultXml(mId, mStatus.get(0), mErrMsg.get(0));
		}
	}

	private String getBody() {
		StringBuilder soapXml = new StringBuilder();

		if (mParameterList != null) {
			ParameterNode parameter;
			
			// The array length is the list size, so two nodes give [2].
			soapXml.append("<ParameterList xsi:type='SOAP-ENC:Array' SOAP-ENC:arrayType='cwmp:ParameterInfoStruct[")
					.append(mParameterList.size()).append("]'>");
			
			for (int i = 0; i < mParameterList.size(); i++) {
				parameter = mParameterList.get(i);
				soapXml.append("<ParameterValueStruct>");
				soapXml.append("<Name>").append(InformRequest.escapeXml(parameter.getName())).append("</Name>");
				// The xsd type name comes from the node's syntax, so each value is labelled with
				// its own type.
				soapXml.append("<Value xsi:type='xsd:").append(parameter.getSyntax().toXmlString()).append("'>")
						.append(InformRequest.escapeXml(parameter.getValue())).append("</Value>");
				soapXml.append("</ParameterValueStruct>");
			}

			soapXml.append("</ParameterList>");
		}
		// A null list gives an empty body, leaving the response element with no ParameterList.
		return soapXml.toString();
	}

	@Override
	protected String getErrorDetails() {
		StringBuilder soapXml = new StringBuilder();
		soapXml.append("<GetParameterValuesFault>");
		soapXml.append("</GetParameterValuesFault>");
		return soapXml.toString();
	}

	public void setStatus(List<Integer> states) {
		mStatus = states;
	}

	public void setObjectName(List<String> objectNames) {
		mObjectName = objectNames;
	}

	public void setErrMsg(List<String> msgs) {
		mErrMsg = msgs;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public List<ParameterNode> getParameterList() {
		return mParameterList;
	}

	public void setParameterList(List<ParameterNode> params) {
		this.mParameterList = params;
	}

	@Override
	public String toString() {
		return "GetParameterValuesResponse [mId=" + mId + ", mParameterList="
				+ mParameterList + ", mStatus=" + mStatus + ", mObjectName="
				+ mObjectName + ", mErrMsg=" + mErrMsg + "]";
	}

}
