/*
 * Background service that owns the upload queue. It loads the queue from a private parcel file on
 * creation and writes it back on destroy and after changes, and both enqueue and continueQueue
 * start an upload only when none in the queue is uploading. A connectivity receiver resumes the
 * queue on a connected WiFi network and interrupts running uploads otherwise. A timer started at
 * the first bind retries every two minutes through BraroTo.uploadNext. isConnected and isWiFi are
 * static and change only when a connectivity broadcast arrives, so continueQueue starts nothing
 * before the first broadcast.
 */
package com.braroto;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LetvUploadService extends Service {

	private static final String TAG = "LETV";

	private static final String DATA_FILE_NAME = "letv_upload_queue.parcel";
	
	private final IBinder mBinder = new LetvUploadBinder();
	
	public class LetvUploadBinder extends Binder {
		/**
		 * Lets the bound client reach this instance directly, which works only within the same
		 * process.
		 */
		LetvUploadService getService(){
			return LetvUploadService.this;
		}
	}
	
	protected List<LetvUploader> uploadingQueue; 
	
	private static boolean isWiFi = false;
	private static boolean isConnected = false;
	private ConnectionChangeReceiver mNetworkStateReceiver;
	/**
	 * Static, so the retry timer is created once per process even if onBind runs again.
	 */
	private static Handler handler;	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand()");

		return START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent argIntent){
		Log.i(TAG, "onBind()");
		
		if (handler == null){
			handler = new Handler();
			Runnable runnable = new Runnable(){
			    @Override
			    public void run() {
			    	BraroTo.uploadNext();
	            	//每隔2分钟重试
			    	handler.postDelayed(this, 2 * 60 * 1000);
			    }
			};
			// The first run happens immediately at bind time; later runs are posted to the binding
			// thread's Looper.
			runnable.run();
		}
		
		return mBinder;
	}
	
	/**
	 * Called when the Service is created.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		Log.i(TAG, "BraroToService onCreate()");
		
		//read the upload queue from file system
		readQueue();
		registerReceiver();
	}

	/**
	 * Called when the Service is started.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		Log.i(TAG, "BraroToService onCreate()");
	}

	/**
	 * Called when the service is ended.
	 */
	@Override
	public void onDestroy() {
		//save queue to file system
		saveQueue();
		unregisterReceiver();
		super.onDestroy();
		
		Log.i(TAG, "BraroToService onDestroy()");
	}
	
	private void readQueue(){
		Log.i(TAG, "BraroToService readQueue()");
		try {
			// A missing or unreadable file is caught below and leaves an empty queue.
			InputStream in = openFileInput(DATA_FILE_NAME);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();  
			byte[] b = new byte[1024];
			int bytesRead=0;
			while((bytesRead = in.read(b)) != -1){
				bos.write(b, 0, bytesRead);
			}
			in.close();
			byte[] data = bos.toByteArray();
			Parcel parcel = Parcel.obtain();
			parcel.unmarshall(data, 0, data.length);
			parcel.setDataPosition(0);
			// readArrayList builds a new list of new uploader objects, so objects callers hold are
			// no longer the ones in the queue after a reload.
			uploadingQueue = parcel.readArrayList(LetvUploader.class.getClassLoader());
			parcel.recycle();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (uploadingQueue==null) uploadingQueue= new ArrayList<LetvUploader>();
	}
	
	protected void saveQueue(){
		Log.i(TAG, "BraroToService saveQueue()");
		try {
			// MODE_PRIVATE replaces any earlier file, so the file always holds just the latest
			// snapshot of the queue.
			FileOutputStream fos = openFileOutput(DATA_FILE_NAME, Context.MODE_PRIVATE);
			Parcel parcel = Parcel.obtain();
			parcel.writeList(uploadingQueue);
			byte[] data = parcel.marshall();
			parcel.recycle();
			fos.write(data);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
        }
	}

	private static final String[] extentions = new String[]{".wmv", ".avi", ".dat", ".asf", 
															".rm", ".rmvb", ".ram", 
															".mpg", ".mpeg", ".3gp", ".mov", 
															".mp4", ".m4v", ".dvix", ".dv", 
															".mkv", ".flv", ".vob", ".qt", 
															".divx", ".cpk", ".fli", ".flc", ".mod"};
	private boolean isSupport(String extention){
		boolean flag = false;
		for(String ext : extentions){
			// The comparison includes the dot and ignores case: "clip.MP4" gives ".MP4", which
			// matches ".mp4".
			if (ext.equalsIgnoreCase(extention)){
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	private void enqueue(LetvUploader uploader){
		uploadingQueue.add(uploader);
		boolean isUploading = false;
		// The scan includes the uploader that was just added.
		for(LetvUploader u : uploadingQueue){
			if (u.getUploadStatus() == LetvUploader.LetvUploadStatusUploading){
				isUploading = true;
			}
		}
		// When another upload is running, the new one is only saved, and continueQueue starts it
		// later from the file.
		if (isUploading){
			saveQueue();
		}else{
			uploader.execute();
		}
	}
	
	protected LetvUploader uploadVideo(String videoPath, String videoName) throws LetvException {
		int dotIndex = videoPath.lastIndexOf(".");
		// Everything from the last dot on is taken, so "/a.b/clip" yields ".b/clip" and a path
		// without a dot yields "". Both are rejected.
		String extention = dotIndex < 0 ? "" : videoPath.substring(dotIndex);
		if (!isSupport(extention)) throw new LetvException("不支持的视频格式");
		
		LetvUploader uploader = new LetvUploader(videoPath, videoName);
		enqueue(uploader);
		return uploader;
	}

	private void registerReceiver(){
		if (mNetworkStateReceiver==null){
			mNetworkStateReceiver = new ConnectionChangeReceiver();
	        IntentFilter filter = new IntentFilter();
	        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	        registerReceiver(mNetworkStateReceiver, filter);
		}		
	}
	
	private void unregisterReceiver(){
		if (mNetworkStateReceiver != null){
			unregisterReceiver(mNetworkStateReceiver);			
		}
	}
	
	public class ConnectionChangeReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	ConnectivityManager cm = (ConnectivityManager) context
	                    .getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	        if (activeNetwork != null) {
	        	isConnected = activeNetwork.isConnectedOrConnecting();
	        	isWiFi = (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
	            // Uploads continue only on a WiFi network that is connected or connecting; mobile
	            // data or no network interrupts them.
	            if (isConnected && isWiFi){
	            	continueQueue();
	            }else{
	            	networkInterrupt();
	            }
	        } else {
	            isConnected = false;
	            isWiFi = false;
	            networkInterrupt();
	        }
	    }
	}

	protected void networkInterrupt(){
		Log.i(TAG, "网络异常，中断所有上传");
		if (uploadingQueue==null) return;
		for(LetvUploader uploader : uploadingQueue){
			if (uploader.getUploadStatus() == LetvUploader.LetvUploadStatusUploading){
				uploader.interrupt();
			}
		}
        // Saved after interrupting, so the file matches the queue as it stands after the
        // interruptions.
        saveQueue();
	}

	protected void continueQueue(){
		Log.i(TAG, "上传队列继续");
		if (!isConnected || !isWiFi) return;
		for(LetvUploader uploader : uploadingQueue){
			//an upload in memory is running: the saved copy is older than it
			if (uploader.getUploadStatus() == LetvUploader.LetvUploadStatusUploading) return;
		}
		readQueue();
		// Starts the first entry that is waiting, resuming or interrupted, then stops. For [X,
		// waiting, interrupted], where X has some other status, only the waiting entry starts.
		for(LetvUploader uploader : uploadingQueue){
			int status = uploader.getUploadStatus();
			if (status == LetvUploader.LetvUploadStatusUploading){
				//an upload is already running
				break;
			}else if (status == LetvUploader.LetvUploadStatusWaiting 
					|| status == LetvUploader.LetvUploadStatusResumming
					|| status == LetvUploader.LetvUploadStatusInterruption){
				uploader.execute();
				break;
			}
		}
	}
	
}
