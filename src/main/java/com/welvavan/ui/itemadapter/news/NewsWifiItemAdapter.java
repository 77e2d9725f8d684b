/*
 * Shows a list of news items, choosing a row layout from each item's coverType string.
 * getItemViewType maps coverType to six type codes. getView groups them into four layouts: big
 * image (pic-1, video-1), triple image (pic-2), small image (pic-3, video-2) and text only
 * (anything else). On first use a row is inflated and its child views are cached in a holder set
 * as the view's tag; reused rows take the holder back from the tag. Each bind method fills its
 * covers and image-count label, then calls bindCommonFields for title, time, comment count and a
 * click that logs an event and opens the news detail. Items are read from newsList, inherited from
 * NewsListAdapter.
 */
package com.welvavan.ui.itemadapter.news;

import com.welvavan.bbs.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.module.news.News;
import com.welvavan.utils.TimeUtils;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.Themeable;
import com.simple.colorful.setter.ColorfulSetter;

public class NewsWifiItemAdapter extends NewsListAdapter implements Themeable {


    private Context mContext = null;
    private LayoutInflater mInflater = null;

    @Override
    public Object getItem(int position_) {
        // Returns the News itself with no bounds check, so a position outside newsList throws.
        return getNewsItem(position_);
    }

    public NewsWifiItemAdapter(Context context_){
        mContext = context_;
        mInflater = LayoutInflater.from(context_);
    }

    /**
     * The type codes run from 1 to 6. ListView requires every type to be below getViewTypeCount,
     * which is why that method returns 7 rather than 6.
     */
    private static final int PIC_1_VIEW_TYPE = 1;
    private static final int PIC_2_VIEW_TYPE = 2;
    private static final int PIC_3_VIEW_TYPE = 3;
    private static final int VIDEO_1_VIEW_TYPE = 4;
    private static final int VIDEO_2_VIEW_TYPE = 5;
    private static final int TEXT_VIEW_TYPE = 6;

    @Override
    public int getItemViewType(int position) {
        News item = getNewsItem(position);

        // The chain is tried in order. For example, "video-2" gives 5, and any unknown value gives
        // 6 (TEXT_VIEW_TYPE). A null coverType also gives 6, since "pic-1".equals(null) and the
        // others are false.
        return "pic-1".equals(item.coverType) ? PIC_1_VIEW_TYPE :
                "pic-2".equals(item.coverType) ? PIC_2_VIEW_TYPE :
                        "pic-3".equals(item.coverType) ? PIC_3_VIEW_TYPE :
                                "video-1".equals(item.coverType) ? VIDEO_1_VIEW_TYPE :
                                        "video-2".equals(item.coverType) ? VIDEO_2_VIEW_TYPE : TEXT_VIEW_TYPE;

    }

    @Override
    public int getViewTypeCount() {
        return 7;
    }



    @Override
    public int getCount() {
        // A null newsList is reported as an empty list instead of throwing.
        return newsList == null ? 0 : newsList.size();
    }

    public News getNewsItem(int i) {
        // Assumes newsList is non-null and the position is in range, which holds for positions the
        // list view takes from getCount.
        return newsList.get(i);
    }

    @Override
    public long getItemId(int position_) {
        return position_;
    }

    @Override
    public View getView(int position_, View view_, ViewGroup viewGroup_) {
        View retView = null;

        int viewType = getItemViewType(position_);

        News newsItem = getNewsItem(position_);

        // Each pair of type codes shares one layout and holder class. ListView only hands back a
        // recycled view of the same type, so the tag cast matches the holder created in this
        // branch.
        if (viewType == PIC_1_VIEW_TYPE || viewType == VIDEO_1_VIEW_TYPE) {
            BigImageHolder holder = null;
            if (view_ == null) {
                view_ = mInflater.inflate(R.layout.item_news_big_img, null);

                holder = new BigImageHolder();
                holder.videoImage = (PaintView) view_.findViewById(R.id.video_img);
                holder.videoTagView = view_.findViewById(R.id.iv_video_tag);
                holder.rootContainer = view_.findViewById(R.id.root_container);
                holder.splitLine = view_.findViewById(R.id.split_item);
                holder.imgCountView = (TextView) view_.findViewById(R.id.img_counts);
                holder.titleView = (TextView) view_.findViewById(R.id.title);
                holder.timeView = (TextView) view_.findViewById(R.id.timing);
                holder.commentCountView = (TextView) view_.findViewById(R.id.comment_counts);

                // Storing the holder as the tag lets reused rows skip the findViewById lookups.
                view_.setTag(holder);
            } else {
                holder = (BigImageHolder) view_.getTag();
            }

            bindBigImageHolder(holder, newsItem);
            retView = view_;
        } else if (viewType == PIC_2_VIEW_TYPE) {
            TripleImageHolder holder = null;
            if (view_ == null) {
                view_ = mInflater.inflate(R.layout.item_news_triple_imgs, null);

                holder = new TripleImageHolder();
                holder.image1 = (PaintView) view_.findViewById(R.id.img1);
                holder.image2 = (PaintView) view_.findViewById(R.id.img2);
                holder.image3 = (PaintView) view_.findViewById(R.id.img3);
                holder.imgCountView = (TextView) view_.findViewById(R.id.img_counts);
                holder.splitLine = view_.findViewById(R.id.split_item);
                holder.rootContainer = view_.findViewById(R.id.root_container);
                holder.titleView = (TextView) view_.findViewById(R.id.title);
                holder.timeView = (TextView) view_.findViewById(R.id.timing);
                holder.commentCountView = (TextView) view_.findViewById(R.id.comment_counts);

                view_.setTag(holder);
            } else {
                holder = (TripleImageHolder) view_.getTag();
            }

            bindTripleImageHolder(holder, newsItem);
            retView = view_;
        } else if (viewType == PIC_3_VIEW_TYPE || viewType == VIDEO_2_VIEW_TYPE) {
            SmallImageHolder holder = null;
            if (view_ == null) {
                view_ = mInflater.inflate(R.layout.item_news_small_img, null);

                holder = new SmallImageHolder();
                holder.videoImage = (PaintView) view_.findViewById(R.id.video_img);
                holder.splitLine = view_.findViewById(R.id.split_item);
                holder.rootContainer = view_.findViewById(R.id.root_container);
                holder.videoTagView = view_.findViewById(R.id.iv_video_tag);
                holder.imgCountView = (TextView) view_.findViewById(R.id.img_counts);
                holder.titleView = (TextView) view_.findViewById(R.id.title);
                holder.timeView = (TextView) view_.findViewById(R.id.timing);
                holder.commentCountView = (TextView) view_.findViewById(R.id.comment_counts);

                view_.setTag(holder);
            } else {
                holder = (SmallImageHolder) view_.getTag();
            }

            bindSmallImageHolder(holder, newsItem);

            retView = view_;
        } else {
            NoImageHolder holder = null;
            if (view_ == null) {
                view_ = mInflater.inflate(R.layout.item_news_no_img, null);

                holder = new NoImageHolder();
                holder.titleView = (TextView) view_.findViewById(R.id.title);
                holder.rootContainer = view_.findViewById(R.id.root_container);
                holder.timeView = (TextView) view_.findViewById(R.id.timing);
                holder.commentCountView = (TextView) view_.findViewById(R.id.comment_counts);
                holder.splitLine = view_.findViewById(R.id.split_item);

                view_.setTag(holder);
            } else {
                holder = (NoImageHolder) view_.getTag();
            }

            bindNoImageHolder(holder, newsItem);

            retView = view_;
        }

        return retView;
    }

    /**
     * Fills a big-image row: one cover, a video tag for video-1, an image count for pic-1, then
     * the common fields.
     */
    private void bindBigImageHolder(final BigImageHolder holder, final News item) {
        if (item == null) return;

        // Both visibilities are set in each branch because a recycled row may come from the other
        // cover type sharing this layout.
        if ("video-1".equals(item.coverType)) {
            holder.videoTagView.setVisibility(View.VISIBLE);
            holder.imgCountView.setVisibility(View.GONE);
        } else {
            holder.videoTagView.setVisibility(View.GONE);
            holder.imgCountView.setVisibility(View.VISIBLE);
        }



        // Only the first cover is loaded. The count label is shown only for more than one image;
        // for example imgCount 4 gives "4图". For video-1 the label was already hidden above, so
        // the text is set but not shown.
        if (!CollectionUtils.isEmpty(item.covers)) {
            loadCoverImage(holder.videoImage, item.covers.get(0));

            if (item.imgCount > 1) {
                holder.imgCountView.setText(String.format("%d图", item.imgCount));
            } else {
                holder.imgCountView.setVisibility(View.GONE);
            }
        } else {
            holder.imgCountView.setVisibility(View.GONE);
        }

        bindCommonFields(holder.titleView, holder.timeView, holder.commentCountView, holder.rootContainer,item);
    }

    /**
     * Same steps as the big-image row, but for the small-image layout, with "video-2" marking a
     * video.
     */
    private void bindSmallImageHolder(final SmallImageHolder holder, final News item) {
        if (item == null) return;

        if ("video-2".equals(item.coverType)) {
            holder.videoTagView.setVisibility(View.VISIBLE);
            holder.imgCountView.setVisibility(View.GONE);
        } else {
            holder.videoTagView.setVisibility(View.GONE);
            holder.imgCountView.setVisibility(View.VISIBLE);
        }


        if (!CollectionUtils.isEmpty(item.covers)) {
            loadCoverImage(holder.videoImage, item.covers.get(0));

            if (item.imgCount > 1) {
                holder.imgCountView.setText(String.format("%d图", item.imgCount));
            } else {
                holder.imgCountView.setVisibility(View.GONE);
            }
        } else {
            holder.imgCountView.setVisibility(View.GONE);
        }

        bindCommonFields(holder.titleView, holder.timeView, holder.commentCountView, holder.rootContainer,item);
    }

    private void bindTripleImageHolder(final TripleImageHolder holder, final News item) {
        if (item == null) return;

        // Loads at most three covers into the three image slots, ignoring any beyond the third.
        // Slots past covers.size() are not touched.
        if (!CollectionUtils.isEmpty(item.covers)) {
            for (int i = 0; i < item.covers.size(); ++i) {
                switch (i) {
                    case 0:
                        loadCoverImage(holder.image1, item.covers.get(0));
                        break;
                    case 1:
                        loadCoverImage(holder.image2, item.covers.get(1));
                        break;
                    case 2:
                        loadCoverImage(holder.image3, item.covers.get(2));
                        break;
                    default:
                        break;
                }
            }
            // The count label appears only when there are more images than the three slots; for
            // example 5 gives "5图", while 3 or fewer hides it.
            if (item.imgCount > 3) {
                holder.imgCountView.setText(String.format("%d图", item.imgCount));
                holder.imgCountView.setVisibility(View.VISIBLE);
            } else {
                holder.imgCountView.setVisibility(View.GONE);
            }
        } else {
            holder.imgCountView.setVisibility(View.GONE);
        }

        bindCommonFields(holder.titleView, holder.timeView, holder.commentCountView, holder.rootContainer,item);
    }

    private void bindNoImageHolder(final NoImageHolder holder, final News item) {
        if (item == null) return;

        bindCommonFields(holder.titleView, holder.timeView, holder.commentCountView, holder.rootContainer,item);
    }

    /**
     * Sets title, formatted publish time and comment count, then makes the whole row open the
     * item's detail page.
     */
    private void bindCommonFields(TextView title, TextView time, TextView commentCounts, View root, final News item) {

        title.setText(item.title);

        time.setText(TimeUtils.formatTime(item.publishTime));

        // For example, cmtCount 12 shows "12评论".
        commentCounts.setText(String.format("%d评论", item.cmtCount));



        // A new listener is set on every bind, replacing the last one. It captures this item, so a
        // recycled row always opens the news it currently shows. The click first logs a tracking
        // event, then starts the detail screen with infoId.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().trackEvent("click_news_page_item_detail");
                UiHelper.startNewsDetail(v.getContext(), item.infoId);
            }
        });
    }

    private void loadCoverImage(PaintView imageView, String coverUrl) {
        // Loads a cover center-cropped with a 150 ms fade. Placeholder and error images follow the
        // day or night mode at the moment of the load.
        imageView.uri(ImageUrlUtils.toUri(coverUrl)).scaleType(ImageView.ScaleType.CENTER_CROP).placeHolder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .errorHolder(ThemeUtils.isDayMode() ? R.drawable.err_holder_normal : R.drawable.err_holder_night_normal).fadeDuration(150).load();
    }

    @Override
    public void applyTheme(ColorfulSetter setter) {
        // no-op
    }

    /**
     * Cached child views of an item_news_no_img row, kept as the row's tag.
     */
    private static class NoImageHolder {
        public TextView titleView;
        public View rootContainer;
        public TextView timeView;
        public TextView commentCountView;
        public PaintView coverImage;
        public View splitLine;
    }

    /**
     * Cached child views of an item_news_small_img row, used for pic-3 and video-2 items.
     */
    private static class SmallImageHolder {
        public TextView titleView;
        public View rootContainer;
        public TextView timeView;
        public TextView commentCountView;
        public PaintView videoImage;
        public View videoTagView;
        public TextView imgCountView;
        public View splitLine;
    }

    /**
     * Cached child views of an item_news_triple_imgs row, used for pic-2 items.
     */
    private static class TripleImageHolder {
        public TextView titleView;
        public View rootContainer;
        public TextView timeView;
        public TextView commentCountView;
        public PaintView image1;
        public PaintView image2;
        public PaintView image3;
        public TextView imgCountView;
        public View splitLine;
    }

    /**
     * Cached child views of an item_news_big_img row, used for pic-1 and video-1 items.
     */
    private static class BigImageHolder {
        public TextView titleView;
        public View rootContainer;
        public TextView timeView;
        public TextView commentCountView;
        public PaintView videoImage;
        public View videoTagView;
        public TextView imgCountView;
        public View splitLine;
    }
}
