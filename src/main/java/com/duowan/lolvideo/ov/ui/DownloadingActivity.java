/*
 * Shows the downloads that have not finished as a list inside a DownloadTab parent activity, and
 * lets the user start, pause or delete them. The ListView keeps one MyListener for its whole life,
 * and switching edit mode swaps that listener's delegate between the start/pause and delete
 * listeners. Download events reach the callback set on the shared DlMsgHandler.handler, which
 * updates the adapter and posts codes 1 (redraw) or 2 (progress text) to the local handler. The
 * actExit flag is set false in onStart and onResume and true in onPause, onStop and onDestroy;
 * checkNetworkForDL reads it to pick a dialog or a toast. The list is reloaded from
 * DownloadProvider in onResume and on the delete-all broadcast.
 */
package com.duowan.lolvideo.ov.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.company.commlib.utils.DebugLog;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.adapter.VideoDLAdapter;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.handle.DlMsgHandler;
import com.duowan.lolvideo.ov.handle.VideoHandler;
import com.duowan.lolvideo.ov.provider.DownloadProvider;
import com.duowan.lolvideo.ov.service.DownloadService;
import com.duowan.lolvideo.ov.util.ConnectionDetector;
import com.duowan.lolvideo.ov.util.ExecuteUtils;
import com.duowan.lolvideo.ov.util.StringUtils;
import com.duowan.lolvideo.service.ListenNetStateService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

public class DownloadingActivity extends XActivity {

	private static final String TAG = DownloadingActivity.class.getSimpleName();

	/**
	 * Holds sizes, a status flag and an info string; the one-argument constructor leaves dlStatus
	 * false.
	 */
	class DLInfo {
		public int dlsize;
		public int dlsizeed;
		public boolean dlStatus = false;
		public String info;

		public DLInfo(String info) {
			this.info = info;
		}

		public DLInfo(String info, boolean dlStatus) {
			this.dlStatus = dlStatus;
			this.info = info;
		}
	}

	private TextView editClickText;

	private TextView deleteAllClickText;

	private DownloadTab parentActivity;

	private DlItemClickListener dlItemClickListener;

	private DelItemClickListener delItemClickListener;

	private ListView videoListView;

	private VideoDLAdapter adapter;
	private ArrayList<Video> videoList = new ArrayList<Video>();

	/**
	 * Created on the main thread during construction, so it runs there; callers on executor
	 * threads and the download callback post here so the adapter is only touched on that thread.
	 * Code 1 only redraws; code 2 first stores the "info" text for the row whose key is "pageUrl".
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				adapter.notifyDataSetChanged();
			} else if (msg.what == 2) {
				adapter.setDLProgress(msg.getData().getString("pageUrl"), msg
						.getData().getString("info"));
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Active only in edit mode. The dialog is built on the parent activity's context because this
	 * activity lives inside the tab host. Confirming tells the parent with code 4, then drops the
	 * video from the list and from storage.
	 */
	class DelItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			ListView list = (ListView) parent;
			final Video video = (Video) list.getItemAtPosition(position);
			final AlertDialog adialog = new AlertDialog.Builder(getParent())
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("确定删除？").create();
			adialog.setButton("确定", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MobclickAgent.onEvent(DownloadingActivity.this,
							"DL_DLING_CLICK_EDIT_DEL");
					adialog.cancel();
					ExecuteUtils.getExecutor().execute(new Runnable() {
						@Override
						public void run() {
							// This runs on an executor thread, so the list, which backs the
							// ListView, is changed on the UI thread, ahead of handler message 1
							// that tells the adapter.
							parentActivity.mHandler.sendEmptyMessage(4);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Removes every entry whose pageUrl matches the tapped one,
									// not just the tapped position, so duplicate rows go too.
									Iterator<Video> vs = videoList.iterator();
									while (vs.hasNext()) {
										Video v = vs.next();
										if (v.pageUrl.equals(video.pageUrl)) {
											vs.remove();
										}
									}
								}
							});
							VideoHandler.deleteDL(DownloadingActivity.this,
									video);
							handler.sendEmptyMessage(1);
						}
					});
				}
			});
			adialog.setButton2("取消", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					adialog.cancel();
				}
			});
			adialog.show();
		}
	}

	/**
	 * Active outside edit mode and chosen by the status stored in DownloadProvider. A paused or
	 * failed video is marked as downloading at once in the checkbox, the adapter and the provider.
	 * It is then rolled back to paused if checkNetworkAndDL returns false, or if VideoHandler runs
	 * the Runnable passed to it. A downloading video is paused. Any other status does nothing.
	 */
	class DlItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			final CheckBox textStatus = (CheckBox) view
					.findViewById(R.id.dlStatus);
			ListView list = (ListView) parent;
			final Video video = (Video) list.getItemAtPosition(position);
			int status = DownloadProvider.getDLVideoStatus(video);
			if (status == DownloadService.DL_PAUSE || status == DownloadService.DL_ERROR) {
				MobclickAgent.onEvent(DownloadingActivity.this,
						"DL_DLING_CLICK_START");
				textStatus.setChecked(true);
				adapter.setDLStatus(video.pageUrl, DownloadService.DL_ING);
				DownloadProvider.setDLVideoStatus(video, DownloadService.DL_ING);
				boolean isConn = VideoHandler.checkNetworkAndDL(
						getParent(),
						video,
						null,
						new Runnable() {
							@Override
							public void run() {
								textStatus.setChecked(false);
								adapter.setDLStatus(video.pageUrl, DownloadService.DL_PAUSE);
								DownloadProvider.setDLVideoStatus(video, DownloadService.DL_PAUSE);
							}
						});
				if (!isConn){
					textStatus.setChecked(false);
					adapter.setDLStatus(video.pageUrl, DownloadService.DL_PAUSE);
					DownloadProvider.setDLVideoStatus(video, DownloadService.DL_PAUSE);
				}
			} else if (status == DownloadService.DL_ING) {
				MobclickAgent.onEvent(DownloadingActivity.this,
						"DL_DLING_CLICK_PAUSE");
				textStatus.setChecked(false);
				adapter.setDLStatus(video.pageUrl, DownloadService.DL_PAUSE);
				DownloadProvider.setDLVideoStatus(video, DownloadService.DL_PAUSE);
				VideoHandler.pauseDL(DownloadingActivity.this, video);
			}
		}
	}

	/**
	 * Forwards each click to the current delegate; the delegate must not be null, so it is seeded
	 * with dlItemClickListener in onCreate.
	 */
	class MyListener implements OnItemClickListener {
		OnItemClickListener delegate = null;

		public MyListener(OnItemClickListener delegate) {
			this.delegate = delegate;
		}

		public void setAdapterListener(OnItemClickListener delegate) {
			this.delegate = delegate;
		}

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			delegate.onItemClick(parent, v, position, id);
		}
	}

	private MyListener myListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.e(TAG, "-----onCreate()-----");
		setContentView(R.layout.ov_frm_dllist);
		resetLoadParent();

		dlItemClickListener = new DlItemClickListener();
		delItemClickListener = new DelItemClickListener();
		myListener = new MyListener(dlItemClickListener);

		// Requires the host to be a DownloadTab; the casts here and in onBackPressed fail for any
		// other parent.
		parentActivity = (DownloadTab) getParent();
		initWidget();

		// The handler is static and shared. This callback refers to this instance's adapter and
		// list, and it returns false for every message type.
		DlMsgHandler.handler.actExit = false;
		DlMsgHandler.handler.setCallback(new Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Progress is applied only once the total length is known (size > 0), so the bar
				// never gets a zero total. The info text is the downloaded size, "/", the total
				// size, a space, then the percent.
				if (msg.what == DlMsgHandler.TYPE_DL_PROGRESS) {
					long sizeed = msg.getData().getLong("size");
					String title = msg.getData().getString("title");
					long size = msg.getData().getLong("length");
					String pageUrl = msg.getData().getString("pageUrl");
					String info = StringUtils.getSizeDesc(sizeed) + "/"
							+ StringUtils.getSizeDesc(size) + " "
							+ StringUtils.getPercentDesc(sizeed, size);
					if (size > 0) {
						adapter.setDLProgressBar(pageUrl, new long[] { sizeed,
								size });
						adapter.setDLTitle(pageUrl, title);
						updateDLProgress(pageUrl, info);
					}
				} else if (msg.what == DlMsgHandler.TYPE_NETWORK_CHANGE) {
					checkNetworkForDL();
				} else if (msg.what == DlMsgHandler.TYPE_DL_FINISH_SINGLE) {
					// Unlike progress, the final counts are applied without the size check.
					long size = msg.getData().getLong("length");
					long sizeed = msg.getData().getLong("size");
					String title = msg.getData().getString("title");
					String pageUrl = msg.getData().getString("pageUrl");

					String info = StringUtils.getSizeDesc(sizeed) + "/"
							+ StringUtils.getSizeDesc(size) + " "
							+ StringUtils.getPercentDesc(sizeed, size);
					adapter.setDLProgressBar(pageUrl, new long[] { sizeed,
							size });
					adapter.setDLTitle(pageUrl, title);
					updateDLProgress(pageUrl, info);
				} else if (msg.what == DlMsgHandler.TYPE_DL_FINISH) {
					// A finished download leaves this list; the redraw goes through code 1.
					String pageUrl = msg.getData().getString("pageUrl");
					Iterator<Video> vlist = videoList.iterator();
					while (vlist.hasNext()) {
						Video v = vlist.next();
						if (v.pageUrl.equals(pageUrl)) {
							vlist.remove();
						}
					}
					updateUI();
				} else if (msg.what == DlMsgHandler.TYPE_DL_FAILED) {
					String pageUrl = msg.getData().getString("pageUrl");
					// Marking the row as failed lets a later tap restart it, since
					// DlItemClickListener treats DL_ERROR like a pause.
					adapter.setDLStatus(pageUrl, DownloadService.DL_ERROR);
					updateUI();
				} else if (msg.what == DlMsgHandler.TYPE_DL_STATUS_REFRESH) {
					// nothing to do for this message
				} else if (msg.what == DlMsgHandler.TYPE_DL_STATUS_STOP) {
					// A stop is forwarded to the parent as code 3 then code 5, a start as code 3
					// alone, and a stop-all as code 5 alone.
					parentActivity.mHandler.sendEmptyMessage(3);
					parentActivity.mHandler.sendEmptyMessage(5);
				} else if (msg.what == DlMsgHandler.TYPE_DL_STATUS_START) {
					DebugLog.e(TAG, " msg: 6");
					parentActivity.mHandler.sendEmptyMessage(3);
				} else if (msg.what == DlMsgHandler.TYPE_DL_STATUS_STOP_ALL) {
					parentActivity.mHandler.sendEmptyMessage(5);
				}
				return false;
			}
		});

		// Registered here and unregistered only in onDestroy, so it keeps receiving while the
		// activity is paused or stopped.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.duowan.lolvideo.CONNECTIVITY_CHANGE_ACTION");
		intentFilter.addAction("com.action.ACTION_DELETEALLVIDEO");
		registerReceiver(mNetworkChangeReceiver, intentFilter);
	}

	private BroadcastReceiver mNetworkChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.duowan.lolvideo.CONNECTIVITY_CHANGE_ACTION")) {
				if (videoList != null) {
					// On mobile data or with no connection, every row is shown as paused. Only the
					// adapter changes, not the status stored in DownloadProvider.
					if (ListenNetStateService.is3GConnected
							|| !ListenNetStateService.isContected) {
						DebugLog.d(TAG, "无网络连接或者在2G/3G网络下，Contected is "
								+ ListenNetStateService.isContected
								+ "，暂停所有下载！");
						for (Video video : videoList) {
							adapter.setDLStatus(video.pageUrl, DownloadService.DL_PAUSE);
							adapter.notifyDataSetChanged();
						}
					}
				}
			} else if (action.equals("com.action.ACTION_DELETEALLVIDEO")) {
				DebugLog.d(TAG, "ACTION : " + "com.action.ACTION_DELETEALLVIDEO");
				// Delete-all from elsewhere is handled by reloading the whole list from the
				// provider.
				initData();
			}
		}
	};

	/**
	 * Posts rather than calling the adapter directly, so the update runs on the handler's thread;
	 * the text is matched to a row by pageUrl.
	 */
	private void updateDLProgress(String pageUrl, String info) {
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.getData().putString("pageUrl", pageUrl);
		msg.getData().putString("info", info);
		handler.sendMessage(msg);
	}

	private void updateUI() {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * The list is cleared and refilled in place because the adapter holds this same object;
	 * assigning a new list would leave the ListView showing the old one. Each row's progress text
	 * and stored status are then copied into the adapter, and edit mode is reset.
	 */
	private void initData() {
		videoList.clear();
		videoList.addAll(DownloadProvider.getNotFinishDlVideos());
		for (Video video : videoList) {
			DebugLog.i(TAG, "video.dlSizeed : " + video.dlSizeed);
			DebugLog.i(TAG, "video.dlSize : " + video.dlSize);
			DebugLog.i(TAG, "video.dlStatus : " + video.dlStatus);

			String info = StringUtils.getSizeDesc(video.dlSizeed) + "/"
					+ StringUtils.getSizeDesc(video.dlSize) + " "
					+ StringUtils.getPercentDesc(video.dlSizeed, video.dlSize);
			adapter.setDLProgress(video.pageUrl, info);
			adapter.setDLStatus(video.pageUrl, video.dlStatus);
		}
		resetUI();
	}

	/**
	 * Returns to normal mode: button label, adapter mode 0, the start/pause delegate and a redraw.
	 */
	public void resetUI() {
		editClickText.setText(getResources().getString(R.string.deleteVideo));
		adapter.setEditMode(0);
		myListener.setAdapterListener(dlItemClickListener);
		updateUI();
	}

	private void initWidget() {
		editClickText = (TextView) findViewById(R.id.editClickText);
		deleteAllClickText = (TextView) findViewById(R.id.deleteClickText);
		videoListView = (ListView) findViewById(R.id.videosLV);
		adapter = new VideoDLAdapter(
				DownloadingActivity.this,
				R.layout.ov_c_dl_listitem, videoList);
		videoListView.setAdapter(adapter);
		videoListView.setOnItemClickListener(myListener);
		// Edit mode 1 means taps delete and mode 0 means taps start or pause; the label, the
		// adapter mode and the listener delegate are switched together.
		editClickText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter.getEditMode() == 1) {
					MobclickAgent.onEvent(DownloadingActivity.this,
							"DL_DLING_CLICK_EDIT_QUIT");
					editClickText.setText(getResources().getString(
							R.string.deleteVideo));
					adapter.setEditMode(0);
					myListener.setAdapterListener(dlItemClickListener);
				} else {
					MobclickAgent.onEvent(DownloadingActivity.this,
							"DL_DLING_CLICK_EDIT");
					editClickText.setText(getResources().getString(
							R.string.deleteQuit));
					adapter.setEditMode(1);
					myListener.setAdapterListener(delItemClickListener);
					showToast("请点击选项删除内容。");
				}
				adapter.notifyDataSetChanged();
			}
		});

		deleteAllClickText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside edit mode this button only redraws.
				if (adapter.getEditMode() == 1) {
					final AlertDialog adialog = new AlertDialog.Builder(
							getParent()).setIcon(
							android.R.drawable.ic_dialog_info).setMessage(
							"确定删除全部正在下载的视频？").create();
					adialog.setButton("确定", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							adialog.cancel();
							// Takes a copy, here on the UI thread, so the deletes work on a fixed
							// snapshot while videoList is then cleared. Each video is deleted
							// alone, as deleteAllDL would wipe the finished videos too.
							final ArrayList<Video> deleteList = new ArrayList<Video>();
							deleteList.addAll(videoList);
							ExecuteUtils.getExecutor().execute(new Runnable() {
								@Override
								public void run() {
									for (Video video : deleteList) {
										VideoHandler.deleteDL(DownloadingActivity.this, video);
									}
									// The list backs the ListView, so it is cleared on the UI
									// thread, ahead of the redraw.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											videoList.clear();
										}
									});
									// Sent after the clear is posted; both go to the main thread's
									// queue, so the redraw sees the empty list.
									handler.sendEmptyMessage(1);
								}
							});
						}
					});
					adialog.setButton2("取消", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							adialog.cancel();
						}
					});
					adialog.show();
				}
				adapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up status changes made while the activity was hidden.
		DlMsgHandler.handler.actExit = false;
		initData();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		DlMsgHandler.handler.actExit = false;
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// From here until the next resume, checkNetworkForDL shows a toast instead of a dialog.
		DlMsgHandler.handler.actExit = true;
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		DlMsgHandler.handler.actExit = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		DlMsgHandler.handler.actExit = true;
		// Matches the registration in onCreate.
		unregisterReceiver(mNetworkChangeReceiver);
		super.onDestroy();
	}

	/**
	 * Runs on a network-change message. With no active or connected network it only shows a toast.
	 * On Wi-Fi it does nothing. On any other network type, a foreground activity asks the user:
	 * "continue" only closes the dialog, while "cancel" stops downloads through
	 * VideoHandler.stopDL. In the background it shows a toast instead.
	 */
	private void checkNetworkForDL() {
		ConnectionDetector cd = new ConnectionDetector(this);
		NetworkInfo info = cd.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			showToast("网络状况不好，请检查网络连接");
			return;
		}
		if (info.getType() != ConnectivityManager.TYPE_WIFI) {
			if (!DlMsgHandler.handler.actExit) {
				final AlertDialog adialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_info).setMessage(
								"确定使用2G/3G手机流量下载？").create();
				adialog.setButton("继续", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						adialog.cancel();
					}
				});
				adialog.setButton2("取消", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						adialog.cancel();
						VideoHandler.stopDL(DownloadingActivity.this);
					}
				});
				adialog.show();
			} else {
				showToast("正在使用2G/3G手机流量");
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back is handled by the tab host when there is one, so the whole tab responds rather than
		// this child alone.
		DownloadTab dt = (DownloadTab) getParent();
		if (dt != null) {
			DebugLog.d(TAG, "--dt.onBackPressed()--");
			dt.onBackPressed();
		} else {
			DebugLog.d(TAG, "--super.onBackPressed()--");
			super.onBackPressed();
		}
	}

}
