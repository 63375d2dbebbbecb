package com.valdafen.tm.component;

public interface LifeCycle {

	void start() throws Exception;

	void stop() throws Exception;

	boolean isRunning();

	boolean isStarted();

	boolean isStarting();

	boolean isStopping();

	boolean isStopped();

	boolean isFailed();

	void destroy();
}
