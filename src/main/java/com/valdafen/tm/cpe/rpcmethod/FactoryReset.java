/*
 * Handles FactoryReset by replying with a response that holds only the request id and posting a
 * message to its own Handler, which then starts FactoryResetActivity. This class performs no reset
 * steps itself; it only schedules the activity and answers.
 */
package com.valdafen.tm.cpe.rpcmethod;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.valdafen.tm.cpe.core.CpeRpcMethodHandler;
import com.valdafen.tm.cpe.softwaremodule.FactoryResetActivity;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.valdafen.tm.cpe.tr069.cperpcmethod.FactoryResetResponse;

public class FactoryReset extends CpeRpcMethodHandler {

    /**
     * Private message code that the handler matches in order to show the reset screen.
     */
    private final int FACTORY_RESET = 0x1869E;
    
    @Override
    protected void postHandleCpeRpcMethod(
            CpeRpcMethodRequestArgs cpeRpcMethodRequestArgs,
            CpeRpcMethodResponse cpeRpcMethodResponse) {
    }

    @Override
    protected CpeRpcMethodResponse handleCpeRpcMethodRequest(CpeRpcMethodRequestArgs cpeRpcMethodRequestArgs) {
        LOG.debug("Factory Reset Rpc Method...");
        Message msg = new Message();
        msg.what = FACTORY_RESET;
        // Posting instead of calling showDialog directly lets the response return first; the
        // activity starts later on the handler's thread.
        handler.sendMessage(msg);

        FactoryResetResponse factoryResetResponse = new FactoryResetResponse();
        factoryResetResponse.setId(cpeRpcMethodRequestArgs.getId());
        return factoryResetResponse;
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs FactoryReset,
     * which must have one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case FACTORY_RESET:
                    showDialog();
                    break;
                default:
                    break;
            }
        }
    };
    
    private void showDialog() {
        Intent dialogIntent= new Intent(mContext.getAndroidContext(), FactoryResetActivity.class);
        dialogIntent.setAction("com.valdafen.tm.cpe.softwaremodule.FactoryResetActivity");
        // NEW_TASK lets the activity start from a context that is not itself an activity.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        mContext.getAndroidContext().startActivity(dialogIntent);
    }
}
