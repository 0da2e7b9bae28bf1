/*
 * Searches videos by pairing each entry of baseKws with the typed text, then merges the results
 * and drops duplicates. onCreate binds the list, then creates uiHandler, then wires the input
 * listeners. Tapping the search action hides the keyboard and calls loadVideos. When NetworkCheck
 * passes, loadVideos shows the loading state, runs the queries on the HTTP executor and posts one
 * message to uiHandler, which refills the adapter's list. The text watcher writes
 * curEditQueryString on the UI thread, and the worker thread reads it.
 */
package com.duowan.lolvideo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.ui.TabBar;
import com.duowan.lolvideo.adapter.LoadingHandler;
import com.duowan.lolvideo.adapter.VideoListAdapter;
import com.duowan.lolvideo.domain.Video;
import com.duowan.lolvideo.handle.NetworkCheck;
import com.duowan.lolvideo.handle.VideoPlayHandler2;
import com.duowan.lolvideo.provider.VideoProvider;
import com.duowan.lolvideo.util.ExecuteUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchActivity extends XActivity {

	private EditText searchET;
	private InputMethodManager imm;
	private ListView videoLv;
	/**
	 * Backing list of the adapter; refilled in place on the UI thread after each search.
	 */
	private List<Video> videos = new ArrayList<Video>();
	private VideoListAdapter videoAdapter;
	/**
	 * Latest text in the search box. It is null before the first edit, and then each query uses
	 * its base keyword alone.
	 */
	private String curEditQueryString;

	private LoadingHandler loadingHandler;//正在加载对象

	private Handler uiHandler;

	/**
	 * One query runs per entry. With the text "x", the queries are "英雄联盟 x" and then "lol x".
	 */
	private String[] baseKws = new String[] {"英雄联盟","lol"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		loadingHandler = new LoadingHandler(this, R.id.videosLV);
		initWidget();
		handleUI();
		initSearch();
	}

	//==================================================================
	//输入事件处理

	private void initWidget() {
		searchET = (EditText) findViewById(R.id.searchET);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		videoLv = (ListView) findViewById(R.id.videosLV);
		videoAdapter = new VideoListAdapter(this,  R.layout.c_video_list_item, videos);
		videoLv.setAdapter(videoAdapter);
		videoLv.setOnItemClickListener(new VideoPlayHandler2(this));
	}

	private void initSearch() {
		final View getFocusHide = findViewById(R.id.get_focus_hide_assembly);
		searchET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					// Losing focus hides the keyboard; afterTextChanged relies on this to close it
					// when the box is emptied.
					imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
				}
			}
		});

		searchET.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
				}
				// Returning false lets the EditText still handle Enter itself after the keyboard
				// is hidden.
				return false;
			}
		});

		searchET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				curEditQueryString = s.toString();
				// The clear icon shows only while there is text. The touch listener in
				// clearTextEvent uses the same drawable's width as its hit area.
				if (!"".equals(curEditQueryString)) {
					searchET.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.presence_offline, 0);
				} else {
					searchET.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Moving focus away once the text is cleared hides the keyboard through the focus
				// listener above; typing keeps the focus.
				if (s.length() == 0) {
					getFocusHide.requestFocus();
				}
			}
		});
		clearTextEvent();
		View searchAction = findViewById(R.id.search_action);
		searchAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchAction();
			}
		});
	}

	//关闭输入法，并且利用 keyword搜索
	private void searchAction() {
		imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
		loadVideos();
	}

	//注册事件对象
	private void handleUI() {
		uiHandler = new Handler() {

			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// Only a non-empty result sets arg1 to 1 and brings the videos in obj; the loading
				// state ends either way.
				if (msg.arg1 == 1) {
					videos.clear();
					videos.addAll((List<Video>) msg.obj);
					videoAdapter.notifyDataSetChanged();
				}
				loadingHandler.loadEnd();
			}
		};
	}

	//搜索处理过程
	private void loadVideos() {
		if (NetworkCheck.check(this)) {
			loadingHandler.loadStart();
			ExecuteUtils.getHttpExecutor().execute(new Runnable() {

				@Override
				public void run() {
					List<Video> newVideos = new ArrayList<Video>();
					int size = baseKws.length;
					for(int i=0;i<size;i++){
						String baseKw = baseKws[i];
						try {
							// Waits one second before each query, so two keywords take at least
							// two seconds plus request time. An interrupt is printed and the loop
							// goes on.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						String keyword = baseKw;
						// Text that is empty after trimming is ignored. Other text is appended
						// untrimmed after a space.
						if(curEditQueryString!=null&&curEditQueryString.trim().length()>0){
							keyword = baseKw+" "+curEditQueryString;
						}
						List<Video> vs = VideoProvider.searchYoukuVideos(keyword,1);
						// A null result from one query is skipped; the other queries' videos are
						// still merged.
						if(vs != null) {
							newVideos.addAll(vs);
						}
					}
					
					
					Message msg = uiHandler.obtainMessage();
					// When every query came back empty, arg1 stays 0 and obj null, so the handler
					// keeps the old rows and only ends the loading state.
					if (!newVideos.isEmpty()) {
						msg.obj = getVideoSet(newVideos);
						msg.arg1 = 1;
					}
					uiHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * 去掉重复视频
	 */
	private List<Video> getVideoSet(List<Video> result) {
		List<Video> vs = new ArrayList<Video>();
		Set<String> videosPageUrl = new HashSet<String>();
		for (Video v : result) {
			if (!videosPageUrl.contains(v.pageUrl)) {
				vs.add(v);
			}
			videosPageUrl.add(v.pageUrl);
		}
		return vs;
	}

	//编辑框点击事件，清除内容
	private void clearTextEvent() {
		View.OnTouchListener txtSearch_OnTouch = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					int curX = (int) event.getX();
					int w = getResources().getDrawable(
							R.drawable.presence_offline).getMinimumWidth();
					// A tap clears the text only when it lands within the icon's minimum width of
					// the right edge and the box is not empty. With a 400 px wide box and a 40 px
					// icon, x must exceed 360.
					if (curX > v.getWidth() - w
							&& !"".equals(searchET.getText().toString())) {
						// set text empty
						searchET.setText("");
						// Passes the touch on to the EditText while its input type is TYPE_NULL,
						// then restores the saved type. Returning true consumes the event so it is
						// not handled again.
						int cacheInputType = searchET.getInputType();
						searchET.setInputType(InputType.TYPE_NULL);
						searchET.onTouchEvent(event);
						searchET.setInputType(cacheInputType);
						return true;
					}
				}
				return false;
			}
		};
		searchET.setOnTouchListener(txtSearch_OnTouch);
	}

	//返回键单击事件
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// When a TabBar parent hosts this screen, back goes to it; otherwise the default back
		// behaviour runs.
		TabBar tb = (TabBar)getParent();
		if(tb!=null){
			tb.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	//下面是友盟的统计
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent needs each onResume matched by onPause to count the time spent on the
		// page.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
