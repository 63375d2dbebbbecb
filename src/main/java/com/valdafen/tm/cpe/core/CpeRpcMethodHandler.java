/*
 * Base for handlers of one CPE RPC method: execute gets a response from the subclass, sends it
 * through the Tr069Handler, then passes args and response to postHandleCpeRpcMethod. A thrown
 * exception or a null response ends in a RuntimeException naming the args, and nothing is sent.
 */
package com.valdafen.tm.cpe.core;

import com.valdafen.tm.component.AbstractLifeCycle;
import com.valdafen.tm.cpe.server.CpeServer;
import com.valdafen.tm.cpe.tr069.connection.Tr069Handler;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

/**
 * RPC方法Handler父类
 */
public abstract class CpeRpcMethodHandler extends AbstractLifeCycle implements CpeContextAware {

    protected static final JrmLogger LOG = JrmLoggerFactory.getInstance(CpeServer.class);

    protected CpeContext mContext;

    @Override
    public void setContext(CpeContext context) {
        this.mContext = context;
    }

    public void execute(Tr069Handler handle, CpeRpcMethodRequestArgs args) {
        // Cleared only when the handler returns, so the finally block can tell an exception from
        // normal completion.
        boolean isException = true;
        CpeRpcMethodResponse response = null;
        try {
            response = handleCpeRpcMethodRequest(args);
            isException = false;
        } catch (Exception e) {
            // Only printed here; the RuntimeException thrown from finally carries the args, not
            // this cause.
            e.printStackTrace();
        } finally {
            if (isException) {
                throw new RuntimeException("cpe rpc method execute exceptione ! args :" + args);
            } else {
                if (response == null) {
                    throw new RuntimeException("cpe rpc method execute exceptione ! args :" + args);
                }
                handle.responseRpcMethod(response);
                // Runs only after responseRpcMethod returns.
                postHandleCpeRpcMethod(args, response);
            }
        }
    }

    protected abstract CpeRpcMethodResponse handleCpeRpcMethodRequest(CpeRpcMethodRequestArgs args) throws Exception;

    protected abstract void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs args, CpeRpcMethodResponse response);
}
