package com.welvavan.ui.recorder;

import android.content.Intent;
import android.os.Bundle;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.BaseActivity;
import com.welvavan.utils.AVInfo;
import com.welvavan.utils.FFCodec;

import java.io.File;

/**
 * The video screen of a post: the device's videos to choose from. The chosen video's preview
 * answers 267 with its path and length; this screen then answers 521 with the path, length,
 * width, height and size.
 */
public class VideoRecorderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_recorder);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.video_recorder_container, VideoChooserFragment.newInstance()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 266 && resultCode == 267 && data != null) {
            String path = data.getStringExtra("path");
            AVInfo info = FFCodec.getVideoInfo(path);
            Intent result = new Intent();
            result.putExtra("path", path);
            result.putExtra("length", data.getLongExtra("length", 0));
            result.putExtra("width", info.getWidth());
            result.putExtra("height", info.getHeight());
            result.putExtra("size", new File(path).length());
            setResult(521, result);
            finish();
        }
    }
}
