/*
 * Callbacks fired by StunDetect.startUdpServer: onSuccess with the started server, otherwise
 * onFailure.
 */
package com.valdafen.tm.cpe.web.stun.client;

import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.webserver.Server;

public interface UDPServerListener {

	void onFailure();
	
	void onSuccess(Server<CpeContext> server);
}
