/*
 * Builds a dialog in code, with a title line and a message line over a list of upgrade versions.
 * setItems loads the adapter, and showMenu fills the two text lines and opens the dialog. A tap
 * passes the chosen item, the adapter's whole list and the dialog itself to the listener. The
 * dialog does not close on a tap; the listener can close it by calling dismissDialog on the dialog
 * it is given.
 */
package com.welvavan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.module.UpgradeDbInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of several versions of an app to upgrade to: a title and message over
 * the list of versions (title, version, size). The listener is told the picked item and the
 * whole list.
 */
public class MultiUpgradeDialog {

    private final Dialog dialog;
    private final TextView titleText;
    private final TextView messageText;
    private final MultiUpgradeDialogAdapter adapter;

    public MultiUpgradeDialog(Context context, final MultiUpgradeDialogAdapter.OnItemSelectListener listener, int theme) {
        dialog = new Dialog(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleText = new TextView(context);
        messageText = new TextView(context);
        root.addView(titleText);
        root.addView(messageText);
        adapter = new MultiUpgradeDialogAdapter();
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list passed is the adapter's own list, not a copy, so changing it changes
                // what the adapter shows.
                listener.onItemSelected(adapter.getItem(position), adapter.items, MultiUpgradeDialog.this);
            }
        });
        root.addView(list);
        dialog.setContentView(root);
    }

    public void setItems(List<Object> items) {
        // Copies the caller's list, so later changes to it don't reach the adapter. Every item
        // must be an UpgradeDbInfo, because getView casts each one.
        adapter.items = new ArrayList<>(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the list under the title and the message; a null one is left out.
     */
    public void showMenu(String title, String message) {
        titleText.setText(title);
        // Only null hides a line; an empty string keeps it visible with no text.
        titleText.setVisibility(title == null ? View.GONE : View.VISIBLE);
        messageText.setText(message);
        messageText.setVisibility(message == null ? View.GONE : View.VISIBLE);
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public static class MultiUpgradeDialogAdapter extends BaseAdapter {

        private List<Object> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled view only when it is a TextView, which holds here because getView
            // only creates TextViews.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            UpgradeDbInfo info = (UpgradeDbInfo) items.get(position);
            // For example, title T, version 2.1 and size 12 show as T 2.1 (12 MB).
            view.setText(info.apptitle + " " + info.appversion + " (" + info.appsize + " MB)");
            // This padding is in pixels, not density-independent units, so it looks smaller on
            // denser screens.
            view.setPadding(24, 24, 24, 24);
            return view;
        }

        public interface OnItemSelectListener {
            void onItemSelected(Object obj, List<Object> list, MultiUpgradeDialog dialog);
        }
    }
}
