/*
 * Pairs an AcsRpcMethodRequest with the AcsRpcMethodCallback that receives its result, keeping
 * both as given to the constructor and handing them out through getters.
 */
package com.valdafen.tm.cpe.tr069.acsrpcmethod;

/**
 * RPC 命令类
 */
public class AcsRpcMethodCommand {

    private AcsRpcMethodRequest mRequest;
    private AcsRpcMethodCallback mCallback;


    public AcsRpcMethodCommand(AcsRpcMethodRequest req, AcsRpcMethodCallback callback) {
        mRequest = req;
        mCallback = callback;
    }

    /** 获取 Request 对象 */
    public AcsRpcMethodRequest getAcsRpcMethodRequest() {
        return mRequest;
    }

    public AcsRpcMethodCallback getCallback() {
        return mCallback;
    }
}
