/*
 * Reports physical RAM size and internal storage size as a diagnostics result. execute writes both
 * figures into the caller's map under the CheckDiskDiagnostics keys, wraps the map in a
 * CheckResult and passes it to onCheckFinished. If either size lookup throws, it reports onFailed
 * with DIAGNOSTIC_ERROR instead.
 */
package com.valdafen.tm.cpe.diagnostics.method;

import com.valdafen.tm.common.StorageUtil;
import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.manager.mode.diagnostics.CheckResult;
import com.valdafen.tm.cpe.diagnostics.IDiagnosticsComponentImp;
import com.valdafen.tm.cpe.diagnostics.util.DiagnosticsConstance;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.util.HashMap;
import java.util.Map;

public class Disk {

	private static final JrmLogger LOG = JrmLoggerFactory.getInstance(Disk.class);

	public void execute(Map<String, String> parmsAcs, CpeContext context, String parameterKey, String taskId,
			boolean isNeedUpload) {
		IDiagnosticsComponentImp mIDiagnosticsComponent = new IDiagnosticsComponentImp(context);
		try {
			// A null map is replaced locally, so the results then reach only the CheckResult.
			if (parmsAcs == null) {
				parmsAcs = new HashMap<String, String>();
			}
			parmsAcs.put("Device.X_JRM_TMC.CheckDiskDiagnostics.PhyMemSize", String.valueOf(StorageUtil.getTotalRAM()));
			parmsAcs.put("Device.X_JRM_TMC.CheckDiskDiagnostics.StorageSize", String.valueOf(StorageUtil.getTotalInternalMemorySize()));
			CheckResult checkResult = new CheckResult();
			checkResult.setResults(parmsAcs);
			mIDiagnosticsComponent.onCheckFinished(checkResult, "8 DIAGNOSTICS COMPLETE", parameterKey, isNeedUpload);
		} catch (Exception e) {
			LOG.error(e.getMessage());
			mIDiagnosticsComponent.onFailed(DiagnosticsConstance.DIAGNOSTIC_ERROR, "8 DIAGNOSTICS COMPLETE", parameterKey, isNeedUpload);
		}
	}
}
