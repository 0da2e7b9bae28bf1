/*
 * Runs file downloads and uploads for the app as an Android Service, each on its own pool of five
 * threads, and clients drive it through the binder returned from onBind. A download task is
 * recorded in a list and its URL in a vector that blocks duplicates. Its worker wraps the caller's
 * listener so the task bean tracks size, progress and saved path, then posts a message to a
 * main-thread handler that shows a toast. Uploads are deduplicated by path, sent with a content
 * type picked from the file extension, and the returned location query is parsed and reported.
 * onCreate must run before any binder method, since it creates every pool and collection they use.
 */
package com.company.commlib.http;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.company.commlib.utils.DebugLog;
import com.company.commlib.utils.StringUtils;
import com.company.commlib.utils.image.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class DownloadService extends Service {
	
	private final static String TAG = DownloadService.class.getSimpleName();
	private Context context;
	/**
	 * Size of both the download pool and the upload pool; extra tasks wait in each pool's queue.
	 */
	private int ThreadPoolNum = 5;
	private ExecutorService mDownloadPool;	// 下载线程池
	private ExecutorService mUploadPool;	// 上传线程池
	private HttpClient httpClient;
	/**
	 * Tasks are added with addFirst, so the newest comes first; nothing in this class removes
	 * entries.
	 */
	private LinkedList<DownloaderBean> mDownloadingList;// 正在下载的任务集合
	private LinkedList<DownloaderBean> mUploadingList; // 正在上传的任务集合
	/**
	 * Vector is synchronized, which matters because binder callers add URLs while pool threads
	 * remove them.
	 */
	private Vector<String> mDownLoadVector;	// 正在下载任务的URL集合
	private Vector<String> mUploadVector; // 正在上传任务的路径集合
	private String mFetchDownloadUrl;
	private DownloadBinder mDownloadBinder = new DownloadBinder();
	
	private Handler mHandler;
	/**
	 * Codes for mHandler: a URL problem and a finished download.
	 */
	private final int MSG_FETCH_DOWNLOAD_URL = 0;
	private final int MSG_DOWNLOAD_COMPLETE = 1;
	
	@Override
	public IBinder onBind(Intent intent) {
		return mDownloadBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// init download client
		httpClient = new HttpClient();
		mDownloadPool = Executors.newFixedThreadPool(ThreadPoolNum);
		mUploadPool = Executors.newFixedThreadPool(ThreadPoolNum);
		mDownloadingList = new LinkedList<DownloaderBean>();
		mUploadingList = new LinkedList<DownloaderBean>();
		mDownLoadVector = new Vector<String>();
		mUploadVector = new Vector<String>();
		context = getApplicationContext();
		// Created in onCreate on the main thread, so pool threads can post here and the Toasts are
		// shown on the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_FETCH_DOWNLOAD_URL: // fetch download url failed 
					Toast.makeText(getApplicationContext(), "fail_fetch_download_url", Toast.LENGTH_SHORT).show();
					break;
				case MSG_DOWNLOAD_COMPLETE: // file download complete
					// With no obj the toast text ends in "null".
					String path = null;
					if (msg.obj != null) {
						path = (String) msg.obj;
					}
					Toast.makeText(getApplicationContext(), "文件下载完成，路径"+path, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * Returned from onBind; a client in the same process casts the IBinder to this class and calls
	 * these methods directly.
	 */
	public class DownloadBinder extends Binder implements IDownloadBinder {
		
		@Override
		public List<DownloaderBean> getDownloadingList() {
			// 获取下载列表.
			Log.d(TAG, "getDownloadingList");
			// Returns the same list the service changes, not a copy.
			return mDownloadingList;
		}

		@Override
		public void addDownloadTask(DownloaderBean data) {
			// 添加下载任务.
			addDownloadTask(data, null);
		}

		@Override
		public void addDownloadTask(final DownloaderBean data, final ProgressDownLoadListener listener) {
			// 添加下载任务.
			DebugLog.d(TAG, "addDownloadTask");
			final DownloaderBean info = data;
			// Duplicate detection is by URL only; a second bean with the same URL is dropped
			// without calling its listener. The URL stays in the vector until onFinish or onError.
			if (mDownLoadVector.contains(data.getUrl())) {
				DebugLog.d(TAG, "该文件已经在下载队列中 FileId :  " + data.getFileId());
			} else {
				try {
					// The bean is listed before the pool runs it, so queued tasks are visible in
					// getDownloadingList.
					mDownloadingList.addFirst(data);
					mDownLoadVector.addElement(info.getUrl());
					mDownloadPool.execute(new Runnable() {
						@Override
						public void run() {
							String downloadUrl = info.getUrl();
							// A missing URL only triggers the failure toast; the caller's listener
							// gets no callback.
							if (downloadUrl == null || "".equals(downloadUrl)) {
								mHandler.sendEmptyMessage(MSG_FETCH_DOWNLOAD_URL);
								return;
							}
							// wrap the caller's listener to keep the task bean up to date
							ProgressDownLoadListener progressDownLoadListener = new ProgressDownLoadListener() {
								@Override
								public void update(long progress) {
									info.setCurrentProgress(progress);
									if (listener != null) {
										listener.update(progress);
									}
								}

								@Override
								public void onStart(long contentLength) {
									info.setSize(contentLength);
									if (listener != null) {
										listener.onStart(contentLength);
									}
								}

								@Override
								public void onFinish(int code, String url,
										String path) {
									if (listener != null) {
										listener.onFinish(code, url, path);
									}
									info.setPath(path);
									Message msg = new Message();
									msg.what = MSG_DOWNLOAD_COMPLETE;
									msg.obj = path;
									// Removing the URL here (and in onError) is what allows the
									// same URL to be queued again.
									mDownLoadVector.remove(url);
									mHandler.sendMessage(msg);
								}

								@Override
								public void onError(int errCode, String url,
										String errMsg) {
									if (listener != null) {
										listener.onError(errCode, url, errMsg);
									}
									mDownLoadVector.remove(url);
								}
							};
							// download file
							if (!StringUtils.isEmpty(ImageUtils.getSdCardPath())) {
								// For a file name "a.pdf" the target is the SD card path, a
								// separator, CACHE_DIR, another separator, then "a.pdf"; mkdirs
								// creates that folder if needed.
								String filepath = ImageUtils.getSdCardPath() + File.separator 
										+ ImageUtils.CACHE_DIR + File.separator;
								File file = new File(filepath);
								if (!file.exists()) {
									file.mkdirs();
								}
								try {
									httpClient.getDownload(downloadUrl, null, progressDownLoadListener, 
											filepath + info.getFileName());
								} catch (NetworkException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void stopDownload() {
			Log.d(TAG, "stopDownload isShutdown ： " + mDownloadPool.isShutdown());
			// shutdownNow interrupts running downloads and drops queued ones. Later
			// addDownloadTask calls still list the bean and its URL, but execute then throws and
			// the exception is caught and printed below.
			if (mDownloadPool != null && !mDownloadPool.isShutdown()) {
				mDownloadPool.shutdownNow();
			}
		}
		
		/**
		 * 获取当前正在上传的文件列表
		 * @return list
		 */
		@Override
		public List<DownloaderBean> getUploadList() {
			return mUploadingList;
		}

		/**
		 * 添加上传任务
		 */
		@Override
		public void addUploadTask(final String path) {
			// Null or empty paths are ignored.
			if (path == null || "".equals(path)) {
				return;
			}
			// The path acts as the duplicate key for uploads, the way the URL does for downloads.
			if (mUploadVector.contains(path)) {
				return;
			} else {
				mUploadVector.add(path);
			}
			// 保存上传信息，添加上传记录到上传集合
			final DownloaderBean db = new DownloaderBean();
			// Text after the last "/": "/sdcard/a/b.jpg" gives "b.jpg"; a path with no "/" gives
			// lastIndexOf -1, so the whole path is kept.
			final String fileName = path.substring(path.lastIndexOf("/") + 1); 
			db.setPath(path);
			db.setFileName(fileName);
			mUploadingList.addFirst(db);
			// Only updates the upload bean and logs; no caller is notified.
			final ProgressDownLoadListener progressDownLoadListener = new ProgressDownLoadListener() {
				
				@Override
				public void update(long progress) {
					// 更新上传进度
					db.setCurrentProgress(progress);
				}
				
				@Override
				public void onStart(long contentLength) {
					// 设置上传文件长度
					db.setSize(contentLength);
					Log.d(TAG, "onstart length = " + contentLength);
				}
				
				@Override
				public void onFinish(int code, String url, String path) {
					// 上传完成
					Log.d(TAG, "onFinish");
				}
				
				@Override
				public void onError(int errCode, String url, String errMsg) {
					// 上传出错
					Log.d(TAG, "onError");
				}
			};
			// 执行上传异步
			mUploadPool.execute(new Runnable() {
				
				@Override
				public void run() {
					String uploadUrl = UploadUtil.getNormalUpLoadUrl(fileName);
					File file = new File(path);
					String fileType = "";
					HashMap<String, String> headerMap;
					String suffix = UploadUtil.getExtensionName(file.getName());
					headerMap = HttpHeaderFileType.getFileType();
					Set<String> keySet = headerMap.keySet();
					Iterator<String> iterator = keySet.iterator();
					// Compares the lowercased extension with each key, so "JPG" matches "jpg";
					// with no match fileType stays "".
					while (iterator.hasNext()) {
						String key = iterator.next();
						if (suffix.toLowerCase().equals(key)) {
							fileType = headerMap.get(key);
						}
					}
					String location = UploadUtil.uploadFile(file, uploadUrl, fileType, progressDownLoadListener);
					// An empty or null location ends the task without telling the disk manager.
					if (location == null || "".equals(location)) {
						return;
					}
					// Splits everything from "?" on at "&". The first piece keeps the "?", which
					// split("=")[1] skips: "?ret=0&task=7" gives "0" and "7". The code needs at
					// least seven pairs; the fourth is not read, and the file name comes from the
					// local file instead.
					String[] split = location.substring(location.indexOf("?"), location.length()).split("&");
	                UpLoadLocation locationBean = new UpLoadLocation(); // 获取location，向磁盘管理器告知资源已上传
	                locationBean.setRetCode(split[0].split("=")[1]);
	                locationBean.setTaskNo(split[1].split("=")[1]);
	                locationBean.setFileId(split[2].split("=")[1]);
	                locationBean.setFileName(file.getName());
	                locationBean.setFileSize(split[4].split("=")[1]);
	                locationBean.setTimesTamp(split[5].split("=")[1]);
	                locationBean.setFingerPrint(split[6].split("=")[1]);
	                // The returned code is only logged.
	                String code = UploadUtil.diskUploadSuccess(locationBean); // 磁盘管理器返回code
	                Log.i(TAG, "code = " + code);
				}
			});
		}
		
	}
	
	/** 向服务器发送获取url请求参数，包括 userNumber, folderid, fileid, downname
	 * @param userNumber 用户号码
	 * @param fileId 文件id
	 * @return xml
	 */
	private String makePostParameter(String userNumber, String fileId) {
		// Builds an <object> holding four <string name="..."> elements for userNumber, folderid,
		// fileid and downname; folderid and downname are always empty. If serializing fails,
		// whatever was written so far is returned.
		XmlSerializer serializer;
		StringWriter writer = new StringWriter();
		XmlPullParserFactory pullFactory;
		String folderid = "";
		String downname = "";
		try {
			pullFactory = XmlPullParserFactory.newInstance();
			serializer = pullFactory.newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			String ns = "";
			
			serializer.startTag(ns, "object");
			
			serializer.startTag(ns, "string").attribute(ns, "name", "userNumber").text(userNumber)
				.endTag(ns, "string");
			serializer.startTag(ns, "string").attribute(ns, "name", "folderid").text(folderid)
				.endTag(ns, "string");
			serializer.startTag(ns, "string").attribute(ns, "name", "fileid").text(fileId)
				.endTag(ns, "string");
			serializer.startTag(ns, "string").attribute(ns, "name", "downname").text(downname)
				.endTag(ns, "string");
			
			serializer.endTag(ns, "object");
			serializer.endDocument();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
	
	/**
	 * Reads the string at var.url from JSON shaped like {"var":{"url":"..."}}. A missing url gives
	 * "" through optString, and unparsable JSON returns null.
	 */
	private String parserDownloadUrl(String json) {
		String downloadUrl = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject var = jsonObject.optJSONObject("var");
			downloadUrl = var.optString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return downloadUrl;
	}
	
	/**
	 * Returns mFetchDownloadUrl as stored; this class never assigns it.
	 */
	private String getFetchDownloadUrl() {
		return mFetchDownloadUrl;
	}

}
