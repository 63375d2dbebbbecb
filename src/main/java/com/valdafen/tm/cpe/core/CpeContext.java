package com.valdafen.tm.cpe.core;

import android.content.Context;
import android.os.Handler;

import com.valdafen.tm.cpe.core.manager.CpeManager;
import com.valdafen.tm.cpe.core.settings.Settings;

import java.util.Set;

/**
 * The interface for the cpe context. The implementations of this interface is
 * responsible for maintaining the cpe context. It's the container for all the
 * components.
 * 
 */
public interface CpeContext {

	/**
	 * Get a manager by it's class object.
	 * 
	 * @param theClass
	 *          The class of the manager to be fetched
	 * @return The instance of the manager
	 */
	<T extends CpeManager> T getManager(Class<T> theClass);

	/**
	 * Get the tr069 cpe rpc method.
	 * 
	 * @param rpcMethodName
	 *          the tr069 cpe rpc method name
	 * @return the tr069 cpe rpc method
	 */
	CpeRpcMethodHandler getCpeRpcMethodHandler(String rpcMethodName);

	/**
	 * Get all the tr069 cpe rpc methods.
	 * 
	 * @return all the tr069 cpe rpc methods
	 */
	Set<String> getAllCpeRpcMethods();

	/**
	 * Get settings.
	 * 
	 * @return settings
	 */
	Settings getSettings();

	/**
	 * get CommonHandler.
	 * 
	 * @return the main loop handler for the tr069 service
	 */
	Handler getCommonHandler();

	/**
	 * Get the android context.
	 * 
	 * @return android context
	 */
	Context getAndroidContext();

	/**
	 * This is the tr069 service interface that must be used.
	 * 
	 * @return the tr069 service
	 */
	AcsAgent getAcsAgent();

	/**
	 * get CPE service current state.
	 * 
	 * @return the current state
	 */
	CpeState getCpeState();

	/**
	 * Get tr069 version code.
	 * 
	 * @return version code
	 */
	int getCpeVersion();

	/**
	 * Send broadcast.
	 * 
	 * @param packageName
	 *          receiver application package name
	 * @param whiteList
	 *          Receive application whitelist
	 * @param action
	 *          Broadcast action
	 * @param value
	 *          Strings need to be sent
	 */
	void sendBoardCast(String packageName, String[] whiteList, String action,
			String value);

	/**
	 * Register Tr069 listener.
	 * 
	 * @param listener
	 *          the listener
	 */
	void registerTr069Listener(CpeRpcMethodListener listener);

	/**
	 * restart cpe.
	 */
	void restartCpe();

}
