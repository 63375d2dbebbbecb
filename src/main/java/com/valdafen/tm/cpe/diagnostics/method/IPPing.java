/*
 * Checks whether a host is reachable by timing a non-blocking TCP connect to port 80, repeated
 * NumberOfRepetitions times, and writes IPPingDiagnostics results (state, max/min/average time,
 * success and failure counts) into the caller's map. For each attempt, pingMethod starts a
 * Connector thread that connects through a Selector and a daemon Printer thread that shows each
 * finished Target. Target.show stores the elapsed time in the static executeTime, which doPing
 * reads and resets after every attempt. resultMap, port and executeTime are static and shared by
 * all instances, while execute is synchronized only on its own instance. Results end with
 * onCheckFinished on IDiagnosticsComponentImp.
 */
package com.valdafen.tm.cpe.diagnostics.method;

import android.util.Log;

import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.manager.mode.diagnostics.CheckResult;
import com.valdafen.tm.cpe.diagnostics.IDiagnosticsComponentImp;
import com.valdafen.tm.cpe.diagnostics.util.DiagnosticsConstance;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Ping 诊断
 *
 */
public class IPPing {
	private static final int HTTP_PORT = 80;

	/**
	 * Holds the caller's map itself, so a caller such as FullDiagnostics sees the results in its
	 * own map.
	 */
	private static Map<String, String> resultMap;
	private static final String DEFAULT_HOST = "www.baidu.com";
	// 连接的端口号
	private static int port = HTTP_PORT;
	// 执行时间
	private static Long executeTime = 0L;
	// 等待连接结果的时间
	private static final long SLEEP_TIME = 1000L;

	// 打印线程
	private Printer printer;
	// 连接线程
	private Connector connector;

	public synchronized void execute(Map<String, String> mapParms,
			CpeContext context, String parameterKey, String taskId,
			boolean isNeedUpload) {
		IDiagnosticsComponentImp mIDiagnosticsComponent = new IDiagnosticsComponentImp(
				context);
		if (mapParms == null) {
			mapParms = new HashMap<String, String>();
		}
		// Stored statically so doPing writes into the same map that is passed to onCheckFinished.
		resultMap = mapParms;
		// 处理分析具体请求
		doPing(mapParms, parameterKey, mIDiagnosticsComponent, isNeedUpload);
		// 诊断结果处理
		CheckResult checkResult = new CheckResult();
		checkResult.setResults(resultMap);
		mIDiagnosticsComponent.onCheckFinished(checkResult,
				"8 DIAGNOSTICS COMPLETE", parameterKey,
				isNeedUpload);
	}

	/**
	 * 执行Ping诊断
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void doPing(Map<String, String> mapParms, String parameterKey,
			IDiagnosticsComponentImp mIDiagnosticsComponent, boolean isNeedUpload) {
		// 获取ping的次数
		String numberOfRepetitionsString = null;
		// Default is 5 attempts. A non-digit string such as "abc" leaves 1, "0" is raised to 1,
		// and "3" gives 3.
		if (mapParms
				.get("Device.LAN.IPPingDiagnostics.NumberOfRepetitions") != null) {
			numberOfRepetitionsString = mapParms
					.get("Device.LAN.IPPingDiagnostics.NumberOfRepetitions");
		} else {
			numberOfRepetitionsString = "5";
		}
		int numberOfRepetitionsInt = 1;
		if (Pattern.matches("[0-9]+",
				numberOfRepetitionsString)) {
			if (Integer.parseInt(numberOfRepetitionsString) == 0) {
				numberOfRepetitionsInt = 1;
			} else {
				numberOfRepetitionsInt = Integer
						.parseInt(numberOfRepetitionsString);
			}
		}
		// The array starts zero-filled; an attempt that does not succeed leaves its slot at 0.
		long responseTimes[] = new long[numberOfRepetitionsInt];

		for (int i = 1; i <= numberOfRepetitionsInt; i++) {
			// A failing attempt reports onFailed but does not stop the loop, so the remaining
			// attempts still run.
			try {
				// IPPing方法
				pingMethod(mapParms);
			} catch (Exception e) {
				Log.e("PING",
						"" + e.getMessage());
				mIDiagnosticsComponent.onFailed(
						DiagnosticsConstance.DIAGNOSTIC_ERROR,
						"8 DIAGNOSTICS COMPLETE",
						parameterKey, isNeedUpload);
			}
			// executeTime is non-zero only when show ran on a target whose connect finished;
			// resetting it keeps one attempt's time from being counted again by the next.
			if (executeTime != 0) {
				responseTimes[i - 1] = executeTime;
				executeTime = 0L;
			}
		}
		// 对返回结果进行排序
		Arrays.sort(responseTimes);
		// 执行时间总和
		long sumTime = 0L;
		// 成功次数
		int success = 0;

		// After sorting, failures (0) come first. Example: {30, 0, 12} sorts to {0, 12, 30},
		// giving success 2, sum 42, max 30, min responseTimes[3-2]=12 and average 42/2=21.
		for (int i = 0; i < responseTimes.length; i++) {
			// 计算执行时间总和
			sumTime += responseTimes[i];
			// 计算成功次数
			if (responseTimes[i] > 0) {
				success++;
			}
		}
		// Any kind of failure, a timeout included, is reported with the same error state when no
		// attempt succeeded.
		if (success > 0) {
			resultMap.put(
					"Device.LAN.IPPingDiagnostics.DiagnosticsState",
					"Complete");
		} else {
			resultMap.put(
					"Device.LAN.IPPingDiagnostics.DiagnosticsState",
					"Error_CannotResolveHostName");
		}
		resultMap.put(
				"Device.LAN.IPPingDiagnostics.MaximumResponseTime",
				String.valueOf(responseTimes[responseTimes.length - 1]));
		// 失败的次数（0）排在前面，最小值与平均值只计成功的次数
		resultMap.put(
				"Device.LAN.IPPingDiagnostics.MinimumResponseTime",
				String.valueOf(success > 0 ? responseTimes[responseTimes.length - success] : 0));
		resultMap.put(
				"Device.LAN.IPPingDiagnostics.AverageResponseTime",
				String.valueOf(success > 0 ? sumTime / success : 0));
		resultMap.put("Device.LAN.IPPingDiagnostics.SuccessCount",
				String.valueOf(success));
		resultMap.put(
				"Device.LAN.IPPingDiagnostics.FailureCount",
				String.valueOf(numberOfRepetitionsInt - success));
	}

	public void pingMethod(Map mapParms) throws IOException,
			InterruptedException {
		// 获取ping的域名
		String host = null;
		// The host is trimmed; null or blank falls back to DEFAULT_HOST.
		if (mapParms.get("Device.LAN.IPPingDiagnostics.Host") != null) {
			host = mapParms.get("Device.LAN.IPPingDiagnostics.Host")
					.toString().trim();
		} else {
			host = DEFAULT_HOST;
		}
		if (host.equals("")) {
			host = DEFAULT_HOST;
		}
		// 参数的头部，端口号与域名
		String[] parms = new String[] { String.valueOf(HTTP_PORT), host };
		// 参数不为空
		if (parms.length >= 1) {
			// parms[0] is always the digits of HTTP_PORT, so port becomes 80 and targets start at
			// index 1, which holds only the host. port must be set before Target is built, since
			// its constructor reads it.
			int firstArg = 0;
			// 判断参数的头部是否是端口号
			if (Pattern.matches("[0-9]+", parms[0])) {
				port = Integer.parseInt(parms[0]);
				firstArg++;
			}

			// 启动打印线程
			printer = new Printer();
			printer.start();
			// 启动连接线程
			connector = new Connector(printer);
			connector.start();

			List targets = new LinkedList();
			// 解析域名，连接
			for (int i = firstArg; i < parms.length; i++) {
				// Name resolution happens in the Target constructor; a resolution error is kept in
				// failure.
				Target t = new Target(parms[i]);
				targets.add(t);
				connector.add(t);
			}

			// 等待最终结果
			Thread.sleep(SLEEP_TIME);
			// 关闭线程
			connector.shutdown();
			// Waiting for the connector ensures its channels and selector are closed before
			// results are read.
			connector.join();
			// 停止打印线程
			printer.interrupt();

			// 若结果未打印则打印结果
			for (Iterator i = targets.iterator(); i.hasNext();) {
				// A target the Printer has not shown yet is shown here, so its time reaches
				// executeTime before doPing reads it.
				Target t = (Target) i.next();
				if (!t.shown) {
					t.show();
				}
			}
		} else {
			System.err.println("Usage: port host...");
		}
	}

	// 对域名进行解析，并进行连接
	static class Connector extends Thread {

		// 等待连接的目标
		List pending = new LinkedList();
		// selector
		Selector sel;
		// 标识
		volatile boolean shutdown = false;
		// 打印线程
		Printer printer;

		/**
		 * Each Connector opens its own Selector, which run closes on shutdown.
		 */
		Connector(Printer pr) throws IOException {
			printer = pr;
			sel = Selector.open();
			setName("Connector");
		}

		// 添加连接
		void add(Target t) {
			// An immediate connect sets connectFinish equal to connectStart, which show reports as
			// 1ms.
			SocketChannel sc = null;
			try {
				sc = SocketChannel.open();
				sc.configureBlocking(false);
				// 若连接成功则返回true
				boolean connected = sc.connect(t.address);
				t.channel = sc;
				t.connectStart = System.currentTimeMillis();
				if (connected) {
					t.connectFinish = t.connectStart;
					sc.close();
					// 添加打印
					printer.add(t);
				} else {
					// 加入等待连接队列
					synchronized (pending) {
						// pending is guarded because add runs on the caller's thread while run
						// drains it on the connector thread; the wakeup makes a blocked select
						// return so the target gets registered.
						pending.add(t);
					}
					// 唤醒selector
					sel.wakeup();
				}
			} catch (Exception x) {
				// 当连接不成功，执行此段代码
				if (sc != null)
					try {
						sc.close();
					} catch (IOException xx) {
						Log.e("IPPing", xx.getMessage());
					}
				t.failure = x;
				// 添加到打印线程
				printer.add(t);
			}
		}

		// 处理连接请求
		void processPendingTargets() throws IOException {
			synchronized (pending) {
				// 执行连接队列
				while (pending.size() > 0) {
					Target t = (Target) pending.remove(0);
					try {
						// 将SockerChannel注册到selector，并添加该对象为attachment
						t.channel.register(sel, SelectionKey.OP_CONNECT, t);
					} catch (IOException x) {
						t.channel.close();
						t.failure = x;
						printer.add(t);
					}
				}
			}
		}

		// 处理所有事件
		void processSelectedKeys() throws IOException {
			// 循环处理所有注册的事件
			for (Iterator i = sel.selectedKeys().iterator(); i.hasNext();) {
				// 获取下一个事件
				SelectionKey sk = (SelectionKey) i.next();
				// The key must be removed from the selected set, or the next select would handle
				// it again.
				i.remove();
				// 获取连接对象
				Target t = (Target) sk.attachment();
				// 连接的channel
				SocketChannel sc = (SocketChannel) sk.channel();
				try {
					// 若连接成功，返回true，否则抛异常
					if (sc.finishConnect()) {
						// The key is cancelled before closing so the selector stops watching the
						// channel.
						sk.cancel();
						t.connectFinish = System.currentTimeMillis();
						sc.close();
						printer.add(t);
					}
				} catch (IOException x) {
					sc.close();
					t.failure = x;
					printer.add(t);
				}
			}
		}

		void shutdown() {
			shutdown = true;
			// The wakeup breaks the blocking select so run reaches the shutdown check.
			sel.wakeup();
		}

		public void run() {
			for (;;) {
				try {
					// 当有注册的事件在运行时，方法立即返回；如果没有运行，方法则会阻塞，直到被唤醒
					int n = sel.select();
					if (n > 0) {
						// 处理所有事件
						processSelectedKeys();
					}
					// 执行连接操作
					processPendingTargets();
					// 是否关闭连接线程
					if (shutdown) {
						// 关闭仍在等待连接的channel和Selector
						for (SelectionKey sk : sel.keys()) {
							// Channels still connecting are closed here; their targets keep
							// connectFinish 0.
							sk.channel().close();
						}
						sel.close();
						return;
					}
				} catch (IOException x) {
					x.printStackTrace();
				}
			}
		}
	}

	// 打印每次的结果
	static class Printer extends Thread {
		List pending = new LinkedList();

		/**
		 * As a daemon it never keeps the process alive; the interrupt from pingMethod ends run
		 * through the silently caught InterruptedException.
		 */
		Printer() {
			setName("Printer");
			setDaemon(true);
		}

		void add(Target t) {
			synchronized (pending) {
				pending.add(t);
				// Wakes run, which waits on the same list.
				pending.notifyAll();
			}

		}

		public void run() {
			try {
				for (;;) {
					Target t = null;
					synchronized (pending) {
						// The loop re-checks after every wake-up, so run only proceeds once an
						// item is actually queued.
						while (pending.size() == 0)
							pending.wait();
						t = (Target) pending.remove(0);
					}
					t.show();
				}
			} catch (Exception x) {
			}
		}

	}

	// 连接的目标主机
	static class Target {

		// 目标地址
		InetSocketAddress address;
		// 连接使用的channel
		SocketChannel channel;
		// 连接时间
		long connectStart;
		// 连接完成时间
		long connectFinish = 0;
		// 异常处理
		Exception failure;
		// 是否已打印
		boolean shown = false;

		/**
		 * Reads the static port, so a target uses whatever port pingMethod set last.
		 */
		Target(String host) {
			try {
				// 获取IP地址
				address = new InetSocketAddress(InetAddress.getByName(host),
						port);
			} catch (IOException x) {
				// 根据域名获取IP地址异常
				failure = x;
			}
		}

		// 打印结果
		void show() {
			String result;
			// Example: connectStart 1000 and connectFinish 1012 give executeTime 12 and "12ms"; a
			// difference of 0 still counts as 1 so it is not taken as a failure.
			if (connectFinish != 0) {
				// connectFinish-connectStart等于连接时间，不足1毫秒按1计
				executeTime = Math.max(1, connectFinish - connectStart);
				result = String.valueOf(executeTime) + "ms";
			} else if (failure != null)
				result = failure.toString();
			else
				result = "Timed out";
			System.out.println(address + " : " + result);
			// 打印后将此标志位设为true
			shown = true;
		}
	}

}
