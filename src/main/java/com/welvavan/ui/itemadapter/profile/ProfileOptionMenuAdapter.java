/*
 * Shows each string of an option list as a row and marks the row equal to currentString with a
 * check icon. setCurrentString only stores the value and does not redraw, so the marks change only
 * when the list view next asks for rows.
 */
package com.welvavan.ui.itemadapter.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.bbs.R;

import java.util.List;

/**
 * The options of a single-choice list; the current one is marked.
 */
public class ProfileOptionMenuAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> options;
    private String currentString;

    public ProfileOptionMenuAdapter(Context context, List<String> options) {
        this.context = context;
        this.options = options;
    }

    public void setCurrentString(String currentString) {
        this.currentString = currentString;
    }

    @Override
    public int getCount() {
        // A null option list gives zero rows instead of failing; getItem has no such check.
        return options == null ? 0 : options.size();
    }

    @Override
    public String getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_profile_option_menu, parent, false);
        }
        String option = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_option)).setText(option);
        // equals is called on the option, so a null currentString marks no row; INVISIBLE keeps
        // the icon's space in every row.
        convertView.findViewById(R.id.iv_option_checked)
                .setVisibility(option.equals(currentString) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
