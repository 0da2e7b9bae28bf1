/*
 * Entry point of the SDK: init stores the signing credentials and binds the upload service, whose
 * instance arrives later through a static ServiceConnection. The video list, get, update and
 * delete calls each build a parameter map, wrap it in a LetvHttpRequest and run it on this
 * instance's cached thread pool, so results reach the caller's LetvResultHandler. Upload calls go
 * to the bound service, and each upload-related method checks that service reference for null
 * because binding is asynchronous. init must run before playVideo or any upload, since both depend
 * on the static context and connection.
 */
package com.braroto;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class BraroTo {

	/**
	 * Set only by the connection callback and cleared on disconnect, so it stays null until
	 * binding completes.
	 */
	private static LetvUploadService uploadService = null;

	private static Context mContext;
	
	private ThreadPoolExecutor threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
	
	private static ServiceConnection conn= new ServiceConnection(){

		@Override
		public void onServiceDisconnected(ComponentName name) {
			uploadService=null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds because the service's onBind returns its own LetvUploadBinder.
			LetvUploadService.LetvUploadBinder binder = (LetvUploadService.LetvUploadBinder) service;
			uploadService = binder.getService();
		}
	};
	
	/**
	 * sdk初始化
	 * 
	 * @param context
	 * @param userKey
	 * @param userUnique
	 */
	public static void init(Context context, String userKey, String userUnique) {
		LetvSign.userKey = userKey;
		LetvSign.userUnique = userUnique;
		mContext = context;
		Intent intent = new Intent(mContext, LetvUploadService.class);
		// BIND_AUTO_CREATE creates the service if needed, but the connection callback fires later,
		// so uploadService can still be null right after init returns.
		context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}
	
	public static List<LetvUploader> getUploadingQueue(){
		// Returns a new empty list when not bound, so additions to it go nowhere; otherwise the
		// caller gets the service's own queue object.
		if (uploadService == null) return new ArrayList<LetvUploader>();
		return uploadService.uploadingQueue;
	}
	
	/**
	 * 获取视频列表
	 * 
	 * @param status
	 * @param pageSize
	 * @param pageIndex
	 * @param handler
	 */
	public void getVideoList(int status, int pageSize, int pageIndex, LetvResultHandler handler){
		Map<String, String> params = new HashMap<String, String>();
		params.put("api", LetvConstant.API_VIDEO_LIST);
		params.put("status", status+"");
		params.put("size", pageSize+"");
		params.put("index", pageIndex+"");
		LetvHttpRequest perform = new LetvHttpRequest(LetvConstant.SERVER_URL, params, handler);
		threadPool.execute(perform);
	}
	
	/**
	 * 获取视频信息
	 * 
	 * @param videoId
	 * @param handler
	 */
	public void getVideo(String videoId, LetvResultHandler handler){
		// Starts from LetvSign.commonParams() and adds the api name and id; signing happens later,
		// in LetvHttpRequest.run.
		Map<String, String> params = LetvSign.commonParams();
		params.put("api", LetvConstant.API_VIDEO_GET);
		params.put("video_id", videoId);
		LetvHttpRequest perform = new LetvHttpRequest(LetvConstant.SERVER_URL, params, handler);
		threadPool.execute(perform);
	}
	
	/**
	 * 更新视频信息
	 * 
	 * @param video
	 * @param handler
	 */
	public void updateVideo(LetvVideo video, LetvResultHandler handler){
		Map<String, String> params = LetvSign.commonParams();
		params.put("api", LetvConstant.API_VIDEO_UPDATE);
		params.put("video_id", video.getVideoId());
		String videoName = video.getVideoName();
		// Null fields are left out of the request rather than sent as empty values.
		if (videoName!=null) params.put("video_name", videoName);
		String videoDesc = video.getVideoDesc();
		if (videoDesc!=null) params.put("video_desc", videoDesc);
		String tag = video.getTag();
		if (tag!=null) params.put("tag", tag);
		LetvHttpRequest perform = new LetvHttpRequest(LetvConstant.SERVER_URL, params, handler);
		threadPool.execute(perform);
	}
	
	/**
	 * 删除视频
	 * 
	 * @param videoId
	 * @param handler
	 */
	public void deleteVideo(String videoId, LetvResultHandler handler){
		Map<String, String> params = LetvSign.commonParams();
		params.put("api", LetvConstant.API_VIDEO_DELETE);
		params.put("video_id", videoId);
		LetvHttpRequest perform = new LetvHttpRequest(LetvConstant.SERVER_URL, params, handler);
		threadPool.execute(perform);
	}
	
	/**
	 * 批量删除视频
	 * 
	 * @param videoIdList
	 * @param handler
	 */
	public void batchDeleteVideo(List<String> videoIdList, LetvResultHandler handler){
		StringBuffer videoIds = null;
		// Joins the ids with "-": ["a","b","c"] gives "a-b-c", and an empty list leaves videoIds
		// null, so an empty string is sent.
		for(String videoId : videoIdList){
			if (videoIds==null){
				videoIds = new StringBuffer(videoId);
			}else{
				videoIds.append("-"+videoId);
			}
		}
		Map<String, String> params = LetvSign.commonParams();
		params.put("api", LetvConstant.API_VIDEO_BATCH_DELETE);
		params.put("video_id_list", videoIds == null ? "" : videoIds.toString());
		LetvHttpRequest perform = new LetvHttpRequest(LetvConstant.SERVER_URL, params, handler);
		threadPool.execute(perform);
	}
	
	/**
	 * 播放视频
	 * 
	 * @param videoUnique
	 */
	public void playVideo(String videoUnique, Activity activity){
		// The intent is built from the context saved by init but launched from the given activity.
		Intent intent = new Intent(mContext, LetvVideoPlayer.class);
		intent.putExtra("videoUnique", videoUnique);
		activity.startActivity(intent);
	}
	
	/**
	 * 资源上传
	 * 
	 * @param videoPath
	 * @param videoName
	 */
	public LetvUploader uploadVideo(String videoPath, String videoName) throws LetvException {
		// Thrown when binding has not finished yet or the service has disconnected.
		if (uploadService == null) throw new LetvException("上传服务未连接，请稍后再试");
		return uploadService.uploadVideo(videoPath, videoName);
	}
	
	protected static void saveData(){
		if (uploadService!=null){
			uploadService.saveQueue();
		}
	}

	/**
	 * Called by the service's two-minute timer, and does nothing until the connection callback has
	 * stored the service.
	 */
	protected static void uploadNext(){
		if (uploadService!=null){
			uploadService.continueQueue();
		}
	}

}
