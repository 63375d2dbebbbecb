package com.valdafen.tm.cpe.core;

import com.valdafen.tm.component.AbstractLifeCycle;

/**
 * The base class for the component that need to access {@link CpeContext}.
 *
 */
public abstract class CpeComonent extends AbstractLifeCycle implements
		CpeContextAware {
}
