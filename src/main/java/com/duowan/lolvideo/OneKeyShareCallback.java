/*
 * Turns each share outcome into a Message for ShareSDK.handler, with the outcome code in what and
 * a user-facing text under the "text" key of its data; the text names the platform through
 * ShareSDK.getWeiboName. sendMessage queues the message on the handler's own thread, so these
 * callbacks may arrive on any thread.
 */
package com.duowan.lolvideo;

import android.os.Message;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import com.duowan.lolvideo.ov.adapter.ShareSDK;

import java.util.HashMap;

public class OneKeyShareCallback implements WeiboActionListener {
    @Override
    public void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> hashMap) {
        String txt = "该视频成功分享到" + ShareSDK.getWeiboName(weibo);
        Message msg = ShareSDK.handler.obtainMessage();
        // what encodes the outcome: 2 success, 0 cancel, -1 error; 1 is the handler's help picture.
        msg.what = 2;
        // getData creates an empty Bundle on its first call, so the pooled message needs no setup
        // before putString.
        msg.getData().putString("text", txt);
        ShareSDK.handler.sendMessage(msg);
    }

    @Override
    public void onError(AbstractWeibo weibo, int action, Throwable t) {
        String txt = "该视频" + ShareSDK.getWeiboName(weibo) + " 分享失败";
        Message msg = ShareSDK.handler.obtainMessage();
        msg.what = -1;
        msg.getData().putString("text", txt);
        ShareSDK.handler.sendMessage(msg);
    }

    @Override
    public void onCancel(AbstractWeibo weibo, int action) {
        String txt = "该视频" + ShareSDK.getWeiboName(weibo) + " 分享取消";
        Message msg = ShareSDK.handler.obtainMessage();
        msg.what = 0;
        msg.getData().putString("text", txt);
        ShareSDK.handler.sendMessage(msg);
    }
}
