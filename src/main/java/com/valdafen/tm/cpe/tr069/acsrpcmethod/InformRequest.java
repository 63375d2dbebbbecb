/*
 * Builds the CWMP Inform request the device sends and renders it as a single SOAP envelope string
 * in toSoapXml. The request holds a device identity, a list of events, an envelope limit, a
 * timestamp, parameter values and a message id. Callers fill the object through setters and
 * addEvent, then call toSoapXml; no setter validates its input. Every text value is passed through
 * escapeXml on its way into the XML, and the retry count is an inherited field that this class
 * reads and writes.
 */
package com.valdafen.tm.cpe.tr069.acsrpcmethod;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <br>类描述: 执行CPE的Inform方法请求
 */

public class InformRequest extends AcsRpcMethodRequest {
    /**
     * <br>类描述: 设备描述的标识
     */
    public static class DeviceIdStruct implements Serializable {
        
        private static final long serialVersionUID = -2103465550080961516L;
        
        /**
         * Holder for the four device identity values; toSoapXml writes them as Manufacturer, OUI,
         * ProductClass and SerialNumber under DeviceId, in that order and each escaped.
         */
        private String mManufacturer;
        
        private String mOui;
        
        private String mProductClass;
        
        private String mSerialNumber;
        
        public String getManufacturer() {
            return mManufacturer;
        }
        
        public void setManufacturer(String manufacturer) {
            mManufacturer = manufacturer;
        }
        
        public String getOui() {
            return mOui;
        }
        
        public void setOui(String oui) {
            mOui = oui;
        }
        
        public String getProductClass() {
            return mProductClass;
        }
        
        public void setProductClass(String productClass) {
            mProductClass = productClass;
        }
        
        public String getSerialNumber() {
            return mSerialNumber;
        }
        
        public void setSerialNumber(String serialNumber) {
            mSerialNumber = serialNumber;
        }
        
        @Override
        public String toString() {
            return "DeviceIdStruct [manufacturer=" + mManufacturer + ", oui=" + mOui + ", productClass=" + mProductClass
                    + ", serialNumber=" + mSerialNumber + "]";
        }
        
    }
    
    /**
     * <br>类描述: 事件类型
     */
    public static class EventStruct implements Serializable {
        
        /**
         * Event code strings for EventCode elements; toSoapXml copies them character for
         * character, so a change in spelling or spacing changes the XML it produces. Nothing in
         * this class checks that an event code is one of these constants.
         */
        public static final String CODE_AUTONOMOUS = "10 AUTONOMOUS TRANSFER COMPLETE";
        
        public static final String CODE_AUTONOMOUS_DU_STATE_CHANGE_COMPLETE = "12 AUTONOMOUS DU STATE CHANGE COMPLETE";
        
        public static final String CODE_BOOT = "1 BOOT";
        
        public static final String CODE_BOOTSTRAP = "0 BOOTSTRAP";

        public static final String CODE_CONNECTION = "6 CONNECTION REQUEST";

        public static final String CODE_MREBOOT = "M Reboot";         
        
        public static final String CODE_M_X_JRM_SHUT_DOWN = "M X_JRM_SHUT_DOWN";    
        
        public static final String TRANSFER_COMPLETE = "7 TRANSFER COMPLETE";
        
        public static final String CODE_DU_STATE_CHANGE_COMPLETE = "11 DU STATE CHANGE COMPLETE";
        
        public static final String CODE_KICKED = "5 KICKED";
        
        public static final String CODE_M_CHANGEDUSTATE = "M ChangeDUState";
        
        public static final String CODE_M_DOWNLOAD = "M Download";
        
        public static final String CODE_M_SCHEDULEDOWNLOAD = "M ScheduleDownload";
        
        public static final String CODE_M_SCHEDULEINFORM = "M ScheduleInform";
        
        public static final String CODE_M_UPLOAD = "M Upload";
        
        public static final String CODE_PERIODIC = "2 PERIODIC";
        
        public static final String CODE_REQUEST = "9 REQUEST DOWNLOAD";

        public static final String CODE_SCHEDULED = "3 SCHEDULED";
        
        public static final String DIAGNOSTICS_COMPLETE = "8 DIAGNOSTICS COMPLETE";
        
        private static final long serialVersionUID = -3431432263003172957L;
        
        public static final String VALUE_CHANGE = "4 VALUE CHANGE";
        
        /**
         * The no-argument and one-argument constructors leave the command key null, and toSoapXml
         * still passes it through escapeXml into a CommandKey element.
         */
        private String mEventCode;
        
        private String mCommandKey;
        
        public EventStruct() {
        }
        
        public EventStruct(String eventCode) {
            super();
            mEventCode = eventCode;
        }
        
        public EventStruct(String eventCode, String commandKey) {
            super();
            mEventCode = eventCode;
            mCommandKey = commandKey;
        }
        
        public String getEventCode() {
            return mEventCode;
        }
        
        public void setEventCode(String eventCode) {
            mEventCode = eventCode;
        }
        
        public String getCommandKey() {
            return mCommandKey;
        }
        
        public void setCommandKey(String commandKey) {
            mCommandKey = commandKey;
        }
        
        @Override
        public String toString() {
            return "EventStruct [eventCode=" + mEventCode + ", commandKey=" + mCommandKey + "]";
        }
    }
    
    /**
     * When this is null, toSoapXml writes four empty DeviceId children instead of failing.
     */
    private DeviceIdStruct mDeviceId;
    
    /**
     * Starts as an empty list so addEvent works on a new object; toSoapXml writes its size into
     * the arrayType attribute, so two events give cwmp:EventStruct[2].
     */
    private List<EventStruct> mEventLst = new ArrayList<EventStruct>();
    
    /**
     * Written unchanged into MaxEnvelopes, and is 0 when never set.
     */
    private int mMaxEnvelopes;
    
    /**
     * Milliseconds since the epoch; toSoapXml turns it into text, so callers never format it
     * themselves.
     */
    private long mCurrentTime;
    
    /**
     * Stays null until set, and in that case toSoapXml writes an empty ParameterValueStruct[0]
     * array.
     */
    private List<ParameterNode> mParameterList;
    
    /**
     * Written into the SOAP header cwmp:ID element, which is marked mustUnderstand.
     */
    private String mId;
    
    public InformRequest() {
        super("Inform");
    }
    
    public DeviceIdStruct getDeviceId() {
        return mDeviceId;
    }
    
    public void setDeviceId(DeviceIdStruct deviceId) {
        this.mDeviceId = deviceId;
    }
    
    /**
     * Returns the live list, so changes a caller makes to it appear in the next toSoapXml output.
     */
    public List<EventStruct> getEvent() {
        return mEventLst;
    }
    
    /**
     * Keeps the given list itself, not a copy. After setEvent(null), addEvent throws
     * NullPointerException, while toSoapXml falls back to an empty event array.
     */
    public void setEvent(List<EventStruct> event) {
        this.mEventLst = event;
    }
    
    public void addEvent(EventStruct ev) {
        mEventLst.add(ev);
    }
    
    public int getMaxEnvelopes() {
        return mMaxEnvelopes;
    }
    
    public void setMaxEnvelopes(int maxEnvelopes) {
        this.mMaxEnvelopes = maxEnvelopes;
    }
    
    public long getCurrentTime() {
        return mCurrentTime;
    }
    
    public void setCurrentTime(long currentTime) {
        this.mCurrentTime = currentTime;
    }
    
    /**
     * mRetryCount is inherited rather than declared in this class; toSoapXml writes it into
     * RetryCount.
     */
    public int getRetryCount() {
        return mRetryCount;
    }
    
    public void setRetryCount(int retryCount) {
        this.mRetryCount = retryCount;
    }
    
    public List<ParameterNode> getParameterList() {
        return mParameterList;
    }
    
    public void setParameterList(List<ParameterNode> parameterList) {
        this.mParameterList = parameterList;
    }
    
    public String getId() {
        return mId;
    }
    
    public void setId(String id) {
        this.mId = id;
    }
    
    @Override
    public String toString() {
        return "InformRpcMethodRequest [id=" + mId + ", deviceId=" + mDeviceId + ", event=" + mEventLst
                + ", maxEnvelopes=" + mMaxEnvelopes + ", currentTime=" + mCurrentTime + ", retryCount=" + mRetryCount
                + ", parameterList=" + mParameterList + "]";
    }
    
    /**
     * Appends the header and then the Inform body in the fixed order DeviceId, Event,
     * MaxEnvelopes, CurrentTime, RetryCount, ParameterList, with no whitespace between tags.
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
        soapXml.append("<cwmp:Inform>");
        soapXml.append("<DeviceId>");
        if (mDeviceId == null) {
            soapXml.append("<Manufacturer></Manufacturer>");
            soapXml.append("<OUI></OUI>");
            soapXml.append("<ProductClass></ProductClass>");
            soapXml.append("<SerialNumber></SerialNumber>");
        } else {
            soapXml.append("<Manufacturer>").append(escapeXml(mDeviceId.getManufacturer())).append("</Manufacturer>");
            soapXml.append("<OUI>").append(escapeXml(mDeviceId.getOui())).append("</OUI>");
            soapXml.append("<ProductClass>").append(escapeXml(mDeviceId.getProductClass())).append("</ProductClass>");
            soapXml.append("<SerialNumber>").append(escapeXml(mDeviceId.getSerialNumber())).append("</SerialNumber>");
        }
        soapXml.append("</DeviceId>");
        if (mEventLst != null) {
            // The count in arrayType and the EventStruct elements that follow both come from the
            // same list, so they agree as long as the list is not changed during this call.
            soapXml.append("<Event xsi:type='SOAP-ENC:Array' SOAP-ENC:arrayType='cwmp:EventStruct[")
                    .append(mEventLst.size()).append("]'>");
            for (EventStruct e : mEventLst) {
                soapXml.append("<EventStruct><EventCode>").append(escapeXml(e.getEventCode())).append("</EventCode><CommandKey>")
                        .append(escapeXml(e.getCommandKey())).append("</CommandKey></EventStruct>");
            }
            soapXml.append("</Event>");
        } else {
            soapXml.append("<Event xsi:type='SOAP-ENC:Array' SOAP-ENC:arrayType='cwmp:EventStruct[0]'></Event>");
        }
        soapXml.append("<MaxEnvelopes>").append(mMaxEnvelopes).append("</MaxEnvelopes>");
        // Formats in the JVM default time zone and appends no offset or fraction of a second; for
        // example, 1500 ms in a UTC zone gives 1970-01-01T00:00:01, dropping the extra 500 ms. A
        // new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // callers.
        String currentTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(mCurrentTime));
        soapXml.append("<CurrentTime>").append(currentTime).append("</CurrentTime>");
        soapXml.append("<RetryCount>").append(mRetryCount).append("</RetryCount>");
        if (mParameterList != null) {
            // As with events, the declared array length is size() of the same list that the loop
            // walks, so three parameters give ParameterValueStruct[3] followed by three entries.
            soapXml.append("<ParameterList xsi:type='SOAP-ENC:Array' SOAP-ENC:arrayType='cwmp:ParameterValueStruct[")
                    .append(mParameterList.size()).append("]'>");
            for (ParameterNode param : mParameterList) {
                // Every value is typed xsd:string whatever getValue returns, and both the name and
                // the value go through escapeXml.
                soapXml.append("<ParameterValueStruct><Name>").append(escapeXml(param.getName()))
                        .append("</Name><Value xsi:type='xsd:string'>").append(escapeXml(param.getValue()))
                        .append("</Value></ParameterValueStruct>");
            }
            soapXml.append("</ParameterList>");
        } else {
            soapXml.append("<ParameterList xsi:type='SOAP-ENC:Array' SOAP-ENC:arrayType='cwmp:ParameterValueStruct[0]'></ParameterList>");
        }
        soapXml.append("</cwmp:Inform>");
        soapXml.append("</SOAP-ENV:Body>");
        soapXml.append("</SOAP-ENV:Envelope>");
        
        return soapXml.toString();
    }
    
    /**
     * Replaces the five XML special characters, so a<b&c becomes a&lt;b&amp;c. String.valueOf
     * turns null into "null", so a null value never comes back as an empty string.
     */
    public static String escapeXml(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Checks one char at a time, so any character other than these five, including
            // non-ASCII text and surrogate pairs, passes through unchanged.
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
