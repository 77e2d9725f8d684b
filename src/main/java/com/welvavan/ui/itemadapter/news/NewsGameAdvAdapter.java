/*
 * Feeds a list view with two kinds of rows from two lists: advertised games take positions 0 to
 * adverts.size()-1, and news items follow them, all drawn with one row layout. setData fills or
 * replaces both lists and then notifies the view. getCount, getItem and getView all map positions
 * against the adverts size, so the lists should only change through setData. getView chooses each
 * row's texts and tap action by the class of the item at that position.
 */
package com.welvavan.ui.itemadapter.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.module.GameInfo;
import com.welvavan.module.news.News;
import com.welvavan.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The news home list: the advertised games first, then the news. A tap opens the game's or the
 * news item's detail page.
 */
public class NewsGameAdvAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<GameInfo> adverts = new ArrayList<>();
    private final List<News> newsList = new ArrayList<>();

    public NewsGameAdvAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * With refresh the rows are replaced, otherwise the new ones are added. Null lists add
     * nothing.
     */
    public void setData(List<GameInfo> games, List<News> news, boolean refresh) {
        if (refresh) {
            adverts.clear();
            newsList.clear();
        }
        if (games != null) {
            adverts.addAll(games);
        }
        if (news != null) {
            newsList.addAll(news);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return adverts.size() + newsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the games map into the news list by subtracting the game count; with 2
        // games, position 2 is news item 0 and position 4 is news item 2.
        return position < adverts.size() ? adverts.get(position) : newsList.get(position - adverts.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old click listener, so both branches below set a new one on
        // every call rather than relying on a fresh view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_news_no_img, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView time = (TextView) convertView.findViewById(R.id.timing);
        TextView comments = (TextView) convertView.findViewById(R.id.comment_counts);
        View root = convertView.findViewById(R.id.root_container);

        Object item = getItem(position);
        if (item instanceof GameInfo) {
            final GameInfo game = (GameInfo) item;
            title.setText(game.getAppTitle());
            // For a game the time and comment fields are reused for the short description and the
            // size; an appsize of 12 shows as 12MB.
            time.setText(game.shortdesc);
            comments.setText(game.appsize + "MB");
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiHelper.startGameDetail(v.getContext(), game.appid);
                }
            });
        } else {
            // Anything that is not a GameInfo is cast to News, which holds because getItem only
            // returns entries of the two lists.
            final News news = (News) item;
            title.setText(news.title);
            time.setText(TimeUtils.formatTime(news.publishTime));
            comments.setText(String.format("%d评论", news.cmtCount));
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.getInstance().trackEvent("click_news_page_item_detail");
                    UiHelper.startNewsDetail(v.getContext(), news.infoId);
                }
            });
        }
        return convertView;
    }
}
