/*
 * Holds up to nine PictureUnit entries and rebuilds its whole row of child views in refresh.
 * setShowText, setEditable and setPhotos each end with refresh. Each photo becomes a 72 dp square
 * that prefers the edited file, then the local file, then the url. An editable wall with room gets
 * an add tile last. Clicks only reach actionListener, so the host chooses between choosePhotos and
 * openPhoto. The host must pass its activity results to handleActivityResult for chosen pictures
 * to arrive.
 */
package com.welvavan.widget.photowall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.UiHelper;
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
 * The photos of a post in a row, with an add tile while fewer than 9. The add tile and the photos
 * report to the PhotoActionListener; choosePhotos opens the picture chooser (request 530), whose
 * answer handleActivityResult takes.
 */
public class PhotoWall2 extends LinearLayout {
    private static final int REQUEST_CHOOSE = 530;
    private static final int MAX_COUNT = 9;

    public interface PhotoActionListener {
        void onPhotoItemClick(PictureUnit unit, int pos);

        void onAddPhoto();
    }

    public interface PhotoCountListener {
        void onPhotoCountChanged(int count);
    }

    private final ArrayList<PictureUnit> photos = new ArrayList<>();
    private PhotoActionListener actionListener;
    private PhotoCountListener countListener;
    private boolean showText;
    private boolean editable;
    /**
     * The count at the last refresh. The count listener fires only when the size changes, not on
     * every rebuild.
     */
    private int lastCount;

    public PhotoWall2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        refresh();
    }

    public void setPhotoActionListener(PhotoActionListener listener) {
        this.actionListener = listener;
    }

    public void setPhotoCountListener(PhotoCountListener listener) {
        this.countListener = listener;
    }

    /** Shows the count and the maximum on the add tile. */
    public void setShowText(boolean showText) {
        this.showText = showText;
        refresh();
    }

    /** Only an editable wall has the add tile. */
    public void setEditable(boolean editable) {
        this.editable = editable;
        refresh();
    }

    public List<PictureUnit> getPhotos() {
        return photos;
    }

    public int getPhotoCount() {
        return photos.size();
    }

    /** The photos whose files are still there. */
    public List<PictureUnit> getDraftPhotos() {
        List<PictureUnit> list = new ArrayList<>();
        for (PictureUnit unit : photos) {
            if (LocalPathUtils.exists(unit.localPath)) {
                list.add(unit);
            }
        }
        return list;
    }

    /**
     * Keeps the existing order and appends new units. A unit already present by equals, or any
     * unit past the ninth, is skipped silently. For example, with clear false, adding 5 to a wall
     * of 6 keeps only the first 3 of them.
     */
    public void setPhotos(List<PictureUnit> list, boolean clear) {
        if (clear) {
            photos.clear();
        }
        if (list != null) {
            for (PictureUnit unit : list) {
                if (!photos.contains(unit) && photos.size() < MAX_COUNT) {
                    photos.add(unit);
                }
            }
        }
        refresh();
    }

    public void clear() {
        // A null list with clear empties the wall and still refreshes, so the add tile and the
        // count listener update.
        setPhotos(null, true);
    }

    /** Opens the picture chooser with the photos so far checked. */
    public void choosePhotos(int selectedCount) {
        // The cast requires the view's context to be an Activity; the result returns to that
        // activity.
        UiHelper.openPictureChooser((Activity) getContext(), REQUEST_CHOOSE, MAX_COUNT, photos, selectedCount);
    }

    /** Shows the photos from the first one at pos. */
    public void openPhoto(PictureUnit unit, int pos) {
        // Paths follow the row's order, so pos from onPhotoItemClick points at the same picture.
        ArrayList<String> paths = new ArrayList<>();
        for (PictureUnit photo : photos) {
            String path = LocalPathUtils.exists(photo.editedLocalPath) ? photo.editedLocalPath : photo.localPath;
            paths.add(path == null ? photo.url : path);
        }
        UiHelper.startPictureViewer(getContext(), paths, pos, null);
    }

    /** True when the answer was the chooser's: its pictures replace the wall's photos. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Another request, a cancel, or a missing intent leaves the photos unchanged and returns
        // the result to the caller.
        if (requestCode != REQUEST_CHOOSE || resultCode != Activity.RESULT_OK || data == null) {
            return false;
        }
        ArrayList<PictureUnit> chosen = data.getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
        // Because clear is true, deselected pictures drop out. A missing extra yields null, which
        // empties the wall.
        setPhotos(chosen, true);
        return true;
    }

    private void refresh() {
        removeAllViews();
        int size = DisplayUtils.dipToPx(getContext(), 72);
        int margin = DisplayUtils.dipToPx(getContext(), 4);
        for (int i = 0; i < photos.size(); i++) {
            final int pos = i;
            final PictureUnit unit = photos.get(i);
            PipelineView image = new PipelineView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The edited copy wins only if its file exists. Otherwise localPath is used even when
            // its file is gone, and only a null localPath falls back to the url.
            String path = LocalPathUtils.exists(unit.editedLocalPath) ? unit.editedLocalPath : unit.localPath;
            image.loadImage(path == null ? ImageUrlUtils.parseUri(unit.url) : ImageUrlUtils.fileToUri(new File(path)),
                    Config.defaultConfig(), null);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onPhotoItemClick(unit, pos);
                    }
                }
            });
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            addView(image, lp);
        }
        // With 9 photos the tile is omitted. With showText and 4 photos it reads + over 4/9.
        if (editable && photos.size() < MAX_COUNT) {
            TextView add = new TextView(getContext());
            add.setGravity(Gravity.CENTER);
            add.setText(showText ? "+\n" + photos.size() + "/" + MAX_COUNT : "+");
            add.setBackgroundColor(0x22000000);
            add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onAddPhoto();
                    }
                }
            });
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            addView(add, lp);
        }
        // The first refresh runs in the constructor, before any listener can be set, and only
        // records the count.
        if (countListener != null && photos.size() != lastCount) {
            countListener.onPhotoCountChanged(photos.size());
        }
        lastCount = photos.size();
    }
}
