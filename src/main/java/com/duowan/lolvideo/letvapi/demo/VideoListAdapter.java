/*
 * Shows a list of LetvVideo items in rows inflated from letv_video_item, each with a name, an
 * image drawn through ImageLoader and a delete button. The adapter is the click listener for every
 * delete button, and the row position travels in the button's tag. onClick passes the video id and
 * a LetvResultHandler to BraroTo.deleteVideo. On success the handler finds the entry by id in the
 * shared videoList, removes it and calls notifyDataSetChanged so the list redraws.
 */
package com.duowan.lolvideo.letvapi.demo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.letvapi.util.ImageLoader;
import com.braroto.BraroTo;
import com.braroto.LetvResultHandler;
import com.braroto.LetvVideo;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter implements View.OnClickListener{

	private Activity activity;
	/**
	 * This is the caller's own list instance, so removals made here change the caller's list as
	 * well.
	 */
	private List<LetvVideo> videoList;
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	
	public VideoListAdapter(Activity activity, List<LetvVideo> videoList) {
		super();
		this.activity = activity;
		this.videoList = videoList;
		this.inflater = (LayoutInflater) this.activity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever an item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the list offers one; a new row is inflated only when
		// convertView is null.
		View result = convertView;
		if (convertView == null) {
			result = inflater.inflate(R.layout.letv_video_item, null);
		}
		
		LetvVideo video = videoList.get(position);

		TextView text = (TextView) result.findViewById(R.id.text);
		ImageView image = (ImageView) result.findViewById(R.id.image);
		text.setText(video.getVideoName());
		Button button = (Button) result.findViewById(R.id.delete);
		// The tag is reset on every bind because a recycled row's button may still hold the
		// position of the row it showed before.
		button.setTag(Integer.valueOf(position));
		button.setOnClickListener(this);
		
		this.imageLoader.DisplayImage(video.getImage(), image);
		return result;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.delete:
			// Reads back the position that getView stored on this button.
			Integer index = (Integer) view.getTag();
			LetvVideo video = this.videoList.get(index);
			String videoId = video.getVideoId();
			BraroTo braroTo = new BraroTo();
			LetvResultHandler resultHandler = new LetvResultHandler() {
				
				@Override
				public void onSuccess() {
					Toast.makeText(activity.getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
					String videoId = (String) object;
					// The entry is looked up by id rather than by the clicked position because the
					// list may change while the request is pending. deleteIndex counts the entries
					// before the first match.
					int deleteIndex = 0;
					for (LetvVideo video : videoList) {
						if (video.getVideoId().equals(videoId)) {
							break;
						} else {
							deleteIndex++;
						}
					}
					videoList.remove(deleteIndex);
					VideoListAdapter.this.notifyDataSetChanged();
				}
				
				@Override
				public void onFailure() {
					Toast.makeText(activity.getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
					Log.e("LETV", code + message);
				}
			};
			// The object field carries the id to onSuccess, which uses it to find the entry to
			// remove.
			resultHandler.object = videoId;
			braroTo.deleteVideo(videoId, resultHandler);
			break;
		default:
			break;
		}
	}

	private void batchDeleteTest() {
		List<String> videoIds = new ArrayList<String>();
		videoIds.add("6286");
		videoIds.add("6282");
		videoIds.add("6284");
		
		BraroTo braroTo = new BraroTo();
		
		// Uses the same success and failure handling as the single delete, for a batch of three
		// ids sent through batchDeleteVideo.
		LetvResultHandler resultHandler = new LetvResultHandler() {
			@Override
			public void onSuccess() {
				Toast.makeText(activity.getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
				String videoId = (String) object;
				int deleteIndex = 0;
				for (LetvVideo video : videoList) {
					if (video.getVideoId().equals(videoId)) {
						break;
					} else {
						deleteIndex++;
					}
				}
				videoList.remove(deleteIndex);
				VideoListAdapter.this.notifyDataSetChanged();
			}
			@Override
			public void onFailure() {
				Toast.makeText(activity.getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
				Log.e("LETV", code + message);
			}
		};
		braroTo.batchDeleteVideo(videoIds, resultHandler);
	}

}
