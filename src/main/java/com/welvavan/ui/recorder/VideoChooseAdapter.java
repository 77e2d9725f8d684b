/*
 * Backs a grid of device videos held as VideoMsg records. setData appends or replaces them,
 * setItemSize sets the side of each cell, and getView makes each cell square and loads its
 * thumbnail and duration label. The thumbnail comes from the media store's thumbnail table when
 * the record has a thumbnail id above 0, and otherwise from the video file itself.
 */
package com.welvavan.ui.recorder;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.system.view.dao.VideoMsg;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.utils.TimeUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Square cells of the device's videos: the thumbnail (the media store's when it has one, else a
 * frame of the file) and the length.
 */
public class VideoChooseAdapter extends BaseAdapter {
    private final Context context;
    private final List<VideoMsg> videos = new ArrayList<>();
    /**
     * Side length of each square cell, written into the cell's layout params. It is 0 until
     * setItemSize is called.
     */
    private int itemSize;

    public VideoChooseAdapter(Context context) {
        this.context = context;
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
        // Redraws the visible cells so they take the new size.
        notifyDataSetChanged();
    }

    /**
     * With clear false, the new videos are appended after the current ones. With clear true, they
     * replace them.
     */
    public void setData(List<VideoMsg> data, boolean clear) {
        if (clear) {
            videos.clear();
        }
        videos.addAll(data);
        notifyDataSetChanged();
    }

    public VideoMsg getVideoItem(int position) {
        return videos.get(position);
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return getVideoItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a different video once setData changes the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_video_choose, parent, false);
        }
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
        // Recycled views keep the size they were last given, so the params are rewritten only when
        // the height differs from the current cell size.
        if (params.height != itemSize) {
            params.width = itemSize;
            params.height = itemSize;
        }
        VideoMsg video = videos.get(position);
        // A thumbnail id of 0 or less means the media store has none, so the file path is turned
        // into a URI and the loader draws from the video itself.
        Uri uri = video.getThumbnailId() > 0
                ? ContentUris.withAppendedId(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, video.getThumbnailId())
                : ImageUrlUtils.fileToUri(new File(video.getPath()));
        ((PaintView) view.findViewById(R.id.video_thumb)).scaleType(ImageView.ScaleType.CENTER_CROP)
                .placeHolder(R.drawable.file_loading_video)
                .uri(uri).with(context).load();
        ((TextView) view.findViewById(R.id.video_duration)).setText(TimeUtils2.formatDuration(video.getDuration()));
        return view;
    }
}
