package com.welvavan.ui.theme;

import android.os.Bundle;
import android.support.v4.util.LongSparseArray;

import com.welvavan.bbs.R;
import com.welvavan.data.theme.ThemeListInfo;
import com.welvavan.ui.base.HTBaseActivity;

/**
 * The theme centre: the grid of themes (ThemeDressFragment, all categories). It keeps each
 * category's loaded list, so a recreated grid shows it again without a new request.
 */
public class ThemeCenterActivity extends HTBaseActivity implements ThemeDressFragment.ThemeListCache {

    private final LongSparseArray<ThemeListInfo> lists = new LongSparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_center);
        setTitleText("主题中心");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.theme_center_container, ThemeDressFragment.newInstance(0))
                    .commit();
        }
    }

    @Override
    public void saveThemeList(long style, ThemeListInfo list) {
        lists.put(style, list);
    }

    @Override
    public ThemeListInfo getThemeList(long style) {
        return lists.get(style);
    }
}
