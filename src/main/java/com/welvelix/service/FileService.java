/*
 * Stores resume progress in the private preferences file filedownlog, one long per worker under
 * the key downKey#id, which FileDownloader reads, updates and deletes.
 */
package com.welvelix.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 断点续传记录：按下载key保存每个线程已下载的字节数
 */
public class FileService {
	private static final String PREF_NAME = "filedownlog";
	private static final String SEP = "#";

	private SharedPreferences sp;

	public FileService(Context context) {
		sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 线程id -> 已下载长度，没有记录时为空
	 */
	public Map<Integer, Long> getData(String downKey) {
		Map<Integer, Long> data = new HashMap<Integer, Long>();
		// The separator in the prefix keeps key a from matching records of key ab.
		String prefix = downKey + SEP;
		for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
			if (e.getKey().startsWith(prefix)) {
				// Every matching value must be a Long, as update writes it, or the cast throws.
				data.put(Integer.valueOf(e.getKey().substring(prefix.length())), (Long) e.getValue());
			}
		}
		return data;
	}

	/**
	 * Only the given ids are written; ids absent from data keep their older values.
	 */
	public void update(String downKey, Map<Integer, Long> data) {
		SharedPreferences.Editor editor = sp.edit();
		for (Map.Entry<Integer, Long> e : data.entrySet()) {
			editor.putLong(downKey + SEP + e.getKey(), e.getValue());
		}
		// commit() fails and swallows the interrupt when the saving thread is interrupted, as a
		// download's stop does: it is set again, so that the downloader still stops
		if (!editor.commit()) {
			Thread.currentThread().interrupt();
		}
	}

	public void deleteWithDownKey(String downKey) {
		String prefix = downKey + SEP;
		SharedPreferences.Editor editor = sp.edit();
		// Removes only keys with this prefix, so other downloads keep their records.
		for (String key : sp.getAll().keySet()) {
			if (key.startsWith(prefix)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}

	/**
	 * Clears every record of every download.
	 */
	public void deleteAllDownloadMsg() {
		sp.edit().clear().commit();
	}
}
