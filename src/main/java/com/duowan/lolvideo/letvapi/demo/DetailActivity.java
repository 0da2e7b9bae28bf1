/*
 * Shows one video's thumbnail, id, name and unique id, fetched by the id passed in the "videoId"
 * extra. A network load through BraroTo.getVideo fills the views and stores the video in the local
 * database. If it fails, the same views are filled from the stored LetvVideoDetail row instead.
 * The two buttons act only on the video held in the field, and only a network load sets it, so
 * after a fallback to local data they do nothing.
 */
package com.duowan.lolvideo.letvapi.demo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.db.DBOperator;
import com.duowan.lolvideo.db.table.LetvVideoDetail;
import com.duowan.lolvideo.letvapi.util.ImageLoader;
import com.braroto.BraroTo;
import com.braroto.LetvResultHandler;
import com.braroto.LetvVideo;

public class DetailActivity extends Activity implements View.OnClickListener {

    /**
     * Set only by a successful network load; stays null after a local fallback, and onClick checks
     * it before any action.
     */
    private LetvVideo video;

    private ImageView thumbnailView;

    private TextView videoIdView;

    private TextView videoNameView;

    private TextView videoUniqueView;

    /**
     * Used both to save a loaded video and to read one back when the network fails.
     */
    private DBOperator dbOperator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.letv_activity_detail);

        thumbnailView = (ImageView) this.findViewById(R.id.thumbnail);
        videoIdView = (TextView) this.findViewById(R.id.video_id);
        videoNameView = (TextView) this.findViewById(R.id.video_name);
        videoUniqueView = (TextView) this.findViewById(R.id.video_unique);
        dbOperator = DBOperator.getInstance(this);
        // Without extras nothing is loaded and the views stay empty, but the buttons are still
        // wired below.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            String videoId = bundle.getString("videoId");
            BraroTo braroTo = new BraroTo();
            braroTo.getVideo(videoId, new LetvResultHandler() {
                @Override
                public void onSuccess() {
                    // The loaded video arrives in the inherited object field; a null result leaves
                    // the screen as it is and stores nothing.
                    video = (LetvVideo) object;
                    if (video != null) {
                        ImageLoader imageLoader = new ImageLoader(
                                getApplicationContext());
                        imageLoader.DisplayImage(video.getImage(), thumbnailView);

                        videoIdView.setText(video.getVideoId());
                        videoNameView.setText(video.getVideoName());
                        videoUniqueView.setText(video.getVideoUnique());
                        
                        //插入本地
                        dbOperator.saveLetvVideoDetail(video);
                    }
                }

                // Falls back to the row saved by an earlier successful load, looked up by the same
                // videoId; if none exists, the views stay blank after the toast.
                @Override
                public void onFailure() {
                    // 获取失败，加载本地数据
                    Toast.makeText(DetailActivity.this, "网络加载失败，加载本地数据！",
                            Toast.LENGTH_LONG).show();
                    LetvVideoDetail lvd = dbOperator
                            .queryLetvVideoDetailByVId(videoId);
                    if (lvd != null) {
                        ImageLoader imageLoader = new ImageLoader(
                                getApplicationContext());
                        imageLoader.DisplayImage(lvd.getImage(), thumbnailView);

                        videoIdView.setText(lvd.getVideoId());
                        videoNameView.setText(lvd.getVideoName());
                        videoUniqueView.setText(lvd.getVideoUnique());

                    }
                }
            });
           
        }

        // Listeners are attached at once, before the load finishes; clicks made before then find
        // video null and are ignored.
        Button button = (Button) this.findViewById(R.id.update);
        button.setOnClickListener(this);

        Button playButton = (Button) this.findViewById(R.id.play);
        playButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (video != null) {
            switch (v.getId()) {
                case R.id.play:
                    // Playback is given only the unique id and this activity.
                    BraroTo braroTo = new BraroTo();
                    braroTo.playVideo(video.getVideoUnique(),
                            this);
                    break;
                case R.id.update:
                    braroTo = new BraroTo();
                    // The held video is changed in place before the request, so it keeps the new
                    // name, tag and description even if the update fails.
                    video.setVideoName("名称更新");
                    video.setTag("标记更新");
                    video.setVideoDesc("描述更新");
                    braroTo.updateVideo(video, new LetvResultHandler() {
                        @Override
                        public void onSuccess() {
                            Toast
                                    .makeText(getApplicationContext(), "更新成功",
                                            Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure() {
                            Toast
                                    .makeText(getApplicationContext(), "更新失败",
                                            Toast.LENGTH_SHORT).show();
                            // code and message are fields of the handler, joined without a
                            // separator.
                            Log.e("LETV", "" + code + message);
                        }
                    });
                    break;
                default:
            }
        }
    }

    @Override
    protected void onDestroy() {
        System.out.println("DetailActivity.onDestroy()");
        super.onDestroy();
    }

}
