/*
 * Runs the UDP side of the CPE. onStart binds a MINA datagram acceptor on Constants.UDP_PORT, with
 * a logging filter and a DigestAuthHandler, then starts a StunMaintain task on its own thread. The
 * handler's STUN listener calls pauseSendBinding on that task whenever a STUN datagram arrives.
 * setStunInfo must be called before onStart for its value to reach StunMaintain. onStop expects
 * onStart to have run, since it stops the task and then unbinds and disposes the acceptor.
 */
package com.valdafen.tm.cpe.web.udp.server;

import com.valdafen.network.udp.communication.protocal.Constants;
import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.web.stun.client.StunDetectInfo;
import com.valdafen.tm.cpe.web.stun.client.StunMaintain;
import com.valdafen.tm.cpe.web.stun.client.StunResponseListener;
import com.valdafen.tm.cpe.webserver.Server;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.DatagramSessionConfig;
import org.apache.mina.transport.socket.nio.NioDatagramAcceptor;

public class UdpServerImpl<T extends CpeContext> extends Server<T> {
	NioDatagramAcceptor acceptor;

	private StunDetectInfo stunInfo;

	public void setStunInfo(StunDetectInfo stunInfo) {
		this.stunInfo = stunInfo;
	}

	JrmLogger logger = JrmLoggerFactory.getInstance(UdpServerImpl.class);

	private CpeContext context;

	public UdpServerImpl(T context) {
		this.context = context;
	}

	@Override
	public void onStart() throws IOException {
		acceptor = new NioDatagramAcceptor();

		DigestAuthHandler<CpeContext> handler = new DigestAuthHandler<CpeContext>(
				context);

		StunResponseListener listener = new StunResponseListener() {

			@Override
			public void onReceive() {
				// 接收到了stun
				stunMaintain.pauseSendBinding();
			}

		};

		handler.registerStunResponseListener(listener);
		acceptor.setHandler(handler);

		DefaultIoFilterChainBuilder chain = acceptor.getFilterChain();
		chain.addLast("logger", new LoggingFilter());

		DatagramSessionConfig dcfg = acceptor.getSessionConfig();
		// Address reuse lets the port be bound again right after a stop.
		dcfg.setReuseAddress(true);
		acceptor.setCloseOnDeactivation(true);

		acceptor.bind(new InetSocketAddress(Constants.UDP_PORT));

		logger.debug("UDPServer listening on port 9998");

		// The acceptor is handed to StunMaintain along with the context and stunInfo.
		stunMaintain = new StunMaintain(context, acceptor, stunInfo);

		Thread maintainThread = new Thread(stunMaintain);
		maintainThread.start();
	}

	@Override
	public void onStop() {
		stunMaintain.stop();

		acceptor.unbind();
		acceptor.dispose();
		// Nulling the acceptor means a later onStart builds a fresh one.
		acceptor = null;
	}

	private StunMaintain stunMaintain;
}
