/*
 * Serves ILocalProviderService binder calls by reading and writing single parameters through the
 * LocalConfigManager that CpeServer returns, fetched again on every call. The server given to the
 * constructor must not be null, since every call goes through it.
 */
package com.valdafen.tm.cpe.service.impl;

import android.os.RemoteException;

import com.valdafen.tm.cpe.core.manager.AutoconfigManagerException;
import com.valdafen.tm.cpe.core.manager.LocalConfigManager;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.Node;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.valdafen.tm.cpe.server.CpeServer;
import com.valdafen.tm.cpe.service.ILocalProviderService;

import java.util.HashMap;
import java.util.Map;

public class LocalProviderService extends ILocalProviderService.Stub {

	private CpeServer mCpeServer;

	public LocalProviderService(CpeServer cpeServer) {
		mCpeServer = cpeServer;
	}

	@Override
	public String getParameterValue(String param) throws RemoteException {
		final LocalConfigManager localconfigManager = mCpeServer
				.<LocalConfigManager> getManager(LocalConfigManager.class);
		final Node node = localconfigManager.getNode(param);
		String value = null;
		// Only a ParameterNode carries a value; any other node type, or null, makes the call
		// return null.
		if (node instanceof ParameterNode) {
			value = ((ParameterNode) node).getValue();
		}
		return value;
	}

	@Override
	public void setParameterValue(String param, String value)
			throws RemoteException {
		final LocalConfigManager localconfigManager = mCpeServer
				.<LocalConfigManager> getManager(LocalConfigManager.class);
		// The manager takes a map of path to value, so the single pair is wrapped in a one-entry
		// map.
		final Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put(param, value);
		try {
			localconfigManager.setLocalParameterValues(paramMap);
		} catch (AutoconfigManagerException e) {
			e.printStackTrace();
			// Binder hands an IllegalArgumentException back to the calling app.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	@Override
	public void reboot() throws RemoteException {

	}

	@Override
	public void resetToFactory() throws RemoteException {

	}

}
