/*
 * Downloads one file over HTTP into a local directory on its own thread, resuming from whatever
 * part of the file is already on disk. run() first calls prepare(), which creates the directory,
 * measures the local file and asks the server for the full size. download() then opens a ranged
 * request, appends chunks to the file, and reports percentages and error codes through the
 * IDownloadListener. setIsStop() can be called from another thread to end the read loop early. The
 * static mIsDownloading flag is true only while chunks are being written.
 */
package com.ralrinia.tms.upgrade.tool;

import android.util.Log;

import com.ralrinia.tms.upgrade.listener.IDownloadListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;

public class DownloadTask extends Thread {
    private final static boolean         DEBUG               = true;
    private final static String          TAG                 = "DownloadTask";
    private static final int             SIZE_1024           = 1024;
    private static final int             SIZE_100            = 100;

    /**
     * Static, so every instance shares it; download() sets it on each written chunk and clears it
     * when the stream is closed.
     */
    protected static boolean             mIsDownloading      = false;

    private String                       mSaveFilePath;
    private URL                          mActionurl;
    /**
     * Bytes already written to the local file. It is the offset for both the seek and the Range
     * header, so prepare() must set it before download() runs.
     */
    private long                         mLocalDownloadSize  = 0;
    /**
     * Full size reported by the server, or negative when the server sends no content length.
     */
    private long                         mTotalSize;
    /**
     * Checked before each read; once it is true the loop ends after the current chunk and the file
     * is left partial.
     */
    private boolean                      mIsStop             = false;

    private File                         mLocalSaveFile;
    private String                       mApkName;
    private IDownloadListener            mDPListener;
    /**
     * Last percentage reported; run() reads 100 as meaning the file was already complete.
     */
    private int                          mPercent;

    public DownloadTask(String upgradeURL, String localPath, IDownloadListener dpListener, String apkName){
        mDPListener = dpListener;
        mApkName = apkName;
        mSaveFilePath = localPath;
        try {
            mActionurl = new URL(upgradeURL);
        } catch (MalformedURLException e) {
            // A malformed address fails here at construction, before the thread is started.
            throw new RuntimeException("upgradeURL error:" + upgradeURL);
        }
    }

    public void run() {
        // prepare() returns false both on a failure and when the file is already complete.
        // mPercent tells the two apart, since only the complete case sets it to 100.
        if (prepare()) {
            download();
        } else if (mPercent != SIZE_100) {
            mDPListener.onDownloadException(UpgradeTaskConstants.PREPAR_FAILED);
        }
    }

    public void setIsStop(boolean stopDownloadTask) {
        this.mIsStop = stopDownloadTask;
    }

    /** 下载数据到本地文件 */
    private boolean download() {
        boolean success = false;
        try {

            // Mode rwd writes each chunk's content through to storage. Seeking to the local size
            // makes new writes follow what is already on disk.
            RandomAccessFile threadfile = new RandomAccessFile(mLocalSaveFile, "rwd");
            threadfile.seek(this.mLocalDownloadSize);
            HttpURLConnection httpConnection = buildDownloadConnection();
            httpConnection.setConnectTimeout(UpgradeTaskConstants.DEFAULT_TIMEOUT);
            httpConnection.setReadTimeout(UpgradeTaskConstants.DEFAULT_TIMEOUT);
            InputStream serverSocketInputStream = httpConnection.getInputStream();
            if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                // the server ignored the range and sends the whole file: write it over the partial one
                this.mLocalDownloadSize = 0;
                // Truncating also moves the file pointer back to 0, undoing the earlier seek, so
                // the full body is written from the start.
                threadfile.setLength(0);
            }
            byte[] buffer = new byte[SIZE_1024];
            int count = 0;
            // Number of 1024-byte reads between progress reports, about one per percent:
            // 10,240,000 bytes gives 10,240,000 / 1024 / 100 = 100. A total under 102,400 bytes
            // gives 0, which ++count never equals, so only the final 100 is reported.
            int perUnit = (int) mTotalSize / SIZE_1024 / SIZE_100;
            int readCount = 0;
            try {
                while (!mIsStop) {
                    readCount = serverSocketInputStream.read(buffer, 0, SIZE_1024);
                    if (readCount == -1) {
                        break;
                    }
                    mIsDownloading = true;
                    threadfile.write(buffer, 0, readCount);
                    if (++count == perUnit && mLocalDownloadSize < mTotalSize) {
                        // Uses the size before this chunk is added, e.g. 5,120,000 of 10,240,000
                        // bytes gives 50.
                        mPercent = (int) (mLocalDownloadSize * SIZE_100 / mTotalSize);
                        if (mDPListener != null) {
                            mDPListener.onDownloadSizeChange(mPercent);
                        }
                        count = 0;
                    }
                    this.mLocalDownloadSize += readCount;

                }

            } catch (Exception e) {
                // A read or write error is reported to the listener here and not rethrown, so the
                // method still reaches the completion check and returns true.
                e.printStackTrace();
                this.mDPListener.onDownloadException(UpgradeTaskConstants.IOEXCEPTION);
            } finally {
                // Both streams are closed and the shared flag is cleared whether the loop ended
                // normally, by a stop, or by an error.
                threadfile.close();
                serverSocketInputStream.close();
                mIsDownloading = false;
            }

            // The download counts as complete when the byte count matches the server size, or when
            // the size was unknown and the stream reached its end. A stopped loop meets neither
            // condition, so no 100 is sent.
            if (mLocalDownloadSize == mTotalSize || (mTotalSize < 0 && readCount == -1)) {
                if (mDPListener != null) {
                    mDPListener.onDownloadSizeChange(SIZE_100);
                    mIsDownloading = false;
                }
            }
            Log.i(TAG, "download finished.");
            success = true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            success = false;
        } catch (SocketException e) {
            e.printStackTrace();
            this.mDPListener.onDownloadException(UpgradeTaskConstants.SOCKETEXCEPTION);
            success = false;
        } catch (IOException e) {
            e.printStackTrace();
            this.mDPListener.onDownloadException(UpgradeTaskConstants.IOEXCEPTION);
            success = false;
        } catch (Throwable th) {
            th.printStackTrace();
            success = false;
        }
        
        return success;
    }

    /**
     * 准备
     * 
     * @return 准备结果
     */
    private boolean prepare() {
        File saveDir = new File(this.mSaveFilePath);
        // The directory is created only when it is missing, and writability is checked only in
        // that case.
        if (!saveDir.exists() && !saveDir.isDirectory()) {
            saveDir.mkdir();
            if (!saveDir.canWrite()) {
                return false;
            }
        }
        // This call also sets mLocalSaveFile, which the delete below and download() both use, so
        // it must come first.
        this.mLocalDownloadSize = getLocalDownloadSize(saveDir);
        try {
            mTotalSize = getFileSizeFromServer();
        } catch (IOException e) {
            return false;
        }
        if (DEBUG) {
            Log.i(TAG, "totalSize ++ " + mTotalSize);
        }
        boolean success = true;
        // The file is already fully downloaded: report 100 and return false, so run() skips the
        // download without reporting an error. With a null listener this branch is not taken.
        if (this.mLocalDownloadSize == mTotalSize && mDPListener != null) {
            mPercent = SIZE_100;
            mDPListener.onDownloadSizeChange(SIZE_100);
            success = false;
        } else if (mTotalSize >= 0 && this.mLocalDownloadSize > mTotalSize) {
            success = mLocalSaveFile.delete();
            if (!success) {
                this.mDPListener.onDownloadException(UpgradeTaskConstants.DELETE_FAILED);
            } else {
                // the local file was removed, so the download starts from the beginning
                this.mLocalDownloadSize = 0;
            }
        }
        return success;
    }

    /**
     * 构造Http连接
     * 
     * @return Http连接
     * @throws IOException
     */
    private HttpURLConnection buildDownloadConnection() throws IOException {
        HttpURLConnection httpConnection = (HttpURLConnection) mActionurl.openConnection();
        httpConnection
                .setRequestProperty(
                        "Accept",
                        "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
        httpConnection.setRequestProperty("Accept-Language", "zh-CN");
        httpConnection.setRequestProperty("Referer", mActionurl.toString());
        httpConnection.setRequestProperty("Charset", "UTF-8");
        // Asks for the bytes from the local size to the end, e.g. 4096 bytes on disk gives
        // bytes=4096-. A server that honours it answers 206, which download() checks.
        httpConnection.setRequestProperty("Range", "bytes=" + mLocalDownloadSize + "-");
        httpConnection.setRequestProperty("Connection", "Keep-Alive");
        return httpConnection;
    }

    /***
     * 通过下载路径，获取本地文件
     * 
     *@param downFile 下载到本地的路径
     *@return 本地已经下载的文件的大小
     */
    private long getLocalDownloadSize(File downFile) {
        // The save file is the apk name inside the save directory; a missing file counts as 0
        // bytes downloaded.
        this.mLocalSaveFile = new File(mSaveFilePath, mApkName);
        long downloadedSize = 0;
        if (mLocalSaveFile.exists()) {
            downloadedSize = this.mLocalSaveFile.length();
        }
        return downloadedSize;
    }

    /***
     * 获取远程文件的大小
     * 
     * @return 远程文件的大小
     * @throws IOException
     */
    private long getFileSizeFromServer() throws IOException {
        HttpURLConnection httpConnection = (HttpURLConnection) mActionurl.openConnection();
        // Uses a separate connection without a Range header, so the length is that of the whole
        // file; getContentLength returns -1 when the server gives no length.
        int totalSize = httpConnection.getContentLength();
        httpConnection.disconnect();
        return totalSize;

    }

}
