/*
 * A process-wide logger factory switch: getInstance delegates to whichever factory is current at
 * the moment of the call.
 */
package com.valdafen.tm.logging;

/**
 * Hands out loggers by class. Loggers are made in static fields before the service sets its
 * factory, so a default factory (Android's log) is in place from the start.
 */
public abstract class JrmLoggerFactory {

	/**
	 * Volatile, so a factory set on one thread is seen by getInstance on the others.
	 */
	private static volatile JrmLoggerFactory sFactory = new AndroidLogFactory();

	public static void setLogFactory(JrmLoggerFactory factory) {
		// Changes only what later getInstance calls return; loggers already handed out stay as
		// they were. A null factory makes every later getInstance throw NullPointerException.
		sFactory = factory;
	}

	public static JrmLogger getInstance(Class<?> clazz) {
		return sFactory.createLogger(clazz);
	}

	protected abstract JrmLogger createLogger(Class<?> clazz);
}
