/*
 * Resolves a video's playable address from its unique id. Each call takes the common parameters,
 * adds the id as "vu" and runs a LetvHttpRequest on a new thread. The request reports to a
 * LetvResultHandler. Its onSuccess walks the JSON reply to a Base64 main_url, decodes it to a
 * UTF-8 string and posts it to the caller's Handler, while onFailure posts only a failure code.
 * Both overloads do the same work and differ only in whether the id comes from a LetvVideo or a
 * plain string. Callers read the result by switching on msg.what against the three constants
 * below.
 */
package com.duowan.lolvideo.letvapi;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.company.commlib.utils.DebugLog;
import com.duowan.lolvideo.utils.LetvSigns;
import com.braroto.LetvHttpRequest;
import com.braroto.LetvResultHandler;
import com.braroto.LetvVideo;

import java.util.Map;

import org.json.JSONObject;

/**
 * 乐视网
 */
public class LetvAPI {
    /**
     * The methods shown log under the literal "LETV" rather than this tag.
     */
    protected static final String TAG = LetvAPI.class.getSimpleName();

    /**
     * Value of Message.what posted from onFailure, with no obj attached.
     */
    public final static int PLAYER_GETURL_FAILURE = 0;

    /**
     * Posted when a URL was decoded; the URL string is carried in Message.obj.
     */
    public final static int PLAYER_GETURL_SUCCESS = 1;

    /**
     * Posted when the request succeeded but the JSON walk or the decode threw, so msg.obj is left
     * null.
     */
    public final static int PLAYER_GETURL_SUCCESS_BUTNULL = 2;

    /**
     * 通过视频的videoUnique获取播放地址，结果通过handler返回
     * 
     * @param playVideo
     * @param handler
     *            PLAYER_GETURL_FAILURE = 0; PLAYER_GETURL_SUCCESS = 1;
     *            PLAYER_GETURL_SUCCESS_BUTNULL = 2;
     */
    public static void getVideoPlayUrlByVU(LetvVideo playVideo,
            final Handler handler) {
        DebugLog.i("LETV", "-------getVideoBeanByVU-------");
        // 获取公共参数
        final Map params = LetvSigns.playerCommonParams();
        // The request URL below is fixed, so this "vu" entry is what selects the video.
        params.put("vu", playVideo.getVideoUnique());
        // 定义回调方法
        LetvResultHandler lrh = new LetvResultHandler() {
            // Runs when the request reports success, with the parsed reply in the inherited object
            // field. If object is not a JSONObject, no message is posted at all. Otherwise the
            // path is video_info.default_play, which names a key, then video_info.media[that
            // key].play_url.main_url; for example default_play "a" selects media.a. A missing key,
            // a bad Base64 string or an encoding error is caught and leaves playUrl null.
            @Override
            public void onSuccess() {
                // Stays null unless every step in the try block succeeds; null then selects
                // PLAYER_GETURL_SUCCESS_BUTNULL.
                String playUrl = null;
                if (object instanceof JSONObject) {
                    try {

                        String play_url = "";
                        JSONObject video_info = ((JSONObject) object)
                                .getJSONObject("video_info");
                        String default_play = video_info
                                .getString("default_play");
                        JSONObject media = video_info.getJSONObject("media");
                        JSONObject play = media.getJSONObject(default_play);
                        JSONObject play_url_json = play.getJSONObject("play_url");
                        play_url = play_url_json.getString("main_url");
                        byte[] bt;
                        // Uses the platform Base64 on SDK level 10 and up and the commlib decoder
                        // below that; both turn main_url into raw bytes.
                        if (Build.VERSION.SDK_INT >= 10) {
                            bt = Base64.decode(play_url, Base64.DEFAULT);
                        } else {
                            bt = com.company.commlib.utils.Base64.decode(play_url.getBytes());
                        }
                        // The decoded bytes are read as UTF-8 to give the play address.
                        playUrl = new String(bt, "UTF-8");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DebugLog.i("LETV", "play_url=" + playUrl);

                    // 根据返回结果发送获取播放Url成功的信息
                    Message msg = new Message();
                    // Both branches post only when a Handler was given; with a null handler the
                    // result is dropped.
                    if (playUrl == null) {
                        msg.what = PLAYER_GETURL_SUCCESS_BUTNULL;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                    } else {
                        msg.what = PLAYER_GETURL_SUCCESS;
                        msg.obj = playUrl;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                    }
                }
            }

            // Called when the request itself fails; posts an empty message whose what is
            // PLAYER_GETURL_FAILURE.
            @Override
            public void onFailure() {
                // 获取播放Url失败
                if (handler != null) {
                    handler.sendEmptyMessage(PLAYER_GETURL_FAILURE);
                }
            }

        };
        // 创建HttpRequest，并在子线程中执行
        LetvHttpRequest request = new LetvHttpRequest(
                "http://api.braroto.com/gpc.php", params, lrh);
        // The request runs on a new thread, so this method returns at once; the Handler delivers
        // the message on its own Looper's thread, which is how the result reaches the UI when the
        // Handler was created there.
        new Thread(request).start();
    }

    /**
     * Same lookup as the overload above, taking the unique id directly instead of reading it from
     * a LetvVideo; the reply parsing and the messages posted are identical, so changes to one must
     * be kept in step with the other.
     */
    public static void getVideoPlayUrlByVU(String videoUnique,
            final Handler handler) {
        DebugLog.i("LETV", "-------getVideoPlayUrlByVU(videoUnique,handler)-------");
        // 获取公共参数
        final Map params = LetvSigns.playerCommonParams();
        params.put("vu", videoUnique);
        // 定义回调方法
        LetvResultHandler lrh = new LetvResultHandler() {
            @Override
            public void onSuccess() {
                String playUrl = null;
                if (object instanceof JSONObject) {
                    try {

                        String play_url = "";
                        JSONObject video_info = ((JSONObject) object)
                                .getJSONObject("video_info");
                        String default_play = video_info
                                .getString("default_play");
                        JSONObject media = video_info.getJSONObject("media");
                        JSONObject play = media.getJSONObject(default_play);
                        JSONObject play_url_json = play.getJSONObject("play_url");
                        play_url = play_url_json.getString("main_url");
                        byte[] bt;
                        if (Build.VERSION.SDK_INT >= 10) {
                            bt = Base64.decode(play_url, Base64.DEFAULT);
                        } else {
                            bt = com.company.commlib.utils.Base64.decode(play_url.getBytes());
                        }
                        playUrl = new String(bt, "UTF-8");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DebugLog.i("LETV", "play_url=" + playUrl);

                    // 根据返回结果发送获取播放Url成功的信息
                    Message msg = new Message();
                    if (playUrl == null) {
                        msg.what = PLAYER_GETURL_SUCCESS_BUTNULL;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                    } else {
                        msg.what = PLAYER_GETURL_SUCCESS;
                        msg.obj = playUrl;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                // 获取播放Url失败
                if (handler != null) {
                    handler.sendEmptyMessage(PLAYER_GETURL_FAILURE);
                }
            }

        };
        // 创建HttpRequest，并在子线程中执行
        LetvHttpRequest request = new LetvHttpRequest(
                "http://api.braroto.com/gpc.php", params, lrh);
        new Thread(request).start();
    }
}
