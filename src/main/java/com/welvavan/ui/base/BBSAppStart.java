package com.welvavan.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.welvavan.bbs.R;
import com.welvavan.ui.home.HomeActivity;

/**
 * Splash screen: shows the splash picture and logo, then after a short pause calls
 * {@link #redirect()} on the main looper. The forum build's splash leads to HomeActivity;
 * other builds' splashes override redirect and the pictures.
 */
public class BBSAppStart extends BaseActivity {

    private static final long SPLASH_DELAY_MS = 1500;

    /**
     * The intent that started the splash; redirect passes it on to the next screen.
     */
    protected Intent intent;

    /**
     * Set once redirect has led on, so a second call does nothing.
     */
    protected boolean redirected;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable redirectTask = new Runnable() {
        @Override
        public void run() {
            redirect();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        setContentView(R.layout.activity_splash);
        int background = getSplashBackground();
        if (background != 0) {
            ((ImageView) findViewById(R.id.splash_background)).setImageResource(background);
        }
        int logo = getSplashLogo();
        if (logo != 0) {
            ((ImageView) findViewById(R.id.splash_logo)).setImageResource(logo);
        }
        handler.postDelayed(redirectTask, SPLASH_DELAY_MS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(redirectTask);
        super.onDestroy();
    }

    /**
     * Leads on to the home screen with the starting intent and its extras, then closes the
     * splash.
     */
    protected void redirect() {
        if (redirected) {
            return;
        }
        redirected = true;
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The full-screen splash picture, or 0 for none.
     */
    protected int getSplashBackground() {
        return 0;
    }

    /**
     * The logo shown in the middle, or 0 for none.
     */
    protected int getSplashLogo() {
        return R.drawable.floor_app_icon;
    }
}
