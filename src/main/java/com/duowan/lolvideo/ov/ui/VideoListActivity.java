/*
 * Shows the videos of one selected tag, with a tag chooser dialog, a refresh button and a one-time
 * update check. Network work runs on the shared HTTP executor and reports back through uiHandler,
 * whose message fields tell the UI thread what to do next: replace the tags, refresh the list, or
 * start a video load. loadData fetches tags and then chains into loadVideos for the first tag,
 * loadTypes fetches tags only, and loadVideos fetches videos for the current typeTag. typeTag is
 * the shared current selection: loadVideos reads it, and loadData and the chooser dialog change
 * it.
 */
package com.duowan.lolvideo.ov.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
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
import com.duowan.lolvideo.ov.util.ExecuteUtils;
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
public class VideoListActivity extends XActivity {

    /**
     * Static, so it outlives each activity instance; the update check in onCreate runs only on the
     * first creation in the process.
     */
    private static boolean isFirstStart = true;

    private CheckedTextView selectTagRBtn;

    private ListView tagsLv;

    private ActionSlideExpandableListView videoListView;

    private VideoTagAdapter tagAdapter;

    private VideoListAdapter videoAdapter;

    private LoadingHandler loadingHandler;

    /**
     * Backing list for the chooser adapters, replaced only in handleMessage; while it is empty the
     * chooser button opens nothing.
     */
    private List<VideoTag> tags = new ArrayList<VideoTag>();

    private List<Video> videos = new ArrayList<Video>();

    /**
     * Default selection used until a tag load from loadData succeeds, which replaces it with the
     * first tag returned.
     */
    private VideoTag typeTag = new VideoTag("全部视频", "", "http://videos.example/s/appdata/1.xml", "1");

    private Handler uiHandler;
    /** A tag load is under way; onResume starts no second one. */
    private boolean loadingTags = false;
    
    private Display display;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ov_videos);
        // 此页没有二维码入口
        findViewById(R.id.qrcodeBtn).setVisibility(View.GONE);
        // Kept for openSelectVTDialog, which sizes the chooser dialog from this display's width
        // and height.
        display = getWindowManager().getDefaultDisplay();
        loadingHandler = new LoadingHandler(this, R.id.videosLV);
        // Retry action for the loading view: it reloads the videos of the current tag, but only
        // when a network check passes.
        loadingHandler.setRunnable(new Runnable() {
            public void run() {
                if (NetworkCheck.check(VideoListActivity.this)) {
                    loadVideos();
                }
            }
        });
        initWidget();
        handleUI();
        // Without network the first load is skipped; onResume fetches tags later while the tag
        // list is still empty.
        if (NetworkCheck.check(this)) {
            loadData();
        }
        if (isFirstStart) {
            monitorUpdateVersion();
            isFirstStart = false;
        }
    }

    private void initWidget() {
        videoListView = (ActionSlideExpandableListView) findViewById(R.id.videosLV);
        videoAdapter = new VideoListAdapter(this, R.layout.ov_c_video_list_item,
                videos);
        // The SlideExpandableListAdapter wrapper gives each row an expandable action area;
        // VideoHandler handles the buttons listed in VideoHandler.slideBtns.
        videoListView
                .setAdapter(new SlideExpandableListAdapter(videoAdapter));
        videoListView.setItemActionListener(new VideoHandler(videoAdapter),
                VideoHandler.slideBtns);
        videoListView.enableExpandOnItemClick();

        selectTagRBtn = (CheckedTextView) findViewById(R.id.videoTypeChoose);
        selectTagRBtn.setText(typeTag.getTitle());
        tagAdapter = new VideoTagAdapter(this, tags);
        selectTagRBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(VideoListActivity.this,
                        "INDEX_CLICK_VIDEOTAG");
                openSelectVTDialog();

            }
        });

        View refreshBtn = findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(VideoListActivity.this,
                        "INDEX_CLICK_REFRESH");
                loadVideos();
            }
        });
    }

    private void refreshVideos() {
        // Called after a successful video load; collapse closes any expanded row before the
        // loading state ends.
        videoAdapter.notifyDataSetChanged();
        videoListView.collapse();
        loadingHandler.loadEnd();
    }

    private void handleUI() {
        // arg1 == 1: tags reloaded (obj); arg2 == 1: videos loaded, arg2 == 2: load videos of the new tag
        uiHandler = new Handler() {
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                // what == 1 answers a tag load.
                if (msg.what == 1) {
                    loadingTags = false;
                }
                if (msg.arg1 == 1) {
                    tags.clear();
                    tags.addAll((List<VideoTag>) msg.obj);
                    tagAdapter.notifyDataSetChanged();
                    selectTagRBtn.setText(typeTag.getTitle());
                }
                // Fields that obtainMessage leaves unset are 0, so a failed load with a null or
                // empty result ends in showRefresh. Example: a successful loadData sets arg1 to 1
                // and arg2 to 2, so the tags are replaced and loadVideos starts for the new first
                // tag.
                if (msg.arg2 == 1) {
                    refreshVideos();
                } else if (msg.arg2 == 2) {
                    loadVideos();
                } else {
                    loadingHandler.showRefresh();
                }
            };
        };
    }

    private void loadData() {
        // Shows the loading state before the tag request; on success refreshVideos later ends it,
        // and showRefresh replaces it after a failure.
        loadingHandler.loadStart();
        // Set before the task is submitted, so an onResume that arrives while the request runs
        // does not start a second tag load; it is cleared when the what == 1 reply is handled.
        loadingTags = true;
        ExecuteUtils.getHttpExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<VideoTag> taglist = VideoProvider.queryAllTypes();
                Message msg = uiHandler.obtainMessage(1);
                if (taglist != null && !taglist.isEmpty()) {
                    // The shared tags list is rewritten on the UI thread when the message is
                    // handled, together with notifyDataSetChanged.
                    msg.obj = taglist;
                    msg.arg1 = 1;
                    msg.arg2 = 2;
                    // The chained video load reads this tag, so any earlier selection is replaced
                    // by the first tag of the new list.
                    typeTag = taglist.get(0);
                }
                // Sent even on failure, so the handler still clears loadingTags and offers a
                // refresh.
                uiHandler.sendMessage(msg);
            }
        });
    }

    private void loadVideos() {
        loadingHandler.loadStart();
        ExecuteUtils.getHttpExecutor().execute(new Runnable() {

            @Override
            public void run() {
                // typeTag is read when the task runs, not when it was submitted, so a selection
                // changed in between is the one fetched.
                List<Video> list = VideoProvider.queryVideosByTagX(typeTag);
                // This reply has no what code, so handling it leaves loadingTags unchanged.
                Message msg = uiHandler.obtainMessage();
                if (list != null && !list.isEmpty()) {
                    // The adapter swaps its items on the UI thread; refreshVideos then ends the
                    // loading state.
                    videoAdapter.resetItems(list);
                    msg.arg2 = 1;
                }
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Sends the same request as loadData, but its reply never sets arg2, so it does not chain into
     * loadVideos.
     */
    private void loadTypes() {
        loadingTags = true;
        ExecuteUtils.getHttpExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<VideoTag> taglist = VideoProvider.queryAllTypes();
                Message msg = uiHandler.obtainMessage(1);
                if (taglist != null && !taglist.isEmpty()) {
                    msg.obj = taglist;
                    msg.arg1 = 1;
                }
                uiHandler.sendMessage(msg);
            }
        });
    }

    private void openSelectVTDialog() {
        // With no tags loaded yet, the chooser button does nothing.
        if (!tags.isEmpty()) {
            final Dialog dialog = new Dialog(this);
            View tagChooseView = getLayoutInflater().inflate(
                    R.layout.ov_c_tag_choose_view, null, false);
            dialog.setContentView(tagChooseView);
            dialog.getWindow().setBackgroundDrawableResource(
                    R.color.transparent);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();  
            // The multiplication comes before the division, giving 80% of the screen: a width of
            // 1080 gives 1080*8 = 8640, and 8640/10 = 864.
            lp.width = display.getWidth() * 8/10; 
            lp.height =  display.getHeight() * 8/10;
            lp.gravity = Gravity.TOP;
            tagsLv = (ListView) tagChooseView.findViewById(R.id.tagsLV);
            // Each dialog gets a fresh adapter, marked with the current selection through
            // setCheckTag.
            VideoTagAdapter vta = new VideoTagAdapter(this, tags);
            vta.setCheckTag(typeTag);
            tagsLv.setAdapter(vta);
            // Captured before any choice is made, so onDismiss can tell whether the selection
            // changed.
            final VideoTag oldTag = typeTag;
            tagsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    MobclickAgent.onEvent(VideoListActivity.this,
                            "INDEX_CLICK_VIDEOTAG_CHOOSE");
                    ListView lv = (ListView) parent;
                    typeTag = (VideoTag) lv.getItemAtPosition(position);
                    selectTagRBtn.setText(typeTag.getTitle());
                    dialog.hide();
                    dialog.dismiss();
                }
            });
            // Runs however the dialog closes, after an item click or after a cancel. A reload
            // starts only when the title differs, so picking the same tag or cancelling keeps the
            // current list.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (oldTag != null
                            && !oldTag.getTitle().equals(typeTag.getTitle())) {
                        loadingHandler.loadStart();
                        loadVideos();
                    }
                    // Undoes the checked state that was set when the dialog opened.
                    selectTagRBtn.setChecked(false);
                }
            });
            selectTagRBtn.setChecked(true);
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Tags are fetched on resume only while none have been loaded and no tag load is under
        // way, covering a start without network.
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
        // When the activity is hosted inside a TabBar, the back press goes to that parent; a
        // standalone activity has no parent and uses the default handling.
        TabBar tb = (TabBar) getParent();
        if (tb != null) {
            tb.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public void redirectSearch(View view) {
        MobclickAgent.onEvent(this, "INDEX_CLICK_SEARCH");
        Intent target = new Intent(this, SearchActivity.class);
        startActivity(target);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from a started activity reloads the tags. On success this also resets the
        // selection to the first tag and reloads its videos.
        loadData();
    }

    private void monitorUpdateVersion() {
        UmengUpdateAgent.update(getParent());
        // With auto popup off, the update dialog appears only from the listener below, when status
        // 0 is returned.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                    UpdateResponse updateInfo) {
                // Status codes other than 0 to 3 fall through the switch and do nothing.
                switch (updateStatus) {
                case 0: // has update
                    UmengUpdateAgent.showUpdateDialog(VideoListActivity.this,
                            updateInfo);
                    break;
                case 1: // has no update
                    break;
                case 2: // none wifi
                    Toast.makeText(VideoListActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 3: // time out
                    Toast.makeText(VideoListActivity.this, "超时", Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
            }
        });
        UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {

            @Override
            public void OnDownloadEnd(int result) {
                Toast.makeText(VideoListActivity.this, "下载完成，请马上安装替换完成更新！", Toast.LENGTH_SHORT).show();

            }
        });
    }

}
