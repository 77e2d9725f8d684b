/*
 * Shows a pick-one dialog on each tap and writes the picked title into the view. Without filter
 * items it offers the three fixed sorts and tracks selected as an index; once setFilterItems has
 * given entries, selected holds the chosen entry's Integer tag instead. In both modes the current
 * choice is drawn in filterColor, and the listener is called only when the choice changes.
 */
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
import com.welvavan.widget.dialog.DialogMenuItem;

import java.util.List;

/**
 * The sort button of a topic list: a tap opens the sorts (active, created, essence, in
 * MENU_TOPIC_LIST order), the chosen one, drawn in the filter colour, becomes the text, and the
 * listener gets its index. With setFilterItems it offers those entries instead, and the listener
 * gets the chosen entry's tag (an Integer).
 */
public class FilterCheckedTextView extends TextView {
    /**
     * The order here fixes the index shown in the dialog and passed to the listener: 0, 1 and 2.
     */
    private static final int[] FILTERS = {
            R.string.filter_activetime, R.string.filter_createtime, R.string.filter_essence};

    private int filterColor;
    /**
     * Index into FILTERS in sort mode, entry tag in item mode; showSorts rewrites it from the
     * current text each time it opens.
     */
    private int selected;
    private OnFilterSelectedListener listener;
    private List<DialogMenuItem> items;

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

    public void setFilterItems(List<DialogMenuItem> items) {
        this.items = items;
    }

    /** Shows the entry whose tag is value as chosen, without telling the listener. */
    public void setSelectedFilter(int value) {
        // Stored even when no entry has this tag; the text then keeps its old value.
        selected = value;
        if (items != null) {
            for (DialogMenuItem item : items) {
                if ((Integer) item.getTag() == value) {
                    setText(item.getTitle());
                }
            }
        }
    }

    private void showFilters() {
        if (items == null) {
            showSorts();
            return;
        }
        CharSequence[] texts = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) {
            String text = items.get(i).getTitle();
            // Example: with tags 10, 20 and 30 and selected 20, only the second entry is coloured;
            // picking the third sets selected to 30 and calls the listener with 30, while picking
            // the second again calls nothing.
            if ((Integer) items.get(i).getTag() == selected) {
                SpannableString span = new SpannableString(text);
                span.setSpan(new ForegroundColorSpan(filterColor), 0, text.length(), 0);
                texts[i] = span;
            } else {
                texts[i] = text;
            }
        }
        new AlertDialog.Builder(getContext()).setItems(texts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int value = (Integer) items.get(which).getTag();
                setText(items.get(which).getTitle());
                int previous = selected;
                selected = value;
                if (listener != null && value != previous) {
                    listener.onFilterSelected(value);
                }
            }
        }).show();
    }

    private void showSorts() {
        CharSequence[] items = new CharSequence[FILTERS.length];
        for (int i = 0; i < FILTERS.length; i++) {
            String text = getContext().getString(FILTERS[i]);
            // The current sort is found by comparing texts, so selected follows whatever title the
            // view shows; if none matches, selected keeps its earlier value.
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
                // Example: with the created-time title showing, selected becomes 1 when the dialog
                // opens; picking 0 calls the listener with 0, and picking 1 calls nothing.
                if (listener != null && which != selected) {
                    listener.onFilterSelected(which);
                }
            }
        }).show();
    }
}
