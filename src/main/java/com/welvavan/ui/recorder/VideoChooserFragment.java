/*
 * Lists the device's videos in a grid sized to the screen and lets the user filter them by tag
 * through a drop-down popup, opening a preview when a video is tapped. VideoLoader supplies both
 * the video lists and the tags. The grid adapter is filled through loadAllVideos or showBucket,
 * which also record currentTag so the popup rows can mark the chosen tag. VideoLoader is refreshed
 * on each start, and LocalBitmapLoader is active only between onStart and onStop. A
 * ThumbnailHandler, registered from onCreate to onDestroy, redraws the grid when message 517
 * arrives.
 */
package com.welvavan.ui.recorder;

import com.welvavan.bbs.R;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.MotionEventCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.welvavan.UiHelper;
import com.welvavan.LocalBitmapLoader;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.ui.base.BaseThemeFragment;
import com.simple.colorful.builder.ThemeBuilder;
import com.system.view.dao.VideoMsg;
import com.system.view.service.VideoLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class VideoChooserFragment extends BaseThemeFragment {

    /**
     * Stands for the "all videos" choice; currentTag starts as this tag, and showBucket and the
     * popup rows compare tags to it with equals.
     */
    private static final VideoLoader.VideoTag ALL_TAG = new VideoLoader.VideoTag("ALL");

    private GridView gridView;
    private PopupWindow bucketPopup;
    private TextView spinnerText;
    private ViewAnimator animator;

    private BucketAdapter bucketAdapter;
    private VideoChooseAdapter videoAdapter;

    private ThumbnailHandler thumbnailHandler;

    private VideoLoader.VideoTag currentTag = ALL_TAG;
    /**
     * When set, taps on grid position 0 are ignored instead of opening a preview.
     */
    private boolean skipAllEntry = false;


    /**
     * Builds the fragment with an empty arguments bundle.
     */
    public static VideoChooserFragment newInstance() {
        VideoChooserFragment fragment = new VideoChooserFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler holds the fragment only weakly, and it is removed again in onDestroy so the
        // notify center stops calling it.
        thumbnailHandler = new ThumbnailHandler(this);
        EventNotifyCenter.add(com.system.translate.TranslateEvent.class, thumbnailHandler);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Asks VideoLoader to refresh on every start before bitmap loading is switched on; onStop
        // switches it off again.
        VideoLoader.getInstance().refresh();
        LocalBitmapLoader.getInstance().setActive(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBitmapLoader.getInstance().setActive(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventNotifyCenter.remove(thumbnailHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_picture_chooser, container, false);

        gridView = (GridView) rootView.findViewById(R.id.grid);
        spinnerText = (TextView) rootView.findViewById(R.id.text_spinner);
        animator = (ViewAnimator) rootView.findViewById(R.id.animator);

        rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回按钮
                getActivity().finish();
            }
        });

        setupGrid();

        return rootView;
    }

    /**
     * Sizes the grid cells, wires taps to the preview screen and builds the tag popup, then fills
     * the grid with all videos. Each cell gets the screen width minus the gaps between columns,
     * split evenly: at 1080 px wide with 3 columns and a 9 px gap, (1080 - 9 * 2) / 3 = 354 px.
     */
    private void setupGrid() {
        videoAdapter = new VideoChooseAdapter(getActivity());
        int columnNumber = computeColumnCount();
        int width = DisplayUtils.getScreenWidth(getContext());
        int horizontalSpacing = DisplayUtils.dipToPx(getContext(), 3);
        int imageViewSize = (width - horizontalSpacing * (columnNumber - 1)) / columnNumber;
        videoAdapter.setItemSize(imageViewSize);
        gridView.setAdapter(videoAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0 && skipAllEntry) {
                    return;
                }

                VideoMsg videoMsg =  videoAdapter.getVideoItem(position);

                // 预览视频
                UiHelper.openVideoPreview(getActivity(), videoMsg.getPath());
            }
        });

        // 分组
        setupBucketPopup();

        animator.setDisplayedChild(1);
        loadAllVideos(true);
    }

    /**
     * Fits as many 108 dp cells with 3 dp gaps as the screen width holds, adding one gap to the
     * width because n cells need only n - 1 gaps. At 1080 px and density 3: (1080 + 9) / (324 + 9)
     * = 1089 / 333 = 3 columns, with the remainder dropped by integer division.
     */
    private int computeColumnCount() {
        int width = DisplayUtils.getScreenWidth(getContext());
        int horizontalSpacing = DisplayUtils.dipToPx(getContext(), 3);
        int gridViewPreferredWidth = DisplayUtils.dipToPx(getContext(), 108);

        return (width + horizontalSpacing) / (gridViewPreferredWidth + horizontalSpacing);
    }

    /**
     * Builds the tag list as a 240 dp tall drop-down anchored under spinnerText, with the label
     * first set to the "all" text.
     */
    private void setupBucketPopup() {
        ListView list = (ListView) LayoutInflater.from(getActivity()).inflate(
                R.layout.include_popup_list, null);
        bucketAdapter = new BucketAdapter(getActivity());
        list.setAdapter(bucketAdapter);
        spinnerText.setText(R.string.all);
        bucketPopup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dipToPx(getActivity(), 240));
        // Focus and outside touches are enabled, and the background is fully transparent, so only
        // the list rows are drawn over the grid.
        bucketPopup.setOutsideTouchable(true);
        bucketPopup.setFocusable(true);
        bucketPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        spinnerText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A down event is claimed only while the popup is hidden, so the matching up event
                // reaches this listener and opens it. While the popup is showing, the down is left
                // unhandled and the rest of that gesture does not reach this listener.
                final int action = MotionEventCompat.getActionMasked(event);
                if (action == MotionEvent.ACTION_DOWN) {
                    return bucketPopup.isShowing() ? false : true;
                } else if (action == MotionEvent.ACTION_UP) {
                    if (!bucketPopup.isShowing()) {
                        bucketPopup.showAsDropDown(spinnerText);
                    }
                }
                return true;
            }
        });

        // Row 0 is the "all" row, and any other row maps to a tag through getBucket. The label
        // shows the tag's alias, or its top directory when the alias is empty. The popup closes
        // after either choice.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    loadAllVideos(true);
                    spinnerText.setText(R.string.all);
                } else {
                    VideoLoader.VideoTag bucket = bucketAdapter.getBucket(position);
                    String bucketName = CollectionUtils.isEmpty(bucket.alias) ? bucket.topDir : bucket.alias;
                    spinnerText.setText(bucketName);
                    showBucket(bucket, true);
                }
                bucketPopup.dismiss();
            }
        });
    }

    /**
     * Fills the grid with every video and makes ALL_TAG current, which the popup rows read to
     * place their check icon.
     */
    public void loadAllVideos(boolean scrollTop) {
        if (scrollTop) {
            scrollToTop();
        }

        videoAdapter.setData(VideoLoader.getInstance().getAllVideos(), true);
        currentTag = ALL_TAG;
    }

    /**
     * A null tag only scrolls. Otherwise the tag becomes current, and ALL_TAG is routed to the
     * full list so the result matches loadAllVideos.
     */
    public void showBucket(VideoLoader.VideoTag videoTag, boolean scrollTop) {
        if (scrollTop) {
            scrollToTop();
        }

        if (videoTag != null) {
            currentTag = videoTag;
            if (ALL_TAG.equals(currentTag)) {
                videoAdapter.setData(VideoLoader.getInstance().getAllVideos(), true);
            } else {
                videoAdapter.setData(VideoLoader.getInstance().getVideos(currentTag), true);
            }
        }
    }

    /**
     * The selection is posted, so it runs after the current UI message; by then the caller's
     * setData, issued right after this call, has already been handled.
     */
    private void scrollToTop() {
        gridView.post(new Runnable() {
            @Override
            public void run() {
                gridView.setSelection(0);
            }
        });
    }

    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);

        builder.setBackgroundColor(R.id.title_bar, R.attr.backgroundTitleBar)
                .setImageDrawable(R.id.btn_back, R.attr.drawableTitleBack)
                .setBackgroundDrawable(R.id.btn_back, R.attr.backgroundTitleBarButton);
    }

    /**
     * Backs the popup list: row 0 is the extra "all" row and rows 1 to n are the tags. The tags
     * are read from VideoLoader once, when the adapter is built, in the tag set's iteration order.
     */
    private class BucketAdapter extends BaseAdapter {

        private Context mContext;
        private int thumbSize;
        private ArrayList<VideoLoader.VideoTag> buckets = new ArrayList<>();

        private BucketAdapter(Context context) {
            mContext = context;
            thumbSize = DisplayUtils.dipToPx(context, 36);

            loadBuckets();
        }

        private void loadBuckets() {
            Set<VideoLoader.VideoTag> path = VideoLoader.getInstance().getVideoTags();
            buckets = new ArrayList<>(path);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Adds one row for "all", but gives no rows when there are no tags: 3 tags give 4
            // rows, and 0 tags give 0.
            return CollectionUtils.isEmpty(buckets) ? 0 : (CollectionUtils.size(buckets) + 1);
        }

        @Override
        public Object getItem(int position) {
            return getBucket(position);
        }

        public VideoLoader.VideoTag getBucket(int position) {
            // Shifts by one for the "all" row: row 2 returns buckets.get(1), and row 0 returns
            // null.
            return position == 0 ? null : buckets.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through a ViewHolder stored as the view's tag, so the findViewById
            // calls run only when a row is first inflated.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_pic_bucket, parent, false);
                holder.icon = (PaintView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.text);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            VideoMsg videoMsg;
            // Both branches use the first video of their list as the icon and the list size as the
            // count, and show the check icon only on the row whose tag equals currentTag.
            if (position == 0) {
                List<VideoMsg> listImages = VideoLoader.getInstance().getAllVideos();
                videoMsg = listImages.get(0);
                holder.title.setText(mContext.getString(R.string.bucket_name_all,
                        CollectionUtils.size(listImages)));
                if (ALL_TAG.equals(currentTag)) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.checkIcon.setVisibility(View.GONE);
                }
            } else {
                VideoLoader.VideoTag bucket = getBucket(position);
                // The tag's videos are copied into a new list before the first one is read.
                List<VideoMsg> listImages = new ArrayList<>(VideoLoader.getInstance().getVideos(bucket));
                videoMsg = listImages.get(0);
                String bucketName = CollectionUtils.isEmpty(bucket.alias) ? bucket.topDir : bucket.alias;
                holder.title.setText(mContext.getString(R.string.bucket_name,
                        bucketName, CollectionUtils.size(listImages)));
                if (bucket.equals(currentTag)) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.checkIcon.setVisibility(View.GONE);
                }
            }

            Uri imageUri;
            // With a positive thumbnail id, the icon loads through the MediaStore thumbnail URI.
            // Otherwise it loads from the file path.
            if (videoMsg.getThumbnailId() > 0) {
                imageUri = ContentUris.withAppendedId(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                        videoMsg.getThumbnailId());
            } else {
                imageUri = ImageUrlUtils.fileToUri(new File(videoMsg.getPath()));
            }
            holder.icon.scaleType(ImageView.ScaleType.CENTER_CROP)
                    .placeHolder(R.drawable.file_loading_video)
                    .errorHolder(R.drawable.icon_load_error)
                    .setUri(imageUri)
                    .load();

            return convertView;
        }

        class ViewHolder {
            TextView title;
            PaintView icon;
            ImageView checkIcon;
        }
    }

    /**
     * Static and holding the fragment only through a weak reference, so the notify center's
     * registration does not keep the fragment alive; once the fragment is collected, the message
     * is dropped.
     */
    private static class ThumbnailHandler extends CallbackHandler {

        private WeakReference<VideoChooserFragment> fragmentRef;

        private ThumbnailHandler(VideoChooserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Runs for message 517 and tells the grid adapter its data changed, so the visible cells
         * are bound again.
         */
        @EventNotifyCenter.MessageHandler(message = 517)
        public void onRecvVideoThumbnail() {
            VideoChooserFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.videoAdapter.notifyDataSetChanged();
            }
        }
    }
}
