/*
 * Searches videos by pairing each configured game keyword with the user's text, and shows the
 * merged, de-duplicated results in a slide-expandable list. The search button hides the keyboard.
 * When the network check passes, it runs one request per base keyword on the HTTP executor, one
 * second apart. The worker fills the shared adapter and messages uiHandler, which refreshes the
 * list and ends the loading indicator. The text field keeps curEditQueryString current, shows a
 * clear icon while it holds text, and hides the keyboard on Enter or on losing focus.
 */
package com.duowan.lolvideo.ov.ui;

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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.adapter.LoadingHandler;
import com.duowan.lolvideo.ov.adapter.VideoListAdapter;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.handle.NetworkCheck;
import com.duowan.lolvideo.ov.handle.VideoHandler;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ov.system.SysConfig;
import com.duowan.lolvideo.ov.util.ExecuteUtils;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * class name: SearchActivity.java
 * 
 * 视频搜索
 * 
 */
@SuppressLint("NewApi")
public class SearchActivity extends XActivity {
	private EditText searchET;// 搜索词编辑
	private ActionSlideExpandableListView videoLv;
	private InputMethodManager imm;
	/**
	 * Latest field text, written by the text watcher on the main thread and read by the search
	 * worker when it builds each keyword.
	 */
	private String curEditQueryString;
	/**
	 * Read once when the class loads; every search issues one request per entry.
	 */
	private static final String[] baseKws = SysConfig.getGameSearchKeys();
	private VideoListAdapter videoAdapter;
	private List<Video> videos = new ArrayList<Video>();
	private Handler uiHandler;
	private LoadingHandler loadingHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ov_search);
		loadingHandler = new LoadingHandler(this, R.id.videosLV);
		initWidget();
		handleUI();
		initSearch();
	}

	private void initWidget() {
		searchET = (EditText) findViewById(R.id.searchET);
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		videoLv = (ActionSlideExpandableListView) findViewById(R.id.videosLV);
		videoAdapter = new VideoListAdapter(this, R.layout.ov_c_video_list_item, videos);
		videoLv.setAdapter(new SlideExpandableListAdapter(videoAdapter));
		videoLv.setItemActionListener(new VideoHandler(videoAdapter), VideoHandler.slideBtns);
		videoLv.enableExpandOnItemClick();
	}

	private void initSearch() {
		final View getFocusHide = findViewById(R.id.get_focus_hide_assembly);
		searchET.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {// 没焦点
					// 隐藏软键盘
					imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0); // 强制隐藏键盘
				}
			}
		});
		// 搜索框输入事件
		searchET.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false lets Enter keep its normal handling after the keyboard is
				// hidden.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0); // 强制隐藏键盘
				}
				return false;
			}
		});

		// 搜索框输入事件
		searchET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				curEditQueryString = s.toString();
				if (!"".equals(curEditQueryString)) {
					// This right-hand icon is the drawable whose width clearTextEvent uses to
					// detect taps on it.
					searchET.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.presence_offline, 0);
				} else {
					searchET.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Moving focus to the hidden view once the field is emptied (the clear icon) makes
				// the focus listener hide the keyboard; typed text keeps the focus.
				if (s.length() == 0) {
					getFocusHide.requestFocus();
				}
			}
		});

		clearTextEvent();
		View searchAction = findViewById(R.id.search_action);
		searchAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SearchActivity.this, "SEARCH_CLICK_ACTION");
				searchAction();
			}
		});
	}

	private void handleUI() {
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// arg1 is 1 only when the worker found results and put them in the adapter; the
				// loading indicator ends either way.
				if (msg.arg1 == 1) {
					videoLv.collapse();
					videoAdapter.notifyDataSetChanged();
				}
				loadingHandler.loadEnd();
			}
		};
	}

	private void searchAction() {
		imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0); // 强制隐藏键盘
		loadVideos();
	}

	private void loadVideos() {
		// Without network, nothing is started or shown.
		if (NetworkCheck.check(this)) {
			loadingHandler.loadStart();
			ExecuteUtils.getHttpExecutor().execute(new Runnable() {
				@Override
				public void run() {
					List<Video> result = new ArrayList<Video>();
					// Requests are spaced one second apart, so with three base keywords a search
					// takes at least three seconds before the list changes.
					for (String baseKw : baseKws) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						String keyword = baseKw;
						// Blank or whitespace-only text searches the base keyword alone; otherwise
						// the untrimmed text follows it after a space.
						if (curEditQueryString != null && curEditQueryString.trim().length() > 0) {
							keyword = baseKw + " " + curEditQueryString;
						}
						// Always asks for page 1; a null answer for one keyword is skipped and the
						// others still count.
						List<Video> temp = VideoProvider.searchYoukuVideos(keyword, 1);
						if (temp != null) {
							result.addAll(temp);
						}
					}
					Message msg = uiHandler.obtainMessage();
					// An empty merged result leaves the previous list shown; the message still
					// goes out so the indicator stops.
					if (!result.isEmpty()) {
						result = getVideoSet(result);
						videoAdapter.resetItems(result);
						msg.arg1 = 1;
					}
					uiHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Keeps the first video for each pageUrl in input order; pageUrls A, B, A give the videos for
	 * A and B. A null pageUrl is tracked like any other value, so only the first such video stays.
	 */
	private List<Video> getVideoSet(List<Video> result) {
		List<Video> uniqueResult = new ArrayList<Video>();
		Set<String> flags = new HashSet<String>();
		for (Video v : result) {
			if (!flags.contains(v.pageUrl)) {
				uniqueResult.add(v);
			}
			flags.add(v.pageUrl);
		}

		return uniqueResult;
	}

	/**
	 * (清除文本事件)<br>
	 */
	private void clearTextEvent() {
		OnTouchListener txtSearch_OnTouch = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean retValue = false;

				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:

					// A touch lifted within the icon's width from the right edge clears the field;
					// e.g. on a 400 px field with a 32 px icon, x above 368 counts.
					int curX = (int) event.getX();
					int drawableWidth = getResources().getDrawable(R.drawable.presence_offline).getMinimumWidth();

					if (curX > (v.getWidth() - drawableWidth)) {

						// On an empty field the touch is not consumed and reaches the normal
						// handling.
						if (!"".equals(searchET.getText().toString())) {
							// Emptying the field runs afterTextChanged, which moves focus to the
							// hidden view so the focus listener hides the keyboard.
							searchET.setText("");
							int cacheInputType = searchET.getInputType(); // backup
																			// the
																			// input
																			// type
							searchET.setInputType(InputType.TYPE_NULL); // disable
																		// soft
																		// input
							searchET.onTouchEvent(event); // call native handler
							searchET.setInputType(cacheInputType); // restore
																	// input
																	// type
							retValue = true;
						}
					}

					break;
				}

				return retValue;
			}
		};
		searchET.setOnTouchListener(txtSearch_OnTouch);
	}

	@Override
	public void onBackPressed() {
		// Inside a TabBar the back press goes to that parent; otherwise default handling applies.
		TabBar tb = (TabBar) getParent();
		if (tb != null) {
			tb.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so analytics sees when this screen is active.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
