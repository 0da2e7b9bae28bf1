/*
 * Runs a scan screen: a button clears the previous result and starts MipcaActivityCapture for a
 * result, and onActivityResult shows the text and image that come back. The field mBitmap links
 * the two steps, because the click handler recycles whatever bitmap the last successful scan
 * stored. The layout and the view ids are looked up by name at runtime instead of through
 * generated constants.
 */
package com.duowan.barcode.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class MainActivity extends Activity {
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult; results under
     * any other code are ignored there.
     */
    protected static final int SCANNING_REQUEST_CODE = 1;
    protected Bitmap mBitmap;
    protected Button mButton1;
    protected Button mButton2;
    protected Button mButton3;
    protected EditText mEditText;
    protected Bitmap mEncodeBitmap;
    protected ImageView mEncodeImageView;
    protected ImageView mImageView;
    protected TextView mMsgTextView;
    protected TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resource = getResources();
        String pkgName = getPackageName();
        // getIdentifier returns 0 when a name is not found, so renaming the layout or any of these
        // ids in the resources makes this setup fail rather than fall back.
        setContentView(resource.getIdentifier("qrcode_activity", "layout", pkgName));
        this.mTextView = (TextView) findViewById(resource.getIdentifier("qrcode_result", "id", pkgName));
        this.mImageView = (ImageView) findViewById(resource.getIdentifier("qrcode_bitmap", "id", pkgName));
        this.mButton1 = (Button) findViewById(resource.getIdentifier("button1", "id", pkgName));
        this.mButton2 = (Button) findViewById(resource.getIdentifier("button2", "id", pkgName));
        this.mButton3 = (Button) findViewById(resource.getIdentifier("button3", "id", pkgName));
        this.mMsgTextView = (TextView) findViewById(resource.getIdentifier("msg_result", "id", pkgName));
        this.mEditText = (EditText) findViewById(resource.getIdentifier("encode_ev", "id", pkgName));
        this.mEncodeImageView = (ImageView) findViewById(resource.getIdentifier("encode_iv", "id", pkgName));
        this.mButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, MipcaActivityCapture.class);
                // The previous scan's pixel memory is released before a new scan; the null check
                // covers the first click, when no scan has returned yet.
                if (MainActivity.this.mBitmap != null) {
                    MainActivity.this.mBitmap.recycle();
                }
                MainActivity.this.mImageView.setImageBitmap(null);
                MainActivity.this.mMsgTextView.setText("");
                MainActivity.this.mTextView.setText("");
                // An existing capture activity above this one is brought forward instead of
                // stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MainActivity.this.startActivityForResult(intent, SCANNING_REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNING_REQUEST_CODE:
                // Cancelled or failed scans leave the cleared views empty.
                if (resultCode != RESULT_OK) {
                    return;
                }
                // The returned intent's extras supply the decoded text under "result", and the
                // image comes from the "bitmap" extra.
                Bundle bundle = data.getExtras();
                this.mTextView.setText(bundle.getString("result"));
                // Kept in the field so that the next click can recycle it.
                this.mBitmap = (Bitmap) data.getParcelableExtra("bitmap");
                this.mImageView.setImageBitmap(this.mBitmap);
                return;
            default:
                return;
        }
    }
}
