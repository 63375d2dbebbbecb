package com.valdafen.tm.cpe.diagnostics.util;

/**
 * Error codes that a diagnostic hands to IDiagnosticsComponent.onFailed.
 */
public class DiagnosticsConstance {

	/** The diagnostic ran and failed. */
	public static final int DIAGNOSTIC_ERROR = 0;

	/** The command key names no diagnostic. */
	public static final int UNKNOWN_COMMANDER = 1;

	/** The diagnostic could not be run. */
	public static final int OTHER_ERROR = 2;
}
