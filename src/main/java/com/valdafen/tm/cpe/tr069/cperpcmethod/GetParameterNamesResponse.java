/*
 * Serializes the answer to a GetParameterNames call into SOAP XML. toSoapXml picks the path by
 * mStatus: 0 builds an envelope with the call's ID in the header and, through getBody, a
 * ParameterList of name and writable pairs. Any other value hands the ID, status and error message
 * to the inherited toFaultXml. getErrorDetails gives the base class an empty
 * GetParameterNamesFault element.
 */
package com.valdafen.tm.cpe.tr069.cperpcmethod;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterInfoStruct;

import java.util.List;

public class GetParameterNamesResponse extends CpeRpcMethodResponse {
	/**
	 * <cwmp:GetParameterNamesResponse><ParameterList
	 * SOAP-ENC:arrayType="cwmp:ParameterInfoStruct[X]">
	 * <ParameterInfoStruct> <Name>()</Name> <Writable>()</Writable>
	 * </ParameterInfoStruct>
	 * <ParameterInfoStruct></ParameterInfoStruct> </ParameterList>
	 */

	private String mId = "";// 调用ID

	private List<ParameterInfoStruct> mParameterList = null;

	/**
	 * Starts at 0, so a response whose status is never set is sent as a success.
	 */
	private int mStatus;

	/**
	 * Stored but only shown by toString; it never reaches the XML.
	 */
	private String mObjectName;

	private String mErrMsg;

	@Override
	public String toSoapXml() {
		if (mStatus == 0) {
			StringBuilder soapXml = new StringBuilder();
			soapXml.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
			soapXml.append("<SOAP-ENV:Header>");
			soapXml.append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(mId).append("</cwmp:ID>");
			soapXml.append("</SOAP-ENV:Header>");
			soapXml.append("<SOAP-ENV:Body>");
			soapXml.append("<cwmp:GetParameterNamesResponse>");
			soapXml.append(getBody(mParameterList));
			soapXml.append("</cwmp:GetParameterNamesResponse>");
			soapXml.append("</SOAP-ENV:Body>");
			soapXml.append("</SOAP-ENV:Envelope>");
			return soapXml.toString();
		} else {
			// The parameter list is not used on this path.
			return toFaultXml(mId, mStatus, mErrMsg);
		}
	}

	private String getBody(List<ParameterInfoStruct> list) {
		if (list != null) {
			StringBuilder soapXml = new StringBuilder();
			// The declared array length is the list size, so three entries give
			// cwmp:ParameterInfoStruct[3].
			soapXml.append(
					"<ParameterList xsi:type='SOAP-ENC:Array' SOAP-ENC:arrayType='cwmp:ParameterInfoStruct[")
					.append(list.size()).append("]'>");
			ParameterInfoStruct parameter;
			for(int i = 0 ; i < list.size() ; i++) {
				parameter = list.get(i);
				soapXml.append("<ParameterInfoStruct>");
				soapXml.append("<Name>").append(parameter.getName()).append("</Name>");
				soapXml.append("<Writable>")
						.append(parameter.isWritable() ? 1 : 0).append("</Writable>");
				soapXml.append("</ParameterInfoStruct>");
			}

			soapXml.append("</ParameterList>");
			return soapXml.toString();
		} else {
			// A null list leaves the response element empty, with no ParameterList at all; an
			// empty list instead gives a ParameterList of length 0.
			return "";
		}
	}

	@Override
	protected String getErrorDetails() {
		StringBuilder soapXml = new StringBuilder();
		soapXml.append("<GetParameterNamesFault>");
		soapXml.append("</GetParameterNamesFault>");
		return soapXml.toString();
	}

	public void setStatus(int state) {
		mStatus = state;
	}

	public void setObjectName(String objectName) {
		mObjectName = objectName;
	}

	public void setErrMsg(String msg) {
		mErrMsg = msg;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public List<ParameterInfoStruct> getParameterList() {
		return mParameterList;
	}

	public void setParameterList(List<ParameterInfoStruct> mParameterList) {
		this.mParameterList = mParameterList;
	}

	@Override
	public String toString() {
		return "GetParameterNamesResponse [mId=" + mId + ", mParameterList="
				+ mParameterList + ", mStatus=" + mStatus + ", mObjectName="
				+ mObjectName + ", mErrMsg=" + mErrMsg + "]";
	}

}
