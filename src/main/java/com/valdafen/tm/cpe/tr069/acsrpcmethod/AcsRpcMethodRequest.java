/*
 * Base for outgoing RPC requests: each subclass passes its RPC name to the constructor and builds
 * its own SOAP text in toSoapXml, while the retry count starts at 0.
 */
package com.valdafen.tm.cpe.tr069.acsrpcmethod;

/**
 * RPC 请求参数抽象类
 */
public abstract class AcsRpcMethodRequest {
    /** 重发次数 */
    protected int mRetryCount = 0;

    protected String mAcsRpcMethodRequestName;

    public AcsRpcMethodRequest(String name) {
        mAcsRpcMethodRequestName = name;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public String getAcsRpcMethodRequestName() {
        return mAcsRpcMethodRequestName;
    }

    /** 转换为SoapXml格式，返回 */
    public abstract String toSoapXml();
}
