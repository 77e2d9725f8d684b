/*
 * Keeps every comment it is given, but on the detail page reports at most DETAIL_COMMENT_COUNT
 * rows, so only the front of the list is drawn. getView fills a cached holder for each row. For a
 * deleted comment, and for a deleted comment being quoted, it shows a fixed notice instead of the
 * text. The quote line is shown only for replies.
 */
package com.welvavan.ui.itemadapter.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.module.news.NewsCommentItem;
import com.welvavan.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments on a news item: the author, the floor, the time, the text and, for a reply, the
 * comment it answers. On the news detail page only the first three are listed; the page links to
 * the full list.
 */
public class NewsCommentItemAdapter extends BaseAdapter {

    private static final int DETAIL_COMMENT_COUNT = 3;
    /** NewsCommentItem.state of a comment its author deleted. */
    private static final int STATE_DELETED = 2;
    private static final String DELETED_TEXT = "该评论已删除";

    private final LayoutInflater inflater;
    private final List<NewsCommentItem> comments = new ArrayList<>();
    /**
     * Fixed at construction; it decides whether getCount caps the number of rows.
     */
    private final boolean detailPage;

    public NewsCommentItemAdapter(Context context, List<NewsCommentItem> data, boolean detailPage) {
        this.inflater = LayoutInflater.from(context);
        this.detailPage = detailPage;
        // The elements are copied into the adapter's own list, so later changes to data reach the
        // adapter only through setData.
        if (data != null) {
            comments.addAll(data);
        }
    }

    /**
     * With refresh the comments are replaced, otherwise added to the end. A null list adds
     * nothing.
     */
    public void setData(List<NewsCommentItem> data, boolean refresh) {
        if (refresh) {
            comments.clear();
        }
        if (data != null) {
            comments.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: on the detail page, 10 stored comments give 3 rows and 2 give 2 rows; elsewhere
        // every stored comment is a row.
        return detailPage ? Math.min(comments.size(), DETAIL_COMMENT_COUNT) : comments.size();
    }

    @Override
    public NewsCommentItem getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_news_comment, parent, false);
            holder = new ViewHolder();
            holder.nick = (TextView) convertView.findViewById(R.id.nick);
            holder.floor = (TextView) convertView.findViewById(R.id.floor);
            holder.time = (TextView) convertView.findViewById(R.id.publish_time);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.quote = (TextView) convertView.findViewById(R.id.quote_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NewsCommentItem item = getItem(position);
        // A comment without a user shows an empty nick rather than reading a null user.
        holder.nick.setText(item.user != null ? item.user.nick : "");
        holder.floor.setText(String.format("%d楼", item.seq));
        holder.time.setText(TimeUtils.formatTime(item.createTime));
        holder.content.setText(item.state == STATE_DELETED ? DELETED_TEXT : item.text);
        if (item.refComment != null) {
            String refNick = item.refComment.user != null ? item.refComment.user.nick : "";
            String refText = item.refComment.state == STATE_DELETED ? DELETED_TEXT : item.refComment.text;
            // The quote is built from a fixed reply prefix, the quoted author's nick and the
            // quoted text, with the nick and text checked the same way as the main comment's.
            holder.quote.setText("回复 " + refNick + "：" + refText);
            holder.quote.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the quote's space, so a recycled row that showed a reply keeps no old
            // quote.
            holder.quote.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Cached in the row tag, so recycled rows reuse these five views without looking them up
     * again.
     */
    private static class ViewHolder {
        TextView nick;
        TextView floor;
        TextView time;
        TextView content;
        TextView quote;
    }
}
