package com.valdafen.tm.logging;

/**
 * Hands out loggers by class. Loggers are held in static fields before the service sets its
 * factory, so each one asks the current factory at the time it writes.
 */
public abstract class JrmLoggerFactory {

	private static volatile JrmLoggerFactory sFactory = new AndroidLogFactory();

	public static void setLogFactory(JrmLoggerFactory factory) {
		sFactory = factory;
	}

	public static JrmLogger getInstance(final Class<?> clazz) {
		return new JrmLogger() {
			@Override
			public void debug(String msg) {
				sFactory.createLogger(clazz).debug(msg);
			}

			@Override
			public void info(String msg) {
				sFactory.createLogger(clazz).info(msg);
			}

			@Override
			public void warn(String msg) {
				sFactory.createLogger(clazz).warn(msg);
			}

			@Override
			public void warn(String msg, Throwable th) {
				sFactory.createLogger(clazz).warn(msg, th);
			}

			@Override
			public void error(String msg) {
				sFactory.createLogger(clazz).error(msg);
			}
		};
	}

	protected abstract JrmLogger createLogger(Class<?> clazz);
}
