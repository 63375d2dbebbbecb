/*
 * Names the request GetAcsRpcMethods; its toSoapXml returns null rather than any SOAP text.
 */
package com.valdafen.tm.cpe.tr069.acsrpcmethod;

public class GetAcsRpcMethodsRequest extends AcsRpcMethodRequest {
    public GetAcsRpcMethodsRequest() {
        super("GetAcsRpcMethods");
    }

    @Override
    public String toSoapXml() {
        return null;
    }
}
