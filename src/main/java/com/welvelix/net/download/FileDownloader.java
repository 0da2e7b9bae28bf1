/*
 * Downloads one URL into saveDir/fileName with threadNum worker threads, each filling its own byte
 * range of a file preallocated to full length. download blocks the caller while it gets the
 * length, reuses or resets the per-worker counts that FileService keeps under downloadKey, starts
 * the workers, then polls them to report progress and save counts. The shared DlLock pauses the
 * poller and the workers alike. A wait that ends while still paused is a stop, and it ends in
 * InterruptedException.
 */
package com.welvelix.net.download;

import android.content.Context;

import com.company.commlib.utils.DebugLog;
import com.duowan.lolvideo.ov.domain.Download;
import com.welvelix.service.FileService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载器：多线程分块下载到saveDir/fileName，用Range断点续传，续传记录保存在FileService中
 */
public class FileDownloader implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = FileDownloader.class.getSimpleName();

	private transient FileService fileService;
	private transient DownloadStatesListener statesListener;
	private transient Download download;
	/**
	 * Pause control shared with the worker threads; when it is null, the download cannot be
	 * paused.
	 */
	private DlLock lock;

	/**
	 * Key of the resume records. The shorter constructor uses the URL as the key, and
	 * setDownloadUrl leaves the key unchanged, so records survive a URL change.
	 */
	private String downloadKey;
	private String downloadUrl;
	private String fileName;
	private File saveDir;
	private int threadNum;
	/** 文件总长度，-1表示未知 */
	private long fileSize = -1;
	private long notifyUIupdateTimeStamp;

	public FileDownloader(Context context, String downloadKey, String downloadUrl, String fileName,
			File saveDir, int threadNum) {
		this.fileService = new FileService(context);
		this.downloadKey = downloadKey;
		this.downloadUrl = downloadUrl;
		this.fileName = fileName;
		this.saveDir = saveDir;
		this.threadNum = threadNum;
	}

	public FileDownloader(Context context, String downloadUrl, String fileName, File saveDir,
			int threadNum) {
		this(context, downloadUrl, downloadUrl, fileName, saveDir, threadNum);
	}

	public void setLock(DlLock lock) {
		this.lock = lock;
	}

	public void setDownloadStatesListener(DownloadStatesListener statesListener) {
		this.statesListener = statesListener;
	}

	public Download getDownload() {
		return download;
	}

	public void setDownload(Download download) {
		this.download = download;
	}

	public String fileName() {
		return fileName;
	}

	public long getNotifyUIupdateTimeStamp() {
		return notifyUIupdateTimeStamp;
	}

	public void setNotifyUIupdateTimeStamp(long notifyUIupdateTimeStamp) {
		this.notifyUIupdateTimeStamp = notifyUIupdateTimeStamp;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * 换地址后文件长度要重新获取
	 */
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
		// -1 makes doDownload request the length again; old records are reused only if the file on
		// disk still has that length.
		fileSize = -1;
	}

	/**
	 * 当前地址的文件长度，获取失败时为-1（失败原因由download()抛出）
	 */
	public long getFileSize() {
		if (fileSize < 0) {
			try {
				fileSize = requestFileSize();
			} catch (Exception e) {
				DebugLog.e(TAG, "getFileSize() : " + e);
			}
		}
		return fileSize;
	}

	/**
	 * 下载文件，阻塞到完成；最终大小只回报一次。暂停时线程在DlLock上等待，停止时抛出InterruptedException。
	 * 地址过期(403/410)时通过errorDownload(this, e, -100)让调用者换地址，不再抛出。
	 */
	public long download(DownloadProgressListener listener) throws Exception {
		try {
			return doDownload(listener);
		} catch (DownLoadException e) {
			int code = e.getErrorCode();
			// Only 403 or 410 with a statesListener set becomes the -100 callback and a return of
			// 0, which is not a size; every other error is rethrown.
			if ((code == 403 || code == 410) && statesListener != null) {
				statesListener.errorDownload(this, e, -100);
				return 0;
			}
			throw e;
		}
	}

	private long doDownload(DownloadProgressListener listener) throws Exception {
		if (fileSize <= 0) {
			fileSize = requestFileSize();
		}
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		File saveFile = new File(saveDir, fileName);
		Map<Integer, Long> data = fileService.getData(downloadKey);
		// 记录与临时文件对不上时从头下载
		if (data.size() != threadNum || !saveFile.exists() || saveFile.length() != fileSize) {
			// Any mismatch, for example 2 saved records for threadNum 3, resets every range to 0
			// and rebuilds the file.
			data.clear();
			for (int i = 1; i <= threadNum; i++) {
				data.put(i, 0L);
			}
			RandomAccessFile raf = new RandomAccessFile(saveFile, "rw");
			raf.setLength(fileSize);
			raf.close();
		}
		if (statesListener != null) {
			statesListener.prepareDownload(Integer.valueOf((int) fileSize));
		}

		ThreadGroup group = download != null ? download.threadGroup : Thread.currentThread().getThreadGroup();
		// Ceiling division: fileSize 10 and threadNum 3 give block 4 and ranges [0,3], [4,7],
		// [8,9]. With more threads than bytes, the trailing ranges end below their start, and
		// those workers return at once.
		long block = (fileSize + threadNum - 1) / threadNum;
		DownloadThread[] threads = new DownloadThread[threadNum];
		for (int i = 0; i < threadNum; i++) {
			long start = i * block;
			threads[i] = new DownloadThread(group, saveFile, start, Math.min(fileSize, start + block) - 1, data.get(i + 1));
			threads[i].start();
		}
		if (statesListener != null) {
			statesListener.startDownload();
		}

		long reported = -1;
		boolean stopNotified = false;
		try {
			DownloadThread alive;
			// Loops while any worker is alive; joining the first live worker for at most 500 ms
			// sets the pace of reporting and saving.
			while ((alive = firstAlive(threads)) != null) {
				// On pause, progress is saved and stopDownload is sent before blocking;
				// stopNotified keeps the catch block from sending it a second time.
				if (lock != null && lock.isPause) {
					saveProgress(threads);
					if (statesListener != null) {
						statesListener.stopDownload();
					}
					stopNotified = true;
					lock.waitDL();
					// waitDL吞掉了中断：醒来仍是暂停状态说明下载被停止
					if (lock.isPause) {
						throw new InterruptedException("download stopped");
					}
					stopNotified = false;
				} else {
					alive.join(500);
				}
				long size = downloadedSize(threads);
				// The full size is never reported here; it is reported once, below, and only after
				// every worker succeeds.
				if (size != reported && size < fileSize) {
					listener.onDownloadSize(size);
					reported = size;
				}
				saveProgress(threads);
			}
		} catch (InterruptedException e) {
			for (DownloadThread t : threads) {
				t.interrupt();
			}
			// a stopped download ends with its threads, so that none writes to the file afterwards
			for (DownloadThread t : threads) {
				while (t.isAlive()) {
					try {
						t.join();
					} catch (InterruptedException again) {
						// stopped again: still waiting for the thread
					}
				}
			}
			saveProgress(threads);
			if (statesListener != null && !stopNotified) {
				statesListener.stopDownload();
			}
			throw e;
		}
		// Saved before the error check, so a failed worker's bytes count toward the next attempt.
		saveProgress(threads);
		for (DownloadThread t : threads) {
			if (t.error != null) {
				throw t.error;
			}
		}

		// Records are deleted only on full success, so any failure leaves them in place for
		// resuming.
		fileService.deleteWithDownKey(downloadKey);
		listener.onDownloadSize(fileSize);
		if (statesListener != null) {
			statesListener.finishDownload();
		}
		return fileSize;
	}

	private static DownloadThread firstAlive(DownloadThread[] threads) {
		for (DownloadThread t : threads) {
			if (t.isAlive()) {
				return t;
			}
		}
		return null;
	}

	private static long downloadedSize(DownloadThread[] threads) {
		long size = 0;
		for (DownloadThread t : threads) {
			size += t.downLength;
		}
		return size;
	}

	private void saveProgress(DownloadThread[] threads) {
		Map<Integer, Long> data = new HashMap<Integer, Long>();
		for (int i = 0; i < threads.length; i++) {
			data.put(i + 1, threads[i].downLength);
		}
		fileService.update(downloadKey, data);
	}

	private HttpURLConnection openConnection() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		// Identity encoding stops transparent gzip, which would hide the length and make byte
		// offsets not match the file.
		conn.setRequestProperty("Accept-Encoding", "identity");
		return conn;
	}

	/**
	 * Reads only the status and Content-Length, then disconnects. A status of 400 or more throws
	 * with that status, and a missing or zero length throws with -1.
	 */
	private long requestFileSize() throws Exception {
		HttpURLConnection conn = openConnection();
		try {
			int code = conn.getResponseCode();
			if (code >= 400) {
				throw new DownLoadException(code, "HTTP " + code + " : " + downloadUrl);
			}
			long length = conn.getContentLengthLong();
			if (length <= 0) {
				throw new DownLoadException(-1, "unknown file size : " + downloadUrl);
			}
			return length;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 下载[start, end]一块，downLength为该块已下载字节数
	 */
	private class DownloadThread extends Thread {
		private File saveFile;
		private long start;
		private long end;
		/**
		 * Bytes already written in this range, starting from the saved record; only this worker
		 * writes it, while the poller reads it.
		 */
		volatile long downLength;
		volatile Exception error;

		DownloadThread(ThreadGroup group, File saveFile, long start, long end, long downLength) {
			super(group, "FileDownloader-" + start);
			this.saveFile = saveFile;
			this.start = start;
			this.end = end;
			this.downLength = downLength;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			try {
				// Resume offset: range [4,7] with downLength 2 requests bytes=6-7; an empty or
				// finished range returns without connecting.
				long from = start + downLength;
				if (from > end) {
					return;
				}
				conn = openConnection();
				conn.setRequestProperty("Range", "bytes=" + from + "-" + end);
				int code = conn.getResponseCode();
				if (code >= 400) {
					throw new DownLoadException(code, "HTTP " + code + " : " + downloadUrl);
				}
				InputStream in = conn.getInputStream();
				// 服务器不支持Range时跳过已下载部分
				for (long skip = code == HttpURLConnection.HTTP_PARTIAL ? 0 : from; skip > 0;) {
					long n = in.skip(skip);
					if (n <= 0) {
						throw new IOException("stream ended before offset " + from);
					}
					skip -= n;
				}
				raf = new RandomAccessFile(saveFile, "rw");
				raf.seek(from);
				byte[] buffer = new byte[8 * 1024];
				while (start + downLength <= end) {
					// Checked between reads: the worker blocks in waitDL, and if it is still
					// paused on waking, that counts as a stop.
					if (lock != null && lock.isPause) {
						lock.waitDL();
						if (lock.isPause) {
							throw new InterruptedException("download stopped");
						}
					}
					// Never reads past end: range [8,9] with nothing read asks for at most 2
					// bytes, so extra data in a 200 reply is left unread.
					int len = in.read(buffer, 0, (int) Math.min(buffer.length, end - start - downLength + 1));
					if (len == -1) {
						throw new IOException("stream ended at " + (start + downLength));
					}
					raf.write(buffer, 0, len);
					downLength += len;
				}
			} catch (Exception e) {
				error = e;
			} finally {
				try {
					if (raf != null) {
						raf.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
