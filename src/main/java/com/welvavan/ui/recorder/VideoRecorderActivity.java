/*
 * Hosts a camera preview, a record button and a video chooser fragment, and closes with result
 * code 521 on both paths. When recording, the button starts or stops the VideoRecorder, whose
 * callback shows the time recorded and, once stopped, opens EditVideoActivity on the output file.
 * On the chooser path, an answer carrying a path and a length is completed here with the frame
 * size read by FFCodec and the file's byte size.
 */
package com.welvavan.ui.recorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.utils.PathUtils;
import com.welvavan.framework.base.utils.TimeUtils;
import com.welvavan.framework.base.utils.ToastUtils;
import com.welvavan.ui.base.BaseActivity;
import com.welvavan.utils.AVInfo;
import com.welvavan.utils.FFCodec;
import com.welvavan.video.recorder.RecordListener;
import com.welvavan.video.recorder.VideoRecorder;
import com.welvavan.video.views.CameraPreviewView;

import java.io.File;

/**
 * The video screen of a post: records from the camera (up to VideoRecorder.MAX_DURATION, showing
 * the time recorded), or lists the device's videos to choose from. A finished recording opens in
 * the editor (request 518), which answers 519 with the trimmed file's path, length (µs), width,
 * height and size; the chosen video's preview answers 267 with its path and length. This screen
 * then answers 521 with the path, length, width, height and size.
 */
public class VideoRecorderActivity extends BaseActivity {

    /**
     * Created once in onCreate, writing into PathUtils' video directory. The button, the lifecycle
     * methods and the editor launch all go through it.
     */
    private VideoRecorder recorder;
    private TextView recordButton;
    private TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_recorder);
        // Adds the fragment only on a first start. After recreation the fragment manager restores
        // the chooser itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.video_recorder_container, VideoChooserFragment.newInstance()).commit();
        }
        progressText = (TextView) findViewById(R.id.video_recorder_progress);
        recordButton = (TextView) findViewById(R.id.video_recorder_record);
        recorder = new VideoRecorder(this, PathUtils.getVideoDir());
        recorder.attachPreview((CameraPreviewView) findViewById(R.id.video_recorder_preview));
        recorder.setRecordCallback(new RecordListener() {
            @Override
            public void onStopped() {
                recordButton.setText(R.string.video_recorder_start);
                Intent intent = new Intent(VideoRecorderActivity.this, EditVideoActivity.class);
                intent.putExtra(EditVideoActivity.VIDEO_PATH_KEY, recorder.getOutputPath());
                intent.putExtra(EditVideoActivity.FROM_RECORDER_KEY, true);
                startActivityForResult(intent, 518);
            }

            @Override
            public void onMaxDurationReached() {
                // Stops through the same call the button uses when recording.
                recorder.stopRecording();
            }

            @Override
            public void onProgress(long startTime, long duration) {
                // Divided by 1000 before formatting as seconds, so a duration of 65000 is shown as
                // 65 seconds.
                progressText.setText(TimeUtils.formatSeconds(duration / 1000));
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder.isRecording()) {
                    recorder.stopRecording();
                } else if (recorder.start(new FFCodec.EncodeListener() {
                    @Override
                    public void onError(String message) {
                        ToastUtils.showToast("视频写入失败：" + message);
                    }
                })) {
                    recordButton.setText(R.string.video_recorder_stop);
                } else {
                    ToastUtils.showToast("相机或麦克风未就绪");
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any recording in progress is stopped whenever the screen leaves the foreground.
        recorder.stopRecording();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 518 && resultCode == 519) {
            // The editor's answer already carries the path, length, width, height and size, so its
            // intent is passed on unchanged.
            setResult(521, data);
            finish();
        } else if (requestCode == 266 && resultCode == 267 && data != null) {
            answer(data.getStringExtra("path"), data.getLongExtra("length", 0));
        }
    }

    private void answer(String path, long length) {
        // Width and height are read from the file and size is its byte count. The result then has
        // the same five extras as the editor's answer, so the caller reads both paths alike.
        AVInfo info = FFCodec.getVideoInfo(path);
        Intent result = new Intent();
        result.putExtra("path", path);
        result.putExtra("length", length);
        result.putExtra("width", info.getWidth());
        result.putExtra("height", info.getHeight());
        result.putExtra("size", new File(path).length());
        setResult(521, result);
        finish();
    }
}
