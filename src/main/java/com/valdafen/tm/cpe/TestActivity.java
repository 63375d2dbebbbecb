/*
 * A network and device diagnostics screen. Pressing the start button starts a background thread
 * that posts messages to a main-thread Handler, and that Handler fills in rows for cable state, IP
 * address, gateway and external reachability, and DNS. A second thread, started once, polls CPU
 * and memory about once a second. Diagnostic parameters are put into, and results parsed from, the
 * shared synchronized values map through DiagnosticsManager.nativeDiagnostics. onCreate must set
 * the layout, register the connectivity receiver and call init before any click, and onDestroy
 * ends the polling loop.
 */
package com.valdafen.tm.cpe;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdafen.tm.cpe.core.manager.DiagnosticsManager;
import com.valdafen.tm.cpe.core.settings.SettingsFactory;
import com.valdafen.tm.cpe.diagnostics.DiagnosticsComponent;
import com.valdafen.tm.cpe.diagnostics.method.CPUMemeryInfo;
import com.valdafen.tm.cpe.diagnostics.method.IPPing;
import com.valdafen.tm.cpe.monitor.monitortask.NetWorkUtil;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TestActivity extends Activity {
	private final static String TAG = "NativeDiagnosticsActivity";
	private DiagnosticsManager mDiagnosticsManager;
	private TextView cable_status;
	private TextView ip_address;
	private TextView gateway_reachable;
	private TextView out_net_reachable;
	private TextView dns_status;
	private TextView cpu_status;
	private TextView memery_status;
	private ProgressBar cable_status_progressBar;
	private ProgressBar ip_address_progressBar;
	private ProgressBar gateway_progressBar;
	private ProgressBar out_net_reachable_progressBar;
	private ProgressBar dns_status_progressBar;
	private ProgressBar cpu_status_progressBar;
	private ProgressBar memery_status_progressBar;
	private Button startButton;
	/**
	 * Message codes for the main Handler. Each code selects one case in handleMessage, and each
	 * case updates one or more result rows.
	 */
	private final int showCableMessage = 1001;
	private final int showIPMessage = 1002;
	private final int showNETMessage = 1003;
	private final int showDNSMessage = 1004;
	private final int showCPUMessage = 1005;
	private final int clean = 1006;
	/**
	 * Written only by the connectivity receiver. It stays false until that receiver gets its first
	 * broadcast, so the cable and gateway rows read as not connected until then.
	 */
	private boolean isConnected = false;
	// Written by the diagnostics and the CPU polling threads, read by the main thread.
	private Map<String, String> values = Collections.synchronizedMap(new HashMap<String, String>());
	private IPPing mPing;
	private CPUMemeryInfo mCPUMemeryInfo;

	/**
	 * Guards the polling thread so it starts only on the first run. It is set from the diagnostics
	 * worker thread.
	 */
	private boolean isCpuThreadStart = false;
	private boolean isMemeryThreadStart = false;
	/**
	 * Volatile so the polling loop on its own thread sees the flag that onDestroy sets on the main
	 * thread.
	 */
	private volatile boolean isActivityDestroyed = false;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "mBroadcastReceiver " + action);
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
				// The device counts as connected only when there is an active network and it
				// reports itself as available.
				if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
					isConnected = true;
				} else {
					isConnected = false;
				}
			}
		}
	};

	/**
	 * Created while the Activity is being constructed on the main thread, so messages are handled
	 * there and the views can be touched safely.
	 */
	private Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case showCableMessage:
				if (isConnected) {
					cable_status.setText("已接入");
				} else {
					cable_status.setText("未接入,请检查网口!");
				}
				cable_status_progressBar.setVisibility(View.GONE);
				break;
			case showIPMessage:
				String ip = NetWorkUtil.getLocalIpAddress();
				if (ip == null || ip.equals("")) {
					ip_address.setText("未获取IP地址,请检查网线接入状态!");
				} else {
					ip_address.setText(ip);
				}
				ip_address_progressBar.setVisibility(View.GONE);
				break;
			case showNETMessage:
				// Stays 0 when the key is missing or is not an integer, because parseInt throws,
				// and 0 shows the rows as unreachable.
				int gatewayState = 0;
				try {
					gatewayState = Integer.parseInt(values.get("Device.LAN.IPPingDiagnostics.SuccessCount"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The gateway row and the external-network row both come from this one ping
				// result, so they always show the same answer.
				if (gatewayState > 0 && isConnected) {
					gateway_reachable.setText("可达");
					out_net_reachable.setText("可达");
				} else {
					gateway_reachable.setText("不可达");
					out_net_reachable.setText("不可达");
				}
				gateway_progressBar.setVisibility(View.GONE);
				out_net_reachable_progressBar.setVisibility(View.GONE);
				break;
			case showDNSMessage:
				int dnsState = 0;
				try {
					dnsState = Integer.parseInt(values.get("Device.LAN.IPPingDiagnostics.SuccessCount"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reads the SuccessCount left by the second ping, which targets a host name. For
				// example, if the first ping gave 2 and this one gives 0, the gateway row reads
				// reachable and DNS is reported as failing. If the gateway is unreachable, DNS
				// shows as normal whatever the count is.
				if (gateway_reachable.getText().equals("可达") && dnsState == 0) {
					dns_status.setText("DNS解析错误");
				} else {
					dns_status.setText("正常");
				}
				// This is the last step of a run, so the button is enabled again only here.
				startButton.setEnabled(true);
				dns_status_progressBar.setVisibility(View.GONE);
				break;
			case showCPUMessage:
				try {
					// Takes the text after the first '$' and before the next '|'. For example,
					// "a$12.5|b" gives 12.5. Any missing key or bad format jumps to the catch and
					// leaves both progress bars showing.
					float cpuPercent = Float
							.parseFloat(values.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUResults").split("\\$")[1].split("\\|")[0]);
					int memory = Integer.parseInt(values.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryResults").split("\\$")[1].split(
							"\\|")[0]);
					int totalMemory = Integer.parseInt(values.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryToltal"));
					// Usage above 50 shows in red, and anything else shows in green.
					if (cpuPercent > 50) {
						cpu_status.setTextColor(Color.RED);
					} else {
						cpu_status.setTextColor(Color.GREEN);
					}
					DecimalFormat df = new DecimalFormat("0.00");
					cpu_status.setText(df.format(cpuPercent) + "%");
					// Integer division by 1024. For example, a total of 2048000 and a memory
					// result of 1024000 give "1000M/2000M", where the first figure is the total
					// minus the parsed memory value.
					memery_status.setText((totalMemory - memory) / 1024 + "M/" + totalMemory / 1024 + "M");
					cpu_status_progressBar.setVisibility(View.GONE);
					memery_status_progressBar.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case clean:
				cleanResult();
				break;
			}
			// Drops any still-queued messages with the same code. Backed-up CPU updates collapse
			// into one, and a duplicate clean cannot run after results have been filled in.
			mainHandler.removeMessages(msg.what);
		}
	};

	private void registerBroadcastReceiver() {
		IntentFilter connectivityFilter = new IntentFilter();
		connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getBaseContext().registerReceiver(mBroadcastReceiver, connectivityFilter);
	}

	private void init() {
		// Both the CPU poll and the ping steps call nativeDiagnostics on this one instance, from
		// two threads.
		mDiagnosticsManager = new DiagnosticsComponent();
		cable_status = (TextView) findViewById(R.id.cable_status);
		ip_address = (TextView) findViewById(R.id.ip_address);
		gateway_reachable = (TextView) findViewById(R.id.gateway_reachable);
		out_net_reachable = (TextView) findViewById(R.id.out_net_reachable);
		dns_status = (TextView) findViewById(R.id.dns_status);
		cpu_status = (TextView) findViewById(R.id.cpu_status);
		memery_status = (TextView) findViewById(R.id.memery_status);
		startButton = (Button) findViewById(R.id.start_button);
		cable_status_progressBar = (ProgressBar) findViewById(R.id.cable_status_progressBar);
		ip_address_progressBar = (ProgressBar) findViewById(R.id.ip_address_progressBar);
		gateway_progressBar = (ProgressBar) findViewById(R.id.gateway_progressBar);
		out_net_reachable_progressBar = (ProgressBar) findViewById(R.id.out_net_reachable_progressBar);
		dns_status_progressBar = (ProgressBar) findViewById(R.id.dns_status_progressBar);
		cpu_status_progressBar = (ProgressBar) findViewById(R.id.cpu_status_progressBar);
		memery_status_progressBar = (ProgressBar) findViewById(R.id.memery_status_progressBar);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Returns as soon as the worker thread starts. The button stays disabled until
					// the DNS step turns it back on.
					startDiagnostics();
					startButton.setEnabled(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mPing = new IPPing();
		mCPUMemeryInfo = new CPUMemeryInfo();
	}

	/**
	 * Runs on the main thread through the clean message. It empties every row and shows each
	 * spinner again before any new result arrives.
	 */
	private void cleanResult() {
		cable_status.setText("");
		ip_address.setText("");
		gateway_reachable.setText("");
		out_net_reachable.setText("");
		dns_status.setText("");
		cpu_status.setText("");
		memery_status.setText("");
		cable_status_progressBar.setVisibility(View.VISIBLE);
		ip_address_progressBar.setVisibility(View.VISIBLE);
		gateway_progressBar.setVisibility(View.VISIBLE);
		out_net_reachable_progressBar.setVisibility(View.VISIBLE);
		dns_status_progressBar.setVisibility(View.VISIBLE);
		cpu_status_progressBar.setVisibility(View.VISIBLE);
		memery_status_progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * The lock covers only creating and starting the thread, not the diagnostics run itself.
	 */
	private synchronized void startDiagnostics() {
		new Thread() {
			public void run() {
				// Clean, cable and IP are queued in this order on one Looper, so the screen is
				// reset before the first result is drawn.
				Message msg = mainHandler.obtainMessage();
				msg.what = clean;
				mainHandler.sendMessage(msg);

				msg = mainHandler.obtainMessage();
				msg.what = showCableMessage;
				mainHandler.sendMessage(msg);

				msg = mainHandler.obtainMessage();
				msg.what = showIPMessage;
				mainHandler.sendMessage(msg);

				// Poll CPU and memory usage once a second until the screen is destroyed; started only once.
				if (!isCpuThreadStart) {
					new Thread() {
						public void run() {
							// The loop exits within about one sleep period after onDestroy sets
							// the flag.
							while (!isActivityDestroyed) {
								Message msg = mainHandler.obtainMessage();
								// The poll parameters are put back on every pass because the ping
								// steps clear the shared map.
								values.put("Device.LAN.CPUMemoryDiagnostics.CPUNumber", "1");
								values.put("Device.LAN.CPUMemoryDiagnostics.CPUInterval", "500");
								values.put("Device.LAN.CPUMemoryDiagnostics.MemoryNumber", "1");
								values.put("Device.LAN.CPUMemoryDiagnostics.MemoryInterval", "500");
									mDiagnosticsManager.nativeDiagnostics(values, "CPUMemeryInfo");
								msg.what = showCPUMessage;
								mainHandler.sendMessage(msg);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}.start();
					isCpuThreadStart = true;
				}
				// Removes the previous run's ping results and parameters, so an old SuccessCount
				// cannot show up in this run.
				values.clear();
				// The message is obtained now but sent only after the ping and the wait.
				msg = mainHandler.obtainMessage();
				values.put("Device.LAN.IPPingDiagnostics.NumberOfRepetitions", "2");
				values.put("Device.LAN.IPPingDiagnostics.Timeout", "10000");
				values.put("Device.LAN.IPPingDiagnostics.Host", SettingsFactory.getSettings(getApplicationContext())
						.getConfigStringValue("OUT_NET_PING_HOST", "115.239.210.27"));
					mDiagnosticsManager.nativeDiagnostics(values, "IPPing");
				try {
					// A fixed 5-second wait before the gateway and external-network rows read the
					// map.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				msg.what = showNETMessage;
				mainHandler.sendMessage(msg);

				msg = mainHandler.obtainMessage();
				values.put("Device.LAN.IPPingDiagnostics.NumberOfRepetitions", "2");
				values.put("Device.LAN.IPPingDiagnostics.Timeout", "10000");
				// A host name rather than an address, so a failure here alongside a successful
				// first ping points at name resolution. Its SuccessCount replaces the first ping's
				// value.
				values.put("Device.LAN.IPPingDiagnostics.Host", "www.baidu.com");
					mDiagnosticsManager.nativeDiagnostics(values, "IPPing");
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				msg.what = showDNSMessage;
				mainHandler.sendMessage(msg);
			}
		}.start();
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init looks up the views.
		setContentView(R.layout.native_diagnostics);
		registerBroadcastReceiver();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the CPU polling loop. A diagnostics run already in progress still posts its
		// remaining messages.
		isActivityDestroyed = true;
		unregisterReceiver(mBroadcastReceiver);
	}
}
