/*
 * Extends the inherited scan screen so that a scanned page URL is shown and then looked up as a
 * video on a pooled HTTP thread. The result is posted back to uiHandler, which fills mMsgTextView
 * according to the message code. One click listener serves two inherited buttons: it either plays
 * the looked-up video through VideoPlayHandler or turns the edit-box text into a QR image with an
 * icon in its center. mVideo links the two paths, since only a code-1 message sets it and the play
 * button reads it.
 */
package com.duowan.lolvideo.qrcodescanner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.duowan.barcode.screen.MainActivity;
import com.duowan.barcode.zxing.encoding.EncodingHandler;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.handle.VideoPlayHandler;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ov.util.ExecuteUtils;
import com.duowan.lolvideo.ov.util.StringUtils;
import com.duowan.lolvideo.service.ListenNetStateService;
import com.google.zxing.WriterException;

public class QRCodeMainActivity extends MainActivity {

	/**
	 * Last video returned by a lookup; it stays null until a code-1 message arrives, and that null
	 * is what the play button checks.
	 */
	private Video mVideo;
	private VideoPlayHandler videoPlayHandler;

	/********** ui handler start **********/
	protected Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			System.err.println("msg.obj : " + msg.obj);
			// Codes: 1 carries a Video, 2 carries a string from the provider, 3 means no network
			// and is sent without obj, and -1 means the lookup gave nothing usable.
			switch (msg.what) {
			case 1:
				// The cast holds because the worker uses code 1 only when the result is a Video.
				mVideo = (Video) msg.obj;
				StringBuffer sb = new StringBuffer();
				sb.append("vid: " + mVideo.vid + "\n");
				sb.append("createTime: " + mVideo.createTime + "\n");
				sb.append("videoProvider: " + mVideo.videoProvider + "\n");
				sb.append("videoSegTotalNum: " + mVideo.videoSegTotalNum + "\n");
				sb.append("name: " + mVideo.title + "\n");
				System.err.println("sb.toString() : " + sb.toString());
				mMsgTextView.setText(sb.toString());
				break;
			case 2:
				mMsgTextView.setText(msg.obj.toString());
				break;
			case 3:
				mMsgTextView.setText("没有网络！");
				break;
			case -1:
				Toast.makeText(QRCodeMainActivity.this, "加载视频信息失败！", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	/********** ui handler end **********/

	/********** Listener start **********/
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Buttons are told apart by identity, since this one listener is attached to both.
			if (v == mButton2) {
				if (null != mVideo) {
					// Plays the most recent successful lookup; a failed lookup (-1) leaves the
					// previous mVideo in place.
					videoPlayHandler.play(mVideo);
				} else {
					Toast.makeText(QRCodeMainActivity.this, "视频为空！", Toast.LENGTH_SHORT).show();
				}
			} else if (v == mButton3) {
				String QRstr = mEditText.getText().toString();
				// Empty text gets a toast instead of a QR image.
				if (!StringUtils.isEmpty(QRstr)) {
					createQRBitmap(QRstr);
				} else {
					Toast.makeText(QRCodeMainActivity.this, "内容为空！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/********** Listener end **********/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mButton2.setOnClickListener(onClickListener);
		mButton3.setOnClickListener(onClickListener);
		videoPlayHandler = new VideoPlayHandler(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The scan request made by the inherited screen.
		case SCANNING_REQUEST_CODE:
			// Only a successful scan triggers the lookup; a cancelled scan changes nothing.
			if (resultCode == RESULT_OK) {
				// The scanner returns decoded text under "result" and a capture image under
				// "bitmap". The text fills both the label and the edit box, so it can be
				// re-encoded with button 3.
				Bundle bundle = data.getExtras();
				String pageUrl = bundle.getString("result");
				mTextView.setText(pageUrl);
				mEditText.setText(pageUrl);
				mImageView.setImageBitmap((Bitmap) data.getParcelableExtra("bitmap"));
				getVideoByQRCodeReturnPageUrl(pageUrl);
			}
			break;
		}
	}

	protected void getVideoByQRCodeReturnPageUrl(final String pageUrl) {
		// isContected is a static flag on the network service; when it is false, no request is
		// made and code 3 is posted at once.
		if (!ListenNetStateService.isContected) {
			uiHandler.sendEmptyMessage(3);
		} else {
			ExecuteUtils.getHttpExecutor().execute(new Runnable() {
				@Override
				public void run() {
					// The message comes from uiHandler's pool on the worker thread and is sent
					// back. handleMessage therefore runs on the thread that created the handler,
					// the main thread, where views may be touched.
					Message msg = uiHandler.obtainMessage();
					Object object = VideoProvider.queryVideoByQRCodePageUrl(pageUrl);
					// A null result, or any type other than Video or String, falls to code -1.
					if (null != object && object instanceof Video) {
						msg.what = 1;
						msg.obj = object;
					} else if (null != object && object instanceof String) {
						msg.what = 2;
						msg.obj = object;
					} else {
						msg.what = -1;
					}
					uiHandler.sendMessage(msg);
				}
			});
		}
	}

	protected void createQRBitmap(String QRstr) {
		try {
			// Encodes first, then paints the desktop drawable over the center. A WriterException
			// skips the image update, so the previous code stays shown.
			Bitmap qrBitmap_ = EncodingHandler.createQRCode(QRstr);
			Bitmap centralBitmap_ = getBitmapFromResources(R.drawable.desktop);
			qrBitmap_ = EncodingHandler.addCentralBitmapInQRBitmap(qrBitmap_, centralBitmap_);
			mEncodeImageView.setImageBitmap(qrBitmap_);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	public Bitmap getBitmapFromResources(int resId) {
		// Decodes the drawable on every call; nothing is cached.
		return BitmapFactory.decodeResource(getResources(), resId);
	}

}
