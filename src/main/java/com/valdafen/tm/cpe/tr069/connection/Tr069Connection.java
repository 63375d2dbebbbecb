/*
 * Base class for a CWMP session whose transport the subclasses supply. Each public call wraps a
 * subclass hook in a Step and queues it on one single-thread executor, so the hooks never overlap
 * and run in call order. A Step reports false or an exception through onFailed, which closes the
 * session. Successful connect steps and CPE request steps end in idle(), which tells the listener
 * it may send the next request. initConnection must run before any call that queues a step, and
 * registeTr069Connection must run before the first step does.
 */
package com.valdafen.tm.cpe.tr069.connection;

import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.CpeContextAware;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodCallback;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodRequest;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;

/**
 * A CWMP session with the ACS. Its steps run one at a time on the session's own thread, so the
 * callers (the CPE's common handler, the listener's callbacks) never wait on the network.
 * <p>
 * Closed --asynConnect--&gt; Connecting --onCreateConnection--&gt; Idle. When Idle the listener is
 * told (onConnectionIdel) and sends one CPE request (callAcsRpcMethod: Busy, then Idle again) or
 * an empty request (postEmptyRequest: Busy). The ACS answers with its own requests, each handed
 * to the listener (onCallCpeRpcMethod) and answered through responseRpcMethod, until it sends 204:
 * then the listener is told (onAcsClose) and closes the session or sends more. Any failure closes
 * it.
 */
public abstract class Tr069Connection implements Tr069Handler, CpeContextAware {

	private static final JrmLogger LOG = JrmLoggerFactory.getInstance(Tr069Connection.class);

	public enum ConnectionStatus {
		Closed, Connecting, Idle, Busy
	}

	protected CpeContext mContext;

	protected Tr069ConnectionListener mCpeRpcMethodListener;

	/**
	 * Volatile because the session thread writes it while other threads read it through
	 * getConnectionStatus and asynConnect.
	 */
	private volatile ConnectionStatus mStatus = ConnectionStatus.Closed;

	private ExecutorService mSession;

	@Override
	public void setContext(CpeContext context) {
		mContext = context;
	}

	protected void initConnection() {
		mStatus = ConnectionStatus.Closed;
		// Each call makes a new single-thread executor. Steps already queued on the previous
		// executor still run there.
		mSession = Executors.newSingleThreadExecutor();
	}

	public void registeTr069Connection(Tr069ConnectionListener listener) {
		mCpeRpcMethodListener = listener;
	}

	public ConnectionStatus getConnectionStatus() {
		return mStatus;
	}

	/**
	 * Opens a session unless one is under way; requests queued meanwhile are sent within it.
	 */
	public synchronized void asynConnect() {
		// Synchronized so that two callers can't both see Closed and queue two connects.
		// Connecting, Idle and Busy all return without queuing anything.
		if (mStatus != ConnectionStatus.Closed) {
			return;
		}
		mStatus = ConnectionStatus.Connecting;
		mSession.execute(new Step("connect") {
			@Override
			boolean step() throws Exception {
				// If onCreateConnection fails, idle() is skipped and Step closes the session.
				return onCreateConnection() && idle();
			}
		});
	}

	public void callAcsRpcMethod(final AcsRpcMethodRequest request, final AcsRpcMethodCallback callback) {
		final String name = request.getAcsRpcMethodRequestName();
		mSession.execute(new Step(name) {
			@Override
			boolean step() throws Exception {
				// The response is handled before idle(), so the listener's next request is queued
				// only after this request's answer.
				return onCallAcsRpcMethodResponse(name, onCallAcsRpcMethod(request), callback) && idle();
			}
		});
	}

	public void postEmptyRequest() {
		mSession.execute(new Step("empty request") {
			@Override
			boolean step() throws Exception {
				// No idle() here: after an empty request the session moves on only through the
				// ACS's requests or through onReceive204.
				return onPostEmptyRequest();
			}
		});
	}

	@Override
	public void responseRpcMethod(final CpeRpcMethodResponse response) {
		mSession.execute(new Step("response") {
			@Override
			boolean step() throws Exception {
				return onResponseRpcMethod(response);
			}
		});
	}

	public void close() {
		// The status is set before onClose, so a subclass, or a caller of asynConnect, sees Closed
		// at once.
		mStatus = ConnectionStatus.Closed;
		onClose();
	}

	/**
	 * The ACS has no more requests: the listener closes the session or sends more.
	 */
	protected void onReceive204() {
		mStatus = ConnectionStatus.Idle;
		mCpeRpcMethodListener.onAcsClose(this);
	}

	protected void onFailed(String message) {
		LOG.error("tr069 session closed: " + message);
		close();
	}

	private boolean idle() {
		mStatus = ConnectionStatus.Idle;
		mCpeRpcMethodListener.onConnectionIdel(this);
		return true;
	}

	/**
	 * One step of the session; false or an exception closes it.
	 */
	private abstract class Step implements Runnable {
		private final String mName;

		Step(String name) {
			mName = name;
		}

		abstract boolean step() throws Exception;

		@Override
		public void run() {
			// A connect step keeps Connecting while it runs, so asynConnect keeps returning early
			// until idle() sets Idle.
			if (mStatus != ConnectionStatus.Connecting) {
				mStatus = ConnectionStatus.Busy;
			}
			try {
				if (!step()) {
					onFailed(mName + " failed");
				}
			} catch (Exception e) {
				onFailed(mName + " failed: " + e);
			}
		}
	}

	protected abstract boolean onCreateConnection() throws Exception;

	protected abstract HttpResponse onCallAcsRpcMethod(AcsRpcMethodRequest request) throws Exception;

	protected abstract boolean onCallAcsRpcMethodResponse(String requestName, HttpResponse response,
			AcsRpcMethodCallback callback) throws Exception;

	protected abstract boolean onPostEmptyRequest() throws Exception;

	protected abstract boolean onResponseRpcMethod(CpeRpcMethodResponse response) throws Exception;

	protected abstract void onClose();
}
