/*
 * Tracks in-progress downloads by listening to the shared DlMsgHandler. Progress messages turn
 * per-page byte counts into done/total text, part-finish messages raise the byte base, and
 * network-change messages trigger a connectivity check. videoInfo and dlinfo are both keyed by a
 * video's pageUrl and are shared by the handler callback and the row click listener. The click
 * listener toggles a row between paused and downloading through VideoHandler.
 */
package com.duowan.lolvideo.ov.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.adapter.VideoDLAdapter;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.handle.DlMsgHandler;
import com.duowan.lolvideo.ov.handle.VideoHandler;
import com.duowan.lolvideo.ov.util.ConnectionDetector;
import com.duowan.lolvideo.ov.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class DLingFragment extends DLFragment
{

	private VideoDLAdapter adapter;
	private ListView videoListView;
	private TextView editClickText;
	private List<Video> videoList = new ArrayList<Video>();
	/**
	 * Per pageUrl, index 0 is the total file size and index 1 the bytes of parts already finished;
	 * progress messages add the running part's size to index 1.
	 */
	private Map<String, Integer[]> videoInfo = new HashMap<String, Integer[]>();

	/**
	 * Per pageUrl display state, created on the first progress message for a page that has a size
	 * entry; dlStatus false means the user paused it.
	 */
	private Map<String, DLInfo> dlinfo = new HashMap<String, DLInfo>();

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Reset so that a switch to mobile data shows the confirm dialog rather than only a toast.
		DlMsgHandler.handler.actExit = false;
		// Replaces any callback set earlier on the shared static handler, so only the most
		// recently created instance receives progress messages, until onDestroy clears it.
		DlMsgHandler.handler.setCallback(new Handler.Callback() {

			@Override
			public boolean handleMessage(final Message msg)
			{
				if (msg.what == DlMsgHandler.TYPE_DL_PROGRESS)
				{
					int size = msg.getData().getInt("size");
					String pageUrl = msg.getData().getString("pageUrl");
					// A message for a page with no size entry is dropped.
					Integer[] progress = videoInfo.get(pageUrl);
					if (progress == null)
					{
					} else
					{
						// 已下载大小
						int part = size + progress[1];
						// 总文件大小
						int all = progress[0];
						// Example: total 5,000,000, finished parts 2,000,000 and a current part at
						// 500,000 give part 2,500,000, shown as the size descriptions of 2,500,000
						// and 5,000,000.
						String info = StringUtils.getSizeDesc(part) + "/"
								+ StringUtils.getSizeDesc(all);
						DLInfo dli = dlinfo.get(pageUrl);
						if (dli != null)
						{
							// Only a downloading entry is updated, so a paused row keeps the text
							// it had when paused.
							if (dli.dlStatus)
							{
								dli.info = info;
							}
						} else
						{
							dlinfo.put(pageUrl, new DLInfo(info));
						}
					}

				} else if (msg.what == DlMsgHandler.TYPE_NETWORK_CHANGE)
				{
					// 网络变化，检测连接情况
					checkNetworkForDL();
				} else if (msg.what == DlMsgHandler.TYPE_DL_FINISH_SINGLE)
				{
					int length = msg.getData().getInt("length");
					int size = msg.getData().getInt("size");
					String pageUrl = msg.getData().getString("pageUrl");
					Integer[] progress = videoInfo.get(pageUrl);
					if (progress == null)
					{
					} else
					{
						// 已下载大小
						int part = size + progress[1];
						// 总文件大小
						int all = progress[0];
						String info = StringUtils.getSizeDesc(part) + "/"
								+ StringUtils.getSizeDesc(all);
						// Adds the finished part's length to the base, so the next part's progress
						// counts from it; base 2,000,000 plus length 1,000,000 gives 3,000,000.
						progress[1] = progress[1] + length;
					}
				} else if (msg.what == DlMsgHandler.TYPE_DL_FINISH)
				{
					msg.getData().getString("pageUrl");
				}
				// DlMsgHandler does not read this return value.
				return false;
			}
		});

	}

	private void initWidget()
	{

	}

	@Override
	public void onResume()
	{
		super.onResume();

	}

	@Override
	public void onDestroy()
	{
		// The shared static handler would otherwise keep this fragment and its activity, and run
		// the network check on a later message with no activity.
		DlMsgHandler.handler.setCallback(null);
		super.onDestroy();
	}

	/**
	 * 网络变化时检测连接状态
	 */
	private void checkNetworkForDL()
	{
		final Context context = this.getActivity();
		ConnectionDetector connectionDetector = new ConnectionDetector(context);
		NetworkInfo networkInfo = connectionDetector.getActiveNetworkInfo();
		if ((networkInfo != null) && networkInfo.isConnected())
		{
			// Wi-Fi needs no prompt; any other connected type is treated as mobile data.
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
			} else
			{
				// 流量
				// 3g流量，弹出提示框，确定或取消
				if (!DlMsgHandler.handler.actExit)
				{
					// Continue only closes the dialog, so downloads go on; cancel stops all of
					// them through VideoHandler.stopDL.
					final AlertDialog adialog = new AlertDialog.Builder(context)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setMessage("确定使用2G/3G手机流量下载？").create();
					adialog.setButton("继续", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(final DialogInterface dialog,
								final int which)
						{
							// 点击继续，直接取消
							adialog.cancel();
						}
					});
					adialog.setButton2("取消", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(final DialogInterface dialog,
								final int which)
						{
							adialog.cancel();
							// 点击取消，停止所有下载
							VideoHandler.stopDL(DLingFragment.this
									.getActivity());
						}
					});
					adialog.show();
				} else
				{
					// 弹出toast
					Toast.makeText(context, "正在使用2G/3G手机流量", Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else
		{
			// 没有网络，弹出toast提示
			Toast.makeText(context, "网络状况不好，请检查网络连接", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Appends a space and the pause word, so "a/b" becomes "a/b 暂停"; the click listener's resume
	 * branch swaps that word for the start word.
	 */
	private String getPauseStr(String info)
	{
		return info + " 暂停";
	}

	/**
	 * A downloading entry is paused: its row gets the pause suffix and VideoHandler.pauseDL runs.
	 * Otherwise an existing entry is marked downloading, the pause word in the row text is
	 * replaced, and VideoHandler.checkNetworkAndDL resumes it.
	 */
	class DlItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id)
		{
			Context context = DLingFragment.this.getActivity();
			TextView text = (TextView) view.findViewById(R.id.dlProgress);
			ListView list = (ListView) parent;
			Video video = (Video) list.getItemAtPosition(position);
			DLInfo info = dlinfo.get(video.pageUrl);
			if (info != null && info.dlStatus)
			{
				text.setText(getPauseStr(info == null ? "" : info.info));
				info.dlStatus = false;
				VideoHandler.pauseDL(context, video);
			} else
			{
				if (info != null)
				{
					info.dlStatus = true;
				}
				text.setText(text.getText().toString().replace("暂停", "开始"));
				VideoHandler.checkNetworkAndDL(context, video, null, null);
			}
		}
	}

	/**
	 * info holds the last progress text and dlStatus is true while the download runs.
	 */
	class DLInfo
	{
		public DLInfo(final String info)
		{
			this.info = info;
		}

		public boolean dlStatus = true;
		public String info;
	}
}
