/*
 * Merges three lists into one scrolling list in a fixed order: games first, then posts, then news.
 * getItem and getItemViewType turn a list position into a list and an index by subtracting the
 * sizes of the lists before it. Game rows are inflated here and filled by bindItem of the parent
 * adapter, while posts and news share one small holder filled by bindTopic or bindNews. Games of
 * the film business type are dropped whenever areaFlag is non-zero, both when data arrives and
 * when the flag is set later, and every data change ends in notifyDataSetChanged.
 */
package com.welvavan.ui.itemadapter.game;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.news.News;
import com.welvavan.utils.TimeUtils;
import com.welvavan.utils.UtilsEnumBiz;
import com.welvavan.widget.progressbar.StateProgressBar;
import com.simple.colorful.Themeable;
import com.simple.colorful.setter.ColorfulSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The home resource list: game download rows, then the posts and the recommended news sent with
 * the games. A tap on a post or a news row opens its detail page.
 */
public class GameDownloadItemAdapter extends AbstractGameDownloadItemAdapter implements Themeable {

    /**
     * These values are the view types, so they must stay within 0 to getViewTypeCount() - 1, as
     * ListView requires.
     */
    private static final int TYPE_GAME = 0;
    private static final int TYPE_TOPIC = 1;
    private static final int TYPE_NEWS = 2;

    private final List<GameInfo> games = new ArrayList<>();
    private final List<TopicItem> topics = new ArrayList<>();
    private final List<News> newsList = new ArrayList<>();

    /**
     * Non-zero in an area where films are not offered: film rows are left out.
     */
    private int areaFlag;

    public GameDownloadItemAdapter(Activity activity, String tongjiPage) {
        super(activity, tongjiPage);
    }

    /**
     * With refresh the rows are replaced, otherwise the games and posts are added to the end.
     */
    public void updateData(List<GameInfo> gameList, List<TopicItem> postList, boolean refresh) {
        // Both two-list forms pass no news. With refresh the news rows are cleared too; without
        // it, the news already held stays after the games and posts.
        setData(gameList, postList, null, refresh);
    }

    public void setData(List<GameInfo> gameList, List<TopicItem> postList, boolean refresh) {
        setData(gameList, postList, null, refresh);
    }

    /**
     * With refresh the rows are replaced, otherwise the new ones are added to the end. Null lists
     * add nothing.
     */
    public void setData(List<GameInfo> gameList, List<TopicItem> postList, List<News> news, boolean refresh) {
        if (refresh) {
            games.clear();
            topics.clear();
            newsList.clear();
        }
        if (gameList != null) {
            for (GameInfo game : gameList) {
                // A game is kept if no area flag is set or its business type is not the film
                // index. A flag set afterwards still removes films through setAreaFlag.
                if (areaFlag == 0 || game.businessType != UtilsEnumBiz.MOVIE.getIndex()) {
                    games.add(game);
                }
            }
        }
        if (postList != null) {
            topics.addAll(postList);
        }
        if (news != null) {
            newsList.addAll(news);
        }
        notifyDataSetChanged();
    }

    /**
     * Takes the area flag from the area check; film rows already shown leave when it is non-zero.
     */
    public void setAreaFlag(int flag) {
        areaFlag = flag;
        // Setting the flag back to 0 does not restore film rows already removed; they come back
        // only with data added later.
        if (areaFlag != 0) {
            // Filters into a separate list first, because removing from games inside the for-each
            // loop would throw ConcurrentModificationException.
            List<GameInfo> kept = new ArrayList<>();
            for (GameInfo game : games) {
                if (game.businessType != UtilsEnumBiz.MOVIE.getIndex()) {
                    kept.add(game);
                }
            }
            games.clear();
            games.addAll(kept);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return games.size() + topics.size() + newsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Example: with 2 games, 3 posts and 1 news item, position 4 becomes post index 4 - 2 = 2,
        // and position 5 becomes news index 5 - 2 - 3 = 0.
        if (position < games.size()) {
            return games.get(position);
        }
        position -= games.size();
        if (position < topics.size()) {
            return topics.get(position);
        }
        return newsList.get(position - topics.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three types let ListView keep recycled game, post and news rows apart, so the holder
        // casts on convertView.getTag() in getView match the row's layout.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < games.size()) {
            return TYPE_GAME;
        }
        return position < games.size() + topics.size() ? TYPE_TOPIC : TYPE_NEWS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_GAME) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_home_game_2, parent, false);
                holder = new ItemHolder();
                holder.itemView = convertView;
                holder.appIdText = (TextView) convertView.findViewById(R.id.appID);
                holder.rankLayout = (RelativeLayout) convertView.findViewById(R.id.appRankLayout);
                holder.rankText = (TextView) convertView.findViewById(R.id.apprank);
                holder.titleText = (TextView) convertView.findViewById(R.id.nick);
                holder.movieQualityText = (TextView) convertView.findViewById(R.id.tv_movie_clear);
                holder.gameIcon = (PaintView) convertView.findViewById(R.id.avatar);
                holder.actionButton = (Button) convertView.findViewById(R.id.btn_download);
                holder.waitingWifiLayout = (LinearLayout) convertView.findViewById(R.id.ll_wifi_noopsyche_download);
                holder.progressSwitcher = (ViewSwitcher) convertView.findViewById(R.id.ViewswitcherDownloadProgress);
                holder.progressBar = (StateProgressBar) convertView.findViewById(R.id.ProgressDown);
                holder.statusText = (TextView) convertView.findViewById(R.id.TextviewHint);
                holder.speedText = (TextView) convertView.findViewById(R.id.TextviewProgress);
                holder.sizeText = (TextView) convertView.findViewById(R.id.TextviewSize);
                holder.categoryText = (TextView) convertView.findViewById(R.id.TextviewCategory);
                holder.descText = (TextView) convertView.findViewById(R.id.TextviewShortDesc);
                holder.funTag = convertView.findViewById(R.id.iv_crack_badge);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // mInflater, showRank, ItemHolder and bindItem come from
            // AbstractGameDownloadItemAdapter. The cached holder is passed to bindItem together
            // with the game, its position and showRank.
            bindItem(holder, (GameInfo) getItem(position), position, showRank);
            return convertView;
        }

        TextRowHolder holder;
        if (convertView == null) {
            // Posts and news use different layouts but one holder class, so both layouts need
            // views with the root_container, title, timing and comment_counts ids.
            convertView = mInflater.inflate(type == TYPE_TOPIC ? R.layout.item_topic_simple : R.layout.item_news_no_img,
                    parent, false);
            holder = new TextRowHolder();
            holder.root = convertView.findViewById(R.id.root_container);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.time = (TextView) convertView.findViewById(R.id.timing);
            holder.comments = (TextView) convertView.findViewById(R.id.comment_counts);
            convertView.setTag(holder);
        } else {
            holder = (TextRowHolder) convertView.getTag();
        }
        if (type == TYPE_TOPIC) {
            bindTopic(holder, (TopicItem) getItem(position));
        } else {
            bindNews(holder, (News) getItem(position));
        }
        return convertView;
    }

    private void bindTopic(TextRowHolder holder, final TopicItem topic) {
        holder.title.setText(topic.getTitle());
        holder.time.setText(TimeUtils.formatTime(topic.getCreateTime()));
        holder.comments.setText(String.format("%d评论", topic.getCommentCount()));
        // The listener is replaced on every bind, so a recycled row opens the post now shown in
        // it.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last argument is true when the post has at least one voice entry.
                UiHelper.startTopicDetail(v.getContext(), topic.getPostID(),
                        !CollectionUtils.isEmpty(topic.getVoice()));
            }
        });
    }

    private void bindNews(TextRowHolder holder, final News news) {
        holder.title.setText(news.title);
        holder.time.setText(TimeUtils.formatTime(news.publishTime));
        holder.comments.setText(String.format("%d评论", news.cmtCount));
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is recorded once per tap, before the news detail page is started.
                EventTracker.getInstance().trackEvent("click_news_page_item_detail");
                UiHelper.startNewsDetail(v.getContext(), news.infoId);
            }
        });
    }

    @Override
    public void applyTheme(ColorfulSetter setter) {
        // Registers theme attributes by view id for the game rows and for the post and news rows
        // in one setter chain.
        setter.setBackgroundDrawable(R.id.ly_game, R.attr.listSelector)
                .setTextColor(R.id.nick, android.R.attr.textColorPrimary)
                .setTextColor(R.id.TextviewSize, android.R.attr.textColorSecondary)
                .setTextColor(R.id.TextviewShortDesc, android.R.attr.textColorSecondary)
                .setBackgroundDrawable(R.id.root_container, R.attr.listSelector)
                .setTextColor(R.id.title, android.R.attr.textColorPrimary)
                .setBackgroundColor(R.id.split_item, R.attr.splitColor);
    }

    /**
     * Shared by post and news rows; the row's view type decides whether bindTopic or bindNews
     * fills it.
     */
    private static class TextRowHolder {
        View root;
        TextView title;
        TextView time;
        TextView comments;
    }
}
