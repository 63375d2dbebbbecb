/*
 * Runs a logcat command as a child process and watches the log file it writes, handing that file
 * to a listener for upload once it stops growing or reaches a size cap. run() either uses the
 * command string given to the first constructor or builds one from the tag, level, format and size
 * fields. Building the command also sets filePath and fileName, which the watcher thread later
 * reads. After exec succeeds, checkThread polls the file every two seconds, calls callUpload on
 * either stop condition and destroys the process.
 */
package com.ralrinia.tms.feedback.tool;

import android.content.Context;
import android.util.Log;

import com.valdafen.tm.cpe.diagnostics.listener.LogFileListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class CreatLogFile extends Thread {

	private final static String TAG = "CreatLogFile";
	private String mCommander;
	private static final int SIZE_BLOCK = 1024;
	private String fileName;
	private String filePath;
	private String mOutPutLogFormat;
	private String mLogTag;
	private String mLogType;
	/**
	 * Size cap in kilobytes, used both as the logcat -r value and against
	 * currentFileSize/SIZE_BLOCK; the default "1024" means 1,048,576 bytes.
	 */
	private String mFileSize = "1024";
	private Context mContext;
	private LogFileListener mLogFileListener;
	/**
	 * Passed as the -t value, so the line count never limits output.
	 */
	private String maxLine = String.valueOf(Integer.MAX_VALUE);
	/**
	 * Starts at -1 so that a first poll reading 0 bytes still counts as growth (0 > -1); if the
	 * next poll is still 0, the watcher stops and uploads.
	 */
	private long lastFileSize = -1;
	private final int sleepTime = 2 * 1000;
	private Thread checkThread = new Thread() {
		@Override
		public void run() {
		    long currentFileSize = 0;
			while (true) {
		        try {
                    // An interrupt is only logged; the loop goes on polling.
                    Thread.sleep(sleepTime);
                    
                } catch (InterruptedException e) {
                    Log.e(TAG, "" + e.getMessage());
                }
				
				currentFileSize = getFileSizeByPath(filePath+"/"+ fileName);
		        
		        //文件大小不再增长时，停止记录并上传
		        Log.i(TAG,"log file is creating...."+"fileSize:"+lastFileSize+"   curerntFileSize "+currentFileSize+"limitMaxFileSize"+mFileSize+" filePath:"+filePath+"/"+ fileName);
		        // Stops when the file is no larger than at the previous poll, for example 4096
		        // bytes twice in a row.
		        if (lastFileSize >= currentFileSize) {
		        	Log.i(TAG,	" The file size no longer change, prepare for uplaod!");
		        	if (mLogFileListener != null) {
						mLogFileListener.callUpload(filePath,fileName);
					}
					if (process != null) {
                        process.destroy();
                    }
		        	break;
				}else{
				    lastFileSize = currentFileSize;
				}
		        
		        //当文件大小超过，限制的文件最大值
		        if (currentFileSize/SIZE_BLOCK >= Integer.parseInt(mFileSize)) {
		        	Log.i(TAG,  "Reach the limit of max file byte size, prepare to uplaod!");
		        	if (mLogFileListener != null) {
						mLogFileListener.callUpload(filePath,fileName);
					}
		        	if (process != null) {
                        process.destroy();
                    }
		        	break;
				}
				
			}
			
		}
	};
	private Process process = null;

	/**
	 * 构造一个强制执行的命令
	 * 
	 * @param commander
	 */
	public CreatLogFile(String commander,Context context,LogFileListener logFileListener) {
		this.mCommander = commander;
	}

	public CreatLogFile(String logFileName, String logTag, String logType,
			String outPutLogFormat,String fileSize, Context context,LogFileListener logFileListener) {
		this.fileName = logFileName;
		this.mLogTag = logTag;
		this.mLogType = logType;
		this.mContext = context;
		this.mLogFileListener = logFileListener;
		this.mOutPutLogFormat = outPutLogFormat;
		// Only all-digit strings replace the default, so "" or "-5" keep "1024".
		if (Pattern.matches("[0-9]+", fileSize)) {
			int size = 0;
			if (Integer.parseInt(fileSize) == 0) {
				size  = 1;
			}else{
				size = Integer.parseInt(fileSize);
			}
            if (size > 0) {
                this.mFileSize = fileSize;
            }
        }
		
	}

	/**
	 * The tag is appended as "tag:" and the level as "-s *:level"; " *:S" silences all other tags,
	 * but only when a tag was given.
	 */
	private String createCommand() {
		boolean isLimit = false;
		StringBuffer commander = new StringBuffer("logcat ");
		// //获取文件名和路径
		String file = creatFileName();
		if (file != null && !file.equals("")) {
			commander.append(" -f " + file + " -r " + mFileSize + " -t "
					+ maxLine + " ");
		}

		// //获取日志输出的格式
		if (mOutPutLogFormat != null && !mOutPutLogFormat.equals("")) {
			commander.append(" -v " + mOutPutLogFormat + " ");
		}

		// //过滤日志标签
		if (mLogTag != null && !mLogTag.equals("")) {
			commander.append("  " + mLogTag + ":");
			isLimit = true;
		}

		// //过滤日志等级
		if (mLogType != null && !mLogType.equals("")) {
			commander.append(" -s *:" + mLogType);
		}

		// //过滤其他无关的标签
		if (isLimit) {
			commander.append(" *:S");
		}

		return commander.toString();
	}

	/**
	 * When no name was given, a name of the form yyyy-MM-dd-HH-mm-ss.log is generated and stored
	 * in fileName, so the watcher polls the same file that logcat writes.
	 */
	private String creatFileName() {
		filePath = getContextFilePath();
		String s;
		if (fileName != null && !fileName.equals("")) {
			s = filePath + "/" + fileName;
		} else {
			long time = System.currentTimeMillis();
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			fileName = timeFormat.format(time) + ".log";
			s = filePath + "/" + fileName;
		}

		return s;
	}

	/**
	 * 判断文件是否存在。
	 * 
	 * @return
	 */
	private boolean isFileExist() {
		String path = getContextFilePath();
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 获取当前应用的安装路径。
	 * 
	 * @return
	 */
	private String getContextFilePath() {
		// Gives "/data/data/<package name>", or "" without a context, which makes the log path
		// "/<fileName>".
		if (mContext != null) {
			return "/data/data/" + mContext.getPackageName();
		} else {
			return "";
		}
	}

	@Override
	public void run() {
	    String commander;
		if (mCommander != null && !mCommander.equals("")) {
			commander = mCommander;
		} else
			commander = createCommand();
		// 其他没有定义的参数使用默认值

		Log.i(TAG, "commander:" + commander);
		try {
			// Runtime.exec(String) splits the command on whitespace, so the doubled spaces from
			// createCommand do no harm.
			process = Runtime.getRuntime().exec(commander);
			// The watcher starts only after exec succeeds; if exec throws, nothing is polled or
			// uploaded.
			checkThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
    /**
     * A missing file reads as 0 bytes, so the watcher treats it like an empty log.
     */
    private long getFileSizeByPath(String mFilePath) {
        File file = new File(mFilePath);
        long size = 0;
        if (file.exists()) {
			size = file.length();
		}
        return size;
    }

}
