/*
 * Base class for a profile tab that lists a user's comments as plain text lines. onCreate reads
 * the user id from the bundle built by args. onCreateView builds the list and its adapter over the
 * lines list, shows the loading state and calls the subclass's load. The subclass answers with
 * show, which swaps in the new lines and switches to content, or with showLoadFailed; a reload
 * calls load again, and a tapped row reaches onCommentClick by its position.
 */
package com.welvavan.ui.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.BaseLoadingFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * One tab of a user's comments (ProfileCommentListActivity): a line per comment, loaded by the
 * subclass for the "userId" argument.
 */
public abstract class CommentPageFragment extends BaseLoadingFragment {

    /** Runs replies on the main thread. */
    protected static final Executor MAIN = new Executor() {
        // The handler is bound to the main looper, so every posted command runs on the UI thread
        // whichever thread calls execute; subclasses pass MAIN as the subscriber executor, so
        // their callbacks may touch views directly.
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    protected long userId;
    /**
     * The adapter wraps this very list, so show clears and refills it in place rather than
     * replacing it.
     */
    private final List<String> lines = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyTip;

    /**
     * Subclasses' newInstance methods set this bundle as the fragment arguments, and onCreate
     * reads the same "userId" key back, so the two keys must match.
     */
    protected static Bundle args(long userId) {
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without the bundle from args has no arguments, and this read fails.
        userId = getArguments().getLong("userId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile_comment_list, container, false);
        ListView list = (ListView) root.findViewById(R.id.list);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, lines);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCommentClick(position);
            }
        });
        emptyTip = (TextView) root.findViewById(R.id.tv_no_resource_tip);
        // Loading is shown before load is called, so the answer, which may come asynchronously,
        // always replaces the loading state.
        showLoading();
        load();
        return root;
    }

    @Override
    protected void onReload() {
        super.onReload();
        load();
    }

    /** Requests the user's comments and answers with show or showLoadFailed. */
    protected abstract void load();

    /** The row at position was tapped. */
    protected void onCommentClick(int position) {
    }

    protected void show(List<String> texts) {
        // The adapter is null until onCreateView runs, so a reply that arrives before then is
        // dropped.
        if (adapter == null) {
            return;
        }
        lines.clear();
        lines.addAll(texts);
        adapter.notifyDataSetChanged();
        // An empty texts list still switches to content, with the no-resource tip shown over the
        // empty list.
        emptyTip.setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
        showContent();
    }
}
