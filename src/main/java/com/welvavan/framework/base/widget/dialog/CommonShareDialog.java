/*
 * Builds a share panel from a GridView inside a plain Dialog anchored to the bottom edge. The
 * constructor builds the adapter, grid and window once. showDialog stores an item and args, then
 * shows the dialog. A tap reads the tapped ShareItem from the adapter and hands its index,
 * together with those stored values, to the listener. A tap therefore always reports the item and
 * args of the latest showDialog call. The day flag is worked out from the theme mode and sets both
 * the grid background and the title colour in each cell.
 */
package com.welvavan.framework.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A share panel at the bottom of the screen: a grid of share targets (icon over title), one row
 * of the given number of columns. Tapping a target calls the listener with the target's index
 * and the item and args given to showDialog. Theme mode 0 draws it light, any other mode dark.
 */
public class CommonShareDialog {
    private final Dialog dialog;
    /**
     * Both are null until the first showDialog call, and each call overwrites them.
     */
    private Object item;
    private Object args;

    public CommonShareDialog(Context context, List<Object> shareItems,
                             final CommonShareDialogAdapter.OnShareItemClickListener listener,
                             int themeMode, int columns) {
        boolean day = themeMode == 0;
        final CommonShareDialogAdapter adapter = new CommonShareDialogAdapter(context, shareItems, day);

        GridView grid = new GridView(context);
        // Math.max keeps at least one column, so a columns value of 0 or less gives a single
        // column.
        grid.setNumColumns(Math.max(columns, 1));
        grid.setGravity(Gravity.CENTER);
        // A single 16dp pixel value serves as the padding on all sides and as the spacing between
        // rows; at density 2.0 it is 32px.
        int padding = dp(context, 16);
        grid.setPadding(padding, padding, padding, padding);
        grid.setVerticalSpacing(padding);
        grid.setBackgroundColor(day ? Color.WHITE : Color.rgb(0x2b, 0x2b, 0x2b));
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem casts the element to ShareItem, so every element of shareItems must be a
                // ShareItem, or drawing or tapping it throws ClassCastException.
                CommonShareDialogAdapter.ShareItem shareItem = adapter.getItem(position);
                if (listener != null) {
                    // The target's own index is passed, not its grid position, so the listener can
                    // still tell targets apart when the list is reordered or filtered.
                    listener.onItemClick(shareItem.index, item, args);
                }
            }
        });

        dialog = new Dialog(context);
        // This must come before setContentView, because Android throws when a window feature is
        // requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(grid);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // The window uses the full screen width, and its height wraps the grid; together with
            // BOTTOM gravity this pins the panel to the bottom edge.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Shows the panel; item and args are handed back to the listener on a tap.
     */
    public void showDialog(Object item, Object args) {
        this.item = item;
        this.args = args;
        dialog.show();
    }

    public void close() {
        dialog.dismiss();
    }

    /**
     * The cast truncates toward zero; 48dp at density 1.5 gives 72px.
     */
    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The share targets of the panel, each drawn as an icon above its title.
     */
    public static class CommonShareDialogAdapter extends BaseAdapter {

        public interface OnShareItemClickListener {
            void onItemClick(int inIndex, Object item, Object args);
        }

        /**
         * One share target: its title, the index passed to the listener, its icon drawable and a
         * marker of the caller's own (0 when unused).
         */
        public static class ShareItem {
            public String title;
            public int index;
            public int iconRes;
            public int tag;

            public ShareItem(String title, int index, int iconRes, int tag) {
                this.title = title;
                this.index = index;
                this.iconRes = iconRes;
                this.tag = tag;
            }
        }

        private final Context context;
        private final List<Object> items;
        private final boolean day;

        public CommonShareDialogAdapter(Context context, List<Object> items, boolean day) {
            this.context = context;
            this.items = items;
            this.day = day;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ShareItem getItem(int position) {
            return (ShareItem) items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast assumes the grid only hands back cells that this method built earlier.
            LinearLayout cell = (LinearLayout) convertView;
            // A cell is built only when there is none to recycle. The title colour set here stays
            // with a recycled cell, which is correct because day is fixed for each adapter.
            if (cell == null) {
                cell = new LinearLayout(context);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                ImageView icon = new ImageView(context);
                int size = dp(context, 48);
                cell.addView(icon, new LinearLayout.LayoutParams(size, size));
                TextView title = new TextView(context);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(day ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0xcc, 0xcc, 0xcc));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = dp(context, 6);
                // The icon is added first and the title second; the getChildAt(0) and
                // getChildAt(1) lookups below depend on that order.
                cell.addView(title, params);
            }
            // Binding runs on every call, because a recycled cell still shows the target it was
            // last given.
            ShareItem shareItem = getItem(position);
            ((ImageView) cell.getChildAt(0)).setImageResource(shareItem.iconRes);
            ((TextView) cell.getChildAt(1)).setText(shareItem.title);
            return cell;
        }
    }
}
