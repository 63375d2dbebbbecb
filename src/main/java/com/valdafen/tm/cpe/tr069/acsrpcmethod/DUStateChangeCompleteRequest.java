/*
 * Builds the SOAP text for a DUStateChangeComplete request. Callers set the ID, the command key
 * and an array of OpResultStruct entries, then call toSoapXml. That method puts the ID in the
 * header. In the body it writes the command key and then one OpResultStruct element per array
 * entry, in array order. OpResultStruct is a non-static inner class that holds the values of one
 * result.
 */
package com.valdafen.tm.cpe.tr069.acsrpcmethod;

import com.valdafen.tm.cpe.tr069.common.FaultStruct;

public class DUStateChangeCompleteRequest extends AcsRpcMethodRequest {

    private String mId = "";
    private String mCommandKey = "";
    /**
     * This starts as null; toSoapXml treats null and a zero-length array the same way.
     */
    private OpResultStruct[] mResults;

    public DUStateChangeCompleteRequest() {
        super("DUStateChangeComplete");
    }

    public OpResultStruct[] getResults() {
        return mResults;
    }

    public void setResults(OpResultStruct[] mResults) {
        this.mResults = mResults;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getCommandKey() {
        return mCommandKey;
    }

    public void setCommandKey(String mCommandKey) {
        this.mCommandKey = mCommandKey;
    }

    @Override
    public String toSoapXml() {

        StringBuilder sb = new StringBuilder();
        // The message starts with an XML declaration naming UTF-8, which
        // AutonomousTransferCompleteRequest leaves out.
        sb.append("<?xml version='1.0' encoding='UTF-8'?>");
        sb.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:cwmp='urn:dslforum-org:cwmp-1-0'>");
        /***
         * 添加消息头
         *
         * **/
        sb.append("<SOAP-ENV:Header>");
        sb.append("<cwmp:ID SOAP-ENV:mustUnderstand='1'>").append(InformRequest.escapeXml(mId)).append("</cwmp:ID>");
        sb.append("</SOAP-ENV:Header>");
        /***
         * 添加消息体
         *
         * **/
        sb.append("<SOAP-ENV:Body>");
        sb.append("<cwmp:DUStateChangeComplete>");
        sb.append("<CommandKey>").append(InformRequest.escapeXml(mCommandKey)).append("</CommandKey>");
        sb.append("<Results>");

        // Both a null and an empty array give an empty <Results></Results> element; for example,
        // two entries give two OpResultStruct elements in array order.
        if (mResults != null && mResults.length != 0) {
            // A null entry in the array throws NullPointerException at its first getter call.
            for (OpResultStruct res : mResults) {
                sb.append("<OpResultStruct>");
                sb.append("<UUID>").append(InformRequest.escapeXml(res.getUUID())).append("</UUID>");
                sb.append("<DeploymentUnitRef>").append(InformRequest.escapeXml(res.getDeploymentUnitRef())).append("</DeploymentUnitRef>");
                sb.append("<Version>").append(InformRequest.escapeXml(res.getVersion())).append("</Version>");
                sb.append("<CurrentState>").append(InformRequest.escapeXml(res.getCurrentState())).append("</CurrentState>");
                // This is written in StringBuilder's boolean form, so it reads true or false, not
                // the 1 or 0 used for IsDownload in AutonomousTransferCompleteRequest.
                sb.append("<Resolved>").append(res.isResolved()).append("</Resolved>");
                // ExecutionUnitRefList is written as stored, only escaped, as a single string.
                sb.append("<ExecutionUnitRefList>").append(InformRequest.escapeXml(res.getExecutionUnitRefList())).append("</ExecutionUnitRefList>");
                sb.append("<StartTime>").append(InformRequest.escapeXml(res.getStartTime())).append("</StartTime>");
                sb.append("<CompleteTime>").append(InformRequest.escapeXml(res.getCompleteTime())).append("</CompleteTime>");
                sb.append("<Fault>");
                FaultStruct fs = res.getFault();
                // Every entry gets a Fault element; with no FaultStruct it reports
                // <FaultCode>0</FaultCode><FaultString></FaultString>.
                if (fs != null) {
                    // The code is appended without escaping; only the fault string passes through
                    // escapeXml.
                    sb.append("<FaultCode>").append(fs.getFaultCode()).append("</FaultCode>");
                    sb.append("<FaultString>").append(InformRequest.escapeXml(fs.getFaultString())).append("</FaultString>");

                } else {
                    sb.append("<FaultCode>").append("0").append("</FaultCode>");
                    sb.append("<FaultString>").append("").append("</FaultString>");
                }
                sb.append("</Fault>");
                sb.append("</OpResultStruct>");
            }
        }

        sb.append("</Results>");
        sb.append("</cwmp:DUStateChangeComplete>");
        sb.append("</SOAP-ENV:Body>");
        sb.append("</SOAP-ENV:Envelope>");
        return sb.toString();
    }

    /**
     * As a non-static inner class, each instance needs an enclosing request and is created as
     * request.new OpResultStruct().
     */
    public class OpResultStruct {
        /**
         * All fields start as null, and mResolved starts as false, until they are set.
         */
        private String mUUID;
        private String mDeploymentUnitRef;
        private String mVersion;
        private String mCurrentState;
        private boolean mResolved;
        private String mExecutionUnitRefList;
        private String mStartTime;
        private String mCompleteTime;
        /**
         * This may stay null; toSoapXml then writes the zero fault shown at the Fault element.
         */
        private FaultStruct mFault;

        public String getUUID() {
            return mUUID;
        }

        public void setUUID(String Value) {
            this.mUUID = Value;
        }

        public String getDeploymentUnitRef() {
            return mDeploymentUnitRef;
        }

        public void setDeploymentUnitRef(String Value) {
            this.mDeploymentUnitRef = Value;
        }

        public String getVersion() {
            return mVersion;
        }

        public void setVersion(String Value) {
            this.mVersion = Value;
        }

        public String getCurrentState() {
            return mCurrentState;
        }

        public void setCurrentState(String Value) {
            this.mCurrentState = Value;
        }

        public boolean isResolved() {
            return mResolved;
        }

        public void setResolved(boolean Value) {
            this.mResolved = Value;
        }

        public String getExecutionUnitRefList() {
            return mExecutionUnitRefList;
        }

        public void setExecutionUnitRefList(String Value) {
            this.mExecutionUnitRefList = Value;
        }

        public String getStartTime() {
            return mStartTime;
        }

        public void setStartTime(String Value) {
            this.mStartTime = Value;
        }

        public String getCompleteTime() {
            return mCompleteTime;
        }

        public void setCompleteTime(String Value) {
            this.mCompleteTime = Value;
        }

        public FaultStruct getFault() {
            return mFault;
        }

        public void setFault(FaultStruct Value) {
            this.mFault = Value;
        }
    }
}
