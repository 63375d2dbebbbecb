/*
 * Runs a combined device check: each host in hosts is probed through IPPing, then CPU/memory and
 * disk diagnostics run, and every result is written into an XML template loaded from the app
 * assets. The working directory is then zipped, uploaded to the log server URL taken from the ACS
 * parameters, and cleaned up, and an "8 DIAGNOSTICS COMPLETE" inform carrying the ParameterKey is
 * sent. Each sub-diagnostic fills one shared LinkedHashMap keyed by full parameter paths.
 * parseCheckResult shortens those keys and adds units so they match the XML node names. The fields
 * doc and saveFilePath are set inside execute and read by its later steps, so the steps must run
 * in the order execute uses.
 */
package com.valdafen.tm.cpe.diagnostics.method;

import com.lanmelia.zip.Zip;
import com.valdafen.tm.common.PrepareResult;
import com.valdafen.tm.common.UploadUtil;
import com.valdafen.tm.cpe.autoconfig.ModifiableParameterNode;
import com.valdafen.tm.cpe.core.CpeContext;
import com.valdafen.tm.cpe.core.manager.AutoConfigManager;
import com.valdafen.tm.cpe.core.manager.AutoconfigManagerException;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.Node;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.valdafen.tm.cpe.diagnostics.util.DocumentUtil;
import com.valdafen.tm.cpe.softwaremodule.upgrand.FileUtil;
import com.valdafen.tm.cpe.tr069.acsrpcmethod.InformRequest;
import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * 全诊断项
 *
 */
public class FullDiagnostics {
	// 日志
	private static final JrmLogger LOG = JrmLoggerFactory
			.getInstance(FullDiagnostics.class);
	// 用于创建诊断结果xml
	private Document doc;

	// 配置文件的操作类
	private DocumentUtil mDocumentUtil = null;

	private DocumentBuilder docBuilder;
	/**
	 * Working directory "<filesDir>/diagnostics"; everything in it goes into the zip, and its
	 * direct files are deleted after the upload.
	 */
	private String saveFilePath;

	// 要ping的域名
	private String[] hosts = { "www.baidu.com", "www.google.com.hk",
			"www.sina.com.cn" };

	public FullDiagnostics() {
		mDocumentUtil = new DocumentUtil();
	}

	/**
	 * The inform at the end is sent on every path, including the early return, so the ACS always
	 * receives the ParameterKey; taskId and isNeedUpload are passed on to each sub-diagnostic and
	 * to the upload.
	 */
	public void execute(Map<String, String> parmsAcs, CpeContext context,
			String parameterKey, String taskId, boolean isNeedUpload) {
		String uploadUrl = parmsAcs
				.get("Device.X_JRM_TMC.LogDiagnostics.LogServerURL");

		// -----要上传acs的参数
		InformRequest.EventStruct event = new InformRequest.EventStruct();
		event.setEventCode("8 DIAGNOSTICS COMPLETE");
		List<ParameterNode> params = new ArrayList<ParameterNode>();
		// --ParameterKey
		ModifiableParameterNode pk = new ModifiableParameterNode();
		pk.setName("Device.ManagementServer.ParameterKey");
		pk.setValue(parameterKey);
		params.add(pk);
		// -----END

		if (uploadUrl == null || uploadUrl.equals("")) {
			LOG.warn("LogServerURL is null, full diagnostic false");
			context.getAcsAgent().callAcsInform(event, params, null, true); 
			return;
		}

		// 要打成zip包的存放目录
		saveFilePath = context.getAndroidContext().getFilesDir().getPath()
				+ "/" + "diagnostics";
		File saveDir = new File(saveFilePath);
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}

		// The stylesheet is copied next to the result XML so both end up in the zip; a copy
		// failure is only printed and the run continues.
		try {
			FileUtil.copyToFile(
					context.getAndroidContext().getResources().getAssets()
							.open("diagnostics/diagnostics.xsl"),
					new File(saveFilePath + "/"
							+ "diagnostics.xsl"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 压缩包的名字，若acs没传值则使用系统默认格式
		String logname = "";
		// A missing LogFileName becomes "", which the check below replaces with a timestamp name.
		if (parmsAcs.get("Device.X_JRM_TMC.LogDiagnostics.LogFileName") == null) {
			logname = "";
		} else {
			logname = parmsAcs.get(
					"Device.X_JRM_TMC.LogDiagnostics.LogFileName");
		}

		long time = System.currentTimeMillis();
		SimpleDateFormat timeFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String logFileName = logname;
		// Default name is the timestamp pattern plus ".zip". A name such as "../x.zip" resolves
		// outside filesDir, so isInsideDir rejects it and the default is used; "logs/a.zip" stays
		// as given.
		if (logFileName == null || logFileName.equals("")) {
			logFileName = timeFormat.format(time)
					+ ".zip";
		} else if (!isInsideDir(context.getAndroidContext().getFilesDir()
				.getPath(), logFileName)) {
			LOG.warn("LogFileName " + logFileName
					+ " is outside the files dir, use default name");
			logFileName = timeFormat.format(time)
					+ ".zip";
		}

		// 创建文件
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// A parse failure is only logged, and doc keeps whatever value it already had for the
		// writes that follow.
		try {
			docBuilder = factory.newDocumentBuilder();
			doc = docBuilder.parse(context.getAndroidContext().getResources()
					.getAssets().open("diagnostics/full_diagnostics.xml"));
		} catch (Exception e) {
			LOG.error("" + e.getMessage());
		}

		// getValue returns "" when nothing is found, so devicetype becomes "/" if both lookups
		// fail.
		String productClass = getValue(
				"Device.DeviceInfo.ProductClass", context);
		String manufacturer = getValue(
				"Device.DeviceInfo.Manufacturer", context);
		mDocumentUtil.setXmlContentByNodeName(doc, new String[] { "devicetype",
				"time" }, new String[] {
				productClass + "/" + manufacturer,
				timeFormat.format(time) });

		LOG.info("begain full diagnostic....");

		// IPPing keeps this very map and writes its results into it, so after each call the map
		// holds the Host key plus all ping results.
		LinkedHashMap<String, String> results = new LinkedHashMap<String, String>();
		for (String host : hosts) {
			LOG.info("begain IPPing diagnostic...." + host);
			// -----参数
			results.put("Device.LAN.IPPingDiagnostics.Host", host);
			// -----END
			// ip ping
			new IPPing().execute(results, context, parameterKey, taskId,
					isNeedUpload);

			// Turns keys such as "Device.LAN.IPPingDiagnostics.AverageResponseTime" into
			// "AverageResponseTime" with "ms" appended to the value, matching the XML node names.
			results = parseCheckResult(results);

			for (Iterator it = results.entrySet().iterator(); it.hasNext();) {
				Map.Entry m = (Map.Entry) it.next();
				mDocumentUtil.setXmlContentByNodeName(doc,
						new String[] { String.valueOf(m.getKey()) },
						new String[] { String.valueOf(m.getValue()) });
			}
			mDocumentUtil.addNode2Xml(doc, "ping");
			// Clearing here means the next host starts with only its own Host key; otherwise the
			// previous host's results would be written again.
			results.clear();
		}
		mDocumentUtil.removeNodeFromXml(doc, "ping", 0);
		// cpu和memory诊断
		LOG.info("begain CPUMemeryInfo diagnostic....");
		// The same map is reused empty; parseCheckResult turns its CPUResults and MemoryResults
		// entries into cpu_usage and memery_usage lists.
		new CPUMemeryInfo().execute(results, context, parameterKey, taskId,
				isNeedUpload);

		results = parseCheckResult(results);

		for (Iterator it = results.entrySet().iterator(); it.hasNext();) {
			Map.Entry m = (Map.Entry) it.next();
			mDocumentUtil.setXmlContentByNodeName(doc,
					new String[] { String.valueOf(m.getKey()) },
					new String[] { String.valueOf(m.getValue()) });
		}
		results.clear();

		// 磁盘诊断
		LOG.info("begain Disk diagnostic....");
		new Disk().execute(results, context, parameterKey, taskId, isNeedUpload);
	
		results = parseCheckResult(results);

		for (Iterator it = results.entrySet().iterator(); it.hasNext();) {
			Map.Entry m = (Map.Entry) it.next();
			mDocumentUtil.setXmlContentByNodeName(doc,
					new String[] { String.valueOf(m.getKey()) },
					new String[] { String.valueOf(m.getValue()) });
		}
		results.clear();
		// 保存诊断结果xml
		mDocumentUtil.doc2XmlFile(doc, saveFilePath + "/"
				+ "diagnosticsResult.xml");
		// 打zip包
		try {
			// The archive is placed directly in filesDir, outside the zipped directory. A zip
			// failure is only printed, and the upload is still attempted with that path.
			Zip.zipFile(saveFilePath, context.getAndroidContext().getFilesDir()
					.getPath() + "/" + logFileName);
		} catch (IOException e) {
			e.printStackTrace();
		}

		LOG.info("FullDiagnostics finish");
		// 上传
		uploadLogFile(uploadUrl, context.getAndroidContext().getFilesDir()
				.getPath(), logFileName, taskId);

		// 删除native diagnostics目录下的所有文件
		File[] files = saveDir.listFiles();
		// Only direct entries of the directory are deleted (the stylesheet and the result XML).
		for (File file : files) {
			String path = file.getPath();
			boolean isSuccess = file.delete();
			LOG.info("delete native " + path + " " + isSuccess);
		}
		
		//-----acs-inform
		context.getAcsAgent().callAcsInform(
				event, params, null, true);
		//-----END
	}

	/**
	 * 上传日志文件
	 * 
	 */
	static boolean uploadLogFile(String logServerURL, String filePath,
			String fileName, String taskId) {
		// Two-phase transfer on one UploadUtil: a "prepare" request with name, path, size and
		// taskId, then, if a PrepareResult came back, an "upload" request whose uploadedFileSize
		// header carries the count the server reported. Returns true only when doUpload succeeds,
		// and false for a null filePath. The local file is deleted whatever the outcome.
		boolean isSuccess = false;
		if (filePath == null) {
			LOG.error("LOGUploadHTTP upload error file path is null");
			isSuccess = false;
		} else {
			File file = new File(filePath + "/" + fileName);

			UploadUtil uploadUtil = new UploadUtil(logServerURL);
			uploadUtil.setHeader("method",
					"prepare");
			uploadUtil.setHeader("fileName", fileName);
			uploadUtil
					.setHeader("filePath", filePath
							+ "/" + fileName);
			uploadUtil.setHeader("fileSize",
					String.valueOf(file.length()));
			uploadUtil.setHeader("taskId", taskId);

			PrepareResult result = uploadUtil.prepareUpload();
			if (result != null) {
				System.out.println(result);
				uploadUtil
						.setHeader("method",
								"upload");
				uploadUtil.setHeader(
						"uploadedFileSize",
						String.valueOf(result.getUploadedFileSize()));

				boolean isUploadSuccess = uploadUtil.doUpload();
				if (isUploadSuccess) {
					LOG.info("log upload success,begain delete native log file");
					isSuccess = true;
				} else {
					LOG.info("log upload false,begain delete native log file");
				}
			} else {
				LOG.warn("log upload false PrepareResult is null,begain delete native "
						+ fileName + " log file");
			}
			// 不管上传日志结果如何，删除本地日志
			boolean isDelete = file.delete();
			LOG.info("delete native " + fileName + " log file " + isDelete);
		}
		return isSuccess;
	}

	/**
	 * 判断文件是否位于指定目录之内
	 * 
	 */
	private static boolean isInsideDir(String dirPath, String fileName) {
		try {
			String base = new File(dirPath).getCanonicalPath();
			String target = new File(dirPath, fileName).getCanonicalPath();
			// The separator is appended so that a sibling such as "/files2" does not pass as
			// inside "/files", and a name resolving to the directory itself returns false. Any
			// IOException also returns false, which makes the caller use the default name.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 解析诊断结果
	 * 
	 */
	private static LinkedHashMap<String, String> parseCheckResult(
			Map<String, String> results) {
		// Each key is cut to the text after its last '.', and a new ordered map is returned; input
		// order is kept because both maps are LinkedHashMaps.
		LinkedHashMap<String, String> toParseResult = new LinkedHashMap<String, String>();

		for (Iterator it = results.entrySet().iterator(); it.hasNext();) {
			Map.Entry m = (Map.Entry) it.next();
			String key = String.valueOf(m.getKey());
			key = key.substring(key.lastIndexOf(".") + 1);
			if (key.contains("CPUResults")) {
				// The value holds '|'-separated entries, each split on '$' with the percentage in
				// the second part. For example "a$12|b$30" gives cpu_usage "12%,30%"; entries
				// without '$' are skipped.
				String[] cpuResults = String.valueOf(m.getValue()).split("\\|");
				for (int i = 0; i < cpuResults.length; i++) {
					key = "cpu_usage";
					String[] parts = cpuResults[i].split("\\$");
					if (parts.length > 1) {
						if (toParseResult.get(key) != null) {
							toParseResult.put(key,
									toParseResult.get(key) + "," + parts[1]
											+ "%");
						} else {
							toParseResult.put(key, parts[1] + "%");
						}
					}
				}
			} else if (key.contains("MemoryResults")) {
				// Memory amounts are divided by 1024 with integer division: "x$2048|y$512" gives
				// "2MB,0MB". A non-numeric amount throws NumberFormatException, which leaves
				// execute uncaught.
				String[] memeryResults = String.valueOf(m.getValue()).split(
						"\\|");
				for (int i = 0; i < memeryResults.length; i++) {
					key = "memery_usage";
					String[] parts = memeryResults[i].split("\\$");
					if (parts.length > 1) {
						if (toParseResult.get(key) != null) {
							toParseResult.put(key,
									toParseResult.get(key) + ","
											+ (Integer.parseInt(parts[1]) / 1024)
											+ "MB");
						} else {
							toParseResult.put(
									key,
									(Integer.parseInt(parts[1]) / 1024) + "MB");
						}
					}
				}
			} else if (key.contains("PhyMemSize")
					|| key.contains("StorageSize")
					|| key.contains("MemoryToltal")) {
				// Sizes are also integer-divided by 1024, e.g. "3072" becomes "3MB"; a non-numeric
				// value throws NumberFormatException.
				toParseResult.put(
						key,
						(Integer.parseInt((String) m.getValue()) / 1024) + "MB");
			} else if (key.contains("MaximumResponseTime")
					|| key.contains("MinimumResponseTime")
					|| key.contains("AverageResponseTime")) {
				toParseResult.put(key, m.getValue() + "ms");
			} else if (key.contains("SuccessCount")
					|| key.contains("MinimumResponseTime")) {
				toParseResult.put(key, m.getValue() + "times");
			} else {
				// Any other key (DiagnosticsState, FailureCount, host and so on) keeps its value
				// as-is.
				toParseResult.put(key, String.valueOf(m.getValue()));
			}
		}
		return toParseResult;
	}

	/**
	 * 执行相应方法,获取相应参数值
	 * 
	 * @param key
	 */
	private String getValue(String key, CpeContext context) {
		// Returns the value of the first node the query yields, cast to ParameterNode, and returns
		// "" when the list is null or empty or the query throws.
		AutoConfigManager manager = context
				.getManager(AutoConfigManager.class);
		try {
			List<Node> node = manager.query(key, false);
			if (node != null && node.size() > 0) {
				return ((ParameterNode) node.get(0)).getValue();
			}
		} catch (AutoconfigManagerException e) {
			e.printStackTrace();
		}
		return "";
	}
}
