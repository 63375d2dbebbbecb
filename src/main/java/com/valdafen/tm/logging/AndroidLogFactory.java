/*
 * The default logger factory. It sends every level to android.util.Log under a tag equal to the
 * simple name of the class that asked.
 */
package com.valdafen.tm.logging;

import android.util.Log;

public class AndroidLogFactory extends JrmLoggerFactory {

	@Override
	protected JrmLogger createLogger(Class<?> clazz) {
		// Computed once per logger and captured by the anonymous class, so later calls do no
		// reflection.
		final String tag = clazz.getSimpleName();
		return new JrmLogger() {
			@Override
			public void debug(String msg) {
				// String.valueOf turns a null message into the text null before it reaches Log.
				Log.d(tag, String.valueOf(msg));
			}

			@Override
			public void info(String msg) {
				Log.i(tag, String.valueOf(msg));
			}

			@Override
			public void warn(String msg) {
				Log.w(tag, String.valueOf(msg));
			}

			@Override
			public void warn(String msg, Throwable th) {
				// The only level that passes a throwable on to Log.
				Log.w(tag, String.valueOf(msg), th);
			}

			@Override
			public void error(String msg) {
				Log.e(tag, String.valueOf(msg));
			}
		};
	}
}
