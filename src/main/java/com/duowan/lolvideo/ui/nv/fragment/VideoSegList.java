/*
 * Expands video.vidsInfo, a JSON array of vid entries, into one VideoSeg per segment in array
 * order, then trims or pads the list so its size equals video.videoSegTotalNum; the list is empty
 * when that number is zero or less.
 */
package com.duowan.lolvideo.ui.nv.fragment;

import com.company.commlib.utils.DebugLog;
import com.duowan.lolvideo.ov.domain.Video;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个视频的全部片段，由vidsInfo解析
 */
public class VideoSegList {
	private static final String TAG = VideoSegList.class.getSimpleName();

	public List<VideoSeg> videoTotalSegs = new ArrayList<VideoSeg>();

	public int getVideoSegTotalNum() {
		return videoTotalSegs.size();
	}

	/**
	 * vidsInfo形如[{vid:"X",seg_num:2},...]，每个vid展开为seg_num段（段号从0起）。
	 * 段数以video.videoSegTotalNum为准：多的截掉，少的沿用最后一个vid往后补齐。
	 */
	public static VideoSegList parseVidsInfo(Video video) {
		VideoSegList list = new VideoSegList();
		String vid = video.vid;
		String videoUnique = video.videoUnique;
		int index = 0;
		try {
			JSONArray array = new JSONArray(video.vidsInfo);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				vid = obj.getString("vid");
				videoUnique = vid;
				int segNum = obj.optInt("seg_num", 1);
				for (index = 0; index < segNum; index++) {
					list.videoTotalSegs.add(new VideoSeg(vid, videoUnique, video.videoProvider, index));
				}
			}
		} catch (JSONException e) {
			// A parse error keeps the segments added so far; the padding below then continues from
			// the last vid read, or from video.vid if none was read.
			DebugLog.e(TAG, "parseVidsInfo : " + e);
		}
		while (list.videoTotalSegs.size() > video.videoSegTotalNum) {
			list.videoTotalSegs.remove(list.videoTotalSegs.size() - 1);
		}
		// Padding resumes the index where the last loop stopped: [{vid:"A",seg_num:2},{vid:"B"}]
		// with a total of 4 gives A0, A1, B0, then B1.
		while (list.videoTotalSegs.size() < video.videoSegTotalNum) {
			list.videoTotalSegs.add(new VideoSeg(vid, videoUnique, video.videoProvider, index++));
		}
		return list;
	}
}
