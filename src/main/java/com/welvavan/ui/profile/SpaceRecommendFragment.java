/*
 * Lists the space styles of one category, given by the type id argument, in a
 * SpaceRecommendAdapter. The styles are requested through ProfileManager and arrive through an
 * event callback that ignores answers for other type ids. The callback is added in onCreateView
 * and removed in onDestroyView. Once content is showing, each onResume requests the styles again;
 * a reload after a failure does the same.
 */
package com.welvavan.ui.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.module.profile.SpaceStyleList;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.itemadapter.profile.SpaceRecommendAdapter;

/**
 * The space styles of one category, three a row; the applied one is marked. A tap previews it.
 */
public class SpaceRecommendFragment extends BaseLoadingFragment {
    private static final String EXTRA_TYPE_ID = "EXTRA_TYPE_ID";

    private long typeId;
    private SpaceRecommendAdapter adapter;

    public static SpaceRecommendFragment newInstance(long typeId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_TYPE_ID, typeId);
        SpaceRecommendFragment fragment = new SpaceRecommendFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_space_recommend, container, false);
        // The type id must be set before the request below and before any event arrives, since the
        // callback compares against it.
        typeId = getArguments().getLong(EXTRA_TYPE_ID);
        adapter = new SpaceRecommendAdapter(getActivity());
        ((ListView) view.findViewById(R.id.list)).setAdapter(adapter);
        // Paired with the removal in onDestroyView, so the callback lives only as long as this
        // view and its adapter.
        EventNotifyCenter.add(ModuleEvents.class, callback);
        showLoading();
        ProfileManager.getInstance().requestSpaceStyles(typeId);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A style may have been bought or applied in the preview.
        if (getLoadingState() == BaseLoadingLayout.STATE_CONTENT) {
            ProfileManager.getInstance().requestSpaceStyles(typeId);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventNotifyCenter.remove(callback);
    }

    @Override
    protected void onReload() {
        super.onReload();
        ProfileManager.getInstance().requestSpaceStyles(typeId);
    }

    private final CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 788)
        public void onRecvSpaceStyles(boolean success, long id, SpaceStyleList list) {
            // Other instances of this fragment receive the same event, and each keeps only the
            // answer for its own type id.
            if (id != typeId) {
                return;
            }
            if (success) {
                // list is read only on success, so a failed event may carry a null list.
                adapter.setSelectedSpaceId(list.spaceId);
                adapter.setSpaceList(list.list);
                showContent();
            } else {
                showLoadFailed();
            }
        }
    };
}
