/*
 * Keeps its pictures in units and feeds them to the grid through an inner adapter. addUnit,
 * clearUnits and setItemCount each call notifyDataSetChanged so the grid redraws. itemCount starts
 * at 0, so nothing shows until setItemCount gets a positive number. A tap opens the viewer only
 * when readOnly is set.
 */
package com.welvavan.widget.photowall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.welvavan.UiHelper;
import com.welvavan.framework.base.image.PaintView;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a message or comment, in a grid. Each unit shows one picture; a read-only wall
 * opens the tapped picture in the picture viewer.
 */
public class PhotoWall extends GridView {

    /**
     * One picture of the wall.
     */
    public static class Unit {
        private String url;

        public void setUrl(String url) {
            this.url = url;
        }
    }

    private final List<Unit> units = new ArrayList<>();
    private boolean readOnly;
    private int itemCount;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Takes the lesser of the two bounds. For example, itemCount 9 with 4 units shows 4
            // cells, and itemCount 3 with 4 units shows 3.
            return Math.min(itemCount, units.size());
        }

        @Override
        public Object getItem(int position) {
            return units.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PaintView view = (PaintView) convertView;
            if (view == null) {
                // The cell side is the grid's width over its column count, so 300 px over 3
                // columns gives 100 px squares. Math.max guards against a count below 1. A
                // recycled cell keeps the size it was first given.
                int size = getWidth() / Math.max(1, getNumColumns());
                view = new PaintView(getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            }
            UiHelper.loadImage(view, units.get(position).url);
            return view;
        }
    };

    public PhotoWall(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (readOnly) {
                    // The viewer gets every unit's url, including any beyond itemCount, and opens
                    // at the tapped position.
                    ArrayList<String> urls = new ArrayList<>();
                    for (Unit unit : units) {
                        urls.add(unit.url);
                    }
                    UiHelper.startPictureViewer(getContext(), urls, position, null);
                }
            }
        });
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * How many of the units the wall shows.
     */
    public void setItemCount(int count) {
        itemCount = count;
        adapter.notifyDataSetChanged();
    }

    public void addUnit(Unit unit) {
        units.add(unit);
        adapter.notifyDataSetChanged();
    }

    public void clearUnits() {
        units.clear();
        adapter.notifyDataSetChanged();
    }
}
