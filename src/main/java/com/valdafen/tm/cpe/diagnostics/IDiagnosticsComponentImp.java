/*
 * Reports diagnostic outcomes back to the management server via a TR-069 Inform whose event code
 * is the given event key, carrying the request's ParameterKey. On success the results are first
 * written to local parameters, unless they come from a full diagnosis log. On failure only the
 * Inform is sent. Both methods do nothing when isNeedUpload is false.
 */
package com.valdafen.tm.cpe.diagnostics;

import com.valdafen.tm.cpe.autoconfig.ModifiableParameterNode;
import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.manager.LocalConfigManager;
import com.valdafen.tm.cpe.core.manager.listener.IDiagnosticsComponent;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.valdafen.tm.cpe.core.manager.mode.diagnostics.CheckResult;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.InformRequest;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IDiagnosticsComponentImp implements IDiagnosticsComponent {
    private static final JrmLogger LOG = JrmLoggerFactory.getInstance(IDiagnosticsComponentImp.class);
    private CpeContext             mContext;
    /**
     * Looked up from the context on each successful report, not in the constructor.
     */
    private LocalConfigManager     localConfigManager;

    public IDiagnosticsComponentImp(CpeContext context) {
        this.mContext = context;
    }

    public void onCheckFinished(CheckResult checkResult, String eventKey, String parameterKey, boolean isNeedUpload) {
        if (isNeedUpload) {
            // Logged at debug level only; no Inform is sent without a context.
            if (mContext == null) {
                LOG.debug("CpeContext is null");

            } else {
                Map<String, String> resultMap = checkResult.getResults();
                // Full-diagnosis results are neither stored nor reported here. A null FileType
                // counts as a normal result.
                if (resultMap.get("Device.X_JRM_TMC.LogDiagnostics.FileType") == null
                        || !resultMap.get("Device.X_JRM_TMC.LogDiagnostics.FileType").equals("X Jrm Full Diagnosis Log")) {
                    localConfigManager = mContext.getManager(LocalConfigManager.class);
                    Iterator<Map.Entry<String, String>> ite = resultMap.entrySet().iterator();
                    while (ite.hasNext()) {
                        Map.Entry<String, String> entry = ite.next();
                        String name = entry.getKey();
                        String value = entry.getValue();
                        LOG.info("onCheckFinished:" + name + ":" + value);
                    }
                    try {
                        // Results are stored before the Inform is built and sent, so the
                        // parameters already hold them when the server is notified.
                        localConfigManager.setLocalParameterValues(resultMap);
                        InformRequest.EventStruct event = new InformRequest.EventStruct();
                        event.setEventCode(eventKey);
                        List<ParameterNode> params = new ArrayList<ParameterNode>();
                        // Echoes the request's ParameterKey so the server can match this Inform to
                        // its request.
                        ModifiableParameterNode pk = new ModifiableParameterNode();
                        pk.setName("Device.ManagementServer.ParameterKey");
                        pk.setValue(parameterKey);
                        params.add(pk);
                        mContext.getAcsAgent().callAcsInform(event, params, null, true);
                        LOG.info("onCheckFinished");
                    } catch (Exception e) {
                        LOG.error("Exception:" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Sends the same event-and-ParameterKey Inform as a success, with no result values stored.
     * Exceptions from the context or agent are caught below and only logged.
     */
    public void onFailed(int errorCode, String eventKey, String parameterKey, boolean isNeedUpload) {
        if (isNeedUpload) {
            try {
                InformRequest.EventStruct event = new InformRequest.EventStruct();
                event.setEventCode(eventKey);
                List<ParameterNode> params = new ArrayList<ParameterNode>();
                ModifiableParameterNode pk = new ModifiableParameterNode();
                pk.setName("Device.ManagementServer.ParameterKey");
                pk.setValue(parameterKey);
                params.add(pk);
                mContext.getAcsAgent().callAcsInform(event, params, null, true);
                LOG.info("onCheckFinished");
            } catch (Exception e) {
                LOG.error("Exception:" + e.getMessage());
            }
            LOG.debug("DiagnosticsComponent onFailed");
        }

    }
}
