/*
 * Reads hardware load figures from the Linux /proc files. getCpuUtilization samples the aggregate
 * CPU line of /proc/stat twice, 360 ms apart, and returns the busy share of the elapsed ticks as a
 * percentage. getMemoryInfo runs cat on /proc/meminfo and returns each field as a name-to-value
 * map with values in kB.
 */
package com.valdafen.tm.cpe.diagnostics.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName:HardwareInfoMationUtil  
 * @Description:获取设备的硬件信息
 */
public class HardwareInfoMationUtil {

	private static final int THREE = 3;
	private static final int FOUR = 4;
	private static final int FIVE = 5;
	private static final int SIX = 6;
	private static final int SEVEN = 7;
	private static final int EIGHT = 8;
	private static final int SLEEP = 360;
	private static final int PERCENT = 100;
	private static final int TWO = 2;
	private static final int ONE = 1;

	/**
	 * 获取CPU利用率
	 * 
	 */
	public static float getCpuUtilization() {
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();

			// The aggregate line begins with "cpu" and two spaces, so toks[1] is empty and toks[2]
			// to toks[8] are user, nice, system, idle, iowait, irq and softirq; busy time sums all
			// of these except idle.
			String[] toks = load.split(" ");
			float idle1 = Float.parseFloat(toks[5]);
			float cpu1 = Float.parseFloat(toks[2]) + Float.parseFloat(toks[3]) + Float.parseFloat(toks[4])
					+ Float.parseFloat(toks[6]) + Float.parseFloat(toks[7]) + Float.parseFloat(toks[8]);

			try {
				Thread.sleep(SLEEP);
			} catch (Exception e) {
				e.printStackTrace();
			}

			reader.seek(0);
			load = reader.readLine();
			reader.close();

			toks = load.split(" ");
			float idle2 = Float.parseFloat(toks[5]);
			float cpu2 = Float.parseFloat(toks[2]) + Float.parseFloat(toks[3]) + Float.parseFloat(toks[4])
					+ Float.parseFloat(toks[6]) + Float.parseFloat(toks[7]) + Float.parseFloat(toks[8]);

			// Busy delta over total delta: busy going from 1000 to 1030 and idle from 5000 to 5070
			// give 100 * 30 / 100 = 30.
			return PERCENT * (cpu2 - cpu1) / (cpu2 + idle2 - (cpu1 + idle1));
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// Reached only after an IOException; a parsing exception propagates to the caller instead.
		return 0;
	}

	/**
	 * 获取内存利用率
	 * 
	 */
	public static Map<String, String> getMemoryInfo() {
		Map<String, String> memorys = new HashMap<String, String>();
		InputStream is = null;
		InputStreamReader ir = null;
		BufferedReader br = null;
		try {
			ProcessBuilder cmd;
			String[] args = { "/system/bin/cat", "/proc/meminfo" };
			cmd = new ProcessBuilder(args);
			Process process = cmd.start();
			is = process.getInputStream();
			ir = new InputStreamReader(is, "UTF-8");
			br = new BufferedReader(ir);
			String line;
			while ((line = br.readLine()) != null) {
				String[] strs = line.split(":");

				// Only lines with exactly one colon are kept, e.g. "MemTotal:  2048000 kB" becomes
				// MemTotal mapped to "2048000".
				if (strs.length == TWO) {
					memorys.put(strs[0].trim(), (strs[1].replaceAll("kB", "")).trim());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (ir != null) {
					ir.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return memorys;
	}
}
