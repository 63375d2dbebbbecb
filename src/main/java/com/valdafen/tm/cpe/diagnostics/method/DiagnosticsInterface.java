package com.valdafen.tm.cpe.diagnostics.method;

import com.valdafen.tm.cpe.core.CpeContext;

import java.util.Map;

/**
 * Contract for a diagnostic method; CPUMemeryInfo and Disk share execute's signature without
 * implementing it.
 */
public interface DiagnosticsInterface {
	/**
	 * Implement diagnostic method
	 * @param parmsAcs map include parameters and results
	 * @param context Cpe context
	 */
	public void execute(Map<String, String> parmsAcs,
			CpeContext context, String parameterKey, String taskId, boolean isNeedUpload);

	public void isNeedThisCommand();
}
