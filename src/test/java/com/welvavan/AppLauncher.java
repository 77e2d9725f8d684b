package com.welvavan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The program's start (README): under Robolectric, launches AppStart with the launcher intent against the
 * backend stand-in, follows the splash to the home screen, waits for the first data, prints the screen's
 * texts and writes a screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppLauncher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        // The native graphics runtime sets up its JNI constants on first use; doing it here on the
        // main thread keeps that from happening first on an image loader's thread.
        android.graphics.BitmapFactory.decodeResource(org.robolectric.RuntimeEnvironment.getApplication()
                .getResources(), com.welvavan.bbs.R.drawable.tool_app_icon)
                .copyPixelsToBuffer(java.nio.ByteBuffer.allocate(48 * 48 * 4));
        ToolHomeActivity home = AppRunner.startHome().get();
        AppRunner.waitFor(() -> AppRunner.texts(home).size() > 12, 15000);
        List<String> texts = AppRunner.texts(home);
        System.out.println("== " + home.getClass().getSimpleName() + " shows:");
        texts.forEach(t -> System.out.println("  " + t));
        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
