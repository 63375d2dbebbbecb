package com.valdafen.tm.cpe.tr069.acsrpcmethod;

/**
 * Callback 用于于为了区别不同的AcsRpcMethodRequest 向 Tr069客户端返回的结果对象
 */
public interface AcsRpcMethodCallback {
    /** 接收RPC 请求参数，返回对象 */
    void onResponse(AcsRpcMethodResponse response);

    /** 接收RPC 请求处理失败 */
    void onFailed(AcsRpcMethodResponse response);
}
