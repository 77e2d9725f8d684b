/*
 * Feeds a grid of local pictures with an optional camera cell in the first slot, which shifts
 * every picture index by one. getView sizes each cell to an itemSize square, loads the picture
 * from its edited or original local path, and shows a selected or unselected check mark based on
 * the caller's currentSelection list. Tapping the check mark calls toggleSelection, which adds or
 * removes the picture within maxSelection and reports the change to the SelectionListener.
 * setPictures and addPicture update PictureManager's lists as well as this adapter's own list.
 */
package com.welvavan.ui.itemadapter.picture;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.LocalPathUtils;
import com.welvavan.module.picture.PictureManager;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.ui.picture.PictureChooserFragment;
import com.simple.colorful.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends BaseAdapter {
    /**
     * View type of the camera cell, which exists only at position 0 and only when showCamera is
     * true.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_PICTURE = 1;

    /**
     * Stored on picture cells through setTag; camera cells carry no holder.
     */
    static class ViewHolder {
        public PaintView image;
        public ImageView checkImage;
    }

    private Context mContext;
    private LayoutInflater mInflater;
    private boolean showCamera = false;
    /**
     * Cell side in pixels; while it is not above zero, cells are sized but no image is loaded.
     */
    private int itemSize;
    private boolean showCheckIndicator;
    private PictureChooserFragment.SelectionListener selectionListener;
    /**
     * Upper bound on the size of currentSelection, enforced by toggleSelection.
     */
    private final int maxSelection;
    /**
     * Supplied by the caller and changed in place by toggleSelection, so the caller's own list
     * reflects every selection change.
     */
    private final ArrayList<PictureUnit> currentSelection;
    private boolean allowEditPicture = false;

    private List<PictureUnit> pictures = new ArrayList<>();

    public PictureAdapter(Context context, boolean showCamera, int maxSelection,
            @NonNull ArrayList<PictureUnit> currentSelection) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.showCamera = showCamera;
        this.maxSelection = maxSelection;
        this.currentSelection = currentSelection;
    }

    @Override
    public int getItemViewType(int position) {
        return (showCamera && position == 0) ? TYPE_CAMERA : TYPE_PICTURE;
    }

    @Override
    public int getViewTypeCount() {
        return showCamera ? 2 : 1;
    }

    @Override
    public int getCount() {
        // For five pictures with the camera shown, the grid has six cells.
        int count = 0;
        if (pictures != null) {
            count = pictures.size();
        }
        if (showCamera)
            count++;
        return count;
    }

    @Override
    public Object getItem(int i) {
        int picIndex = i;
        // the camera cell occupies the first position
        if (showCamera) {
            picIndex--;
        }
        // For the camera cell with the camera shown, this would ask for index -1 and throw;
        // getView and toggleSelection handle position 0 before calling it.
        return pictures.get(picIndex);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (showCamera && position == 0) {
            View cameraView;
            if (view == null) {
                cameraView = mInflater.inflate(R.layout.item_grid_camera, viewGroup, false);
            } else {
                cameraView = view;
            }
            // The cast relies on the cell having been inflated for an AbsListView parent such as a
            // grid.
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) cameraView
                    .getLayoutParams();
            // Layout params are rewritten only when the size differs; setItemSize refreshes the
            // grid so recycled cells pick up the new size.
            if (params.height != itemSize) {
                params.width = itemSize;
                params.height = itemSize;
            }
            return cameraView;
        }

        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_pic_grid, viewGroup, false);
            holder = new ViewHolder();
            holder.image = (PaintView) view.findViewById(R.id.image);
            holder.checkImage = (ImageView) view.findViewById(R.id.check_image);
            view.setTag(holder);
        } else {
            // Recycled picture cells reuse the holder stored by setTag.
            holder = (ViewHolder) view.getTag();
        }

        AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
        if (params.height != itemSize) {
            params.width = itemSize;
            params.height = itemSize;
        }

        PictureUnit unit = (PictureUnit) getItem(position);
        Uri uri = null;
        // The edited copy is used only when editing is allowed and that file exists; otherwise the
        // original local path is loaded.
        if (allowEditPicture && LocalPathUtils.exists(unit.editedLocalPath)) {
            uri = Uri.fromFile(new File(unit.editedLocalPath));
        } else {
            uri = Uri.fromFile(new File(unit.localPath));
        }

        // Loading waits for a positive cell size, so binds before setItemSize skip the image
        // request.
        if (itemSize > 0) {
            holder.image.placeHolder(ThemeUtils.isDayMode() ?
                    R.drawable.place_holder_normal : R.drawable.place_holder_night_normal).
                    scaleType(ImageView.ScaleType.CENTER_CROP)
                    .uri(uri)
                    .with(mContext).load();
        }

        if (showCheckIndicator) {
            // Membership is tested through the list's contains, which uses PictureUnit's equals.
            if (currentSelection.contains(unit)) {
                holder.checkImage.setImageResource(R.drawable.icon_picture_choose_selected);
            } else {
                holder.checkImage.setImageResource(R.drawable.icon_picture_choose_unselect);

            }
        } else {
            holder.checkImage.setVisibility(View.GONE);
        }

        // A new listener on each bind captures this cell's current position, so a recycled view
        // toggles the picture it now shows.
        holder.checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSelection(position);
            }
        });

        return view;
    }

    public void setItemSize(int mItemSize) {
        itemSize = mItemSize;
        // Redraws every cell so each one is resized.
        notifyDataSetChanged();
    }

    public void setPictures(List<PictureUnit> data, boolean clear) {
        // PictureManager gets the same data and clear flag before the local list changes, so both
        // lists stay in step.
        PictureManager.getInstance().updatePictures(data, clear);
        if (clear) {
            pictures.clear();
        }
        pictures.addAll(data);
        notifyDataSetChanged();
    }

    public void setShowCheckIndicator(boolean showCheckIndicator) {
        this.showCheckIndicator = showCheckIndicator;
    }

    public void setSelectionListener(PictureChooserFragment.SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void toggleSelection(int index) {
        // The camera cell cannot be selected.
        if (showCamera && index == 0) {
            return;
        }

        PictureUnit unit = (PictureUnit) getItem(index);

        // remove returns true when the picture was already selected, so tapping a selected picture
        // unselects it.
        if (currentSelection.remove(unit)) {
            if (selectionListener != null) {
                selectionListener.onUnselected(unit);
            }
            notifyDataSetChanged();
        } else if (currentSelection.size() < maxSelection) {
            // Adding happens only while fewer than maxSelection pictures are selected.
            currentSelection.add(unit);
            if (selectionListener != null) {
                selectionListener.onSelected(unit);
            }
            notifyDataSetChanged();
        } else if (selectionListener != null) {
            // With maxSelection 9 and nine pictures already chosen, tapping a tenth picture
            // reaches this line and reports 9; the selection and the grid stay unchanged.
            selectionListener.onSelectionLimitReached(maxSelection);
        }
    }

    public void setAllowEditPicture(boolean allowEditPicture) {
        this.allowEditPicture = allowEditPicture;
    }

    public void addPicture(PictureUnit unit) {
        // The new picture goes to the front of PictureManager's full and displayed lists and of
        // this adapter's list, so with the camera shown it appears at grid position 1.
        PictureManager.getInstance().getAllPictures().add(0, unit);
        PictureManager.getInstance().getDisplayedPictures().add(0, unit);
        pictures.add(0, unit);
        notifyDataSetChanged();
    }
}
