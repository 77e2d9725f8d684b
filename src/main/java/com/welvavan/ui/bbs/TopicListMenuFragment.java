/*
 * Builds a drawer list from two parts: the tags taken from topic-list replies (event 601) for this
 * fragment's board, followed by the filter entries the host passes in. Each time either part or
 * the search level changes, showEntries rebuilds the merged ids and titles lists. The adapter
 * shows titles, so ids.get(position) is the id of the tapped row. The host activity must implement
 * MenuListener, because a tap casts getActivity() to it. The event handler is registered in
 * onCreate and removed in onDestroy.
 */
package com.welvavan.ui.bbs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.data.TagInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.topic.BbsTopic;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer menu of a board: the board's tags (from the board's topic-list replies, event 601),
 * then the entries that the host sets with setFilter, and the account level that search needs.
 * Tapping an entry tells the host (MenuListener) its id.
 */
public class TopicListMenuFragment extends Fragment {
    private static final String KEY_CAT_ID = "cat_id";

    public interface MenuListener {
        void onTopicTagSelected(long tagId);
    }

    /**
     * Replies whose cateId differs from this value are ignored, so only this board's tags appear.
     */
    private long catId;
    private final List<Long> tagIds = new ArrayList<>();
    private final List<String> tagTitles = new ArrayList<>();
    private final List<Long> filterIds = new ArrayList<>();
    private final List<String> filterTitles = new ArrayList<>();
    /**
     * ids and titles are the merged lists; titles is the adapter's backing list, so it is refilled
     * in place and never replaced.
     */
    private final List<Long> ids = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    /**
     * A level of 0 or below hides the level line.
     */
    private int searchLevel;
    private ArrayAdapter<String> adapter;
    private TextView searchLevelText;

    public static TopicListMenuFragment newInstance(long catId) {
        TopicListMenuFragment fragment = new TopicListMenuFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_CAT_ID, catId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        catId = getArguments().getLong(KEY_CAT_ID);
        // Registration happens before the view exists, so a reply can fill the tag lists early;
        // showEntries skips the view work until the adapter is set.
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_topic_list_menu, container, false);
        ListView list = (ListView) root.findViewById(R.id.lv_menu_tags);
        searchLevelText = (TextView) root.findViewById(R.id.tv_menu_search_level);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MenuListener) getActivity()).onTopicTagSelected(ids.get(position));
            }
        });
        // Shows any tags, filters or level that were set before the view was created.
        showEntries();
        return root;
    }

    @Override
    public void onDestroy() {
        EventNotifyCenter.remove(callbackHandler);
        super.onDestroy();
    }

    /** The entries after the tags, by id and title; null for none. */
    public void setFilter(List<Long> filterIds, List<String> filterTitles) {
        this.filterIds.clear();
        this.filterTitles.clear();
        if (filterIds != null && filterTitles != null) {
            this.filterIds.addAll(filterIds);
            this.filterTitles.addAll(filterTitles);
        }
        showEntries();
    }

    public void setSearchLevel(int searchLevel) {
        this.searchLevel = searchLevel;
        showEntries();
    }

    /**
     * Tags come first, then filters. For example, tags [5, 7] and filter [100] give ids [5, 7,
     * 100], and tapping row 2 reports 100.
     */
    private void showEntries() {
        ids.clear();
        titles.clear();
        ids.addAll(tagIds);
        titles.addAll(tagTitles);
        ids.addAll(filterIds);
        titles.addAll(filterTitles);
        // adapter and searchLevelText are both still null before onCreateView, so only the lists
        // are updated until then.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            searchLevelText.setVisibility(searchLevel > 0 ? View.VISIBLE : View.GONE);
            searchLevelText.setText(getString(R.string.topic_menu_search_level, searchLevel));
        }
    }

    @SuppressLint("HandlerLeak")
    private final CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 601)
        public void onRecvTopicList(String tag, boolean succ, String start, BbsTopic info, long cateId, long tagId) {
            // Failed replies, replies for other boards and replies without tags leave the current
            // tags unchanged.
            if (!succ || cateId != catId || info == null || info.category == null || info.category.getTags() == null) {
                return;
            }
            // Replacing the tags instead of appending to them keeps repeated replies from
            // duplicating entries.
            tagIds.clear();
            tagTitles.clear();
            for (TagInfo t : info.category.getTags()) {
                tagIds.add(t.getID());
                tagTitles.add(t.getName());
            }
            showEntries();
        }
    };
}
