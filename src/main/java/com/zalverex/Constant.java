package com.zalverex;

public class Constant {

	/**
	 * A compile-time constant is copied into the classes that use it, so they must be recompiled
	 * after a change.
	 */
	public static final String TRACKER = "http://tracker.example:8080/TrackerServer";
}
