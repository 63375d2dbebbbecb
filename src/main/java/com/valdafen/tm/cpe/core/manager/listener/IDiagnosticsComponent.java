/*
 * Callback pair for a diagnostics check: one reports a finished CheckResult with component names,
 * the other a failure.
 */
package com.valdafen.tm.cpe.core.manager.listener;

import com.valdafen.tm.cpe.core.manager.mode.diagnostics.CheckResult;

public interface IDiagnosticsComponent {

	void onCheckFinished(CheckResult result, String componentName, String canonicalName, boolean isDes);

	void onFailed(int type, String message, String agrs,boolean isRetry);

}
