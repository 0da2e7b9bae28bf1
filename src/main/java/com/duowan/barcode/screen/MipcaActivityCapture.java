/*
 * Scans a QR code from the camera preview. The camera opens only when the activity is resumed and
 * the preview surface exists, and whichever of those happens second opens it; pausing or losing
 * the surface closes it. Every preview frame is decoded on the callback. The first success closes
 * the camera, plays a beep, and returns the text with a grey thumbnail through an activity result.
 */
package com.duowan.barcode.screen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.duowan.barcode.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 二维码扫描：后置摄像头预览，逐帧解码；成功后返回 "result"（文本）和 "bitmap"（该帧的灰度小图）。
 * 没有摄像头时界面只是等待。
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final int THUMB_MAX = 256;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Together with surfaceHolder, this decides whether the camera may be opened.
     */
    private boolean resumed;
    /**
     * The preview size is read once when the camera opens and used for every frame.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button returns RESULT_CANCELED with no data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // On the first resume the surface may not exist yet, and surfaceCreated opens the camera
        // later.
        if (surfaceHolder != null) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // The flag is cleared first, so a surfaceCreated that arrives while paused does not reopen
        // the camera.
        resumed = false;
        closeCamera();
        super.onPause();
    }

    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (resumed) {
            openCamera();
        }
    }

    /**
     * Size changes are ignored; frames keep the preview size read at open.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder stops onResume from opening the camera without a surface.
        surfaceHolder = null;
        closeCamera();
    }

    private void openCamera() {
        // Both onResume and surfaceCreated can call this, so a second call does nothing.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns null when there is no back-facing camera and throws when the
            // camera is busy or fails. Both cases leave camera null and the screen idle.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only when the device lists it; otherwise the default focus
            // mode stays.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Read after setParameters, so this is the camera's actual preview size.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            // 界面是竖屏，预览转90度；解码不受方向影响
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            // Every frame now reaches onPreviewFrame on this activity.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException e) {
            // If the surface cannot be attached, the camera is released and no preview runs.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before stopping, so no frame arrives after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void onPreviewFrame(byte[] data, Camera camera) {
        // The result is ignored; a failed frame simply waits for the next one.
        decodeFrame(data, previewWidth, previewHeight);
    }

    /**
     * 解码一帧 NV21 预览数据（只用亮度平面）；成功时结束本界面，返回是否解码成功
     */
    public boolean decodeFrame(byte[] data, int width, int height) {
        // The default preview format is NV21, whose first width*height bytes are the luminance
        // plane. This reads that whole plane without cropping or mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result;
        try {
            // ReaderException covers a missing code as well as checksum and format failures, and
            // every one of them just means no code in this frame.
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return false;
        } finally {
            // Runs on both success and failure, so state left by one frame never affects the next.
            reader.reset();
        }
        handleDecode(result.getText(), renderGrey(data, width, height));
        return true;
    }

    /**
     * 把亮度平面画成灰度图，长边不超过 THUMB_MAX
     */
    private Bitmap renderGrey(byte[] data, int width, int height) {
        // The step is ceil(longer side / THUMB_MAX), with a minimum of 1. For 1280x720 it is
        // 1535/256 = 5, giving 256x144; for 640x480 it is 3, giving 213x160.
        int step = Math.max(1, (Math.max(width, height) + THUMB_MAX - 1) / THUMB_MAX);
        int w = width / step;
        int h = height / step;
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Takes every step-th pixel from the luminance plane; & 0xff turns the signed byte
                // into 0 to 255.
                int grey = data[y * step * width + x * step] & 0xff;
                // Copies the grey level into R, G and B with full alpha, so grey 0x80 gives
                // 0xff808080.
                pixels[y * w + x] = 0xff000000 | grey * 0x010101;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private void handleDecode(String text, Bitmap bitmap) {
        // Closing first clears the preview callback, so no later frame can trigger a second
        // result.
        closeCamera();
        // MediaPlayer.create returns null when the sound cannot be prepared; the player releases
        // itself when playback ends, even after the activity finishes.
        MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
        if (beep != null) {
            beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            beep.start();
        }
        Intent data = new Intent();
        data.putExtra("result", text);
        // A Bitmap is Parcelable. The 256-pixel cap keeps this extra small.
        data.putExtra("bitmap", bitmap);
        setResult(RESULT_OK, data);
        finish();
    }
}
