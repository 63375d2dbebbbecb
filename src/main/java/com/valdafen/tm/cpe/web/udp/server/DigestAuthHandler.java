/*
 * Handles every UDP datagram the server receives and splits STUN traffic from connection requests.
 * For a STUN message it notifies the registered listeners and compares the mapped address with the
 * stored UDP connection-request address. If they differ, it saves the new address and a NAT flag
 * from a background thread. Any other datagram is decoded as a request, dropped if its
 * transactionID was seen within the last minute, and checked by the digest authenticator. A 200
 * result starts an Inform to the ACS, and that Inform's callback broadcasts a keep-alive intent.
 * The authenticator's response, tagged with the same transactionID, is written back to the
 * session.
 */
package com.valdafen.tm.cpe.web.udp.server;

import android.content.Context;
import android.content.Intent;

import com.valdafen.network.udp.communication.protocal.Header;
import com.valdafen.network.udp.communication.protocal.Message;
import com.valdafen.network.udp.communication.protocal.Request;
import com.valdafen.network.udp.communication.protocal.Response;
import com.valdafen.network.udp.communication.protocal.ResponseHeaderLine;
import com.valdafen.network.udp.stun.TransactionID;
import com.valdafen.network.udp.stun.attribute.Attribute;
import com.valdafen.network.udp.stun.attribute.MappedAddressAttribute;
import com.valdafen.network.udp.stun.message.MessageType;
import com.valdafen.network.udp.stun.message.StunMessage;
import com.valdafen.tm.common.CommUtility;
import com.valdafen.tm.cpe.CpeAndroidService;
import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.manager.AutoConfigManager;
import com.valdafen.tm.cpe.core.manager.AutoconfigManagerException;
import com.valdafen.tm.cpe.core.manager.LocalConfigManager;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ManagementServer;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodCallback;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodResponse;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.InformRequest;
import com.valdafen.tm.cpe.web.stun.client.StunResponseListener;
import com.valdafen.tm.cpe.web.udp.server.auth.DigestAuthenticator;
import com.valdafen.tm.cpe.web.udp.server.auth.LoginService;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class DigestAuthHandler<T extends CpeContext> extends IoHandlerAdapter {
	JrmLogger logger = JrmLoggerFactory.getInstance(DigestAuthHandler.class);

	private DigestAuthenticator digest;

	/**
	 * One minute in milliseconds (1 * 60 * 1000 = 60000); a transactionID seen again within this
	 * window is ignored.
	 */
	private final long transactionLifetime = 1 * 60 * 1000;

	private T context;

	private static final int DEFAULT_UDP_PORT = 80;

	public DigestAuthHandler(T context) {
		digest = new DigestAuthenticator();
		this.stunResListeners = new ArrayList<StunResponseListener>();

		this.udpTrans = new HashMap<String, TransactionID>();
		this.context = context;
		androidContext = this.context.getAndroidContext();
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		// Any error while handling closes the session; close(false) lets pending writes flush
		// before the close.
		cause.printStackTrace();
		session.close(false);
	}

	private ArrayList<StunResponseListener> stunResListeners;

	/**
	 * Listeners are only ever added, and each is told of every STUN datagram before it is decoded.
	 */
	protected void registerStunResponseListener(StunResponseListener listener) {
		this.stunResListeners.add(listener);
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		IoBuffer ioBuffer = (IoBuffer) message;
		byte[] data = ioBuffer.array();

		// 针对stun
		if (MessageType.isStunMessage(data)) {
			for (StunResponseListener listener : stunResListeners) {
				listener.onReceive();
			}

			StunMessage response = StunMessage.decode(data, (char) 0,
					(char) data.length);

			// Expects the STUN message to carry a MAPPED-ADDRESS attribute, whose host and port
			// are the endpoint as seen from outside the NAT.
			MappedAddressAttribute address = (MappedAddressAttribute) response
					.getAttribute(Attribute.MAPPED_ADDRESS);
			String currentHost = address.getAddress().getSocketAddress()
					.getAddress().getHostAddress();
			int currentPort = address.getPort();

			String oldHost = getUdpHost();
			int oldPort = getUdpPort();
			if (!currentHost.equals(oldHost) || currentPort != oldPort) {
				final LocalConfigManager local = context
						.getManager(LocalConfigManager.class);
				final Map<String, String> params = new HashMap<String, String>();
				// 保存数据
				params.put(
						"Device.ManagementServer.UDPConnectionRequestAddress",
						currentHost + ":" + currentPort);
				params.put("Device.ManagementServer.NATDetected", "true");
				// The save runs on its own thread because it first waits until
				// CpeAndroidService.FIRST_CALL_ACS is non-zero, calling CommUtility.sleep(3)
				// between checks, so the handler returns without waiting.
				new Thread(new Runnable() {

					@Override
					public void run() {
						while (CpeAndroidService.FIRST_CALL_ACS == 0) {
							CommUtility.sleep(3);
						}
						try {
							local.setLocalParameterValues(params);
						} catch (AutoconfigManagerException e) {
							logger.error("error occured when save stun info to datamodel! \r\n"
									+ e.getMessage());
						}
					}

				}).start();
			}
			// STUN datagrams get no reply.
			return;
		}

		// A new LoginService is built for each request and installed on the shared authenticator
		// before validation.
		LoginService loginService = new LoginService(androidContext);

		this.digest.setLoginService(loginService);

		Request request = (Request) Message.decode(data, Request.class);
		String tranId = null;
		// A request without a transactionID header is dropped with no response.
		if (request.getHeader("transactionID") == null) {
			logger.error("No transaction id!");
			return;
		} else {
			tranId = request.getHeader("transactionID").getValue();
		}

		// Expired entries are purged first, so an ID older than one minute is accepted again
		// rather than treated as a duplicate.
		removeExpiredTransactions();
		if (udpTrans.containsKey(tranId)) {
			return;
		}
		// The ID is recorded before authentication, so a resend with the same ID within the window
		// is silently dropped even if the first attempt failed.
		TransactionID tran = TransactionID.createTransactionID(tranId
				.getBytes());
		tran.setExpiredTime(System.currentTimeMillis() + transactionLifetime);
		udpTrans.put(tranId, tran);

		Response authResponse = digest.validateRequest(request);

		authResponse.addHeader(new Header("transactionID", tranId));

		// statusCode comes from the response header line; only 200 triggers the Inform.
		int responseCode = Integer.parseInt(authResponse.getHeaderLine().getElement("statusCode"));

		if (responseCode == ResponseHeaderLine.OK_200) {
			// The Inform reports the "6 CONNECTION REQUEST" event with an empty command key, plus
			// the forced-inform parameters from AutoConfigManager; success and failure both end in
			// keepAlive.
			InformRequest.EventStruct event = new InformRequest.EventStruct();
			event.setCommandKey("");
			event.setEventCode("6 CONNECTION REQUEST");
			List<ParameterNode> parameterList = context.getManager(
					AutoConfigManager.class).queryForcedInformNodes();
			context.getAcsAgent().callAcsInform(event, parameterList,
					new AcsRpcMethodCallback() {
						@Override
						public void onResponse(AcsRpcMethodResponse response) {
							keepAlive();
						}

						@Override
						public void onFailed(AcsRpcMethodResponse response) {
							keepAlive();
						}
					}, true);
		}

		// The reply is copied into a buffer sized exactly to the encoded bytes, and flip() resets
		// the position to zero so the write starts at the first byte.
		byte[] responseData = authResponse.encode(false);
		final IoBuffer buffer = IoBuffer.allocate(responseData.length);
		buffer.put(responseData);
		buffer.flip();
		session.write(buffer);

	}

	/**
	 * Broadcasts the "com.valdafen.tm.keepalive" action through the Android context once the ACS
	 * Inform has finished, whether it succeeded or failed.
	 */
	private void keepAlive() {
		logger.error("udp callback broadcast!!!");
		Intent myIntent = new Intent();
		myIntent.setAction("com.valdafen.tm.keepalive");
		androidContext.sendBroadcast(myIntent);
	}

	private Context androidContext;

	private Map<String, TransactionID> udpTrans;

	/**
	 * Collects the expired keys first and removes them afterwards, so the map is not changed while
	 * its key iterator is open.
	 */
	private void removeExpiredTransactions() {
		List<String> remKeys = new ArrayList<String>();
		Iterator<String> keys = udpTrans.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			TransactionID tran = udpTrans.get(key);
			if (tran.isExpired()) {
				remKeys.add(key);
			}
		}

		for (String key : remKeys) {
			udpTrans.remove(key);
		}
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {

	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
	}

	private String getUdpHost() {
		String host = getManagerServer().getUDPConnectionRequestAddress();
		if (null != host && host.length() > 0 && host.indexOf(":") > 0) {
			host = host.substring(0, host.indexOf(":"));
		}
		return host;
	}

	private ManagementServer getManagerServer() {
		LocalConfigManager local = context.getManager(LocalConfigManager.class);
		return local.getManagementServer();
	}

	private int getUdpPort() {
		int port = DEFAULT_UDP_PORT;
		String host = getManagerServer().getUDPConnectionRequestAddress();
		if (null != host && host.length() > 0 && host.indexOf(":") > 0) {
			try {
				port = Integer.parseInt(host.substring(host.indexOf(":") + 1));
			} catch (NumberFormatException e) {
				// 不处理
			}
		}
		return port;
	}

}
