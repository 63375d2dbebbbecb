/*
 * Samples CPU utilization and free memory a configurable number of times and writes the
 * timestamped samples back into the caller's parameter map. execute reads the sample counts and
 * intervals from that map and runs the CPU sampler to completion before the memory sampler. It
 * then wraps the same map in a CheckResult and reports it through IDiagnosticsComponentImp, or
 * reports onFailed if any exception reaches it. CpeHealthy also calls the two static samplers
 * directly to take single quick samples.
 */
package com.valdafen.tm.cpe.diagnostics.method;

import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.manager.mode.diagnostics.CheckResult;
import com.valdafen.tm.cpe.diagnostics.IDiagnosticsComponentImp;
import com.valdafen.tm.cpe.diagnostics.util.DiagnosticsConstance;
import com.valdafen.tm.cpe.diagnostics.util.HardwareInfoMationUtil;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class CPUMemeryInfo {

	/**
	 * Fallback sample count, used when a count is absent, non-numeric or zero.
	 */
	private static final int DEFAULT_NUMBER = 5;
	private static final JrmLogger LOG = JrmLoggerFactory.getInstance(CPUMemeryInfo.class);

	public void execute(Map<String, String> parmsAcs, CpeContext context, String parameterKey, String taskId,
			boolean isNeedUpload) {
		IDiagnosticsComponentImp mIDiagnosticsComponent = new IDiagnosticsComponentImp(context);
		try {

			// A null map is replaced locally so the samplers still have somewhere to write; the
			// caller then sees the results only through the CheckResult.
			if (parmsAcs == null) {
				parmsAcs = new HashMap<String, String>();
			}

			String testCPUNumber;
			// Missing counts and intervals default to "5" and "1"; the values stay strings here
			// and are validated only inside the samplers.
			if (parmsAcs.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUNumber") == null) {
				testCPUNumber = String.valueOf(DEFAULT_NUMBER);
			} else {
				testCPUNumber = parmsAcs.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUNumber");
			}

			String cpuInterval;
			if (parmsAcs.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUInterval") == null) {
				cpuInterval = "1";
			} else {
				cpuInterval = parmsAcs.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUInterval");
			}


			String testMemeryNumber;
			if (parmsAcs.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryNumber") == null) {
				testMemeryNumber = String.valueOf(DEFAULT_NUMBER);
			} else {
				testMemeryNumber = parmsAcs.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryNumber");
			}

			String memeryInterval = (parmsAcs.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryInterval") == null) ? "1"
					: parmsAcs.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryInterval");

			// CPU sampling blocks until all its samples are taken, so memory sampling starts only
			// afterwards and the total run time is the sum of both loops.
			startCPUDiag(parmsAcs, testCPUNumber, cpuInterval);
			startMemeryDiag(parmsAcs, testMemeryNumber, memeryInterval);

			CheckResult checkResult = new CheckResult();
			checkResult.setResults(parmsAcs);

			mIDiagnosticsComponent.onCheckFinished(checkResult, "8 DIAGNOSTICS COMPLETE", parameterKey, isNeedUpload);
		} catch (Exception e) {
			LOG.error(e.getMessage());
			mIDiagnosticsComponent.onFailed(DiagnosticsConstance.DIAGNOSTIC_ERROR, "8 DIAGNOSTICS COMPLETE", parameterKey, isNeedUpload);
		}
	}

	/**
	 * Takes intTestNumber readings of free memory, each being MemFree plus Buffers plus Cached
	 * from HardwareInfoMationUtil, and writes them as "time$free|" entries. For example, two
	 * samples give "t1$f1|t2$f2|" with a trailing separator. It also stores the last MemTotal
	 * seen.
	 */
	static void startMemeryDiag(Map<String, String> parmsAcs, String testNumber, String interval) {
		StringBuilder memeryUtilization = new StringBuilder();
		int intTestNumber = DEFAULT_NUMBER;
		// Only all-digit strings are accepted, so "0", "-3" and "abc" all leave the count at
		// DEFAULT_NUMBER, while "12" gives 12 samples.
		if (Pattern.matches("[0-9]+", testNumber)) {
			if (Integer.parseInt(testNumber) == 0) {
				intTestNumber = DEFAULT_NUMBER;
			} else {
				intTestNumber = Integer.parseInt(testNumber);
			}
		}
		int intInterval = 1;
		// The interval is passed to Thread.sleep, so it is in milliseconds; "0" or non-numeric
		// input becomes 1 ms.
		if (Pattern.matches("[0-9]+", interval)) {
			if (Integer.parseInt(interval) == 0) {
				intInterval = 1;
			} else {
				intInterval = Integer.parseInt(interval);
			}
		}
		// Stays "0" if MemTotal was never read.
		String totalMemery = "0";

		for (int i = 1; i <= intTestNumber; i++) {
			// A failing sample is logged and skipped, so the result may hold fewer entries than
			// were requested.
			try {
				Map<String, String> maps = HardwareInfoMationUtil.getMemoryInfo();

				// Overwritten on every sample, so the reported total comes from the last read that
				// got this far.
				totalMemery = maps.get("MemTotal");

				int freeMemery = Integer.parseInt(maps.get("MemFree")) + Integer.parseInt(maps.get("Buffers"))
						+ Integer.parseInt(maps.get("Cached"));

				long time = System.currentTimeMillis();

				memeryUtilization.append(time).append("$").append(freeMemery).append("|");
				Thread.sleep(intInterval);
			} catch (Exception e) {
				LOG.error(e.getMessage());
			}
		}
		parmsAcs.put("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryResults", memeryUtilization.toString());
		parmsAcs.put("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryToltal", totalMemery);
	}

	/**
	 * Uses the same count and interval rules as startMemeryDiag, but each entry holds the
	 * utilization formatted to two decimals, so 12.3456 becomes "time$12.35|". Only CPUResults is
	 * written.
	 */
	static void startCPUDiag(Map<String, String> parmsAcs, String testNumber, String interval) {
		StringBuilder cpuUtilization = new StringBuilder();
		int intTestNumber = DEFAULT_NUMBER;
		int i = 1;
		if (Pattern.matches("[0-9]+", testNumber)) {
			if (Integer.parseInt(testNumber) == 0) {
				intTestNumber = DEFAULT_NUMBER;
			} else {
				intTestNumber = Integer.parseInt(testNumber);
			}
		}
		int intInterval = 1;
		if (Pattern.matches("[0-9]+", interval)) {
			if (Integer.parseInt(interval) == 0) {
				intInterval = 1;
			} else {
				intInterval = Integer.parseInt(interval);
			}
		}

		while (i <= intTestNumber) {
			float cpu = HardwareInfoMationUtil.getCpuUtilization();

			long time = System.currentTimeMillis();

			// A DecimalFormat built from a pattern uses the default locale, so the decimal
			// separator follows the device locale.
			DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
			cpuUtilization.append(time).append("$").append(df.format(cpu)).append("|");
			// An interrupt only cuts the current pause short; sampling carries on with the next
			// iteration.
			try {
				Thread.sleep(intInterval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			i++;
		}

		parmsAcs.put("Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUResults", cpuUtilization.toString());

	}

}
