package com.valdafen.tm.cpe.diagnostics.method;

import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.manager.mode.diagnostics.CheckResult;
import com.valdafen.tm.cpe.diagnostics.IDiagnosticsComponentImp;
import com.valdafen.tm.cpe.diagnostics.util.DiagnosticsConstance;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Log diagnostics: dumps the box's log (logcat filtered by LogTag and LogLevel in LogFormat, or
 * the ACS's ExtCommand instead) into a file of at most LogSize kB, uploads it to LogServerURL
 * (prepare, then upload) and reports "7 TRANSFER COMPLETE".
 */
public class LOGUploadHTTP {
	private static final JrmLogger LOG = JrmLoggerFactory.getInstance(LOGUploadHTTP.class);
	private static final String PREFIX = "Device.X_JRM_TMC.LogDiagnostics.";
	private static final int SIZE_BLOCK = 1024;
	private static final String DEFAULT_SIZE = "1024";

	public void execute(Map<String, String> parmsAcs, CpeContext context, String parameterKey, String taskId,
			boolean isNeedUpload) {
		IDiagnosticsComponentImp mIDiagnosticsComponent = new IDiagnosticsComponentImp(context);
		try {
			String fileName = parmsAcs.get(PREFIX + "LogFileName");
			if (StringUtils.isEmpty(fileName)) {
				fileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(System.currentTimeMillis()) + ".log";
			}
			String filePath = context.getAndroidContext().getFilesDir().getPath();
			String size = parmsAcs.get(PREFIX + "LogSize");
			if (size == null || !Pattern.matches("[0-9]*[1-9][0-9]*", size)) {
				size = DEFAULT_SIZE;
			}
			writeLog(createCommand(parmsAcs), Long.parseLong(size) * SIZE_BLOCK, new File(filePath, fileName));
			// The file is deleted after the upload, whatever its result.
			if (FullDiagnostics.uploadLogFile(parmsAcs.get(PREFIX + "LogServerURL"), filePath, fileName, taskId)) {
				CheckResult checkResult = new CheckResult();
				checkResult.setResults(parmsAcs);
				mIDiagnosticsComponent.onCheckFinished(checkResult, "7 TRANSFER COMPLETE", parameterKey, isNeedUpload);
				return;
			}
		} catch (Exception e) {
			LOG.error("LOGUploadHTTP " + e.getMessage());
		}
		mIDiagnosticsComponent.onFailed(DiagnosticsConstance.DIAGNOSTIC_ERROR, "7 TRANSFER COMPLETE", parameterKey,
				isNeedUpload);
	}

	/**
	 * ExtCommand, split at blanks, replaces the logcat dump when the ACS gives one.
	 */
	private static String[] createCommand(Map<String, String> parmsAcs) {
		String extCommand = parmsAcs.get(PREFIX + "ExtCommand");
		if (StringUtils.isNotBlank(extCommand)) {
			return extCommand.trim().split("\\s+");
		}
		List<String> command = new ArrayList<String>();
		command.add("logcat");
		command.add("-d");
		String format = parmsAcs.get(PREFIX + "LogFormat");
		if (StringUtils.isNotEmpty(format)) {
			command.add("-v");
			command.add(format);
		}
		String level = StringUtils.defaultIfEmpty(parmsAcs.get(PREFIX + "LogLevel"), "V");
		String tag = parmsAcs.get(PREFIX + "LogTag");
		if (StringUtils.isNotEmpty(tag)) {
			command.add(tag + ":" + level);
			command.add("*:S");
		} else {
			command.add("*:" + level);
		}
		return command.toArray(new String[command.size()]);
	}

	/**
	 * Keeps the first maxBytes of the command's output in the file, then ends the command.
	 */
	private static void writeLog(String[] command, long maxBytes, File file) throws IOException {
		LOG.info("LOGUploadHTTP " + StringUtils.join(command, ' ') + " > " + file);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		InputStream in = process.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[SIZE_BLOCK];
			int len;
			while (maxBytes > 0 && (len = in.read(buffer, 0, (int) Math.min(buffer.length, maxBytes))) != -1) {
				out.write(buffer, 0, len);
				maxBytes -= len;
			}
		} finally {
			out.close();
			in.close();
			process.destroy();
		}
	}
}
