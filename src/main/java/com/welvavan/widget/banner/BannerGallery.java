package com.welvavan.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

import java.util.List;

/**
 * A gallery of banner pictures, one picture wide, that the user swipes through. Its adapter is a
 * {@link SimpleImageAdapter} holding the {@link BannerItem}s.
 */
@SuppressWarnings("deprecation")
public class BannerGallery extends Gallery {

    private final SimpleImageAdapter imageAdapter;

    public BannerGallery(Context context) {
        this(context, null);
    }

    public BannerGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSpacing(0);
        imageAdapter = new SimpleImageAdapter(context);
        setAdapter(imageAdapter);
    }

    public SimpleImageAdapter getSimpleImageAdapter() {
        return imageAdapter;
    }

    public void setData(List<BannerItem> items) {
        imageAdapter.setData(items);
    }
}
