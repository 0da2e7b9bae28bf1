// Stand-in for the Umeng update SDK's download-finished callback.
package com.umeng.update;

public interface UmengDownloadListener {

	void OnDownloadEnd(int result);
}
