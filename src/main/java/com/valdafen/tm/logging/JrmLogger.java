/*
 * A minimal logging contract with four levels; only warn accepts a throwable.
 */
package com.valdafen.tm.logging;

public interface JrmLogger {

	void debug(String msg);

	void info(String msg);

	void warn(String msg);

	void warn(String msg, Throwable th);

	void error(String msg);
}
