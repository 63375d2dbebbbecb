/*
 * Runs device diagnostics that a TR-069 management server requests, and answers reboot and
 * clock-setting requests. onStart registers two RPC listeners on the context, so setContext must
 * run first. A SetParameterValues call has its changed parameter names sorted into diagnostic
 * groups. Each group becomes a CheckParam that runs on its own thread through diagnostics. From
 * there executeDiagnostics loads a class from the method package by command key and invokes it by
 * reflection. Failures go to an IDiagnosticsComponentImp, which a new diagnostics or
 * nativeDiagnostics call replaces in the shared field.
 */
package com.valdafen.tm.cpe.diagnostics;

import android.os.SystemClock;

import com.valdafen.tm.cpe.core.CpeComonent;
import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.CpeRpcMethodListener;
import com.valdafen.tm.cpe.core.manager.DiagnosticsManager;
import com.valdafen.tm.cpe.core.manager.mode.diagnostics.CheckParam;
import com.valdafen.tm.cpe.core.manager.mode.diagnostics.CheckResult;
import com.valdafen.tm.cpe.core.settings.SettingsFactory;
import com.valdafen.tm.cpe.diagnostics.method.FullDiagnostics;
import com.valdafen.tm.cpe.diagnostics.method.Reboot;
import com.valdafen.tm.cpe.diagnostics.util.DiagnosticsConstance;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DiagnosticsComponent extends CpeComonent implements DiagnosticsManager {
    private static final JrmLogger LOG = JrmLoggerFactory.getInstance(DiagnosticsComponent.class);

    /**
     * Set by setContext. Registration, reflection calls, the reboot listener and setSystemTime all
     * read it.
     */
    private CpeContext               mContext;
    /**
     * executeDiagnostics uses this only on its failure paths, so every entry point creates a fresh
     * one before calling it.
     */
    private IDiagnosticsComponentImp mIDiagnosticsComponentImp;

    @Override
    protected void onStart() throws Exception {
        super.onStart();
        // Dereferences mContext, so a null context here fails the start.
        registerTr069Listener();
    }

    @Override
    public void setContext(CpeContext context) {
        this.mContext = context;
    }

    @Override
    public Map<String, String> nativeDiagnostics(Map<String, String> keys, String methodName) {
        mIDiagnosticsComponentImp = new IDiagnosticsComponentImp(mContext);
        // Passes no event key and no upload flag, so a failure is only logged. The same map handed
        // to the method class is returned, so any values it writes into the map reach the caller.
        executeDiagnostics(keys, null, null, methodName, null, false);
        return keys;
    }

    @Override
    public void diagnostics(CheckParam param, String parameterKey, String taskId) {
        mIDiagnosticsComponentImp = new IDiagnosticsComponentImp(mContext);
        // Guards the equals call below against a null command key.
        String commandKey = param.getCommandKey() == null ? "" : param.getCommandKey();
        String eventKey = "8 DIAGNOSTICS COMPLETE";
        // A log upload is reported with the transfer-complete event code. Every other command is
        // reported as diagnostics complete.
        if (commandKey.equals("LOGUploadHTTP")) {
            eventKey = "7 TRANSFER COMPLETE";
        }
        executeDiagnostics(param.getParams(), parameterKey, taskId, commandKey, eventKey, true);
    }

    /**
     * For example, commandKey "IPPingCommand" loads
     * com.valdafen.tm.cpe.diagnostics.method.IPPingCommand. That class needs a no-argument
     * constructor and must itself declare execute(Map, CpeContext, String, String, boolean);
     * getDeclaredMethod does not find an inherited one.
     */
    private void executeDiagnostics(Map<String, String> parmsAcs, String parameterKey, String taskId, String commandKey, String eventKey, boolean isNeedUpload) {
        try {
            CheckResult checkResult = new CheckResult();
            // The command key names a class in the method package that performs the diagnostic
            Class<?> clazz = Class.forName("com.valdafen.tm.cpe.diagnostics.method." + commandKey);
            Object methodObject = clazz.newInstance();
            Method execute = clazz.getDeclaredMethod("execute", Map.class, CpeContext.class, String.class, String.class, boolean.class);
            execute.invoke(methodObject, parmsAcs, mContext, parameterKey, taskId, isNeedUpload);

            checkResult.setResults(parmsAcs);
        } catch (ClassNotFoundException e1) {
            LOG.error("ClassNotFoundException:" + e1.getMessage());
            // No class exists for the command key, so the failure is reported with the
            // unknown-command code.
            mIDiagnosticsComponentImp.onFailed(DiagnosticsConstance.UNKNOWN_COMMANDER, eventKey, parameterKey, isNeedUpload);

        } catch (Exception e) {
            LOG.error("Exception:" + e.getMessage());
            // Catches the remaining reflection failures: no execute method, failed instantiation,
            // no access, and any exception thrown inside execute, which reflection wraps.
            mIDiagnosticsComponentImp.onFailed(DiagnosticsConstance.OTHER_ERROR, eventKey, parameterKey, isNeedUpload);
        }
    }

    private void registerTr069Listener() {
        LOG.info("===DiagnosticsComponent registerTr069Listener====");
        // One listener covers every parameter name in this array for SetParameterValues.
        mContext.registerTr069Listener(new CpeRpcMethodListener("tr069.rpcmethod.setparametervalues", new String[] { "Device.X_JRM_TMC.CheckDiskDiagnostics.PhyMemSize",
                "Device.X_JRM_TMC.CheckDiskDiagnostics.StorageSize", "Device.LAN.IPPingDiagnostics.DiagnosticsState",
                "Device.LAN.IPPingDiagnostics.Host", "Device.LAN.IPPingDiagnostics.NumberOfRepetitions",
                "Device.LAN.IPPingDiagnostics.Timeout", "Device.LAN.IPPingDiagnostics.DataBlockSize",
                "Device.LAN.IPPingDiagnostics.DSCP", "Device.LAN.IPPingDiagnostics.SuccessCount",
                "Device.LAN.IPPingDiagnostics.AverageResponseTime", "Device.LAN.IPPingDiagnostics.MinimumResponseTime",
                "Device.LAN.IPPingDiagnostics.MaximumResponseTime", "Device.X_JRM_TMC.LogDiagnostics.LogLevel",
                "Device.X_JRM_TMC.LogDiagnostics.LogTag", "Device.X_JRM_TMC.LogDiagnostics.LogFormat",
                "Device.X_JRM_TMC.LogDiagnostics.LogSize", "Device.X_JRM_TMC.LogDiagnostics.LogServerURL",
                "Device.X_JRM_TMC.LogDiagnostics.ExtCommand", "Device.X_JRM_TMC.LogDiagnostics.FileType",
                "Device.X_JRM_TMC.LogDiagnostics.LogFileName", "Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUNumber",
                "Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUInterval", "Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUResults",
                "Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryNumber",
                "Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryInterval",
                "Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryResults",
                "Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryToltal",
                "Device.X_JRM_TMC.BOOT_STRAP_SETTING.BootStartTIME" }) {
            @Override
            public void onReceive(Map<String, String> changedMaps, String parameterKey, String taskId) {
                LOG.info("CPEConstants.RPC_METHOD_BOARDCAST_SETPARAMETERVALUES===changedMaps" + changedMaps);
                // Each key is offered to the groups in turn until one claims it. Keys that fit no
                // group prefix, such as BootStartTIME, add nothing to the list.
                boolean claimed;
                List<CheckParam> checkParms = new ArrayList<CheckParam>();
                String fileType;
                // With no FileType in the request, the vendor-log path below runs, which groups
                // the keys and dispatches them.
                if (changedMaps.get("Device.X_JRM_TMC.LogDiagnostics.FileType") == null) {
                    fileType = "4 Vendor Log File";
                } else {
                    fileType = changedMaps.get("Device.X_JRM_TMC.LogDiagnostics.FileType");
                }
                if (fileType.equals("4 Vendor Log File")) {
                    LOG.info("=========4 Vendor Log File=========");
                    // Several keys from one group share a single CheckParam. Changing Host and
                    // Timeout together, for example, yields one IPPingCommand run.
                    for (Map.Entry<String, String> entry : changedMaps.entrySet()) {
                        String key = entry.getKey();
                        claimed = isDiskCommander(key, checkParms, changedMaps);
                        if (!claimed) {
                            claimed = isIPPingCommander(key, checkParms, changedMaps);
                        }
                        if (!claimed) {
                            claimed = isUploadLogCommander(key, checkParms, changedMaps);
                        }
                        if (!claimed) {
                            claimed = isCPUInfoCommander(key, checkParms, changedMaps);
                        }
                    }

                    // Each group runs on its own thread, so groups run concurrently and onReceive
                    // returns without waiting for any result. checkParam is final so that each
                    // thread captures its own entry.
                    for (final CheckParam checkParam : checkParms) {
                        new Thread() {
                            @Override
                            public void run() {
                                diagnostics(checkParam, parameterKey, taskId);
                                LOG.info("checkParam : " + checkParam.getCommandKey());
                            }
                        }.start();
                    }
                } else if (fileType.equals("X Jrm Full Diagnosis Log")) {
                    LOG.info("=========X Jrm Full Diagnosis Log=========");
                    // Runs synchronously on the listener's thread, without upload. A FileType
                    // matching neither string runs no diagnostic at all.
                    new FullDiagnostics().execute(changedMaps, mContext, parameterKey, taskId, false);
                }
                // Handled after and apart from the FileType branches, so a time value is applied
                // whatever the file type.
                String time = changedMaps.get("Device.X_JRM_TMC.BOOT_STRAP_SETTING.BootStartTIME");
                if(StringUtils.isNotEmpty(time)){
                    LOG.info("=========SET SYSTEM TIME=========" + time);
                    // -1 marks a value that failed to parse, and then the clock is left alone. A
                    // server value of exactly -1 is skipped the same way.
                    long serverTime=-1l;
                    try{
                        serverTime = Long.parseLong(time);
                    }catch(Exception e){
                        LOG.error(e.getMessage());
                    }
                    if(serverTime !=-1l){
                        setSystemTime(serverTime);
                    }
                }
            }
        });
        mContext.registerTr069Listener(new CpeRpcMethodListener("tr069.rpcmethod.reboot") {
            @Override
            public void onReceive(Map<String, String> changedMaps, String parameterKey, String taskId) {
                LOG.info("reveive CPEConstants.RPC_METHOD_BOARDCAST_REBOOT");
                try {
                    if (mContext != null) {
                        // The RPC's changed map is not passed to Reboot; only the context and
                        // parameter key are.
                        new Reboot().execute(null, mContext, parameterKey);
                    }
                } catch (Exception e) {
                    LOG.error("Reboot error :" + e.getMessage());
                }
            }
        });
    }

    /**
     * Returns whether the key belongs to the disk group, and adds a "Disk" entry the first time
     * one is seen.
     */
    private boolean isDiskCommander(String parameterName, List<CheckParam> checkParms, Map<String, String> changedMaps) {
        boolean inGroup = parameterName.startsWith("Device.X_JRM_TMC.CheckDiskDiagnostics");
        if (inGroup) {
            CheckParam checkParm = selectCheckParamFromList(checkParms, "Disk");
            if (checkParm == null) {
                checkParm = new CheckParam();
                checkParm.setCommandKey("Disk");
                checkParms.add(checkParm);
            }
        }
        return inGroup;
    }

    private boolean isIPPingCommander(String parameterName, List<CheckParam> checkParms, Map<String, String> changedMaps) {
        // Only the first matching key creates the entry. It then gets the whole changed map, not
        // only the ping keys, so the method class sees every changed parameter.
        boolean inGroup = parameterName.startsWith("Device.LAN.IPPingDiagnostics");
        if (inGroup) {
            CheckParam checkParm = selectCheckParamFromList(checkParms, "IPPingCommand");
            if (checkParm == null) {
                checkParm = new CheckParam();
                checkParm.setCommandKey("IPPingCommand");
                checkParms.add(checkParm);
            }
            // A later key of the same group finds the params already set and leaves them as they
            // are.
            if (checkParm.getParams() == null) {
                checkParm.setParams(changedMaps);
            }
        }
        return inGroup;
    }

    private boolean isUploadLogCommander(String parameterName, List<CheckParam> checkParms, Map<String, String> changedMaps) {
        boolean inGroup = parameterName.startsWith("Device.X_JRM_TMC.LogDiagnostics");
        if (inGroup) {
            // This exact key makes diagnostics choose the transfer-complete event code.
            CheckParam checkParm = selectCheckParamFromList(checkParms, "LOGUploadHTTP");
            if (checkParm == null) {
                checkParm = new CheckParam();
                checkParm.setCommandKey("LOGUploadHTTP");
                checkParms.add(checkParm);
            }
            if (checkParm.getParams() == null) {
                checkParm.setParams(changedMaps);
            }
        }
        return inGroup;
    }

    private boolean isCPUInfoCommander(String parameterName, List<CheckParam> checkParms, Map<String, String> changedMaps) {
        boolean inGroup = parameterName.startsWith("Device.X_JRM_TMC.CPUMemoryDiagnostics");
        if (inGroup) {
            // The command key must match a class name in the method package exactly, including its
            // spelling.
            CheckParam checkParm = selectCheckParamFromList(checkParms, "CPUMemeryInfo");
            if (checkParm == null) {
                checkParm = new CheckParam();
                checkParm.setCommandKey("CPUMemeryInfo");
                checkParms.add(checkParm);
            }
            if (checkParm.getParams() == null) {
                checkParm.setParams(changedMaps);
            }
        }
        return inGroup;
    }

    /**
     * Linear search by command key that returns null when the key is absent. The list holds at
     * most one entry per key, so at most four entries. Every entry gets its key when created, so
     * getCommandKey is never null here.
     */
    private CheckParam selectCheckParamFromList(List<CheckParam> checkParms, String commanderKey) {
        CheckParam checkParam;
        Iterator<CheckParam> iterator = checkParms.iterator();
        while (iterator.hasNext()) {
            checkParam = iterator.next();
            if (checkParam.getCommandKey().equals(commanderKey)) {
                return checkParam;
            }

        }
         return null;
    }
    
    // Only adjusts the clock when it drifts from the server time by more than the configured tolerance
    private void setSystemTime(long serverTime){
        LOG.info("set system time:"+serverTime);
        // Compared against serverTime, so serverTime is read as epoch milliseconds.
        long localDate = System.currentTimeMillis();
        String strfaulttolerant = SettingsFactory.getSettings(mContext.getAndroidContext())
                .getConfigStringValue("BootStartTIME", "300000");
        // Fallback for a setting that will not parse; it equals the setting's default of five
        // minutes.
        long faulttolerant=300000l;
        try{
            faulttolerant = Long.parseLong(strfaulttolerant);
        }catch(Exception e){
            LOG.error(e.getMessage());
        }
        // Absolute-difference test written as two comparisons. With a server time of 1,000,000, a
        // local time of 1,200,000 differs by 200,000 and is left alone, while 1,400,000 differs by
        // 400,000 and is reset. A difference exactly equal to the tolerance is also left alone.
        if(serverTime-localDate >faulttolerant || localDate-serverTime>faulttolerant){
            boolean setResult =SystemClock.setCurrentTimeMillis(serverTime);
            // A false result is only logged, and nothing retries it.
            LOG.info("set system time:"+setResult);
        }
    }
}
