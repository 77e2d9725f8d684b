/*
 * Lists a topic's comments, each row with a floor label made from its position and the author's
 * nick, then the comment text. setData appends or replaces comments and redraws. Rows are recycled
 * with a ViewHolder stored as the view's tag. createLinkClickListener is a static factory that
 * hands tapped links to UiHelper.openUrl, apart from the adapter's rows.
 */
package com.welvavan.ui.itemadapter.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.topic.CommentItem;
import com.welvavan.widget.textview.movement.TextLinkBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment rows of the topic screen, in floor order: floor number and author, then the text.
 */
public class TopicDetailItemAdapter extends BaseAdapter {

    private final Context context;
    private final List<CommentItem> comments = new ArrayList<>();

    public TopicDetailItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * What a tap on a web address in a comment does: opens it in the browser.
     */
    public static TextLinkBinder.LinkClickListener createLinkClickListener(final Context context) {
        return new TextLinkBinder.LinkClickListener() {
            @Override
            public void onLinkClick(String url) {
                UiHelper.openUrl(context, url);
            }
        };
    }

    /**
     * Shows the given comments, after the ones shown unless clear is set.
     */
    public void setData(List<CommentItem> data, boolean clear) {
        if (clear) {
            comments.clear();
        }
        if (data != null) {
            comments.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public CommentItem getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the comments' own ids, not positions.
        return comments.get(position).commentID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is made only for a freshly inflated row and stored as its tag, so the lookups
        // run once per row; a recycled row must come from this adapter for the cast to hold.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_comment, parent, false);
            holder = new ViewHolder();
            holder.nick = (TextView) convertView.findViewById(R.id.comment_nick);
            holder.text = (TextView) convertView.findViewById(R.id.comment_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentItem comment = getItem(position);
        // A comment with no user shows the floor label with an empty nick.
        String nick = comment.user == null ? "" : comment.user.nick;
        // The floor follows the row position, not a field of the comment: position 0 reads 1楼,
        // then two spaces and the nick.
        holder.nick.setText((position + 1) + "楼  " + nick);
        holder.text.setText(comment.text);
        return convertView;
    }

    private static class ViewHolder {
        TextView nick;
        TextView text;
    }
}
