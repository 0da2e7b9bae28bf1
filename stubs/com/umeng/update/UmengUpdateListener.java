// Stand-in for the Umeng update SDK's result callback.
package com.umeng.update;

public interface UmengUpdateListener {

	/** updateStatus: 0 有更新，1 没有更新，2 非 wifi，3 超时 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
