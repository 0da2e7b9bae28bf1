/*
 * Runs a video player screen that subclasses fill with content. It inflates a layout with center,
 * right, bottom and video-list regions and wires the share, download and collect buttons. It also
 * reacts to callbacks from the player fragment. Background AsyncTasks for collecting, checking
 * collection state and fetching or posting up/down vote counts never touch views; they post codes
 * to one main-thread Handler, whose switch updates icons and shows toasts. Full-screen switching
 * replays scale and translate animations sized on the first window focus. A login broadcast is
 * forwarded to the subclass hook doLoginSuccess.
 */
package com.duowan.lolvideo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.company.commlib.network.NetworkUtil;
import com.company.commlib.network.ResultData;
import com.company.commlib.utils.DebugLog;
import com.duowan.lolvideo.Global;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.bean.PlayVideo;
import com.duowan.lolvideo.bean.UserBean;
import com.duowan.lolvideo.player.SimplePlayerFragmentListener;
import com.duowan.lolvideo.ui.nv.fragment.SimplePlayerFragment;
import com.duowan.lolvideo.utils.ToastOfDw;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放器
 */
public abstract class InnerPlayerActivity extends FragmentActivity implements SimplePlayerFragmentListener, View.OnClickListener {
    /**
     * Message codes posted to mHandler by the background tasks and the receiver. They share one
     * switch with the Global label codes, so every value must differ from the others; Java rejects
     * duplicate case constants at compile time.
     */
    private final int LOGIN_SUCCESS = 3;
    private final int COLLECT_SUCCESS = 4;
    private final int COLLECT_FAIL = 5;
    private final int COLLECT_ERROR = 6;
    private final int COLLECT_STATE = 7;
    private final int DOWN_STATE = 8;
    private final int UNCOLLECT_SUCCESS = 9;
    private final int UNCOLLECT_FAIL = 10;
    private final int DOWNLOADED = 11;
    private final int START_DOWNLOAD = 12;
    private final int DOWNLOADING = 13;
    /**
     * Player fragment supplied by the subclass; it provides the current video, resizes the video
     * surface after each animation and toggles full screen when back is pressed.
     */
    protected SimplePlayerFragment mSimplePlayerFragment;
    /**
     * Layout regions looked up in initView; the full-screen animations scale the center region and
     * slide the right and bottom regions out of view.
     */
    protected ViewGroup mBottomLayout;
    protected ViewGroup mRightLayout;
    protected ViewGroup mCenterLayout;
    protected ViewGroup mVideosLayout;
    protected LayoutInflater mLayoutInflater;
    protected View mRootView;
    /**
     * Gate for the collect and download buttons: until it is true, those clicks only show a
     * please-wait toast.
     */
    protected boolean initVideoSuccess;
    /**
     * Null means no logged-in user; collect and uncollect branch on it, and checkVideoCollectState
     * does nothing while it is null.
     */
    protected UserBean mLoginedUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutInflater = LayoutInflater.from(this);
        mRootView = mLayoutInflater.inflate(R.layout.inner_player, null);
        setContentView(mRootView);
        // Must run after setContentView, because every findViewById in initView searches the view
        // tree that was just set.
        initView();
        mLoginReceiver = new LoginReceiver();
        // Listens for the login broadcast; the matching unregister is in onDestroy.
        registerReceiver(mLoginReceiver, new IntentFilter(
                "com.wole.action.USER_LOGIN"));
        initHandler();

    }

    private void initHandler() {
        // Created on the main thread during onCreate, so handleMessage runs on the UI thread and
        // may change views that the AsyncTask bodies must not touch.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case COLLECT_SUCCESS:
                        isCollect = true;
                        ToastOfDw.showToast(InnerPlayerActivity.this, R.string.cache_success);
                        mCollectBtn.setImageResource(R.drawable.new_full_collected_btn);
                        break;
                    case COLLECT_FAIL:
                        isCollect = false;
                        ToastOfDw.showToast(InnerPlayerActivity.this, R.string.cache_error);
                        break;
                    case COLLECT_ERROR:
                        isCollect = false;
                        ToastOfDw.showToast(InnerPlayerActivity.this, R.string.cache_null);
                        break;
                    case COLLECT_STATE:
                        // msg.obj holds a boxed Boolean from obtainMessage(COLLECT_STATE,
                        // true/false); it is unboxed here and decides which collect icon is shown.
                        isCollect = (Boolean) msg.obj;
                        if (isCollect) {
                            mCollectBtn.setImageResource(R.drawable.new_full_collected_btn);
                        } else {
                            mCollectBtn.setImageResource(R.drawable.new_full_collect_btn);
                        }
                        break;
                    case DOWN_STATE:
                        // Only changes the download icon; it does not affect isCollect or any
                        // other state.
                        boolean isDown = (Boolean) msg.obj;
                        if (isDown) {
                            mDownBtn.setImageResource(R.drawable.new_full_downed_btn);
                        } else {
                            mDownBtn.setImageResource(R.drawable.new_full_down_btn);
                        }
                        break;
                    case UNCOLLECT_SUCCESS:
                        isCollect = false;
                        ToastOfDw.showToast(InnerPlayerActivity.this, "取消收藏成功！");
                        mCollectBtn.setImageResource(R.drawable.new_full_collect_btn);
                        break;
                    case UNCOLLECT_FAIL:
                        ToastOfDw.showToast(InnerPlayerActivity.this, "取消收藏失败！");
                        break;
                    case DOWNLOADED:
                        ToastOfDw.showToast(InnerPlayerActivity.this, "已下载. . .");
                        break;
                    case START_DOWNLOAD:
                        ToastOfDw.showToast(InnerPlayerActivity.this, "开始下载. . .");
                        break;
                    case DOWNLOADING:
                        ToastOfDw.showToast(InnerPlayerActivity.this, "下载中. . .");
                        break;
                    // up/down counts received
                    case Global.FLV_GET_UPS_AND_DOWNS_LABEL:
                        String[] obj = (String[]) msg.obj;
                        break;
                    // result of an up/down vote; null means it failed
                    case Global.FLV_UPDATE_UPS_AND_DOWNS_LABEL:
                        // When set, the array is {"ups" or "downs", value} as built in doGetCode.
                        String[] updateUpsAndDowns = (String[]) msg.obj;
                        if (updateUpsAndDowns == null) {
                            ToastOfDw.showToast(InnerPlayerActivity.this, "操作失败");
                        }
                        break;
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoginReceiver != null) {
            unregisterReceiver(mLoginReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; initView registers all six buttons handled here with this
        // listener.
        switch (v.getId()) {
            case R.id.collect_btn:
                if (initVideoSuccess) {
                    // isCollect picks the direction of the toggle. It changes only when the
                    // handler gets a result, so a second tap before that arrives repeats the same
                    // request.
                    if (isCollect) {
                        unCollectVideo();
                    } else {
                        collectVideo();
                    }
                } else {
                    ToastOfDw.showToast(this, "视频暂未加载完毕，请稍后. . .");
                }
                break;
            case R.id.down_btn:
                if (initVideoSuccess) {
                    doClickStartDownloadButton(this, getCurrentVideoBean().getVid(), mHandler);
                } else {
                    ToastOfDw.showToast(this, "视频暂未加载完毕，请稍后. . .");
                }
                break;
            case R.id.share_btn:
                // isShown is used as the open/closed state of the share panel; changeControlState
                // also closes it and resets this icon.
                if (mShareLl.isShown()) {
                    mShareLl.setVisibility(View.GONE);
                    mShareBtn.setImageResource(R.drawable.new_full_share_btn);
                } else {
                    mShareLl.setVisibility(View.VISIBLE);
                    mShareBtn.setImageResource(R.drawable.new_full_shared);
                }
                break;
            case R.id.share_to_sina_btn:
                // The string is the platform key given to startShareActivity for each share
                // button.
                startShareActivity("sina");
                break;
            case R.id.share_to_qqweibo_btn:
                startShareActivity("qq");
                break;
            case R.id.share_to_qzone_btn:
                startShareActivity("qzone");
                break;
        }

    }

    protected void checkVideoDownState(String flvid) {
        Object videoBean = null;
        if (videoBean == null) {
            mHandler.sendMessage(mHandler.obtainMessage(DOWN_STATE, false));
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(DOWN_STATE, true));
        }
    }

    private void doClickStartDownloadButton(Context context, String flvId,
                                            Handler handler) {
    }


    /**
     * Adds the child with MATCH_PARENT in both directions, so it fills the bottom region; the same
     * holds for the two methods below.
     */
    protected void addViewToBottom(View v) {
        mBottomLayout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void addViewToVideosLayout(View v) {
        mVideosLayout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void addViewToRight(View v) {
        mRightLayout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Receives the login broadcast registered in onCreate and, on the main thread, queues
     * LOGIN_SUCCESS and then calls the subclass hook.
     */
    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The guard skips both the message and doLoginSuccess when the handler has not been
            // created.
            if (mHandler != null) {
                DebugLog.i("headerRight", "LOGIN_SUCCESS Message");
                mHandler.sendEmptyMessage(LOGIN_SUCCESS);
                doLoginSuccess();
            }
        }

    }

    /**
     * Measures the windowed and full sizes and prebuilds the animations. Example: center 640x360
     * inside a 1280x720 root gives a scale to 2.0 by 2.0. The four-argument ScaleAnimation pivots
     * on the top-left corner, so the center grows right and down. The right region slides right by
     * its own width, and the bottom region slides down by its own height.
     */
    private void initFullOrNotData() {
        startX = mCenterLayout.getWidth();
        startY = mCenterLayout.getHeight();
        endX = mRootView.getWidth();
        endY = mRootView.getHeight();
        fullScaleAnimation = new ScaleAnimation(1, (float) endX / startX, 1, (float) endY / startY);
        fullTranslateAnimation1 = new TranslateAnimation(0, mRightLayout.getWidth(), mRightLayout.getTop(), mRightLayout.getTop());
        fullTranslateAnimation2 = new TranslateAnimation(mBottomLayout.getLeft(), mBottomLayout.getLeft(), 0, mBottomLayout.getHeight());
        fullAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRightLayout.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.GONE);
                mSimplePlayerFragment.resetSurfaceSize(mRootView.getWidth(), mRootView.getHeight());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        notFullAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mShareBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBottomLayout.setVisibility(View.VISIBLE);
                mRightLayout.setVisibility(View.VISIBLE);
                mSimplePlayerFragment.resetSurfaceSize(mCenterLayout.getWidth(), mCenterLayout.getHeight());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        // The reverse animations are built each time this runs, from the stored sizes: with the
        // example above, the scale goes back to 640/1280 = 0.5 and 360/720 = 0.5. The slide
        // offsets are read from the current right and bottom regions.
        notFullRunable = new Runnable() {
            public void run() {
                notFullScaleAnimation = new ScaleAnimation(1, (float) startX / endX, 1, (float) startY / endY);
                notFullTranslateAnimation1 = new TranslateAnimation(mRightLayout.getWidth(), 0, mRightLayout.getTop(), mRightLayout.getTop());
                notFullTranslateAnimation2 = new TranslateAnimation(mBottomLayout.getLeft(), mBottomLayout.getLeft(), mBottomLayout.getHeight(), 0);
                notFullScaleAnimation.setDuration(500);
                notFullScaleAnimation.setAnimationListener(notFullAnimationListener);
                notFullTranslateAnimation1.setDuration(500);
                notFullTranslateAnimation2.setDuration(500);
                mCenterLayout.startAnimation(notFullScaleAnimation);
                mRightLayout.startAnimation(notFullTranslateAnimation1);
                mBottomLayout.startAnimation(notFullTranslateAnimation2);
            }
        };
        // Reuses the animations built once in initFullOrNotData; only the duration and listener
        // are set on each run.
        fullRunable = new Runnable() {
            public void run() {
                fullScaleAnimation.setDuration(500);
                fullScaleAnimation.setAnimationListener(fullAnimationListener);
                fullTranslateAnimation1.setDuration(500);
                fullTranslateAnimation2.setDuration(500);
                mCenterLayout.startAnimation(fullScaleAnimation);
                mRightLayout.startAnimation(fullTranslateAnimation1);
                mBottomLayout.startAnimation(fullTranslateAnimation2);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullScreen) {
                mSimplePlayerFragment.doFullScreenClick();
            } else {
                finish();
            }

            result = true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // startX == 0 marks the sizes as not yet measured; window focus is the first point where
        // the layout has real sizes. If the center width is still 0 here, the sizes are taken
        // again on the next focus change.
        if (startX == 0) {
            initFullOrNotData();
        }
    }

    /**
     * Current screen mode, set in fullScreenClick; used by the back key and changeControlState.
     */
    private boolean isFullScreen;
    /**
     * Whether the current video is collected; set only from handler messages.
     */
    private boolean isCollect;
    /**
     * Windowed (start) and full-screen (end) sizes captured in initFullOrNotData; a startX of 0
     * means they have not been captured.
     */
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private LoginReceiver mLoginReceiver;
    private Handler mHandler;
    private ImageButton mShareBtn;
    private ImageButton mDownBtn;
    private ImageButton mCollectBtn;
    private LinearLayout mShareBar;
    private LinearLayout mShareLl;
    private ImageButton mShareToQweiboBtn;
    private ImageButton mShareToQzoneBtn;
    private ImageButton mShareToSinaBtn;
    private Animation.AnimationListener notFullAnimationListener;
    private Animation.AnimationListener fullAnimationListener;
    private Runnable notFullRunable;
    private Runnable fullRunable;
    private ScaleAnimation notFullScaleAnimation;
    private TranslateAnimation notFullTranslateAnimation1;
    private TranslateAnimation notFullTranslateAnimation2;
    private ScaleAnimation fullScaleAnimation;
    private TranslateAnimation fullTranslateAnimation1;
    private TranslateAnimation fullTranslateAnimation2;

    /**
     * Looks up every view field used by the click, animation and handler code, and registers this
     * activity as the click listener for all six buttons.
     */
    private void initView() {
        mBottomLayout = (ViewGroup) findViewById(R.id.bottom_layout);
        mRightLayout = (ViewGroup) findViewById(R.id.right_layout);
        mCenterLayout = (ViewGroup) findViewById(R.id.center_layout);
        mVideosLayout = (ViewGroup) findViewById(R.id.videos_layout);
        mShareBar = (LinearLayout) findViewById(R.id.share_bar);
        mShareBtn = (ImageButton) findViewById(R.id.share_btn);
        mDownBtn = (ImageButton) findViewById(R.id.down_btn);
        mCollectBtn = (ImageButton) findViewById(R.id.collect_btn);
        mShareToQweiboBtn = (ImageButton) findViewById(R.id.share_to_qqweibo_btn);
        mShareToQzoneBtn = (ImageButton) findViewById(R.id.share_to_qzone_btn);
        mShareToSinaBtn = (ImageButton) findViewById(R.id.share_to_sina_btn);
        mShareLl = (LinearLayout) findViewById(R.id.share_ll);
        mShareToQweiboBtn.setOnClickListener(this);
        mShareToQzoneBtn.setOnClickListener(this);
        mShareToSinaBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mDownBtn.setOnClickListener(this);
        mCollectBtn.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private boolean isHasNetwork() {

        if (NetworkUtil.getNetworkType(InnerPlayerActivity.this) == null) {
            ToastOfDw.showToast(this, "网络连接失败，请检查网络");
            return false;
        } else {
            return true;
        }
    }

    private void startShareActivity(String platform) {
        isHasNetwork();
    }

    private void startOauthActivity(String platform) {
    }

    @Override
    public void fullScreenClick(boolean isFullScreen) {
        if (!isFullScreen) {
            mHandler.post(fullRunable);
        } else {
            mHandler.post(notFullRunable);
        }
        this.isFullScreen = !isFullScreen;
    }

    @Override
    public void changeControlState(boolean isHide) {
        DebugLog.i("changeControlState", "isFullScreen = " + isFullScreen);
        if (isFullScreen) {
            if (isHide) {
                mShareBar.setVisibility(View.GONE);
            } else {
                mShareBar.setVisibility(View.VISIBLE);
            }
        }
        mShareLl.setVisibility(View.GONE);
        mShareBtn.setImageResource(R.drawable.new_full_share_btn);
    }

    /**
     * Returns null when no player fragment is attached, which collectVideo reports as
     * COLLECT_ERROR.
     */
    private PlayVideo getCurrentVideoBean() {
        return mSimplePlayerFragment != null ? mSimplePlayerFragment.getCurrentPlayVideo() : null;
    }

    /**
     * Reports through COLLECT_SUCCESS, COLLECT_FAIL or COLLECT_ERROR; the handler then sets
     * isCollect and the icon. The current video is read on the background thread.
     */
    private void collectVideo() {
        AsyncTask<Object, Void, Object> collectVideoTask = new AsyncTask<Object, Void, Object>() {
            protected Object doInBackground(Object... params) {
                PlayVideo videoBean = getCurrentVideoBean();
                if (videoBean == null) {
                    mHandler.sendEmptyMessage(COLLECT_ERROR);
                    return null;
                }
                // Branches on login state: a logged-in user gets a one-item list built with the
                // video id and an insert time in epoch milliseconds.
                if (mLoginedUser == null) {
                    long rows = 1;
                    if (rows > 0) {
                        mHandler.sendEmptyMessage(COLLECT_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(COLLECT_FAIL);
                    }
                } else {
                    List<PlayVideo> videoBeans = new ArrayList<PlayVideo>();
                    PlayVideo vb = new PlayVideo();
                    vb.setVid(videoBean.getVid());
                    vb.setInsert_time(String.valueOf(System.currentTimeMillis()));
                    videoBeans.add(vb);
                    ResultData resultData = new ResultData();
                    resultData.statusCode = 200;
                    if (resultData != null && resultData.statusCode == 200) {
                        mHandler.sendEmptyMessage(COLLECT_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(COLLECT_FAIL);
                    }
                }
                return null;
            }
        };
        collectVideoTask.execute();
    }

    /**
     * Reports UNCOLLECT_SUCCESS or UNCOLLECT_FAIL; success resets isCollect and the collect icon
     * in the handler, branching on login state like collectVideo.
     */
    private void unCollectVideo() {
        DebugLog.i("isCollect", "unCollectVideo");
        AsyncTask<Object, Void, Object> unCollectVideoTask = new AsyncTask<Object, Void, Object>() {
            protected Object doInBackground(Object... params) {
                if (mLoginedUser == null) {
                    int rows= 1;
                    if (rows > 0) {
                        mHandler.sendEmptyMessage(UNCOLLECT_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(UNCOLLECT_FAIL);
                    }
                } else {
                    ResultData resultData = new ResultData();
                    resultData.statusCode =200;
                    if (resultData.statusCode == 200) {
                        mHandler.sendEmptyMessage(UNCOLLECT_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(UNCOLLECT_FAIL);
                    }
                }
                return null;
            }
        };
        unCollectVideoTask.execute();
    }

    /**
     * Only runs for a logged-in user; otherwise isCollect and the icon stay as they are.
     */
    protected void checkVideoCollectState() {
        if (mLoginedUser == null) {
            return;
        }
        AsyncTask<Object, Void, Object> checkVideoCollectTask = new AsyncTask<Object, Void, Object>() {
            protected Object doInBackground(Object... params) {
                String checkFavUrl = String.format("", getCurrentVideoBean().getVid(),
                        mLoginedUser.getUserid());
                try {
                    // Connection and read timeouts are 3000 and 5000 ms.
                    ResultData resultData = NetworkUtil.doGetCode(InnerPlayerActivity.this, checkFavUrl, 3000, 5000,
                            false);
                    // Only a 200 response sends a message. The JSON code 1 means collected, and
                    // any other or missing code (optInt defaults to 0) means not collected. On
                    // other statuses or exceptions nothing is sent, and the icon keeps its state.
                    if (resultData.statusCode == 200) {
                        int fav = new JSONObject(resultData.data).optInt("code", 0);
                        if (fav == 1) {
                            mHandler.sendMessage(mHandler.obtainMessage(COLLECT_STATE, true));
                        } else {
                            mHandler.sendMessage(mHandler.obtainMessage(COLLECT_STATE, false));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }
        };
        checkVideoCollectTask.execute();
    }

    /**
     * Sends a vote of the given type in the background. A user with pass_hex sends it with
     * member_id in the cookie; a user without it sends only member_id and adds user_hex to the
     * query. No user means no cookie. The reply comes from doGetCode.
     */
    private void updateUpAndDownCount(final String u, final String type, final String id, final UserBean userBean) {
        AsyncTask<Object, Void, Object> updateUpAndDownCountTask = new AsyncTask<Object, Void, Object>() {
            protected Object doInBackground(Object... params) {
                String url = null;
                if (userBean != null) {
                    String cookie = null;
                    if (userBean.getPass_hex() != null) {
                        cookie = "pass_hex=" + userBean.getPass_hex() + ";member_id=" + userBean.getUserid();
                        url = "http://stat.videoapp.example/user_action/action4.php?u=" + u + "&type=" + type + "&id=" + id + "&url=" + id;
                    } else {
                        cookie = "member_id=" + userBean.getUserid();
                        url = "http://stat.videoapp.example/user_action/action4.php?u=" + u + "&type=" + type + "&id=" + id + "&url=" + id
                                + "&user_hex=" + userBean.getUser_hex();
                    }
                    doGetCode(url, type, cookie);
                } else {
                    url = "http://stat.videoapp.example/user_action/action4.php?u=" + u + "&type=" + type + "&id=" + id + "&url=" + id;
                    doGetCode(url, type, null);
                }
                return null;
            }
        };
        updateUpAndDownCountTask.execute();
    }

    /**
     * Synchronous GET, so it must only be called off the main thread, as updateUpAndDownCount
     * does. It allows 10 s to connect and 1 s per read.
     */
    private void doGetCode(String url, String type, String cookie) {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 1000);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        NetworkUtil.prepareCNWapNet(this, httpClient);
        HttpGet httpGet = new HttpGet(url);
        if (cookie != null) {
            BasicHeader header = new BasicHeader("Set-Cookie", cookie);
            httpGet.setHeader(header);
        }
        try {
            HttpResponse response = httpClient.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            // Non-200 statuses send nothing, so the handler shows no toast.
            if (statusLine.getStatusCode() == 200) {
                // Maps the vote type to the plural word searched for in the response cookies;
                // other types are searched as given.
                if (type.equals("up")) {
                    type = "ups";
                } else if (type.equals("down")) {
                    type = "downs";
                }
                Header[] headers = response.getHeaders("Set-Cookie");
                if (headers != null && headers.length != 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Header header = headers[i];
                        // The first matching cookie wins. Its value split on '=' gives the count:
                        // "ups=12" becomes {"ups", "12"}. If no cookie matches, no message is
                        // sent.
                        if (header.getValue().contains(type)) {
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    Global.FLV_UPDATE_UPS_AND_DOWNS_LABEL, new String[]{type,
                                            header.getValue().split("=")[1]}));
                            DebugLog.i("doGetCode",header.getValue());
                            break;
                        }
                    }
                } else {
                    // An empty header list is reported as null, which the handler shows as a
                    // failed-operation toast.
                    mHandler.sendMessage(mHandler.obtainMessage(
                            Global.FLV_UPDATE_UPS_AND_DOWNS_LABEL,
                            null));
                }
            }
        } catch (ClientProtocolException e) {
            // Network and protocol errors are also reported as null, so the user sees the same
            // failure toast.
            mHandler.sendMessage(mHandler.obtainMessage(
                    Global.FLV_UPDATE_UPS_AND_DOWNS_LABEL,
                    null));
        } catch (IOException e) {
            e.printStackTrace();
            mHandler.sendMessage(mHandler.obtainMessage(
                    Global.FLV_UPDATE_UPS_AND_DOWNS_LABEL,
                    null));
        }
    }

    /**
     * Fetches the vote counts and posts {ups, downs} under the get-label code. A JSON null reads
     * back from getString as the string "null" and is turned into "0". Example:
     * {"ups":null,"downs":5} gives {"0","5"}. A missing key or bad JSON is logged and no message
     * is sent.
     */
    private void getUpAndDownCount(final String id, final String pct, final String cpm, final String forpct1) {
        AsyncTask<Object, Void, Object> getUpAndDownCountTask = new AsyncTask<Object, Void, Object>() {
            protected Object doInBackground(Object... params) {
                try {
                    String response = NetworkUtil.doGet(InnerPlayerActivity.this, "http://stat.videoapp.example/stat/flv.php?id="
                            + id + "&pct=" + pct + "&cpm=" + cpm + "&forPct1=" + forpct1, false);

                    JSONObject jsonObject = new JSONObject(response);
                    String ups = jsonObject.getString("ups");
                    String downs = jsonObject.getString("downs");
                    if (ups.equals("null")) {
                        ups = "0";
                    }
                    if (downs.equals("null")) {
                        downs = "0";
                    }
                    DebugLog.i("doGetCode", "response = "+"http://stat.videoapp.example/stat/flv.php?id="
                            + id + "&pct=" + pct + "&cpm=" + cpm + "&forPct1=" + forpct1);
                    mHandler.sendMessage(mHandler.obtainMessage(
                            Global.FLV_GET_UPS_AND_DOWNS_LABEL, new String[]{ups,
                                    downs}));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        getUpAndDownCountTask.execute();
    }

    /**
     * Convenience overload that passes "1" for each of the three extra query values.
     */
    protected void getUpAndDownCount(String id){
        getUpAndDownCount(id, "1", "1", "1");
    }

    /**
     * Called on the main thread after each login broadcast, right after LOGIN_SUCCESS is queued;
     * subclasses refresh user-dependent state here.
     */
    public abstract void doLoginSuccess();
}
