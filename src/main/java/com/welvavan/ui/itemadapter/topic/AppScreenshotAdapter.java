/*
 * Shows the picked screenshots as 72dp square tiles, with an add tile at the end while the count
 * is below maxCount. setData reads each local file's pixel size without decoding the image and
 * stores it on the PictureUnit. It then tells the listener whether the set breaks the size rule.
 * getOrientation and hasIllegalSize read only those stored sizes, so they depend on setData having
 * measured the photos.
 */
package com.welvavan.ui.itemadapter.topic;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.framework.base.utils.LocalPathUtils;
import com.welvavan.module.picture.PictureUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The screenshots of an app post and, while fewer than the maximum, an add tile that opens the
 * picture chooser (request 537). All screenshots must lie the same way as the first one
 * (orientation 0 upright, 1 sideways) and be readable; otherwise the size is illegal. Screenshots
 * already on the server (no local file) show from their address and are not measured.
 */
public class AppScreenshotAdapter extends BaseAdapter {

    public interface ScreenshotChangeListener {
        void onIllegalityChanged(boolean error);
    }

    private final Context context;
    private final ArrayList<PictureUnit> photos = new ArrayList<>();
    /**
     * The add tile shows only while fewer than this many screenshots are held.
     */
    private int maxCount = 8;
    /** The orientation of screenshots already on the server, which are not measured. */
    private int orientation;
    private ScreenshotChangeListener listener;

    public AppScreenshotAdapter(Context context) {
        this.context = context;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setScreenshotChangeListener(ScreenshotChangeListener listener) {
        this.listener = listener;
    }

    public void setData(List<PictureUnit> data) {
        photos.clear();
        if (data != null) {
            for (PictureUnit unit : data) {
                // An edited copy whose file exists takes precedence over the original, so the
                // stored size is that of the edited image.
                String path = LocalPathUtils.exists(unit.editedLocalPath) ? unit.editedLocalPath : unit.localPath;
                // With no local path the unit is kept with whatever width and height it already
                // had.
                if (path == null) {
                    photos.add(unit);
                    continue;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds only outWidth and outHeight are filled and no bitmap is
                // allocated; if the file can't be decoded they come back as -1, which
                // hasIllegalSize counts as illegal.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                unit.width = options.outWidth;
                unit.height = options.outHeight;
                photos.add(unit);
            }
        }
        notifyDataSetChanged();
        // The listener is told the result after every setData, whether or not it changed.
        if (listener != null) {
            listener.onIllegalityChanged(hasIllegalSize());
        }
    }

    /**
     * Returns the live list; changes made through it skip measurement and notification.
     */
    public List<PictureUnit> getPhotos() {
        return photos;
    }

    /** The screenshots whose files are still there. */
    public List<PictureUnit> getDraftPhotos() {
        // Only the original local path is tested here, not the edited copy.
        List<PictureUnit> list = new ArrayList<>();
        for (PictureUnit unit : photos) {
            if (LocalPathUtils.exists(unit.localPath)) {
                list.add(unit);
            }
        }
        return list;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * 1 when the first local screenshot is wider than tall, else 0; with only screenshots on the
     * server, the orientation set for them.
     */
    public int getOrientation() {
        // The first unit with a local path decides: 1080x1920 gives 0 and 1920x1080 gives 1, and a
        // square shot counts as upright.
        for (PictureUnit unit : photos) {
            if (unit.localPath != null) {
                return unit.width > unit.height ? 1 : 0;
            }
        }
        return orientation;
    }

    public boolean hasIllegalSize() {
        int orientation = getOrientation();
        for (PictureUnit unit : photos) {
            if (unit.localPath == null) {
                continue;
            }
            // A size of zero or below fails, and so does any shot turned the other way from the
            // first; with a first shot of 1080x1920, a later 1920x1080 makes the set illegal.
            if (unit.width <= 0 || unit.height <= 0 || (unit.width > unit.height ? 1 : 0) != orientation) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        // One extra position for the add tile while there is room: with maxCount 8, 3 photos give
        // 4 rows and 8 photos give 8.
        return photos.size() < maxCount ? photos.size() + 1 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        // null stands for the add tile.
        return position < photos.size() ? photos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int size = DisplayUtils.dipToPx(context, 72);
        // A new view is built on every call and convertView is ignored, so the add tile's click
        // listener can never stay on a photo tile.
        PipelineView view = new PipelineView(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (position < photos.size()) {
            PictureUnit unit = photos.get(position);
            String path = LocalPathUtils.exists(unit.editedLocalPath) ? unit.editedLocalPath : unit.localPath;
            view.loadImage(path == null ? ImageUrlUtils.parseUri(unit.url) : ImageUrlUtils.fileToUri(new File(path)),
                    Config.defaultConfig(), null);
        } else {
            view.setImageResource(R.drawable.icon_photo_add);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast needs context to be an Activity, or it throws; the chooser gets the
                    // current list, its size and the cap.
                    UiHelper.openPictureChooser((Activity) context, 537, maxCount, photos, photos.size());
                }
            });
        }
        return view;
    }
}
