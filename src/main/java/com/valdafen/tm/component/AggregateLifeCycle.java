package com.valdafen.tm.component;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A LifeCycle holding beans: onStart starts the LifeCycle beans in the order added, onStop stops
 * them in reverse order.
 */
public class AggregateLifeCycle extends AbstractLifeCycle {

	private final List<Object> mBeans = new CopyOnWriteArrayList<Object>();

	public boolean addBean(Object bean) {
		if (bean == null || contains(bean)) {
			return false;
		}
		return mBeans.add(bean);
	}

	public boolean contains(Object bean) {
		return mBeans.contains(bean);
	}

	@Override
	protected void onStart() throws Exception {
		for (Object bean : mBeans) {
			if (bean instanceof LifeCycle) {
				((LifeCycle) bean).start();
			}
		}
	}

	@Override
	protected void onStop() throws Exception {
		for (int i = mBeans.size() - 1; i >= 0; i--) {
			Object bean = mBeans.get(i);
			if (bean instanceof LifeCycle) {
				((LifeCycle) bean).stop();
			}
		}
	}
}
