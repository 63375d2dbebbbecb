/*
 * Contract through which the server receives its RPC handlers, ACS agent, components with their
 * manager interfaces, settings and init worker. In CpeServer these calls must come before start,
 * which relies on them.
 */
package com.valdafen.tm.cpe.server;

import com.valdafen.tm.cpe.core.AcsAgent;
import com.valdafen.tm.cpe.core.CpeComonent;
import com.valdafen.tm.cpe.core.CpeInitWorker;
import com.valdafen.tm.cpe.core.CpeRpcMethodHandler;
import com.valdafen.tm.cpe.core.manager.CpeManager;
import com.valdafen.tm.cpe.core.settings.Settings;

public interface CpeServerAware {

	public void injectCpeRpcMethod(String cpeMethodName, CpeRpcMethodHandler cpeMethod);

	public void injectAcsAgent(AcsAgent acsAgent);
	
	public void injectComponent(CpeComonent component, Class<? extends CpeManager> managerInterface);
	
	public void injectSettings(Settings settings);
	
	public void injectCpeInitWorker(CpeInitWorker initWorker);
}
