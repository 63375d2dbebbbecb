/*
 * Acts as the central CPE context. Injected RPC handlers, the ACS agent and components become
 * beans of this aggregate lifecycle, stored by method name or by manager interface, and are found
 * again through getCpeRpcMethodHandler and getManager. Handlers report a finished RPC by calling
 * sendBoardCast, which wraps the parameter names, key and task id in an Android broadcast. The
 * inner receiver catches those actions, builds a trigger map for each matching listener and runs
 * the listener on a dedicated handler thread. Settings, the init worker and all six managers must
 * be injected before start, because onStart uses them and checks that they are present.
 */
package com.valdafen.tm.cpe.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import com.valdafen.tm.component.AggregateLifeCycle;
import com.valdafen.tm.cpe.core.AcsAgent;
import com.valdafen.tm.cpe.core.CpeComonent;
import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.CpeInitWorker;
import com.valdafen.tm.cpe.core.CpeRpcMethodHandler;
import com.valdafen.tm.cpe.core.CpeRpcMethodListener;
import com.valdafen.tm.cpe.core.CpeState;
import com.valdafen.tm.cpe.core.manager.AutoConfigManager;
import com.valdafen.tm.cpe.core.manager.AutoconfigManagerException;
import com.valdafen.tm.cpe.core.manager.CpeManager;
import com.valdafen.tm.cpe.core.manager.DiagnosticsManager;
import com.valdafen.tm.cpe.core.manager.ImageManager;
import com.valdafen.tm.cpe.core.manager.LocalConfigManager;
import com.valdafen.tm.cpe.core.manager.MonitorManager;
import com.valdafen.tm.cpe.core.manager.RemoteConfigManager;
import com.valdafen.tm.cpe.core.manager.SoftwaremoduleManager;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.valdafen.tm.cpe.core.settings.Settings;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.InformRequest;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class CpeServer extends AggregateLifeCycle implements CpeContext, CpeServerAware {
	/**
	 * Extra keys written by sendBoardCast and read back by the receiver; both sides must use the
	 * same names.
	 */
	private static final String EXTRA_TASK_ID = "taskId";
	private static final String EXTRA_PARAMETERLIST = "parameterList";
	private static final String EXTRA_PARAMETERKEY = "parameterKey";

	private static final JrmLogger LOG = JrmLoggerFactory
            .getInstance(CpeServer.class);

	protected IntentFilter mRpcMethodIntentFilter = new IntentFilter();

	protected BroadcastReceiver mRpcMethodBoardCastReceiver = new Tr069RpcMethodBoardCastReceiver();
	
	/**
	 * Assigned on the handler thread itself once its looper is ready, so it can still be null just
	 * after that thread starts.
	 */
	protected Handler mCpeServerHandler;
	
	protected HandlerThread mCpeServerHandlerThread;
	
	private Context mContext;
	
	private CpeState mCpeState = new CpeState();
	
	private AcsAgent mAcsAgent;
	
	private Settings mSettings;
	
	/**
	 * Keyed by RPC method name; injecting a second handler under the same name replaces the map
	 * entry.
	 */
	private Map<String, CpeRpcMethodHandler> mCpeRpcMethodMaps = new HashMap<String, CpeRpcMethodHandler>();
	
	/**
	 * Keyed by the manager interface's class name, which is what getManager looks up. A component
	 * registered under one interface is not found under another.
	 */
	private Map<String, CpeManager> mCpeManagerMap = new HashMap<String, CpeManager>();
	
	/**
	 * Copy-on-write, so the receiver can iterate while listeners are being added or the list is
	 * cleared on stop.
	 */
	private List<CpeRpcMethodListener> mCpeRpcMethodlisteners = new CopyOnWriteArrayList<CpeRpcMethodListener>();
	
	private CpeInitWorker mCpeInitWorker;
	
	private AutoConfigManager mAutoConfigManager = null;
	
	public CpeServer(Context context){
		mContext = context;
	}
	
	@Override
	protected void onStart() throws Exception {
		// The thread is created once and is not stopped in onStop, so a restart reuses it.
		if (mCpeServerHandlerThread == null) {
			mCpeServerHandlerThread = new CpeServerHandlerThread();
			mCpeServerHandlerThread.start();
		}
		// Initialization runs until it succeeds once. The result is kept in the settings, so a
		// failed init is tried again on the next start.
		if (!mSettings.isCpeInitSuccess()) {
			LOG.debug("init cpe...");
			mSettings.setCpeInitSuccess(mCpeInitWorker.initCpe(mContext));
		}
		// Registered before the components start: the monitor opens the boot session while they
		// start, and the RPC broadcasts of that session must reach the listeners.
		mAutoConfigManager = getManager(AutoConfigManager.class);
		registerRpcMethodBoardcast();
		super.onStart();
		// Checked after the components have started, so a missing manager throws
		// IllegalStateException while the rest is already running.
		if (mCpeManagerMap.get(MonitorManager.class.getName()) == null
				|| mCpeManagerMap.get(DiagnosticsManager.class.getName()) == null
				|| mCpeManagerMap.get(ImageManager.class.getName()) == null
				|| mCpeManagerMap.get(SoftwaremoduleManager.class.getName()) == null
				|| mCpeManagerMap.get(LocalConfigManager.class.getName()) == null
				|| mCpeManagerMap.get(RemoteConfigManager.class.getName()) == null) {
			throw new IllegalStateException(
					"Manager not injected!!!");
		}
	}
	
	@Override
	protected void onStop() throws Exception {
		LOG.debug("CpeServer stop at " + System.currentTimeMillis());
		super.onStop();
		// A fresh CpeState replaces the old one, so no state survives into a restart.
		mCpeState = new CpeState();
		mContext.unregisterReceiver(mRpcMethodBoardCastReceiver);
		// Listeners are dropped together with the receiver, so they must register again after a
		// restart.
		mCpeRpcMethodlisteners.clear();
		LOG.debug("CpeServer stop success at " + System.currentTimeMillis());
	}

	@Override
	public CpeRpcMethodHandler getCpeRpcMethodHandler(String rpcMethodName) {
		return mCpeRpcMethodMaps.get(rpcMethodName);
	}

	@Override
	public Set<String> getAllCpeRpcMethods() {
		// Returns the map's live key view, not a copy.
		return mCpeRpcMethodMaps.keySet();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends CpeManager> T getManager(Class<T> interfaceClazz) {
		// Unchecked cast; returns null when no component was injected for that interface.
		return (T) mCpeManagerMap.get(interfaceClazz.getName());
	}

	@Override
	public void injectCpeRpcMethod(String cpeMethodName,
			CpeRpcMethodHandler cpeMethod) {
		mCpeRpcMethodMaps.put(cpeMethodName, cpeMethod);
		cpeMethod.setContext(this);
		addBean(cpeMethod);
		LOG.debug("inject cpeMethod {name:" + cpeMethodName + "}, {cpeMethod:"
				+ cpeMethod.toString());
	}

	@Override
	public void injectAcsAgent(AcsAgent acsAgent) {
		this.mAcsAgent = acsAgent;
		acsAgent.setContext(this);
		addBean(acsAgent);
		LOG.debug("inject AcsAgent:" + acsAgent.toString());
	}

	@Override
	public void injectComponent(CpeComonent component, Class<? extends CpeManager> managerInterface) {
		// A component that is already a bean is not given the context again, but it can still be
		// mapped under a further interface, so one object can serve several manager interfaces.
		if (!contains(component)) {
			component.setContext(this);
			addBean(component);
		}
		if (component instanceof CpeManager && managerInterface != null) {
			mCpeManagerMap.put(managerInterface.getName(), (CpeManager) component);
		}
	}
	
	private class Tr069RpcMethodBoardCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LOG.info("::::::::::::::::::::::::::::::" + action);
			// Shutdown is handled first: it sends an inform through the ACS agent and returns
			// without notifying any listener.
			if (Intent.ACTION_SHUTDOWN.equals(action)) {
				LOG.info("shutdown .....");
				InformRequest.EventStruct event = new InformRequest.EventStruct("M X_JRM_SHUT_DOWN", "");
				getAcsAgent().callAcsInform(event, null, 0, null, true);
				return;
			}
			for (final CpeRpcMethodListener rpcMethodListener : mCpeRpcMethodlisteners) {
				// A new ordered map for each listener, so every listener gets its own view of the
				// same broadcast.
				final Map<String, String> triggerMaps = new LinkedHashMap<String, String>();
				if (rpcMethodListener.getAction().equals(action)) {
					String[] triggerParams = intent.getExtras().getStringArray(EXTRA_PARAMETERLIST);
					final String parameterKey = intent.getExtras().getString(EXTRA_PARAMETERKEY);
					final String taskId = intent.getExtras().getString(EXTRA_TASK_ID);
					// Key listeners receive only the triggered parameters they declared, each
					// mapped to its current value from AutoConfigManager. A missing node or a
					// lookup error maps it to an empty string. Triggered [A, B] with a listener
					// holding only B gives {B: current value of B}.
					if (rpcMethodListener.isKey()) {
						if (triggerParams != null && triggerParams.length > 0 
								&& rpcMethodListener.getParameters() != null && rpcMethodListener.getParameters().length > 0) {
							for (String triggerP : triggerParams) {
								if (rpcMethodListener.containParameter(triggerP)) {
									String paramValue = "";
									ParameterNode paramNode;
									try {
										paramNode = mAutoConfigManager.getParameterNode(triggerP);
										if (paramNode != null) {
											paramValue = paramNode.getValue();
										}
									} catch (AutoconfigManagerException e) {
										LOG.debug("AutoconfigManagerException:" + e);
									}
									triggerMaps.put(triggerP, paramValue);
								}
							}
						}
					} else {
						// Other listeners receive the raw names indexed by position: [A, B] gives
						// {"0": A, "1": B}.
						if (triggerParams != null){
							int len = triggerParams.length;
							for (int i = 0; i < len; i++) {
								triggerMaps.put(String.valueOf(i), triggerParams[i]);
							}
						}
					}
					// The callback is posted to the handler thread, so listener work runs outside
					// the receiver's onReceive.
					mCpeServerHandler.post(new Runnable() {
						@Override
						public void run() {
							rpcMethodListener.onReceive(triggerMaps, parameterKey, taskId);
						}
					});
				}
			}
		}
	}

	@Override
	public Context getAndroidContext() {
		return mContext;
	}

	@Override
	public AcsAgent getAcsAgent() {
		return this.mAcsAgent;
	}

	@Override
	public int getCpeVersion() {
		return 0;
	}

	@Override
	public void sendBoardCast(String action, String[] parameters, 
			String parameterKey, String taskId) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra(EXTRA_PARAMETERLIST, parameters);
		intent.putExtra(EXTRA_PARAMETERKEY, parameterKey);
		intent.putExtra(EXTRA_TASK_ID, taskId);
		// The receiver hears only the actions added in registerRpcMethodBoardcast.
		mContext.sendBroadcast(intent);
	}

	@Override
	public void injectSettings(Settings settings) {
		this.mSettings = settings;
	}
	
	@Override
	public Settings getSettings() {
		return mSettings;
	}
	
	@Override
	public CpeState getCpeState() {
		return this.mCpeState;
	}

	@Override
	public void injectCpeInitWorker(CpeInitWorker cpeInitWorker) {
		this.mCpeInitWorker = cpeInitWorker;
	}

	@Override
	public void registerTr069Listener(CpeRpcMethodListener listener) {
		// A listener that is already registered, compared by equals, is not added twice, so it
		// never gets duplicate callbacks.
		if (!mCpeRpcMethodlisteners.contains(listener)) {
			mCpeRpcMethodlisteners.add(listener);
		}
	}
	
	@Override
	public void restartCpe() {
		// Stop and start run on a new thread so the caller returns at once. The restart flag is
		// true while stopping, reset before start, and also reset if either call throws.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getSettings().setReStartCpe(true);
				try {
					stop();
					getSettings().setReStartCpe(false);
					start();
				} catch (Exception e) {
					e.printStackTrace();
					getSettings().setReStartCpe(false);
				}
			}
		}).start();
	}

	private class CpeServerHandlerThread extends HandlerThread {
		
		public CpeServerHandlerThread() {
            super("tr069HandlerThread");
        }

        @Override
        protected void onLooperPrepared() {
        	// Runs on the new thread after its looper exists; mCpeServerHandlerThread is this same
        	// thread object.
        	mCpeServerHandler = new Handler(mCpeServerHandlerThread.getLooper());
        }
	}

	@Override
	public Handler getCommonHandler() {
		return mCpeServerHandler;
	}
	
	/**
	 * An action that a handler broadcasts must be added here, or its listeners never hear it. The
	 * shutdown action is included so the receiver can send the shutdown inform.
	 */
	protected void registerRpcMethodBoardcast() {
		mRpcMethodIntentFilter.addAction("tr069.rpcmethod.addobject");
		mRpcMethodIntentFilter.addAction("tr069.rpcmethod.deleteobject");
		mRpcMethodIntentFilter.addAction("tr069.rpcmethod.download");
		mRpcMethodIntentFilter.addAction("tr069.rpcmethod.changedustate");
		mRpcMethodIntentFilter.addAction("tr069.rpcmethod.getparameterattributes");
		mRpcMethodIntentFilter.addAction("tr069.rpcmethod.getparameternames");
		mRpcMethodIntentFilter.addAction("tr069.rpcmethod.getparametervalues");
		mRpcMethodIntentFilter.addAction("tr069.rpcmethod.getrpcmethods");
		mRpcMethodIntentFilter.addAction("tr069.rpcmethod.reboot");
		mRpcMethodIntentFilter.addAction("tr069.rpcmethod.setparameterattributes");
		mRpcMethodIntentFilter.addAction("tr069.rpcmethod.setparametervalues");
		mRpcMethodIntentFilter.addAction("tr069.rpcmethod.upload");
		mRpcMethodIntentFilter.addAction(Intent.ACTION_SHUTDOWN);
		mContext.registerReceiver(mRpcMethodBoardCastReceiver, mRpcMethodIntentFilter);
	}

}
