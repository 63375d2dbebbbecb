/*
 * A generic base for the connection-request servers. It adds to AbstractLifeCycle only a context
 * of the chosen CpeContext subtype, which subclasses read.
 */
package com.valdafen.tm.cpe.webserver;

import com.valdafen.tm.component.AbstractLifeCycle;
import com.valdafen.tm.cpe.core.CpeContext;

/**
 * A server that the CPE listens on for the ACS's connection requests (HTTP or UDP). start() and
 * stop() run the subclass's onStart() and onStop().
 */
public abstract class Server<T extends CpeContext> extends AbstractLifeCycle {

	/**
	 * Protected so subclasses can read it directly. It stays null unless set here or by a
	 * subclass.
	 */
	protected T context;

	public void setContext(T context) {
		this.context = context;
	}
}
