package com.valdafen.tm.cpe.core.manager;

import com.valdafen.tm.cpe.core.manager.mode.diagnostics.CheckParam;

import java.util.Map;

/**
 * 业务诊断检测
 */
public interface DiagnosticsManager extends CpeManager {

    /**
     * Returns nothing; the two URLs are the only outcome channel this signature offers, unlike
     * nativeDiagnostics, which returns a map.
     */
    public void diagnostics(CheckParam checkParam, String successURL, String failureURL);

    /**
     * 
     * @param params -- 当前需要检测的参数（key ID(teacherID); calleeNum-被叫号码; remotePort-业务节点端口; loginUsername-业务用户名;
     *            loginPassword-业务密钥等）
     * @param operatorType -- 业务检测类型
     * @return
     */
    public Map<String, String> nativeDiagnostics(Map<String, String> params, String operatorType);
}
