package com.valdafen.tm.cpe.core;

import android.util.Log;

import com.valdafen.tm.component.AbstractLifeCycle;
import com.valdafen.tm.cpe.core.manager.LocalConfigManager;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodCallback;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodCommand;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodRequest;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.InformRequest;
import com.valdafen.tm.cpe.tr069.connection.Tr069Connection;
import com.valdafen.tm.cpe.tr069.connection.Tr069ConnectionImpl;
import com.valdafen.tm.cpe.tr069.connection.Tr069ConnectionListener;
import com.valdafen.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequest;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This class Represents a basic agent to send information to the ACS.
 */
public class AcsAgent extends AbstractLifeCycle implements CpeContextAware,
		Tr069ConnectionListener {

	/**
	 * Logger class.
	 */
	private static final JrmLogger LOG = JrmLoggerFactory
			.getInstance(AcsAgent.class);

	/**
	 * The max envelopes of CWMP inform.
	 */
	private static final int MAXENVELOPES = 1;

	/**
	 * The queue of the acs rpc command.
	 */
	private Queue<AcsRpcMethodCommand> mCmdQueue = new ConcurrentLinkedQueue<AcsRpcMethodCommand>();

	/**
	 * The communication to the ACS.
	 */
	private Tr069Connection mTr069connection;

	/**
	 * The tr069 sleep time.
	 */
	private static final int SLEEP_TIME = 500;

	/**
	 * The sleep retry count fot tr069.
	 */
	private static final int ACS_RETYCOUNT = 10;

	/**
	 * The context of cpe.
	 */
	private CpeContext mCpeContext;

	/**
	 * The tr069 connection lock object.
	 */
	private Object mConnectionLock = new Object();

	@Override
	public void setContext(CpeContext context) {
		mCpeContext = context;
	}

	/**
	 * this method set the the tr069 connection.
	 *
	 * @param value
	 *            the tr069 connection
	 */
	public void setTr069Connection(Tr069Connection value) {
		// Fails at once with a clear message instead of at registration below.
		if (value == null) {
			throw new NullPointerException("Tr069Connection is null");
		}

		this.mTr069connection = value;
		// Registration makes this agent the listener for the connection's idle, close and CPE RPC
		// callbacks.
		this.mTr069connection.registeTr069Connection(this);
	}

	@Override
	protected void onStart() throws Exception {
		super.onStart();

		// A connection given earlier through setTr069Connection is kept; a default one is built
		// only when none was set.
		if (mTr069connection == null) {
			// make a connection to the ACS. this connection is used
			// internally between the CPE and ACS
			mTr069connection = new Tr069ConnectionImpl(mCpeContext);
			mTr069connection.registeTr069Connection(this);
		}
	}

	@Override
	protected void onStop() throws Exception {
		// Pending commands are dropped first, so onAcsClose sees an empty queue and closes the
		// connection instead of sending more.
		mCmdQueue.clear();
		// Waits at most ACS_RETYCOUNT * SLEEP_TIME = 10 * 500 ms = 5 s for the connection to
		// report Closed, then stops anyway.
		int count = ACS_RETYCOUNT;
		while (count > 0) {
			if (mTr069connection.getConnectionStatus().equals(
					Tr069Connection.ConnectionStatus.Closed)) {
				break;
			}

			try {
				Thread.sleep(SLEEP_TIME);
			} catch (InterruptedException e) {
				// An interrupt only cuts one sleep short; the countdown goes on.
				Log.e("CommUtility", e.getMessage());
			}

			count--;
		}

		// A remaining count of 0 means no check in the loop saw the Closed state.
		LOG.debug("AcsAgent stopped.... tr069connection status: "
				+ mTr069connection.getConnectionStatus() + " retry count:::"
				+ count);

		super.onStop();
	}

	/**
	 * This method best way to call acs
	 *
	 * @param events
	 *            the events to be sent
	 * @param parameterList
	 *            the parameterList
	 * @param retryCount
	 *            the max retry count of this inform
	 * @param callback
	 *            this calback
	 */
	public void callAcsInform(List<InformRequest.EventStruct> events,
			List<ParameterNode> parameterList, int retryCount,
			AcsRpcMethodCallback callback, boolean immediate) {
		// The Inform id and its current time come from the same timestamp, so they always match.
		LocalConfigManager localConfigManager = mCpeContext
				.getManager(LocalConfigManager.class);

		InformRequest inform = new InformRequest();
		final long currentTime = System.currentTimeMillis();
		inform.setId(String.valueOf(currentTime));
		inform.setDeviceId(localConfigManager.getDeviceInfo().getDeviceId());
		inform.setCurrentTime(currentTime);
		inform.setMaxEnvelopes(MAXENVELOPES);
		inform.setRetryCount(retryCount);

		// Force-inform parameters are appended to the caller's list, which is changed in place and
		// must be mutable; entries already present by equals are skipped. With a null list the
		// manager's list is used as it is.
		if (parameterList != null) {
			List<ParameterNode> pNodeLst = localConfigManager
					.getForceInformParameter();

			for (ParameterNode pn : pNodeLst) {
				if (parameterList.contains(pn) == false) {
					parameterList.add(pn);
				}
			}
		} else {
			parameterList = localConfigManager.getForceInformParameter();
		}

		inform.setParameterList(parameterList);

		// events must not be null; an empty list sends an Inform with no events.
		for (InformRequest.EventStruct event : events) {
			inform.addEvent(event);
		}

		callAcs(inform, callback, immediate);
	}

	/**
	 * This method best way to call acs.
	 *
	 * @param event
	 *            the events to be sent
	 * @param parameterList
	 *            the parameterList
	 * @param retryCount
	 *            the max retry count of this inform
	 * @param callback
	 *            this calback
	 */
	public void callAcsInform(InformRequest.EventStruct event,
			List<ParameterNode> parameterList, int retryCount,
			AcsRpcMethodCallback callback, boolean immediate) {
		List<InformRequest.EventStruct> events = new ArrayList<InformRequest.EventStruct>();
		events.add(event);

		callAcsInform(events, parameterList, retryCount, callback, immediate);
	}

	/**
	 * This method best way to call acs.
	 *
	 * @param event
	 *            the events to be sent
	 * @param parameterList
	 *            the parameterList
	 * @param callback
	 *            this calback
	 */
	public void callAcsInform(InformRequest.EventStruct event,
			List<ParameterNode> parameterList, AcsRpcMethodCallback callback,
			boolean immediate) {
		// Uses the default retry count of ACS_RETYCOUNT (10).
		callAcsInform(event, parameterList, ACS_RETYCOUNT, callback, immediate);
	}

	/**
	 * This method best way to call acs.
	 *
	 * @param events
	 *            the events to be sent
	 * @param parameterList
	 *            the parameterList
	 * @param callback
	 *            this calback
	 * @param immediate
	 *            true:immediately send Inform
	 */
	public void callAcsInform(List<InformRequest.EventStruct> events,
			List<ParameterNode> parameterList, AcsRpcMethodCallback callback,
			boolean immediate) {
		callAcsInform(events, parameterList, ACS_RETYCOUNT, callback, immediate);
	}

	/**
	 * call acs rpc method base.
	 *
	 * @param request
	 *            acs rpc method request.
	 * @param callback
	 *            acs rpc method callback.
	 */
	public void callAcs(final AcsRpcMethodRequest request,
			final AcsRpcMethodCallback callback, final boolean immediate) {
		// While a CPE restart is pending, the request is dropped and its callback is never called.
		if (mCpeContext.getSettings().isReStartCpe()) {
			LOG.debug("Ignored acs rpc method :" + request.toSoapXml());
			return;
		}

		// Enqueueing on the common handler keeps commands in posting order and starts the connect
		// on that handler's thread.
		this.mCpeContext.getCommonHandler().post(new Runnable() {

			@Override
			public void run() {
				mCmdQueue.add(new AcsRpcMethodCommand(request, callback));

				// Without immediate, the command waits in the queue until the connection next
				// reports idle.
				if (immediate == true) {
					// Same lock as onAcsClose, so a connect cannot interleave with the decision to
					// close or reuse the connection.
					synchronized (mConnectionLock) {
						mTr069connection.asynConnect();
					}
				}
			}
		});
	}

	/**
	 * call acs rpc method base.
	 *
	 * @param request
	 *            acs rpc method request
	 * @param callback
	 *            acs rpc method callback
	 */
	public void callAcs(AcsRpcMethodRequest request,
			AcsRpcMethodCallback callback) {
		callAcs(request, callback, true);
	}

	@Override
	public void onCallCpeRpcMethod(CpeRpcMethodRequest request,
			Tr069Connection connection) {
		// An unknown method name only logs a warning; nothing is sent back from here.
		CpeRpcMethodHandler handler = mCpeContext.getCpeRpcMethodHandler(request.getRpcMethodName());
		if (handler != null) {
			handler.execute(connection, request.getCpeRpcMethodRequestArgs());
		} else {
			LOG.warn(request.getRpcMethodName() + " Cpe rpc method handler not found!");
		}
	}

	@Override
	public void onConnectionIdel(Tr069Connection connection) {
		Queue<AcsRpcMethodCommand> taskList = getCmdQueue();
		// Each idle callback sends at most one queued command; an empty queue sends an empty
		// request, which tells the ACS the CPE has nothing more to ask.
		if (taskList == null || taskList.size() == 0) {
			connection.postEmptyRequest();
		} else {
			AcsRpcMethodCommand command = taskList.poll();
			AcsRpcMethodRequest methodArgs = command.getAcsRpcMethodRequest();
			connection.callAcsRpcMethod(methodArgs, command.getCallback());
		}
	}

	@Override
	public void onAcsClose(Tr069Connection connection) {
		synchronized (mConnectionLock) {
			// Commands queued while the session was ending are sent on the same connection instead
			// of closing it.
			if (mCmdQueue == null || mCmdQueue.size() == 0) {
				connection.close();
			} else {
				this.onConnectionIdel(connection);
			}
		}
	}

	/**
	 * Gets the queue of the acs rpc.
	 *
	 * @return the queue
	 */
	public Queue<AcsRpcMethodCommand> getCmdQueue() {
		return mCmdQueue;
	}

	@Override
	public void onTimeout(Tr069Connection connection) {

	}
}
