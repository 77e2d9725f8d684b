/*
 * Shows two lists in one list view: menu entries take positions 0 to menus.size()-1, and articles
 * follow them. For 2 menus and 3 articles the count is 5, and position 3 maps to articles.get(3 -
 * 2), which is articles.get(1). Each kind of row has its own view type and layout, so recycled
 * rows keep the right layout. A tap on either kind opens UiHelper.startArticle with the row's
 * address and name or title.
 */
package com.welvavan.ui.area.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.module.area.detail.GameCategoryDetailListInfo.GameCategoryDetailListItemInfo;
import com.welvavan.module.area.detail.GameRecommendInfo.GameMenuItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommend tab's rows: the zone's menu entries first, then the articles. Tapping either
 * opens its page.
 */
public class RecommendAdapter extends BaseAdapter {

    private final Context context;
    private final List<GameCategoryDetailListItemInfo> articles = new ArrayList<>();
    private final List<GameMenuItemInfo> menus = new ArrayList<>();

    public RecommendAdapter(Context context) {
        this.context = context;
    }

    /**
     * With clear true the shown rows are replaced, otherwise the new ones are added.
     */
    public void setItems(List<GameCategoryDetailListItemInfo> articleList, List<GameMenuItemInfo> menuList,
                         boolean clear) {
        // When clear is false both lists are appended, so the menus still come before every
        // article, old and new.
        if (clear) {
            articles.clear();
            menus.clear();
        }
        // Both lists must be non-null; pass empty lists when there is nothing to add.
        articles.addAll(articleList);
        menus.addAll(menuList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return menus.size() + articles.size();
    }

    @Override
    public Object getItem(int position) {
        // The same split as getView: below menus.size() the position is a menu entry, otherwise it
        // is shifted down into articles.
        return position < menus.size() ? menus.get(position) : articles.get(position - menus.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values that getItemViewType returns (0 and 1). Otherwise the list
        // could hand a menu row's view to an article, which has no image or play views.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < menus.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            // Thanks to the view types, a recycled view here always comes from item_game_menu.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_game_menu, parent, false);
            }
            final GameMenuItemInfo menu = menus.get(position);
            ((TextView) convertView.findViewById(R.id.title)).setText(menu.name);
            // Set on every bind, because a recycled view still carries the listener of the row it
            // showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiHelper.startArticle(v.getContext(), menu.url, menu.name);
                }
            });
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_game_recommend, parent, false);
        }
        final GameCategoryDetailListItemInfo article = articles.get(position - menus.size());
        UiHelper.displayImage((PaintView) convertView.findViewById(R.id.image), article.logo,
                UiHelper.dipToPx(context, 5));
        ((TextView) convertView.findViewById(R.id.title)).setText(article.title);
        ((TextView) convertView.findViewById(R.id.name)).setText(
                context.getString(R.string.author) + article.author);
        // The time is always hidden in this tab, even though the shared layout has it.
        convertView.findViewById(R.id.time).setVisibility(View.GONE);
        // isVideo 0 hides the play mark; any other value shows it.
        convertView.findViewById(R.id.play).setVisibility(article.isVideo == 0 ? View.GONE : View.VISIBLE);
        // Only the container reacts to taps, not the whole row.
        convertView.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.startArticle(v.getContext(), article.articleUrl, article.title);
            }
        });
        return convertView;
    }
}
