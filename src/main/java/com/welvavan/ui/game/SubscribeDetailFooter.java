/*
 * Finds the download-action text view in the given root view once, at construction, and later
 * restyles it with a background drawable and a text color; the root must contain that view or
 * applyStyle will fail.
 */
package com.welvavan.ui.game;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.welvavan.bbs.R;

public class SubscribeDetailFooter {

    private static String TAG = "SubscribeDetailFooter";

    private TextView actionTextView;

    public SubscribeDetailFooter(View rootView) {
        initViews(rootView);
    }

    private void initViews(View rootView) {
        actionTextView = (TextView)rootView.findViewById(R.id.tv_download_action);
    }

    public void applyStyle(Drawable drawable,int colorStroke) {
        // The check is strictly greater than JELLY_BEAN, so API 16 itself takes the older
        // setBackgroundDrawable branch even though setBackground already exists there.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN){
            actionTextView.setBackground(drawable);
        }else{
            actionTextView.setBackgroundDrawable(drawable);
        }
        actionTextView.setTextColor(colorStroke);
    }
}
