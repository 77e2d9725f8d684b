package com.welvavan.framework.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.simple.colorful.ThemeUtils;
import com.welvavan.framework.base.utils.CollectionUtils;

import java.util.List;

/**
 * A dialog with an optional title and message over a list of menu entries. Tapping an entry tells
 * the listener its position and tag; the listener closes the dialog when it is done.
 */
public class CommonMenuDialog extends Dialog {
    private final TextView titleText;
    private final TextView messageText;
    private final CommonMenuDialogAdapter adapter;

    public CommonMenuDialog(Context context, List<CommonMenuDialogAdapter.MenuItem> items,
                            final CommonMenuDialogAdapter.ItemClickListener listener) {
        super(context, ThemeUtils.getDialogTheme());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleText = text(context, 17);
        messageText = text(context, 14);
        root.addView(titleText);
        root.addView(messageText);
        adapter = new CommonMenuDialogAdapter(items);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(position, adapter.getItem(position).tag);
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /**
     * Shows the menu under the title and the message; a null or empty one is left out.
     */
    public void show(String title, String message) {
        titleText.setText(title);
        titleText.setVisibility(CollectionUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageText.setText(message);
        messageText.setVisibility(CollectionUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        show();
    }

    /**
     * Width of the dialog window in px, or a LayoutParams constant such as MATCH_PARENT.
     */
    public void setWidth(int width) {
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Text size (sp) and colour of the entries.
     */
    public void setItemTextStyle(int sizeSp, int color) {
        adapter.itemTextSize = sizeSp;
        adapter.itemTextColor = color;
        adapter.notifyDataSetChanged();
    }

    private static TextView text(Context context, int sizeSp) {
        TextView view = new TextView(context);
        int padding = dip(context, 14);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setVisibility(View.GONE);
        return view;
    }

    private static int dip(Context context, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The entries of the menu, one centred line each.
     */
    public static class CommonMenuDialogAdapter extends BaseAdapter {

        public interface ItemClickListener {
            /**
             * inIndex: the entry's position; object: its tag.
             */
            void onItemClick(int inIndex, Object object);
        }

        /**
         * One entry: its text, a tag that tells the listener which it is, and its text colour
         * (a colour resource, or 0 for the theme's text colour).
         */
        public static class MenuItem {
            public final String title;
            public final Object tag;
            public final int textColor;

            public MenuItem(String title, int tag, int textColor) {
                this.title = title;
                this.tag = tag;
                this.textColor = textColor;
            }
        }

        private final List<MenuItem> items;
        private int itemTextSize = 16;
        /** A colour value for entries without their own colour, or 0 for the theme's text colour. */
        private int itemTextColor;

        public CommonMenuDialogAdapter(List<MenuItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MenuItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : text(parent.getContext(), itemTextSize);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSize);
            MenuItem item = items.get(position);
            view.setVisibility(View.VISIBLE);
            view.setText(item.title);
            if (item.textColor != 0) {
                view.setTextColor(ContextCompat.getColor(parent.getContext(), item.textColor));
            } else if (itemTextColor != 0) {
                view.setTextColor(itemTextColor);
            } else {
                view.setTextColor(ThemeUtils.getColor(parent.getContext(), android.R.attr.textColorPrimary));
            }
            return view;
        }
    }
}
