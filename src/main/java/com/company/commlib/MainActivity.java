/*
 * Points the image helpers at a shared cache directory, binds to DownloadService and, once bound,
 * queues download tasks through the binder it stores in a static field. The binding lasts from
 * onCreate to onDestroy.
 */
package com.company.commlib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.widget.ImageView;

import com.company.commlib.http.DownloadService;
import com.company.commlib.http.DownloaderBean;
import com.company.commlib.http.IDownloadBinder;
import com.company.commlib.utils.FileUtils;
import com.company.commlib.utils.image.ImageFileCache;
import com.company.commlib.utils.image.ImageUtils;
import com.company.commlib.utils.image.ImgParameters;

public class MainActivity extends Activity {
	private static final String TAG = MainActivity.class.getSimpleName();
	public static final String URL_BASE_DOMAIN_DEFAULT = "http://db.example/ma/ios/api/v1/china/list.json?";
	private String url = "http://ww1.sinaimg.cn/bmiddle/c5038aa9jw1e754goe5a3j20ag07pq31.jpg";
	private Handler mHandler = new Handler();
	/**
	 * Static so other classes can reach the service; it is null until onServiceConnected runs and
	 * again after onServiceDisconnected, so readers must check for null.
	 */
	public static	IDownloadBinder mDownloadService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Both helpers get the same relative directory, so their cached files end up in one place.
		ImageUtils.setImageFileDir("comm/cache");
		ImageFileCache.setImageFileDir("comm/cache");
		
		ImageView imgView = (ImageView) findViewById(R.id.img);
		new ImgParameters(100, 100);
		
		// bindService connects asynchronously; the tasks are queued in onServiceConnected.
		Intent service = new Intent(this, DownloadService.class);
		// BIND_AUTO_CREATE creates the service for this binding if it is not already running.
		bindService(service, serviceConnection, BIND_AUTO_CREATE);
	}
	
	private ServiceConnection serviceConnection  = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mDownloadService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the service's onBind to return an IDownloadBinder.
			mDownloadService = (IDownloadBinder) service;
			// Queues ten tasks for the same url with ids "0" to "9".
			for (int i=0;i<10;i++) {
				DownloaderBean downloaderBean = new DownloaderBean();
				downloaderBean.setFileId(i+"");
				// Every task has the same url and file name; only the file id differs.
				downloaderBean.setFileName(FileUtils.getFileName(url));
				downloaderBean.setUrl(url);
				mDownloadService.addDownloadTask(downloaderBean);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unbindService does not trigger onServiceDisconnected, so the static binder is not
		// cleared here.
		unbindService(serviceConnection);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	
}
