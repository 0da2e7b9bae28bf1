/*
 * Entry screen: it initialises BraroTo with the user key and unique, requests a video list and
 * shows it through VideoListAdapter. A successful load is also written to the local database on a
 * background thread, and a failed one falls back to the list stored there. Tapping a row opens
 * DetailActivity with the video's id, and the two buttons open the upload and queue screens. The
 * activity also binds to ListenNetStateService from onCreate until onDestroy and logs each network
 * state the service reports.
 */
package com.duowan.lolvideo.letvapi.demo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.company.commlib.utils.DebugLog;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.db.DBOperator;
import com.duowan.lolvideo.service.ListenNetStateService;
import com.braroto.BraroTo;
import com.braroto.LetvResultHandler;
import com.braroto.LetvVideo;

import java.util.ArrayList;

public class VideoListActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public static final String TAG = VideoListActivity.class.getSimpleName();

    /**
     * Credentials given to BraroTo.init in onCreate.
     */
    public static final String USER_KEY = "YOUR_USER_KEY";

    public static final String USER_UNIQUE = "YOUR_USER_UNIQUE";

    private ListView listView;

    private ArrayList cityList;

    private Spinner spinner;

    private DBOperator dbOperator;
    
    /**
     * Set once the service connects; the binder must be a NetStateServiceBinder or the cast
     * throws.
     */
    private ListenNetStateService receiveMsgService;
    
    /**
     * The same instance is passed to bindService in onCreate and to unbindService in onDestroy, so
     * it is cleared only after unbinding.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            receiveMsgService = ((ListenNetStateService.NetStateServiceBinder)service).getService();
            // The callback only logs; connection changes do not reload the list.
            receiveMsgService.setOnNetworkConnectStateCallBack(new ListenNetStateService.NetworkConnectStateCallBack() {
                @Override
                public void getNetworkInfoState(boolean isConnected, NetworkInfo networkInfo) {
                    DebugLog.i(TAG, "---isConnected----" +isConnected );
                    // networkInfo may be null, in which case only the connected flag is logged.
                    if (null != networkInfo) {
                        DebugLog.i(TAG, "---networkInfo.getTypeName()----" + networkInfo.getTypeName());
                        DebugLog.i(TAG, "---networkInfo.isAvailable()----" + networkInfo.isAvailable());
                        DebugLog.i(TAG, "---networkInfo.getState()----" + networkInfo.getState());
                        DebugLog.i(TAG, "---networkInfo.isConnected()----" + networkInfo.isConnected());
                    }
                }
            });
        }

        // Nothing is cleared here, so receiveMsgService still points to the last service after a
        // disconnect.
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        System.out.println("VideoListActivity.onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.letv_activity_video_list);

        dbOperator = DBOperator.getInstance(this);

        findViewById(R.id.upload_video).setOnClickListener(this);
        findViewById(R.id.uploading_queue).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.video_list);
        listView.setOnItemClickListener(this);
        // init must run before any BraroTo call, because every later request relies on the key
        // and unique it sets.
        BraroTo.init(this.getApplicationContext(), USER_KEY, USER_UNIQUE);
        BraroTo braroTo = new BraroTo();
        // On success the inherited list field holds the videos; on failure code and message hold
        // the error.
        braroTo.getVideoList(0, 100, 1, new LetvResultHandler() {
            @Override
            public void onSuccess() {
                Toast.makeText(VideoListActivity.this,"加载成功",Toast.LENGTH_LONG).show();
                VideoListAdapter videoListAdapter = new VideoListAdapter(
                        VideoListActivity.this, list);
                listView.setAdapter(videoListAdapter);
                
                // Saving the list to the database runs off the UI thread so the list appears
                // without waiting for the write. It saves a copy, since a row's delete changes the
                // shown list meanwhile.
                final ArrayList<LetvVideo> saved = new ArrayList<LetvVideo>(list);
                new Thread(new Runnable() {
                    
                    @Override
                    public void run () {
                        dbOperator.insertLetvVideoList(saved);
                    }
                }).start();
            }

            @Override
            public void onFailure() {
                Toast.makeText(VideoListActivity.this,"网络加载失败，加载本地列表！",Toast.LENGTH_LONG).show();
                Log.e("LETV", "" + code+ message);
                
                //加载本地视频列表
                ArrayList<LetvVideo> localList = new ArrayList<LetvVideo>();
                // The method fills the given list in place, so an empty list after the call means
                // nothing is stored.
                dbOperator.queryLetvVideoList(localList);
                if (localList.size() > 0) {
                    
                    VideoListAdapter videoListAdapter = new VideoListAdapter(
                            VideoListActivity.this, localList);
                    listView.setAdapter(videoListAdapter);
                } else {
                    Toast.makeText(VideoListActivity.this,"本地数据列表为空！",Toast.LENGTH_LONG).show();
                }
            }
        });
        
        // BIND_AUTO_CREATE creates the service if needed; it stays bound until onDestroy.
        Intent intent = new Intent();
        intent.setClass(this, ListenNetStateService.class);
        bindService(intent,serviceConnection,Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_video:
                Intent myIntent = new Intent(this, UploadActivity.class);
                startActivity(myIntent);
                break;
            case R.id.uploading_queue:
                Intent myIntent2 = new Intent(this, QueueActivity.class);
                startActivity(myIntent2);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Rows come from whichever adapter was set, network or local, and both hold LetvVideo
        // items.
        LetvVideo video = (LetvVideo) listView.getItemAtPosition(position);

        Intent intent = new Intent(this, DetailActivity.class);
        // The "videoId" key must match the one DetailActivity reads from its extras.
        intent.putExtra("videoId", video.getVideoId());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        System.out.println("VideoListActivity.onDestroy()");
        // Pairs with the bind in onCreate; after this the network callback set on connect is no
        // longer reached through this activity.
        unbindService(serviceConnection);
        serviceConnection=null;
        super.onDestroy();
    }

}
