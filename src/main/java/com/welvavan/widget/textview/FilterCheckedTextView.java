package com.welvavan.widget.textview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welvavan.bbs.R;

/**
 * The sort button of a topic list: a tap opens the sorts (active, created, essence, in
 * MENU_TOPIC_LIST order), the chosen one, drawn in the filter colour, becomes the text, and the
 * listener gets its index.
 */
public class FilterCheckedTextView extends TextView {
    private static final int[] FILTERS = {
            R.string.filter_activetime, R.string.filter_createtime, R.string.filter_essence};

    private int filterColor;
    private int selected;
    private OnFilterSelectedListener listener;

    public interface OnFilterSelectedListener {
        void onFilterSelected(int index);
    }

    public FilterCheckedTextView(Context context) {
        this(context, null);
    }

    public FilterCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilters();
            }
        });
    }

    public void setFilterColor(int color) {
        this.filterColor = color;
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    private void showFilters() {
        CharSequence[] items = new CharSequence[FILTERS.length];
        for (int i = 0; i < FILTERS.length; i++) {
            String text = getContext().getString(FILTERS[i]);
            if (text.contentEquals(getText())) {
                selected = i;
                SpannableString span = new SpannableString(text);
                span.setSpan(new ForegroundColorSpan(filterColor), 0, text.length(), 0);
                items[i] = span;
            } else {
                items[i] = text;
            }
        }
        new AlertDialog.Builder(getContext()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setText(FILTERS[which]);
                if (listener != null && which != selected) {
                    listener.onFilterSelected(which);
                }
            }
        }).show();
    }
}
