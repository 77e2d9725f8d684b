/*
 * Turns the picture list from the intent into pairs for PhotoViewerAdapter and puts them in a
 * pager. A page-change listener keeps the bottom line in step with the current page. The first
 * page is set without animation, and its line is drawn directly because selecting the first page
 * may not fire the listener.
 */
package com.welvavan.ui.picture;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.BaseActivity;
import com.welvavan.ui.itemadapter.picture.PhotoViewerAdapter;
import com.welvavan.widget.photoView.PhotoViewListeners;
import com.welvavan.widget.picviewer.touchgallery.GalleryWidget.PreviewViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows pictures (EXTRA_PICTURES, urls or local paths) full screen with zoom, from EXTRA_INDEX; a
 * tap closes it. The line at the bottom shows the title, if any, and the position.
 */
public class PictureViewerActivity extends BaseActivity {
    private TextView indexText;
    private String title;
    /**
     * Fixed at creation from the list size; a missing list gives 0.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_viewer);
        ArrayList<String> pictures = getIntent().getStringArrayListExtra("EXTRA_PICTURES");
        if (pictures == null) {
            pictures = new ArrayList<>();
        }
        count = pictures.size();
        title = getIntent().getStringExtra("EXTRA_TITLE");
        indexText = (TextView) findViewById(R.id.tv_picture_index);

        List<Pair<String, String>> urls = new ArrayList<>();
        for (String picture : pictures) {
            // Each picture is passed as both members of the pair, the same string in each.
            urls.add(Pair.create(picture, picture));
        }
        PhotoViewerAdapter adapter = new PhotoViewerAdapter(this, Configuration.ORIENTATION_PORTRAIT);
        adapter.setData(urls, true);
        adapter.setTapListener(new PhotoViewListeners.ViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
        PreviewViewPager pager = (PreviewViewPager) findViewById(R.id.preview_view_pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // The index is not checked against count; the pager clamps its page, but the line shows
        // the raw number, so index 5 of 3 reads "6/3".
        int index = getIntent().getIntExtra("EXTRA_INDEX", 0);
        // Shown straight away without a scroll animation from the first page.
        pager.setCurrentItem(index, false);
        showIndex(index);
    }

    private void showIndex(int position) {
        // Positions start at 0 and the text at 1: position 0 of 4 reads "1/4", or the title, two
        // spaces and "1/4" when a title is set.
        String text = (position + 1) + "/" + count;
        indexText.setText(title == null || title.isEmpty() ? text : title + "  " + text);
    }
}
