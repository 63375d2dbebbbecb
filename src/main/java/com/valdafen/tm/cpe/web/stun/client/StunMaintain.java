/*
 * Keeps the NAT mapping of the device's UDP port alive. Each round sends a signed STUN binding
 * request from that port to the configured STUN server, then waits for the keep-alive period, and
 * this repeats until stop. The server address and port are read afresh each round, so
 * configuration changes apply to the next request. The period is read from configuration at
 * construction and refreshed by a TR-069 SetParameterValues listener, and run uses the current
 * value before every wait.
 */
package com.valdafen.tm.cpe.web.stun.client;

import com.lanmelia.signature.hmacsha1.HmacSha1Signature;
import com.valdafen.network.udp.communication.protocal.Constants;
import com.valdafen.network.udp.stun.AbstractScheduleSendTask;
import com.valdafen.network.udp.stun.Exception.StunException;
import com.valdafen.network.udp.stun.attribute.AttributeFactory;
import com.valdafen.network.udp.stun.attribute.MessageIntegrityAttribute;
import com.valdafen.network.udp.stun.message.MessageFactory;
import com.valdafen.network.udp.stun.message.StunRequest;
import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.CpeRpcMethodListener;
import com.valdafen.tm.cpe.core.manager.LocalConfigManager;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ManagementServer;
import com.valdafen.tm.cpe.webserver.CpeNotifyInterfaceComponent;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.net.InetSocketAddress;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioDatagramAcceptor;

public class StunMaintain implements Runnable {

	/**
	 * Converts the keep-alive period from seconds to the milliseconds that wait expects.
	 */
	private static final int MILLIS_SECOND = 1000;

	JrmLogger logger = JrmLoggerFactory.getInstance(CpeNotifyInterfaceComponent.class);

	/**
	 * Checked once per round, so stop takes effect only after the current wait ends.
	 */
	private boolean isRunning = true;

	private Object lock = new Object();

	/**
	 * Seconds between requests; written by the TR-069 listener and read by run.
	 */
	private int interval;

	private CpeContext context;

	/**
	 * Replaced every round; pauseSendBinding acts on the latest task.
	 */
	private AbstractScheduleSendTask bindingTask;

	private IoSession session;

	private NioDatagramAcceptor acceptor;
	
	private ManagementServer mServer;
	
	private StunDetectInfo stunInfo;

	public StunMaintain(CpeContext context, NioDatagramAcceptor acceptor,StunDetectInfo stunInfo) {
		this.context = context;
		this.acceptor = acceptor;
		this.stunInfo = stunInfo;
		mServer = getManServer();
		interval = mServer.getSTUNMaximumKeepAlivePeriod();
		// Only a change that includes STUNMaximumKeepAlivePeriod re-reads the period, and the new
		// value is used from the next wait on.
		context.registerTr069Listener(new CpeRpcMethodListener("tr069.rpcmethod.setparametervalues",
				new String[] { "Device.ManagementServer.STUNMaximumKeepAlivePeriod" }) {
			@Override
			public void onReceive(Map<String, String> changedMaps,
					String parameterKey, String taskId) {
				logger.info("======Device.ManagementServer.STUNMaximumKeepAlivePeriod========== changed");
				if (changedMaps.get("Device.ManagementServer.STUNMaximumKeepAlivePeriod") != null) {
					interval = mServer.getSTUNMaximumKeepAlivePeriod();
				}
			}
		});
	}

	/**
	 * Example: a period of 30 waits 30 × 1000 = 30000 ms between requests, while a period of 0
	 * makes wait(0) block until lock is notified. A failed send is logged, and the loop still
	 * waits and retries.
	 */
	@Override
	public synchronized void run() {
		logger.debug("start to detected nat...");
		while (isRunning) {
			String remoteHost = mServer.getSTUNServerAddress();
			int remotePort = mServer.getSTUNServerPort();
			
			// A port-only InetSocketAddress uses the wildcard address, so localHost is the
			// wildcard's text form.
			InetSocketAddress localAddress = new InetSocketAddress(Constants.UDP_PORT);
			String localHost = localAddress.getAddress().getHostAddress();
			try {
				sendBindingRequest(remoteHost, remotePort, localHost);
			} catch (StunException e) {
				logger.error("Error occured when sending binding request to stun server");
			}
			synchronized (lock) {
				try {
					lock.wait(interval * MILLIS_SECOND);
				} catch (InterruptedException e) {
					logger.error("Error when waitting!" + e.getMessage());
				}
			}
		}
	}


	/**
	 * Wraps an unsigned binding request in a task. The task's sendMessage opens a new acceptor
	 * session from local UDP_PORT to the STUN server, signs the request and writes it. When
	 * sendMessage runs is up to AbstractScheduleSendTask.sendRequest.
	 */
	private void sendBindingRequest(final String remoteHostName, final int remotePort,final String localHostName)
			throws StunException {
		StunRequest sr = MessageFactory.createBindingRequest(false, false);
		bindingTask = new AbstractScheduleSendTask(sr) {
			@Override
			public void sendMessage() throws StunException {
				logger.info("sending binding request...  remotehost:" + remoteHostName+":"+remotePort);
				IoSession session = acceptor.newSession(
						new InetSocketAddress(remoteHostName,remotePort), new InetSocketAddress(localHostName, Constants.UDP_PORT));
				try {
					// Crypto failures end sendMessage with a RuntimeException before anything is
					// written. Other runtime errors are only logged, and the request is then
					// written as it stands.
					byte[] hMacSha1 = calHMac(request.encode());
					MessageIntegrityAttribute miAttr = AttributeFactory
							.createMessageIntegrityAttribute(hMacSha1);
					request.addAttribute(miAttr);
				} catch (StunException e) {
					throw new RuntimeException(
							"Failed to add a MessageIntegrityAttribute to a binding request!");
				} catch (InvalidKeyException e) {
					throw new RuntimeException(
							"Failed to calculate HMac-Sha1!");
				} catch (SignatureException e) {
					throw new RuntimeException(
							"Failed to calculate HMac-Sha1!");
				} catch (NoSuchAlgorithmException e) {
					throw new RuntimeException(
							"Failed to calculate HMac-Sha1!");
				}catch(Exception e){
					logger.error("error when sending binding request" + e.getMessage());
				}
				IoBuffer buffer = null;
				try {
					byte[] encoded = request.encode();
					// Sized to the encoding. flip sets position 0 and limit at the end, so write
					// sends every byte.
					buffer = IoBuffer.allocate(encoded.length);
					buffer.put(encoded);
					buffer.flip();
					session.write(buffer);
				}catch(Exception e) {
					logger.error("Error when send stun binding request! \r\n"
							+ e.getMessage());
				}catch(Throwable e){
					logger.error("Error when send stun binding request! \r\n"
							+ e.getMessage());
				}finally{
					// Closes right after the write, so each round uses a fresh session;
					// close(true) closes at once rather than after pending writes flush.
					session.close(true);
				}
			}
		};
		bindingTask.sendRequest();
	}

	/**
	 * Calculate a MessageIntegrity HMAC for an encoded STUN message
	 * 
	 * @param data
	 *            encoded request
	 * @return HmacSha1Signature padded to 64 bytes
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 * @throws NoSuchAlgorithmException
	 */
	private byte[] calHMac(byte[] data) throws InvalidKeyException,
			SignatureException, NoSuchAlgorithmException {
		// Uses the same key and the same 64-byte zero padding as StunDetect.calHMac.
		LocalConfigManager local = context.getManager(LocalConfigManager.class);
		String password = local.getManagementServer().getSTUNPassword();
		byte[] hMacSha1 = HmacSha1Signature.calculateRFC2104HMAC2Byte(data,
				password);
		byte[] paddedHMac = new byte[64];
		int i = 0;
		for (byte b : hMacSha1) {
			paddedHMac[i++] = b;
		}
		return paddedHMac;
	}

	private ManagementServer getManServer() {
		LocalConfigManager local = context.getManager(LocalConfigManager.class);
		return local.getManagementServer();
	}

	/**
	 * Does not notify lock, so the loop ends only after the current wait.
	 */
	public void stop() {
		isRunning = false;
	}

	/**
	 * Cancels only the latest task; the next round replaces it with a new one.
	 */
	public void pauseSendBinding() {
		bindingTask.setCancelled(true);
	}
}
