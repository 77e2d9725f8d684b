/*
 * Lays out a flat list of recommend images as rows of three cells. getCount and getView map a row
 * position to flat indexes, hiding cells past the end of the list. A tap opens
 * RecommendImageListDetailActivity with a copy of the images so far, the tapped flat index, the
 * total, the module id and the subarea data set through setSubareaInfo.
 */
package com.welvavan.ui.game.subarea.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.game.subarea.RecommendImageInfo.RecommendImageItem;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.ui.game.subarea.RecommendImageListDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of a recommend module, three a row. Tapping one opens the full-screen pager on it,
 * with the images loaded so far; the pager loads the rest up to the total itself.
 */
public class RecommendImageListAdapter extends BaseAdapter {

    /**
     * Cells per row; getCount, getItem and getView all derive flat indexes from it.
     */
    private static final int PER_ROW = 3;

    /**
     * One cell id per column, read by column index, so its length must match PER_ROW.
     */
    private static final int[] CELLS = {R.id.image1, R.id.image2, R.id.image3};

    private final Context context;

    private final long moduleId;

    /**
     * Replaced whole by setData, as given; openDetail copies it when it starts the pager.
     */
    private List<RecommendImageItem> images = new ArrayList<RecommendImageItem>();

    /**
     * Not used for rows; only passed to the pager so it can page beyond the images loaded here.
     */
    private int totalCount;

    private String subareaName;

    private String gameId;

    public RecommendImageListAdapter(Context context, long moduleId) {
        this.context = context;
        this.moduleId = moduleId;
    }

    public void setSubareaInfo(String subareaName, String gameId) {
        this.subareaName = subareaName;
        this.gameId = gameId;
    }

    /**
     * Shows the given images (the whole list so far); notify redraws the list at once.
     */
    public void setData(List<RecommendImageItem> images, boolean notify) {
        // With notify false the caller must call notifyDataSetChanged itself before the rows
        // change.
        this.images = images;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public int getCount() {
        // Rounds up: 7 images give (7 + 2) / 3 = 3 rows, the last holding one image; no images
        // give 0 rows.
        return (images.size() + PER_ROW - 1) / PER_ROW;
    }

    @Override
    public Object getItem(int position) {
        // A row's item is the first image in it.
        return images.get(position * PER_ROW);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their cells, so every cell's visibility, image and listener are set
        // again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_image_row, parent, false);
        }
        for (int i = 0; i < PER_ROW; i++) {
            PaintView cell = (PaintView) convertView.findViewById(CELLS[i]);
            // Flat index of this cell: row 2, column 1 gives 7.
            final int index = position * PER_ROW + i;
            // Cells past the end stay in the layout but hidden, and lose their listener so a
            // recycled cell cannot open an old image.
            if (index >= images.size()) {
                cell.setVisibility(View.INVISIBLE);
                cell.setOnClickListener(null);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            UiHelper.displayImage(cell, images.get(index).url, 0);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index is a final per-cell copy, so each listener opens its own image.
                    openDetail(index);
                }
            });
        }
        return convertView;
    }

    private void openDetail(int index) {
        Intent intent = new Intent(context, RecommendImageListDetailActivity.class);
        intent.putParcelableArrayListExtra(RecommendImageListDetailActivity.EXTRA_IMAGE_LIST,
                new ArrayList<RecommendImageItem>(images));
        // The flat image index, not the row position.
        intent.putExtra(RecommendImageListDetailActivity.EXTRA_INDEX, index);
        intent.putExtra(RecommendImageListDetailActivity.EXTRA_IMAGE_TOTAL_COUNT, totalCount);
        intent.putExtra(RecommendImageListDetailActivity.EXTRA_MODULE_ID, moduleId);
        intent.putExtra(RecommendImageListDetailActivity.EXTRA_SUBAREA_NAME, subareaName);
        intent.putExtra(RecommendImageListDetailActivity.EXTRA_GAME_ID, gameId);
        context.startActivity(intent);
    }
}
