/*
 * Feeds a search suggestion list that mixes two kinds of rows. Games are drawn with the download
 * row layout and bound through the inherited bindItem. Plain keyword strings are drawn as simple
 * text rows. setData appends to or replaces the backing list after dropping nulls and games
 * without a title, and clear empties it; both refresh the list. Each row's view type comes from
 * the item's class, and a click on a keyword row goes to an optional FuzzyItemListener.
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

import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.widget.progressbar.StateProgressBar;
import com.simple.colorful.Themeable;
import com.simple.colorful.setter.ColorfulSetter;

import java.util.ArrayList;
import java.util.List;

public class GameFuzzySearchAdapter extends AbstractGameDownloadItemAdapter implements Themeable{

    public static final String TAG = "GameFuzzySearchAdapter";
    /**
     * These values are also the type indexes the list uses for recycling, so they must stay
     * between 0 and getViewTypeCount minus one.
     */
    public static final int TYPE_GAME = 0;
    public static final int TYPE_KEYWORD = 1;
    private List<Object> dataList = new ArrayList<>();
    private FuzzyItemListener fuzzyListener;

    public GameFuzzySearchAdapter(Activity act) {
        super(act);
    }

    public GameFuzzySearchAdapter(Activity act, String tongjiPage) {
        super(act, tongjiPage);
    }

    @Override
    public int getViewTypeCount() {
        // Reporting two types means the list only hands back a convertView from a row of the same
        // type, which keeps the holder casts in getView valid.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof GameInfo) {
            return TYPE_GAME;
        }
        // Any item that is not a GameInfo counts as a keyword and is later cast to String, so
        // setData must receive only games and strings.
        return TYPE_KEYWORD;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id does not stay with its item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object item = getItem(position);
        int type = getItemViewType(position);
        if (type == TYPE_GAME) {
            // View lookups are done once per inflated row and cached in the view's tag; recycled
            // rows reuse the holder.
            ItemHolder holder = null;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = mInflater.inflate(R.layout.listitem_home_game_2, null);

                holder.appIdText = (TextView) convertView.findViewById(R.id.appID);
                holder.rankLayout = (RelativeLayout) convertView.findViewById(R.id.appRankLayout);
                holder.rankText = (TextView) convertView.findViewById(R.id.apprank);
                holder.titleText = (TextView) convertView.findViewById(R.id.nick);
                holder.movieQualityText = (TextView) convertView.findViewById(R.id.tv_movie_clear);
                holder.gameIcon = (PaintView) convertView.findViewById(R.id.avatar);
                holder.actionButton = (Button) convertView.findViewById(R.id.btn_download);
                holder.waitingWifiLayout  = (LinearLayout) convertView.findViewById(R.id.ll_wifi_noopsyche_download);

                holder.progressSwitcher = (ViewSwitcher) convertView.findViewById(R.id.ViewswitcherDownloadProgress);
                holder.progressBar = (StateProgressBar) convertView.findViewById(R.id.ProgressDown);
                holder.statusText = (TextView) convertView.findViewById(R.id.TextviewHint);
                holder.speedText = (TextView) convertView.findViewById(R.id.TextviewProgress);
                holder.sizeText = (TextView) convertView.findViewById(R.id.TextviewSize);
                holder.categoryText = (TextView) convertView.findViewById(R.id.TextviewCategory);
                holder.descText = (TextView) convertView.findViewById(R.id.TextviewShortDesc);

                holder.itemView = convertView;
                holder.funTag = convertView.findViewById(R.id.iv_crack_badge);

                // The rank views are hidden only when the row is created, because a recycled game
                // row already has them hidden.
                holder.rankLayout.setVisibility(View.GONE);
                holder.rankText.setVisibility(View.GONE);

                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // showRank and bindItem are inherited from the parent adapter, which fills in the game
            // details and the download controls.
            bindItem(holder, (GameInfo) item, position, showRank);
        } else {
            final String keyWord = (String) item;
            FuzzyViewHolder holder = null;
            if (convertView == null) {
                holder = new FuzzyViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_search_fuzzy, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_fuzzy_name);
                holder.rootView = convertView;
                convertView.setTag(holder);
            } else {
                holder = (FuzzyViewHolder) convertView.getTag();
            }
            holder.nameView.setText(keyWord);
            // The listener is replaced on every bind, so a recycled row reports its current
            // keyword and not the one it was first built for.
            holder.rootView.findViewById(R.id.ll_fuzzy)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // fuzzyListener is read at click time, so a listener set after binding
                        // still gets clicks, and with none set a click does nothing.
                        if (fuzzyListener != null) {
                            fuzzyListener.onKeywordClick(keyWord);
                        }
                    }
                });
        }
        return convertView;
    }

    public void setData(boolean isRefresh, List<Object> list) {
        if (isRefresh) {
            dataList.clear();
        }
        // Example: for [game titled "A", null, "kw", game with an empty title], only the first
        // game and "kw" are kept, in that order. A null list adds nothing but still refreshes,
        // which clears the view when isRefresh is true.
        List<Object> validDataSet = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Object o = list.get(i);
                if (o != null) {
                    if (o instanceof GameInfo) {
                        GameInfo data = (GameInfo) o;
                        if (data == null || CollectionUtils.isEmpty(data.getAppTitle())) {
                            continue;
                        }
                    }
                    validDataSet.add(list.get(i));
                }
            }
        }
        dataList.addAll(validDataSet);
        notifyDataSetChanged();
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public void applyTheme(ColorfulSetter setter) {

    }

    /**
     * Caches the keyword row's text view and root view, so rebinding skips the lookups.
     */
    private static class FuzzyViewHolder {
        TextView nameView;
        View rootView;
    }

    /**
     * Receives the keyword string of the keyword row that was clicked.
     */
    public interface FuzzyItemListener {
        void onKeywordClick(String keyword);
    }

    public FuzzyItemListener getFuzzyListener() {
        return fuzzyListener;
    }

    public void setFuzzyListener(FuzzyItemListener fuzzyListener) {
        this.fuzzyListener = fuzzyListener;
    }
}
