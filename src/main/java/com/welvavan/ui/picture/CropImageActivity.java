/*
 * Decodes the input picture into source when the screen is created, and closes with a toast if
 * that fails. The header's done button then calls crop. crop computes the centred rectangle, can
 * mask it to an oval, compresses it to a file and returns the file's path. source must outlive
 * onCreate because crop reads it later.
 */
package com.welvavan.ui.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at EXTRA_INPUT_URI to the largest centred part of ratio EXTRA_ASPECT_X :
 * EXTRA_ASPECT_Y (a circle in that part when EXTRA_CIRCLE), writes it to EXTRA_OUTPUT_URI (a new
 * file when null) and returns its path under EXTRA_PARAM_PATH with result code 546.
 */
public class CropImageActivity extends HTBaseActivity {
    /**
     * Set only in onCreate; crop can run only after a successful decode, because the done button
     * is wired only then.
     */
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        setTitleText(getString(R.string.crop_title));
        headerActionView.setVisibility(View.GONE);
        headerMenuView.setVisibility(View.GONE);
        Uri input = getIntent().getParcelableExtra("EXTRA_INPUT_URI");
        // Only the uri's path is decoded, so it must name a file on disk; an undecodable or
        // missing file yields null.
        source = input == null ? null : BitmapFactory.decodeFile(input.getPath());
        if (source == null) {
            Toast.makeText(this, R.string.crop_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(source);
        titleRightButton.setText(R.string.crop_done);
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
    }

    private void crop() {
        float aspectX = getIntent().getFloatExtra("EXTRA_ASPECT_X", 1f);
        float aspectY = getIntent().getFloatExtra("EXTRA_ASPECT_Y", 1f);
        int width = source.getWidth();
        // Tries the full width first: for a 1000x600 picture at 4:3, height = round(1000*3/4) =
        // 750.
        int height = Math.round(width * aspectY / aspectX);
        // 750 exceeds 600, so the height becomes 600 and the width round(600*4/3) = 800, giving an
        // area of 800x600.
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = Math.round(height * aspectX / aspectY);
        }
        // The offsets centre the area: (1000-800)/2 = 100 from the left and 0 from the top.
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
        boolean circle = getIntent().getBooleanExtra("EXTRA_CIRCLE", false);
        if (circle) {
            // The mask spans the whole width and height, so with any ratio other than 1:1 the
            // shape is an ellipse.
            Bitmap round = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(round);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawOval(0, 0, width, height, paint);
            // SRC_IN keeps the picture's pixels only where the oval was drawn, so the corners stay
            // transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(cropped, 0, 0, paint);
            cropped = round;
        }
        Uri output = getIntent().getParcelableExtra("EXTRA_OUTPUT_URI");
        // Without an output uri the file goes into the cache directory, named by the current time.
        File file = output != null ? new File(output.getPath())
                : new File(getCacheDir(), "crop_" + System.currentTimeMillis() + (circle ? ".png" : ".jpg"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Circles are written as PNG to keep the transparent corners, since JPEG has no alpha;
            // the quality of 90 matters only for JPEG.
            cropped.compress(circle ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, R.string.crop_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Callers must test for result code 546, not RESULT_OK.
        setResult(546, new Intent().putExtra("EXTRA_PARAM_PATH", file.getPath()));
        finish();
    }
}
