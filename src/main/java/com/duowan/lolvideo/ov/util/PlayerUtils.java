/*
 * Resolves the play URL of one part of a video and reports it through a Handler, with what 1 and
 * the URL string in obj on success, or what 2 on failure. A finished local download is preferred.
 * Otherwise LETV videos are passed to LetvAPI along with the Handler, and other providers are
 * queried through VideosGet on the calling thread.
 */
package com.duowan.lolvideo.ov.util;

import android.os.Handler;
import android.os.Message;

import com.duowan.lolvideo.letvapi.LetvAPI;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.provider.DownloadProvider;
import com.duowan.lolvideo.ov.service.DownloadService;
import com.duowan.lolvideo.videoserver.domain.Provider;
import com.duowan.lolvideo.videoserver.sitegrab.VideosGet;

import java.io.File;

public class PlayerUtils {

	public static void loadPlayURL(Video video, int part, Handler retH) {
		String fileName = DownloadService.getMd5FileName(video, part);
		// The local file is used only when the download record is marked done and the file also
		// exists on disk; otherwise control falls through to the network lookup.
		boolean isCache = DownloadProvider.checkDlFileDone(fileName);
		if (isCache) {
			File file = new File(DownloadService.getFilePath(fileName));
			if (file.exists()) {
				String playUrl = file.getAbsolutePath();
				Message msg = new Message();
				if (playUrl == null) {
					msg.what = 2;
					if (retH != null)
						retH.sendMessage(msg);
					return;
				}
				msg.what = 1;
				msg.obj = playUrl;
				if (retH != null)
					retH.sendMessage(msg);
				return;
			}
		}

		// For LETV, LetvAPI receives retH and sends its own messages, so the codes 1 and 2 are not
		// set here.
		if (Provider.LETV.name().equals(video.videoProvider)) {
			LetvAPI.getVideoPlayUrlByVU(video.videoUnique, retH);
		} else {
			String playUrl = VideosGet.getVideoUrls(video.videoProvider, video.vid, part);
			Message msg = new Message();
			if (playUrl == null) {
				msg.what = 2;
				if (retH != null)
					retH.sendMessage(msg);
			} else {
				msg.what = 1;
				msg.obj = playUrl;
				if (retH != null)
					retH.sendMessage(msg);
			}
		}
	}
}
