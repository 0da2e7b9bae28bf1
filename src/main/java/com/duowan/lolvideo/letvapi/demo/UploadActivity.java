/*
 * Lets the user pick a video through the system chooser and upload it with BraroTo. A pick returns
 * to onActivityResult, which turns the content URI into a file path, shows it and prefills the
 * name field with the file name. The upload button then starts an upload under that name and opens
 * a progress dialog. The activity is the uploader's callback, so each state change updates the
 * dialog's title, bar and size text until onPause detaches it.
 */
package com.duowan.lolvideo.letvapi.demo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.lolvideo.R;
import com.braroto.BraroTo;
import com.braroto.LetvUploader;

import java.io.File;

public class UploadActivity extends Activity implements View.OnClickListener,
        LetvUploader.Callback {

    /**
     * Request code for the chooser; onActivityResult acts only on results carrying it.
     */
    private static final int SELECT_VIDEO = 3;

    private EditText editText;

    private Button select;

    private Button upload;

    private TextView textView;

    /**
     * Empty until a pick yields a path; uploadVideo does nothing while it is empty.
     */
    private String filePath = "";

    private ProgressDialog dialog;

    /**
     * The upload started last; onPause clears its callback.
     */
    private LetvUploader uploader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.letv_activity_upload);
        initView();
    }

    private void initView() {
        select = (Button) this.findViewById(R.id.select);
        select.setOnClickListener(this);

        textView = (TextView) findViewById(R.id.video_path);

        upload = (Button) this.findViewById(R.id.upload);
        upload.setOnClickListener(this);

        editText = (EditText) this.findViewById(R.id.video_name);
    }

    public void selectVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser result comes back to onActivityResult with SELECT_VIDEO as its request code.
        startActivityForResult(Intent.createChooser(intent, "Select a Video "),
                SELECT_VIDEO);
    }

    public void uploadVideo() {
        String videoName = editText.getText().toString();
        // Without a picked file the button does nothing and shows no message.
        if (filePath != null && !filePath.equals("")) {
            BraroTo braroTo = new BraroTo();
            try {
                // The text field is passed as the video name. It was prefilled with the file name
                // when the file was picked.
                uploader = braroTo.uploadVideo(filePath,
                        videoName);
                // From here on, onStateChanged updates the dialog.
                uploader.setCallback(this);
                dialog = new ProgressDialog(this);
                dialog.setTitle("正在上传...");
                // Sizes are divided by 1000 and tagged k; an initial size of 2500000 shows as
                // "0k/2500k".
                dialog.setMessage("0k/"
                        + (uploader.getVideo().getInitialSize() / 1000) + "k");
                dialog.setIndeterminate(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setProgress(0);
                dialog.show();
            } catch (Exception e) {
                // If uploadVideo throws, uploader keeps its previous value and no dialog is shown;
                // the failure is only logged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select:
                selectVideo();
                break;
            case R.id.upload:
                uploadVideo();
                break;
        }
    }

    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Video.Media.DATA };
        // Reads the file system path from the MediaStore DATA column of the first row, or null when
        // the provider gives no cursor, no such column or no row. The cursor lifecycle is tied to
        // the activity by managedQuery.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor == null ? -1 : cursor
                .getColumnIndex(MediaStore.Video.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst()) {
            return null;
        }
        return cursor.getString(column_index);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_VIDEO) {
                System.out.println("SELECT_VIDEO");
                Uri selectedVideoUri = data.getData();
                String path = getRealPathFromURI(selectedVideoUri);
                if (path == null) {
                    // The pick gave no file to upload; the previous filePath stays.
                    Toast.makeText(this, "无法读取所选视频的文件路径", Toast.LENGTH_SHORT).show();
                    return;
                }
                filePath = path;
                System.out.println("SELECT_VIDEO Path : " + filePath);
                textView.setText(filePath);
                // Prefills the name with the last path segment, so /sdcard/a/clip.mp4 gives
                // clip.mp4; the user may edit it before uploading.
                editText.setText(new File(filePath).getName());
            }
        }
    }

    @Override
    public void onStateChanged(LetvUploader uploader) {
        // dialog is null until an upload has started.
        if (dialog != null) {
            dialog.setTitle("状态：" + uploader.getUploadStatus());
            // Same percentage as the queue list: 5000 of 20000 gives 25. The message text shows
            // both sizes divided by 1000.
            dialog.setProgress((int) (uploader.getUploadSize() * 100 / uploader
                    .getVideo().getInitialSize()));
            dialog.setMessage((uploader.getUploadSize() / 1000) + "k/"
                    + (uploader.getVideo().getInitialSize() / 1000) + "k");
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (uploader != null) {
            // Dialog updates stop when the activity leaves the foreground; nothing in this class
            // sets the callback again, so the dialog is not refreshed after the user returns.
            uploader.setCallback(null);
        }
    }

}
