/*
 * Downloads a zipped player engine, unpacks it into the native library directory and reports each
 * stage to an optional Handler as message codes, all through one shared instance. installAsync
 * builds a FileDownloader, gives it the DlLock of the attached T5Download or a fresh one, and
 * checks free space against the reported file size. When space is short and a T5Download is
 * attached, it broadcasts the question and blocks on that object's lock before deciding whether to
 * download. DownStatesListener receives the downloader's state callbacks and does the unzip once
 * the download finishes. engineInstalled only checks that the library directory and both library
 * files exist.
 */
package com.duowan.lolvideo.bt5playengine;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.baidu.cyberplayer.utils.ZipUtils;
import com.company.commlib.utils.DebugLog;
import com.duowan.lolvideo.utils.MemorySpaceCheck;
import com.welvelix.net.download.DlLock;
import com.welvelix.net.download.DownLoadException;
import com.welvelix.net.download.DownloadProgressListener;
import com.welvelix.net.download.DownloadStatesListener;
import com.welvelix.net.download.FileDownloader;

import java.io.File;
import java.util.Map;

public class BT5PlayerEngineManager extends BT5EngineManager {
    protected static final String TAG = BT5PlayerEngineManager.class.getSimpleName();
    private Context mContext;
    /**
     * Created by the first getInstance call with a non-null context and then returned to every
     * caller.
     */
    private static BT5PlayerEngineManager mBCyberPlayerEngineManager = null; // 单例
    private String mDownSavePath = "";

    // 防止重复下载
    private boolean isLibInstalled = false;
    private boolean isLibUnInstalled = false;
    /**
     * Default engine download address; setDownloadLibUrl replaces it, and installAsync reads it
     * when it builds the downloader.
     */
    private String mLibDownUrl = "http://cybertran.baidu.com/mediasdk/video?method=sdkupdate";
    /**
     * Target for every status message; while it is null, progress and errors are dropped.
     */
    private Handler mHandler;
    /**
     * Optional peer whose locks let another component pause the download or answer the space
     * question.
     */
    private T5Download t5Download;

    /**
     * Keeps the application context rather than the one passed in, so the singleton does not hold
     * on to an Activity.
     */
    private BT5PlayerEngineManager(Context context) {
        super(context);
        if (context != null) {
            mContext = context.getApplicationContext();
        }
        
        // The path ends with a slash so finishDownload can append LIB_DOWN_FILENAME to it directly
        // to find the zip.
        mDownSavePath = new StringBuilder()
        .append(BT5PlayerEngineConstant.getStorageDirectory(context))
        .append("/bt5PlayerEngine/")
        .toString(); 
    }
    
    public Handler getHandler() {
        return mHandler;
    }

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public T5Download getT5Download() {
        return t5Download;
    }

    public void setT5Download(T5Download t5Download) {
        this.t5Download = t5Download;
    }

    /***
     * 开放使用接口，获取单例
     * @param context
     * @return
     */
    public synchronized static BT5PlayerEngineManager getInstance(Context context) {
        // A null context before the first creation returns null; contexts passed after that are
        // ignored.
        if (mBCyberPlayerEngineManager == null && context != null) {
            mBCyberPlayerEngineManager = new BT5PlayerEngineManager(context);
        }
        return mBCyberPlayerEngineManager;
    }

    /***
     * 设置引擎下载url
     * @param url
     */
    public synchronized void setDownloadLibUrl(String url) {
        mLibDownUrl = url;
    }

    /***
     * 安装完成，重置安装标识
     */
    public synchronized void onInstallCompleted() {
        isLibInstalled = false;
    }

    /***
     * 卸载完成，重置卸载标识
     */
    public synchronized void onUninstallCompleted() {
        isLibUnInstalled = false;
    }

    /***
     * CyberPlayerEngine 引擎初始化
     */
    public boolean initCyberPlayerEngine() {
        return BT5PlayerEngineInit.initCyberPlayer(mContext);
    }

    /**
     * 安装引擎
     * 下载引擎压缩包，完成后解压到本地库目录
     */
    @Override
    public synchronized void installAsync(OnEngineListener listener) {
        try {
            File saveFile = new File(mDownSavePath);// 获得保存文件的路径
            final FileDownloader fileDownloader = new FileDownloader(mContext, mLibDownUrl, BT5PlayerEngineConstant.LIB_DOWN_FILENAME, saveFile, 1); // 实例化文件下载工具类
            // Sharing T5Download's lock lets its owner pause or resume this download; otherwise
            // the downloader gets a private lock.
            if (t5Download != null) {
                fileDownloader.setLock(t5Download.getDlLock());
            } else {
                fileDownloader.setLock(new DlLock());
            }
            fileDownloader.setDownloadStatesListener(new DownStatesListener());
            // The size is read before downloading because the space check below needs it.
            long fileSize = fileDownloader.getFileSize();
            boolean hasEnoughMemory = MemorySpaceCheck.hasEnoughMemoryLTPercentCompareMinSize(fileSize, 5, 8388608L);
            System.out.println("hasEnoughMemory : " + hasEnoughMemory);
            // 没有下载句柄时无人能应答空间询问，直接下载
            if (!hasEnoughMemory && t5Download != null) {
                // The broadcast carries the result of a second, percentage-only space check; the
                // calling thread then marks the check lock paused and blocks in waitDL until
                // something releases it.
                Intent intent = new Intent();
                intent.putExtra("hasEnoughMemory", MemorySpaceCheck.hasEnoughMemoryLTPercent(fileSize));
                intent.setAction("com.duowan.lolvideo.T5_check_memory_Action");
                mContext.sendBroadcast(intent);
                t5Download.dlLockForCheckMemory.isPause = true;
                t5Download.dlLockForCheckMemory.waitDL();
            }
            
            // Download goes ahead only with no T5Download, or once the receiver has cleared
            // isPause before releasing the wait; if isPause stays true, the call ends without
            // sending a message.
            if(t5Download == null || !t5Download.dlLockForCheckMemory.isPause) {
                fileDownloader.download(new DownloadProgressListener() {
                    @Override
                    public void onDownloadSize(long dSize) {
                        DebugLog.d(TAG, "--onDownloadSize- " + "size : " + dSize);
                        if(mHandler != null){
                            Message msg = mHandler.obtainMessage();
                            msg.what = 1;
                            msg.getData().putLong("fileSize", fileDownloader.getFileSize());
                            msg.getData().putLong("downSize", dSize);
                            sendMessage(msg);
                        }
                    }
                });
            }
        } catch (final Exception e) {
            e.printStackTrace();
            DebugLog.e(TAG, "--Exception---"+e.toString());
            // Any failure posts what=-1 with the URL and an error text. An InterruptedException,
            // such as one thrown while blocked in waitDL, changes this to 10, and a
            // DownLoadException adds its errorCode.
            Message msg = new Message();
            msg.what = -1;
            msg.getData().putSerializable("LibDownUrl", mLibDownUrl);
            msg.getData().putString("error", "下载失败");
            if(e instanceof InterruptedException){
                DebugLog.e(TAG, "--e instanceof InterruptedException---");
                msg.what = 10;
            }else if(e instanceof DownLoadException){
                msg.getData().putInt("errorCode", ((DownLoadException)e).getErrorCode());
            }
            sendMessage(msg);
        }
    }
    
    /**
     * Drops the message silently when no handler is set.
     */
    private void sendMessage(Message msg){
        if(mHandler != null){
            mHandler.sendMessage(msg);
        }
    }
    
    private void sendEmptyMessage(int what){
        if(mHandler != null){
            mHandler.sendEmptyMessage(what);
        }
    }

    @Override
    public boolean engineInstalled() {
        // True only when the library path is an existing directory and both the core and player
        // library files are present.
        File libs = new File(BT5PlayerEngineConstant.getNativeLibsDirectory(mContext));
        return libs.exists() && libs.isDirectory()
                && new File(BT5PlayerEngineConstant.getPlayerCoreLibLocalFullPath(mContext)).exists()
                && new File(BT5PlayerEngineConstant.getPlayerLibLocalFullPath(mContext)).exists();
    }
    
    public boolean checkHasMediaProfiles() {
        // True on API levels above 7.
        return Build.VERSION.SDK_INT > 7;
    }

    /**
     * Reports 8 when the engine is already present. Otherwise the first call sets isLibInstalled
     * and reports 7, and later calls report 6 until onInstallCompleted clears the flag.
     */
    private synchronized void installCallback(OnEngineListener listener, boolean isLibUnInstalled, Map map) {
        if (listener != null) {
            if (engineInstalled()) {
                // 播放引擎已经安装过
                listener.onInstalled(8);
            } else if (!isLibInstalled) {
                isLibInstalled = true;
                listener.onInstalled(7);
            } else {
                listener.onInstalled(6);
            }
        }
    }

    /***
     * 进入引擎安装的下载流程，处理下载状态
     * 
     */
    class DownStatesListener implements DownloadStatesListener {

        /**
         * prepareDownload and stopDownload only log.
         */
        @Override
        public void prepareDownload(Object url) {
            DebugLog.e(TAG, "--prepareDownload--- " );
            
        }

        @Override
        public void stopDownload() {
            DebugLog.d(TAG, "--stopDownload--- " );
        }

        @Override
        public void startDownload() {
            // Posts code 2 when the transfer starts.
            DebugLog.d(TAG, "--startDownload--- " );
            if(mHandler != null){
                sendEmptyMessage(2);
            }
        }

        @Override
        public void finishDownload() {
            // Posts 3, unzips the downloaded file from the save directory into the native library
            // directory, then posts 4. Any exception from the unzip posts 5 instead of 4.
            DebugLog.d(TAG, "--finishDownload----" + BT5PlayerEngineConstant.getNativeLibsDirectory(mContext));
            try {
                sendEmptyMessage(3);
                ZipUtils.getInstance().unZip(mContext,
                        new StringBuilder().append(mDownSavePath).append(BT5PlayerEngineConstant.LIB_DOWN_FILENAME)
                        .toString(),
                        BT5PlayerEngineConstant.getNativeLibsDirectory(mContext)
                        ); // 将下载成功的zip文件解压到指定目录
                sendEmptyMessage(4);
            } catch (Exception e) {
                sendEmptyMessage(5);
                e.printStackTrace();
            }
        }

        @Override
        public void errorDownload(Object error,Exception e, int errorCode) {
            DebugLog.d(TAG, "--errorDownload--" );
            sendEmptyMessage(6);
        }
    }

}
