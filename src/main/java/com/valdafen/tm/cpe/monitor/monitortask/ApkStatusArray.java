package com.valdafen.tm.cpe.monitor.monitortask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用状态: the installed apps' status as UserBehavioMonitorTask last saved it.
 */
public class ApkStatusArray implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class ApkStatus implements Serializable {

		private static final long serialVersionUID = 1L;

		String packageName;
		String version;
		boolean running;
	}

	final List<ApkStatus> apkStatus = new ArrayList<ApkStatus>();
}
