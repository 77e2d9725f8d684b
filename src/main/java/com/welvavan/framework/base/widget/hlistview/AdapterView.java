package com.welvavan.framework.base.widget.hlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * A view whose children come from an Adapter, and whose listener hears which child was tapped.
 */
public abstract class AdapterView<T extends Adapter> extends LinearLayout {

    public interface ItemClickListener {
        void onItemClick(AdapterView<?> adapterView, View view, int position, long id);
    }

    protected ItemClickListener itemClickListener;

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);
}
