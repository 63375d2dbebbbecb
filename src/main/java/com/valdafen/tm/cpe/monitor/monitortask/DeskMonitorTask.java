package com.valdafen.tm.cpe.monitor.monitortask;

import com.valdafen.tm.common.StorageUtil;

/**
 * 桌面检测: whether the box's internal storage is full, which the monitor reports to the ACS.
 */
public class DeskMonitorTask {

	/** Full when less than a tenth of the internal storage is free. */
	public static boolean isDeskFull() {
		long total = StorageUtil.getTotalInternalMemorySize();
		return total > 0 && StorageUtil.getAvailableInternalMemorySize() * 10 < total;
	}
}
