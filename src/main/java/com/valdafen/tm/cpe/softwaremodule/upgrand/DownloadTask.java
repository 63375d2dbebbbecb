/*
 * Downloads a file over HTTP into a directory, resuming from whatever part is already on disk. run
 * calls prepare, which creates the directory, reads the local size and asks the server for the
 * full length, then decides whether the file is complete, must restart from zero, or can resume;
 * only then does download request the rest with a Range header and append it. Progress and
 * failures reach the IDownloadListener as a percent or a SoftwareModuleConstants error code.
 * setIsStop(true) ends the read loop before its next read.
 */
package com.valdafen.tm.cpe.softwaremodule.upgrand;

import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;

public class DownloadTask implements Runnable {

    private static final JrmLogger LOG = JrmLoggerFactory.getInstance(DownloadTask.class);

    private static final int SIZE_1024 = 1024;
    private static final int SIZE_100 = 100;
    
    private URL mActionurl;
    private long mLocalDownloadSize = 0;
    private long mTotalSize;
    /**
     * Set by getLocalDownloadSize, so it is only valid after prepare has run; download writes
     * through it.
     */
    private File mLocalSaveFile;
    private boolean mIsStop = false;
    private IDownloadListener mDPListener;
    private int mPercent;
    private String mApkName;

    private static final boolean DEBUG = true;

    /**
     * Static, so one flag is shared by every task: true while a read loop is writing, reset when
     * the loop ends.
     */
    protected static boolean mIsDownloading = false;

    private String mSaveFilePath;

    public DownloadTask(String upgradeURL, String localPath, IDownloadListener dpListener,String apkName) {

        mDPListener = dpListener;
        mApkName = apkName;
        mSaveFilePath = localPath;
        try {
            // A malformed URL fails at construction as an unchecked RuntimeException rather than
            // at run time.
            mActionurl = new URL(upgradeURL);
        } catch (MalformedURLException e) {
            throw new RuntimeException("upgradeURL error:" + upgradeURL);
        }
    }

    @Override
    public void run() {
        if (prepare()) {
            download();
        } else if (mPercent != SoftwareModuleConstants.FULL_PERCENT) {
            mDPListener.onDownloadException(SoftwareModuleConstants.DOWNLOAD_EXCEPTION);
        }
    }

    public void setIsStop(boolean stopDownloadTask) {
        mIsStop = stopDownloadTask;
        
    }

    /**
     * 
     * 准备工作、获取本地文件信息、服务器文件信息
     * 
     * @return
     */
    private boolean prepare() {
        boolean prepareSuccess = false;
        File saveDir = new File(mSaveFilePath);
        if (!saveDir.exists() && !saveDir.isDirectory()) {
            saveDir.mkdir();
            if (!saveDir.canWrite()) {
                return prepareSuccess;
            }
        }
        mLocalDownloadSize = getLocalDownloadSize(saveDir);

        try {
            mTotalSize = getFileSizeFromServer();
        } catch (IOException e) {
            return prepareSuccess;
        }
        LOG.info("totalSize ++ " + mTotalSize);
        // 如果服务器文件与本地文件一致,说明已经下载完
        if (mLocalDownloadSize == mTotalSize && null != mDPListener) {
            mPercent = SoftwareModuleConstants.FULL_PERCENT;
            mDPListener.onDownloadSizeChange(SoftwareModuleConstants.FULL_PERCENT);
            // 如果本地文件大小超过服务器文件大小，删除本地文件，重新下载
        } else if (mLocalDownloadSize > mTotalSize && mLocalSaveFile.exists() && !mLocalSaveFile.delete()) {
            mDPListener.onDownloadException(SoftwareModuleConstants.DOWNLOAD_EXCEPTION);
        } else {
            // With an unknown server length of -1 every local size is larger, so an existing file
            // is deleted above and the download starts at 0.
            if (mLocalDownloadSize > mTotalSize) {
                // 本地文件已删除，从头开始下载
                mLocalDownloadSize = 0;
            }
            prepareSuccess = true;
        }
        return prepareSuccess;
    }

    private boolean download() {
        boolean downloaded = false;
        try {
            RandomAccessFile threadfile = new RandomAccessFile(mLocalSaveFile, "rwd");
            threadfile.seek(mLocalDownloadSize);
            HttpURLConnection httpConnection = buildDownloadConnection();

            InputStream serverSocketInputStream = httpConnection.getInputStream();
            // 服务器忽略Range时返回整个文件，从头写入
            if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                mLocalDownloadSize = 0;
                threadfile.setLength(0);
            }
            byte[] buffer = new byte[SIZE_1024];
            int offset = 0;
            int count = 0;
            // 约每下载总大小的百分之一回调更新进度
            int perUnit = (int) (mTotalSize / SIZE_1024 / SIZE_100);
            try {
                while (!mIsStop && (offset = serverSocketInputStream.read(buffer, 0, SIZE_1024)) != -1) {
                    mIsDownloading = true;
                    threadfile.write(buffer, 0, offset);

                    count++;
                    // 读取次数达到perUnit时更新进度
                    if (count == perUnit && mLocalDownloadSize < mTotalSize) {
                        // Computed before offset is added, so the percent trails the bytes written
                        // by one read; 5,120,000 of 10,240,000 gives 50.
                        mPercent = (int) (mLocalDownloadSize * SIZE_100 / mTotalSize);
                        if (mDPListener != null) {
                            mDPListener.onDownloadSizeChange(mPercent);
                        }
                        count = 0;
                    }
                    mLocalDownloadSize += offset;
                }
            } catch (Exception e) {
                if (DEBUG)
                    e.printStackTrace();
                throw e;
            } finally {
                threadfile.close();
                serverSocketInputStream.close();
                mIsDownloading = false;
            }
            // 服务器未给出文件大小(-1)时，读完即下载完成
            if ((mLocalDownloadSize == mTotalSize || mTotalSize < 0 && !mIsStop) && null != mDPListener) {
                mDPListener.onDownloadSizeChange(SoftwareModuleConstants.FULL_PERCENT);
                mIsDownloading = false;
            } else if (mLocalDownloadSize < mTotalSize && !mIsStop) {
                throw new IOException("download ended at " + mLocalDownloadSize + " of " + mTotalSize + " bytes");
            }
            LOG.info("download finished.");
            downloaded = true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
            mDPListener.onDownloadException(SoftwareModuleConstants.NET_EXCEPTION);
        } catch (IOException e) {
            e.printStackTrace();
            mDPListener.onDownloadException(SoftwareModuleConstants.IO_EXCEPTION);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return downloaded;
    }

    private HttpURLConnection buildDownloadConnection() throws IOException {
        HttpURLConnection httpConnection;
        httpConnection = (HttpURLConnection) mActionurl.openConnection();
        httpConnection.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, "
                + "application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, "
                + "application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, "
                + "application/vnd.ms-powerpoint, application/msword, */*");
        httpConnection.setRequestProperty("Accept-Language", "zh-CN");
        httpConnection.setRequestProperty("Referer", mActionurl.toString());
        httpConnection.setRequestProperty("Charset", "UTF-8");
        // The Range start is read from mLocalDownloadSize when the connection is built, so it
        // matches the position the file was seeked to.
        httpConnection.setRequestProperty("Range", "bytes=" + mLocalDownloadSize + "-");
        httpConnection.setRequestProperty("Connection", "Keep-Alive");
        return httpConnection;
    }

    /**
     * 
     * 获取本地下载文件大小
     * 
     * @param downFile
     * @return
     */
    private long getLocalDownloadSize(File downFile) {
        long downloadedSize = 0;
        mLocalSaveFile = new File(mSaveFilePath, mApkName);
        if (mLocalSaveFile.exists()) {
            downloadedSize = mLocalSaveFile.length();
        }

        return downloadedSize;
    }

    private long getFileSizeFromServer() throws IOException {
        HttpURLConnection uRLConnection = (HttpURLConnection) mActionurl.openConnection();
        // an error answer's length is not the file's
        if (uRLConnection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
            throw new IOException(mActionurl + ": HTTP " + uRLConnection.getResponseCode());
        }
        // getContentLength gives -1 when the server sends no length; download treats a negative
        // total as unknown.
        int totalSize = uRLConnection.getContentLength();
        uRLConnection.disconnect();
        return totalSize;
    }

}
