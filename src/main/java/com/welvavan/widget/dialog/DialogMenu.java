/*
 * Builds a vertical list of centred text entries, one per item, and sends the tapped item to a
 * listener. The listener is read at tap time, so it can be set after the dialog is built. A tap
 * with no listener set does nothing, and the dialog never closes itself on a tap.
 */
package com.welvavan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A dialog listing menu entries one under another. Tapping an entry reports it to the listener;
 * the dialog stays open until the listener or the user closes it.
 */
public class DialogMenu extends Dialog {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(DialogMenuItem item);
    }

    private OnMenuItemClickListener listener;

    public DialogMenu(Context context, List<DialogMenuItem> items) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // 14dp converted to pixels for the screen density; at density 2, for example, this is 28
        // pixels, used on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        // item is final so that each entry's click listener keeps its own item.
        for (final DialogMenuItem item : items) {
            TextView entry = new TextView(context);
            entry.setText(item.getTitle());
            entry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            entry.setGravity(Gravity.CENTER);
            entry.setPadding(padding, padding, padding, padding);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuItemClick(item);
                    }
                }
            });
            list.addView(entry, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(list);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }
}
