/*
 * Detects whether the device is behind NAT by sending one signed STUN binding request, and starts
 * the UDP connection-request server when a mapped address comes back. run builds the request and
 * hands it to sendRequest, which sends and receives on a background thread, then waits on
 * innerlock for up to 30 seconds. That thread records the outcome in the shared StunDetectInfo
 * through onResponse or onFault and notifies innerlock. run then calls startUdpServer, which
 * publishes the public address to local configuration, starts the server at most once and reports
 * to the registered UDPServerListeners.
 */
package com.valdafen.tm.cpe.web.stun.client;

import com.lanmelia.signature.hmacsha1.HmacSha1Signature;
import com.valdafen.network.udp.communication.protocal.Header;
import com.valdafen.network.udp.stun.Exception.StunException;
import com.valdafen.network.udp.stun.TransactionID;
import com.valdafen.network.udp.stun.attribute.Attribute;
import com.valdafen.network.udp.stun.attribute.AttributeFactory;
import com.valdafen.network.udp.stun.attribute.MappedAddressAttribute;
import com.valdafen.network.udp.stun.attribute.MessageIntegrityAttribute;
import com.valdafen.network.udp.stun.message.MessageFactory;
import com.valdafen.network.udp.stun.message.StunMessage;
import com.valdafen.network.udp.stun.message.StunRequest;
import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.manager.LocalConfigManager;
import com.valdafen.tm.cpe.web.udp.server.UdpServerImpl;
import com.valdafen.tm.cpe.webserver.CpeNotifyInterfaceComponent;
import com.valdafen.tm.cpe.webserver.Server;
import com.valdafen.tm.cpe.webserver.ServerFactory;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StunDetect implements Runnable {

	/**
	 * Shared with the sender thread: supplies the source host and port for the comparison, and
	 * receives the public address, NAT flag and error flag.
	 */
	private StunDetectInfo stunInfo;

	private JrmLogger logger = JrmLoggerFactory.getInstance(CpeNotifyInterfaceComponent.class);

	/**
	 * run waits on this monitor, and onResponse and onFault notify it from the sender thread.
	 */
	private Object innerlock = new Object();


	/**
	 * Milliseconds; bounds both run's wait and the socket's receive.
	 */
	private static final int UDP_TIME_OUT = 30000;

	private static final int UDP_READ_BUFFER = 10240;

	private Map<String, Header> headers = new HashMap<String, Header>();

	private SocketAddress remoteAddress;

	private CpeContext context;

	/**
	 * Null until startUdpServer first builds a server; once set, later calls go to the onFailure
	 * branch.
	 */
	private Server<CpeContext> server;
	
	private List<UDPServerListener> udpServerListener = new ArrayList<UDPServerListener>();

  public StunDetect(){
  }

	public StunDetect(SocketAddress remoteAddress, CpeContext context,
			StunDetectInfo stunInfo) {
		this.context = context;
		this.stunInfo = stunInfo;
		this.remoteAddress = remoteAddress;
	}

	/**
	 * Synchronized, so two detections on one instance run one after the other. Failures while
	 * building or sending the request are logged, and no listener is called in that case.
	 */
	@Override
	public synchronized void run() {
		logger.debug("start to detected nat...");
		try {
			StunRequest request = buildBindingRequest();
			sendRequest(request.encode(), remoteAddress);
			synchronized (innerlock) {
					innerlock.wait(UDP_TIME_OUT);
			}
			logger.debug("ready for start udp service ? context == null :"+(context==null));
			if(context!=null){
				// Only an answer with a mapped address (onResponse) gives the UDP server its
				// public address; a fault or a timeout leaves it unset and notifies onFailure.
				startUdpServer(stunInfo.getPublicHost() != null);
			}
		} catch (StunException e) {
			logger.error("Error occured when sending binding request to stun server");
		} catch (InterruptedException e) {
			logger.error("Error :" + e.getMessage());
		} catch (Exception e) {
			logger.error("Can't startup Udp server:"+e.getMessage());
		}
	}

	/**
	 * Example: a public host h with port 40001 is stored as UDPConnectionRequestAddress "h:40001",
	 * and NATDetected as "true" or "false". When isNat is false, or a server already exists, each
	 * listener gets onFailure. Any exception is logged and rethrown, and listeners are not told.
	 */
	public void startUdpServer(boolean isNat) throws Exception {
		logger.debug("ready for start udp service ? isNat :"+isNat+",server == null"+(server==null));
		try {
			if(isNat&&server==null){
				server = ServerFactory.build(ServerFactory.UDP,context);
				server.setContext(context);
				LocalConfigManager local = context.getManager(LocalConfigManager.class);
				Map<String,String> params = new HashMap<String,String>();
				params.put("Device.ManagementServer.UDPConnectionRequestAddress", this.stunInfo.getPublicHost()+":"+this.stunInfo.getPublicPort());
				params.put("Device.ManagementServer.NATDetected", String.valueOf(this.stunInfo.isBehindNat()));
				local.setLocalParameterValues(params);
				((UdpServerImpl)server).setStunInfo(stunInfo);
				server.start();
				for(UDPServerListener listener : udpServerListener){
					listener.onSuccess(server);
				}
			}else{
				for(UDPServerListener listener : udpServerListener){
					listener.onFailure();
				}
			}

		} catch (Exception e) {
			logger.error("failure to start udp server:"+e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns at once, so run can wait on innerlock. A received reply goes to onResponse. Any
	 * exception, including one thrown from onResponse, goes to onFault.
	 */
	void sendRequest(final byte[] message, final SocketAddress address)
			throws IOException {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				DatagramSocket socket = null;
				try {
					DatagramPacket packet = new DatagramPacket(message, 0,
							message.length, address);

					// Created unbound so that it can be bound to stunInfo's source port. The
					// server then reports the mapping of that port, which is what onResponse
					// compares against.
					socket = new DatagramSocket(null);
					socket.setSoTimeout(UDP_TIME_OUT);
					socket.bind(new InetSocketAddress(stunInfo.getSourcePort()));
					logger.debug("send request to destination:"
							+ packet.getAddress().getHostAddress() + ":"
							+ packet.getPort());
					socket.send(packet);
					
					byte[] buffer = new byte[UDP_READ_BUFFER];
					DatagramPacket respPacket = new DatagramPacket(
							buffer, 0, buffer.length, address);

					// A timeout raises an IOException and so leads to onFault.
					socket.receive(respPacket);
					onResponse(respPacket.getData());
				} catch (SocketException e) {
					onFault();
				} catch (IOException e) {
					onFault();
				} catch (StunException e) {
					onFault();
				}catch (Exception e) {
					onFault();
				} finally {
					if (socket != null) {
						socket.close();
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Decodes the whole 10240-byte buffer and stores MAPPED-ADDRESS as the public address. The
	 * device counts as not behind NAT only when both host and port equal the source. For example,
	 * source port 7547 mapped to port 40001 sets behindNat true even with the same host.
	 */
	private void onResponse(byte[] message) throws UnsupportedEncodingException,
			StunException {
		StunMessage response = StunMessage.decode(message, (char) 0,
				(char) message.length);
		MappedAddressAttribute mapped = (MappedAddressAttribute) response
				.getAttribute(Attribute.MAPPED_ADDRESS);
		String currentHost = mapped.getAddress().getSocketAddress().getAddress().getHostAddress();
		int currentPort = mapped.getPort();
		
		String sourceHost = stunInfo.getSourceHost();
		int sourcePort = stunInfo.getSourcePort();
		if(sourceHost.equals(currentHost)&&sourcePort==currentPort){
			stunInfo.setBehindNat(false);
		}else{
			stunInfo.setBehindNat(true);
		}
		stunInfo.setPublicHost(currentHost);
		stunInfo.setPublicPort(currentPort);
		stunInfo.setError(false);
		synchronized (innerlock) {
			innerlock.notifyAll();
		}
	}

	private void onFault() {
		stunInfo.setError(true);
		synchronized (innerlock) {
			innerlock.notifyAll();
		}
	}

	/**
	 * The HMAC is computed over the request encoded without the integrity attribute, and is then
	 * appended as that attribute. Checked crypto failures become StunException.
	 */
	private StunRequest buildBindingRequest() throws StunException {
		StunRequest request = MessageFactory.createBindingRequest(false, false);
		request.setTransactionID(TransactionID.createTransactionID()
				.getTransactionID());
		try {
			byte[] hMacSha1 = calHMac(request.encode());
			MessageIntegrityAttribute miAttr = AttributeFactory
					.createMessageIntegrityAttribute(hMacSha1);
			request.addAttribute(miAttr);
		} catch (StunException e1) {
			throw new StunException(
					"Failed to add a MessageIntegrityAttribute to a binding request!");
		} catch (InvalidKeyException e) {
			throw new StunException("Failed to calculate HMac-Sha1!");
		} catch (SignatureException e) {
			throw new StunException("Failed to calculate HMac-Sha1!");
		} catch (NoSuchAlgorithmException e) {
			throw new StunException("Failed to calculate HMac-Sha1!");
		}
		return request;
	}

	/**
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
		// The key is the configured STUN password. The HMAC-SHA1 bytes are copied to the front of
		// a zeroed 64-byte array, and the bytes after them stay zero.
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
	/**
	 * A listener must be added before run reaches startUdpServer to hear the outcome.
	 */
	public void addUDPServerListener(UDPServerListener listener){
		udpServerListener.add(listener);
	}
}
