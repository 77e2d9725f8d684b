package com.welvavan.ui.itemadapter.profile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welvavan.bbs.R;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.ui.itemadapter.topic.TopicWifiItemAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Favourite topics. When checkable (the user's own favourites), each row has a check box and the
 * checked topics can be read back, for example to remove them.
 */
public abstract class TopicFavorAbsItemAdapter extends TopicWifiItemAdapter {

    protected final boolean checkable;
    private final Set<Object> checked = new HashSet<>();
    private boolean editMode;

    public TopicFavorAbsItemAdapter(Context context, ArrayList<Object> data, boolean isCheckable) {
        super(context, data);
        this.checkable = isCheckable;
    }

    /**
     * The checked topics, in list order.
     */
    public List<Object> getCheckedItems() {
        List<Object> result = new ArrayList<>();
        for (Object item : data) {
            if (checked.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public boolean isCheckable() {
        return checkable;
    }

    /**
     * In edit mode the rows show their check boxes.
     */
    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Checks or unchecks the row at position; true when it is checked now.
     */
    public boolean toggleChecked(int position) {
        Object item = getItem(position);
        boolean nowChecked = !checked.remove(item);
        if (nowChecked) {
            checked.add(item);
        }
        notifyDataSetChanged();
        return nowChecked;
    }

    public void checkAll() {
        checked.addAll(data);
        notifyDataSetChanged();
    }

    public void uncheckAll() {
        checked.clear();
        notifyDataSetChanged();
    }

    /**
     * The post ids of the checked topics.
     */
    public Set<Long> getCheckedIds() {
        Set<Long> ids = new LinkedHashSet<>();
        for (Object item : getCheckedItems()) {
            ids.add(((TopicItem) item).getPostID());
        }
        return ids;
    }

    /**
     * The post ids of the topics not checked.
     */
    public Set<Long> getUncheckedIds() {
        Set<Long> ids = new LinkedHashSet<>();
        for (Object item : data) {
            if (!checked.contains(item)) {
                ids.add(((TopicItem) item).getPostID());
            }
        }
        return ids;
    }

    /**
     * Drops the checked topics from the list and leaves edit mode.
     */
    public void removeCheckedItems() {
        data.removeAll(checked);
        checked.clear();
        setEditMode(false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final Object item = getItem(position);
        CheckBox box = (CheckBox) view.findViewById(R.id.cb_select);
        box.setVisibility(checkable && editMode ? View.VISIBLE : View.GONE);
        box.setOnCheckedChangeListener(null);
        box.setChecked(checked.contains(item));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checked.add(item);
                } else {
                    checked.remove(item);
                }
            }
        });
        return view;
    }
}
