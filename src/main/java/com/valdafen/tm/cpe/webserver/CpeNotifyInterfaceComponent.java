/*
 * A lifecycle component that acts only when the management server's STUN setting is TRUE. It then
 * starts a StunDetect task on a new thread and learns through listener callbacks whether a UDP
 * server came up. onStart gives the detector the local IP and UDP_PORT, onSuccess keeps the server
 * it reports, and onStop stops that server if one arrived. With STUN off nothing starts, so onStop
 * finds udpServer null and does nothing.
 */
package com.valdafen.tm.cpe.webserver;

import com.lanmelia.ip.IPUtility;
import com.valdafen.tm.cpe.core.CpeComonent;
import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.manager.LocalConfigManager;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ManagementServer;
import com.valdafen.tm.cpe.web.stun.client.StunDetect;
import com.valdafen.tm.cpe.web.stun.client.StunDetectInfo;
import com.valdafen.tm.cpe.web.stun.client.UDPServerListener;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.net.InetSocketAddress;

/**
 * The UDP connection request: with STUNEnable, detects the NAT mapping against the STUN server
 * (StunDetect, on its own thread), which then starts the UDP server on UDP_PORT.
 */
public class CpeNotifyInterfaceComponent extends CpeComonent implements UDPServerListener {

	/** The port that UdpServerImpl and StunMaintain use, so the binding request leaves from it. */
	private static final int UDP_PORT = 9998;

	private JrmLogger logger = JrmLoggerFactory.getInstance(CpeNotifyInterfaceComponent.class);

	private CpeContext context;

	private Server<CpeContext> udpServer;

	@Override
	public void setContext(CpeContext context) {
		this.context = context;
	}

	@Override
	protected void onStart() throws Exception {
		ManagementServer ms = context.getManager(LocalConfigManager.class).getManagementServer();
		// Boolean.TRUE.equals treats a null setting as disabled, where unboxing a null would
		// throw.
		if (!Boolean.TRUE.equals(ms.getSTUNEnable())) {
			return;
		}
		StunDetectInfo stunInfo = new StunDetectInfo();
		stunInfo.setSourceHost(IPUtility.getLocalIpOfLinux());
		stunInfo.setSourcePort(UDP_PORT);
		// The STUN server's address and port both come from the same ManagementServer settings
		// that switched the feature on.
		StunDetect detect = new StunDetect(new InetSocketAddress(ms.getSTUNServerAddress(),
				ms.getSTUNServerPort()), context, stunInfo);
		// Registering before the thread starts means a result reported right away still reaches
		// onSuccess or onFailure.
		detect.addUDPServerListener(this);
		// Detection runs off the calling thread, so onStart returns before any server exists and
		// the callbacks come later.
		new Thread(detect).start();
	}

	@Override
	protected void onStop() throws Exception {
		if (udpServer != null) {
			// Clearing the field after stop makes a second onStop do nothing.
			udpServer.stop();
			udpServer = null;
		}
	}

	@Override
	public void onSuccess(Server<CpeContext> server) {
		udpServer = server;
	}

	@Override
	public void onFailure() {
		// Only logs; udpServer keeps whatever it held, null if no server ever succeeded.
		logger.warn("UDP server not started");
	}
}
