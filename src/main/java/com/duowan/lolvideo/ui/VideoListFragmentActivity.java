/*
 * Shows a list of videos filtered by a chosen tag, taken either from VideoProvider on the HTTP
 * executor or from the BraroTo SDK once the "Letv SDK" tag is picked. Background loads post
 * Messages to uiHandler, whose what, arg1 and arg2 fields decide whether the tag list is replaced,
 * the video list redrawn, a video fetch started or the refresh control shown. Startup chains two
 * steps: loadData fetches the tags, makes the first one typeTag and asks the handler to fetch that
 * tag's videos. isComeFromLetv is set only when the tag dialog closes on a new tag, and it routes
 * every later reload to one source or the other. A Umeng update check runs on the first start in
 * each process.
 */
package com.duowan.lolvideo.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.adapter.LoadingHandler;
import com.duowan.lolvideo.ov.adapter.VideoListAdapter;
import com.duowan.lolvideo.ov.adapter.VideoTagAdapter;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.domain.VideoTag;
import com.duowan.lolvideo.ov.handle.NetworkCheck;
import com.duowan.lolvideo.ov.handle.VideoHandler;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ov.ui.SearchActivity;
import com.duowan.lolvideo.ov.ui.TabBar;
import com.duowan.lolvideo.ov.ui.XActivity;
import com.duowan.lolvideo.ov.util.ExecuteUtils;
import com.duowan.lolvideo.qrcodescanner.QRCodeVideoActivity;
import com.duowan.lolvideo.utils.AppGuideTools;
import com.duowan.lolvideo.utils.ConverUtil;
import com.braroto.BraroTo;
import com.braroto.LetvResultHandler;
import com.braroto.LetvVideo;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class VideoListFragmentActivity extends XActivity {

    private ActionSlideExpandableListView videoListView;
    private CheckedTextView selectTagRBtn;
    private ListView tagsLv;

    private VideoListAdapter videoAdapter;
    private VideoTagAdapter tagAdapter;

    /**
     * Shared with tagAdapter and replaced only inside handleMessage; while it is empty the tag
     * dialog does not open and onResume asks for tags.
     */
    private List<VideoTag> tags = new ArrayList<VideoTag>();
    /**
     * Handed to VideoListAdapter at creation; later loads pass new lists to resetItems instead of
     * touching this field.
     */
    private List<Video> videos = new ArrayList<Video>();

    private Handler uiHandler;
    private LoadingHandler loadingHandler;

    /**
     * Placeholder tag shown before tags arrive. loadData replaces it with the first loaded tag and
     * the dialog with the picked one; loadVideos reads it on the executor thread.
     */
    private VideoTag typeTag = new VideoTag("全部视频", "", "", "1");

    /**
     * Static, so it outlives this instance and the update check runs once per process rather than
     * once per activity.
     */
    private static boolean isFirstStart = true;// 是否第一次启动
    private Display display;
    /* 应用信息 */
    public static final String USER_UNIQUE = "YOUR_LETV_USER_UNIQUE"; // 用户ID
    public static final String USER_KEY = "YOUR_LETV_USER_KEY"; // 用户秘钥
    /**
     * Chooses the video source for the refresh button, the loading retry, handler-driven fetches
     * and activity results.
     */
    private boolean isComeFromLetv = false;
    /** A tag load is under way; onResume starts no second one. */
    private boolean loadingTags = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ov_videos);

        display = getWindowManager().getDefaultDisplay();
        BraroTo.init(getApplicationContext(), USER_KEY, USER_UNIQUE);

        // The loading view is tied to the video list. Its runnable is the retry action, which
        // refetches videos for the current source only if the network check passes and never
        // reloads tags.
        loadingHandler = new LoadingHandler(this, R.id.videosLV);
        loadingHandler.setRunnable(new Runnable() {
            @Override
            public void run() {
                if (NetworkCheck.check(VideoListFragmentActivity.this)){
                	if(isComeFromLetv){
        				loadLetvVideos();
        			}else{
        				loadVideos();
        			}
                    
                }
            }
        });
        initWidget();
        handleUI();

        // A new instance starts with isComeFromLetv false, so this takes the loadData branch.
        // loadData sets loadingTags before onResume runs, which keeps onResume from starting a
        // second tag fetch; with no network nothing loads here.
        if (NetworkCheck.check(this))
        {
        	if (isComeFromLetv){
        		loadLetvVideos();
			}else{
				loadData();
			}
        }
        
        if (isFirstStart) {
            monitorUpdateVersion();
            isFirstStart = false;
        }
        
        String guideString = this.getResources().getString(R.string.scanQRcodeTips);
		AppGuideTools.setGuidImage(this, R.id.videos_layout, R.layout.app_guide_layout, R.drawable.guide_right_hand, guideString, "first_login_sp");
    }

    private void initWidget() {
        videoListView = (ActionSlideExpandableListView) findViewById(R.id.videosLV);
        videoAdapter = new VideoListAdapter(this, R.layout.ov_c_video_list_item, videos);
        // Rows are wrapped so they expand on click, with slide actions handled by VideoHandler.
        videoListView.setAdapter(new SlideExpandableListAdapter(videoAdapter));
        videoListView.setItemActionListener(new VideoHandler(videoAdapter), VideoHandler.slideBtns);
        videoListView.enableExpandOnItemClick();

        selectTagRBtn = (CheckedTextView) findViewById(R.id.videoTypeChoose);
        selectTagRBtn.setText(typeTag.getTitle());
        // Created here but only attached to a ListView when the tag dialog opens, so tags can
        // arrive before any dialog exists.
        tagAdapter = new VideoTagAdapter(this, tags);
        selectTagRBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(VideoListFragmentActivity.this, "INDEX_CLICK_VIDEOTAG");
                openSelectVTDialog();
            }
        });

        View refreshBtn = findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(VideoListFragmentActivity.this, "INDEX_CLICK_REFRESH");
                if(isComeFromLetv){
    				loadLetvVideos();
    			}else{
    				loadVideos();
    			}
            }
        });
    }

    /**
     * Redraws with the items already given to the adapter, collapses any expanded row and ends the
     * loading indicator.
     */
    private void refreshVideos() {
        videoAdapter.notifyDataSetChanged();
        videoListView.collapse();
        loadingHandler.loadEnd();

    }

    private void handleUI() {
        uiHandler = new Handler() {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                // what == 1 answers a tag load.
                if (msg.what == 1) {
                    loadingTags = false;
                }
                // arg1 == 1 means new tags came with obj and replace the tag list here; arg2
                // selects 1 = redraw the loaded videos, 2 = fetch videos for typeTag, anything
                // else = show the refresh control.
                if (msg.arg1 == 1) {
                    tags.clear();
                    tags.addAll((List<VideoTag>) msg.obj);
                    tagAdapter.notifyDataSetChanged();
                    selectTagRBtn.setText(typeTag.getTitle());
                }

                // Worked cases: loadData with tags sends what 1, arg1 1, arg2 2, so the tags are
                // replaced and videos are fetched. loadTypes sends arg2 0, so the tags are
                // replaced and the refresh control is shown. A video load with results sends arg2
                // 1; with none it sends arg2 0 and shows refresh.
                if (msg.arg2 == 1) {
                    refreshVideos();
                } else if (msg.arg2 == 2) {
                	if(isComeFromLetv){
        				loadLetvVideos();
        			}else{
        				loadVideos();
        			} 
                } else {
                    loadingHandler.showRefresh();
                }
            }
        };
    }

    /**
     * The first link of the startup chain. loadingTags is set on the UI thread before the task is
     * queued, so the flag is already true when onResume checks it.
     */
    private void loadData() {
        loadingHandler.loadStart();
        loadingTags = true;
        ExecuteUtils.getHttpExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the HTTP executor thread; the tags go to the UI thread with the message
                // sent below.
                List<VideoTag> taglist = VideoProvider.queryAllTypes();
                Message msg = uiHandler.obtainMessage(1, taglist);
                // On a null or empty result arg1 and arg2 stay 0, so the handler only clears
                // loadingTags and shows the refresh control.
                if (taglist != null && !taglist.isEmpty()) {
                    msg.arg1 = 1;
                    msg.arg2 = 2;

                    // Written from the executor thread before the message is sent, so the arg2 2
                    // fetch in the handler uses this first tag.
                    typeTag = taglist.get(0);
                }
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Fetches the SDK list through BraroTo with a result callback and shares the handler's arg2
     * rules with loadVideos.
     */
    private void loadLetvVideos(){
    	// BraroTo is initialised again before each fetch, as well as in onCreate.
    	BraroTo.init(getApplicationContext(), USER_KEY, USER_UNIQUE);
		final BraroTo braroTo = new BraroTo();
		braroTo.getVideoList(0, 100, 1, new LetvResultHandler() {
			@Override
			public void onSuccess() {
				Toast.makeText(VideoListFragmentActivity.this, "加载成功", Toast.LENGTH_LONG).show();
				// list is not declared in this class; it comes from LetvResultHandler and is
				// converted into the app's Video type.
				List<Video> videoList = ConverUtil.letvVideoList2VideoList(list);
				Message msg = uiHandler.obtainMessage();
                // Empty or null converted results leave arg2 at 0, so the handler shows the
                // refresh control instead of redrawing.
                if (videoList != null && !videoList.isEmpty()) {
                	videoAdapter.resetItems(videoList);
                    msg.arg2 = 1;
                }
                uiHandler.sendMessage(msg);

				new Thread(new Runnable() {
					@Override
					public void run() {
						
					}
				}).start();
			}
			@Override
			public void onFailure() {
				Toast.makeText(VideoListFragmentActivity.this, "网络加载失败，加载本地列表！", Toast.LENGTH_LONG).show();
				// code and message likewise come from LetvResultHandler; the failure only logs and
				// shows toasts and sends no message to uiHandler.
				Log.e("LETV", String.valueOf(code) + message);
				List<LetvVideo> localList = new ArrayList<LetvVideo>();
				if (localList.size() <= 0) {
					Toast.makeText(VideoListFragmentActivity.this, "本地数据列表为空！", Toast.LENGTH_LONG).show();
				}
			}
		});
    }
    
    /**
     * Fetches videos for the current typeTag on the HTTP executor. A null or empty result sends
     * arg2 0, so the old items stay and refresh is offered.
     */
    private void loadVideos() {
        loadingHandler.loadStart();
        ExecuteUtils.getHttpExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<Video> list = VideoProvider.queryVideosByTagX(typeTag);
                Message msg = uiHandler.obtainMessage();
                if (list != null && !list.isEmpty()) {
                    // resetItems swaps the adapter's items on the UI thread, ahead of the
                    // handler's refreshVideos.
                    videoAdapter.resetItems(list);
                    msg.arg2 = 1;
                }
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Same query as loadData, but with no loadStart and arg2 left at 0: tags are replaced and the
     * refresh control shown, while typeTag and the videos are not changed.
     */
    private void loadTypes() {
        loadingTags = true;
        ExecuteUtils.getHttpExecutor().execute(new Runnable() {
            @Override
            public void run() {

                List<VideoTag> taglist = VideoProvider.queryAllTypes();
                Message msg = uiHandler.obtainMessage(1, taglist);
                if (taglist != null && !taglist.isEmpty()) {
                    msg.arg1 = 1;
                }
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Does nothing while no tags have loaded; the dialog lists the tags and reloads videos only
     * when the choice changes.
     */
    private void openSelectVTDialog() {
        if (!tags.isEmpty()) {
            final Dialog dialog = new Dialog(this);
            LayoutInflater factory = getLayoutInflater();
            final View tagChooseView = factory.inflate(R.layout.ov_c_tag_choose_view, null, false);
            dialog.setContentView(tagChooseView);
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Eighty percent of the screen in each direction, using integer division: on a 720 by
            // 1280 display the dialog is 576 by 1024.
            lp.width = display.getWidth() * 8 / 10;
            lp.height = display.getHeight() * 8 / 10;
            lp.gravity = Gravity.TOP;

            tagsLv = (ListView) tagChooseView.findViewById(R.id.tagsLV);
            // The field's adapter, so the tag handler's notify reaches this list.
            tagAdapter.setCheckTag(typeTag);

            tagsLv.setAdapter(tagAdapter);
            // Kept so onDismiss can compare the tag from before the dialog with the one picked.
            final VideoTag oldTag = typeTag;
            // 点击分类时执行操作
            tagsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	MobclickAgent.onEvent(VideoListFragmentActivity.this, "INDEX_CLICK_VIDEOTAG_CHOOSE");
                    typeTag = (VideoTag) parent.getItemAtPosition(position);
                    selectTagRBtn.setText(typeTag.getTitle());
                    dialog.hide();
                    dialog.dismiss();
                }
            });
            // 关闭时执行操作
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    // Tags are compared by title, so dismissing without a pick or picking a tag
                    // with the same title starts no load.
                    if (oldTag != null && !oldTag.getTitle().equals(typeTag.getTitle())) {
                        loadingHandler.loadStart();
                        // Only this exact title switches to the SDK source; any other tag switches
                        // back to VideoProvider, and the flag stays set for later reloads.
                        if ("Letv SDK".equals(typeTag.getTitle())) {
                        	isComeFromLetv = true;
                        	loadLetvVideos();
						}else{
							isComeFromLetv = false;
							loadVideos();
						}
                    }

                    selectTagRBtn.setChecked(false);
                }
            });

            // Marks the chooser as open; onDismiss clears it on every close path.
            selectTagRBtn.setChecked(true);
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Tags are fetched only while the list is still empty and no tag load is under way, so
        // returning to the screen does not reload them after the first success.
        if (NetworkCheck.check(this) && tags.isEmpty() && !loadingTags) {
            loadTypes();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Inside a TabBar host, Back is handed to the parent so the tab container decides what
        // happens.
        TabBar tb = (TabBar) getParent();
        if (tb != null)
            tb.onBackPressed();
        else
            super.onBackPressed();
    }

    /**
     * Public with a View parameter, the form of a click handler; the View is not used.
     */
    public void redirectSearch(View view) {
        MobclickAgent.onEvent(this, "INDEX_CLICK_SEARCH");
        Intent target = new Intent(this, SearchActivity.class);
        startActivity(target);
    }

    public void openQRcodeScanner(View view) {
        MobclickAgent.onEvent(this, "INDEX_CLICK_QRCODE");
        Intent target = new Intent(this, QRCodeVideoActivity.class);
        startActivity(target);
    }

    /**
     * Any returning result reloads, whatever the request or result code: the SDK list, or the full
     * tags-then-videos chain through loadData.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(isComeFromLetv){
			loadLetvVideos();
		}else{
			loadData();
		}
    }

    // 监听版本更新
    private void monitorUpdateVersion() {
        // Auto popup is turned off, so the listener below decides what the user sees for each
        // update status.
        UmengUpdateAgent.update(this.getParent());// 设置检测更新的parent
        UmengUpdateAgent.setUpdateAutoPopup(false); // 关闭自动弹出
        UmengUpdateAgent.setUpdateOnlyWifi(false); // 不限于wifi下更新
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                case 0: // has update
                    UmengUpdateAgent.showUpdateDialog(VideoListFragmentActivity.this, updateInfo);
                    break;
                case 2: // none wifi
                    Toast.makeText(VideoListFragmentActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                    break;
                case 3: // time out
                    Toast.makeText(VideoListFragmentActivity.this, "超时", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }
            }
        });

        // 下载完成之后
        UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {
            @Override
            public void OnDownloadEnd(int result) {
                Toast.makeText(VideoListFragmentActivity.this, "下载完成，请马上安装替换完成更新！", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
