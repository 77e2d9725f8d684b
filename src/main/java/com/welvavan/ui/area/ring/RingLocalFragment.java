/*
 * Shows locally stored rings in a ListView backed by RingSelectItemAdapter. onCreate reads the
 * ring tag from the arguments, registers a callback with EventNotifyCenter and fills the adapter
 * from LocalRingLoader. onCreateView shows a loading layout when no local rings are loaded yet,
 * and the callback reloads the list and hides that layout. onDestroy unregisters the callback.
 */
package com.welvavan.ui.area.ring;

import com.welvavan.bbs.R;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welvavan.audio.LocalRingLoader;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.module.ModuleEvents;
import com.welvavan.ui.base.BaseThemeFragment;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.ColorfulSetter;

public class RingLocalFragment extends BaseThemeFragment {

    /**
     * Argument key under which newInstance stores the ring tag for onCreate.
     */
    private static final String ARG_RING_LOCAL_KEY = "ARG_RING_LOCAL";
    private RingSelectItemAdapter ringAdapter;
    private ListView ringListView;
    private RelativeLayout loadingLayout;
    private String ringTag;

    public RingLocalFragment() {
        // Required empty public constructor
    }

    /**
     * The tag travels in the arguments Bundle, so a fragment rebuilt by the system still finds it
     * in onCreate.
     */
    public static RingLocalFragment newInstance(String ringTag) {
        RingLocalFragment fragment = new RingLocalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_RING_LOCAL_KEY, ringTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ringTag = getArguments().getString(ARG_RING_LOCAL_KEY);
        }
        // Registered here and removed in onDestroy, so the callback stays active for the whole
        // fragment lifetime, including while its view is gone.
        EventNotifyCenter.add(ModuleEvents.class, ringInfoCallback);
        ringAdapter = new RingSelectItemAdapter(getActivity(), ringTag);
        // The adapter is built in onCreate, so it and its rows outlive a recreated view.
        ringAdapter.setRingInfos(LocalRingLoader.getLocalRings(), true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.include_ring_local_list, container, false);
        ringListView = (ListView) v.findViewById(R.id.listview_ring_down);
        loadingLayout = (RelativeLayout) v.findViewById(R.id.rly_loading);

        // The loading layout appears only when the loader has no rings yet; the callback hides it.
        if (CollectionUtils.isEmpty(LocalRingLoader.getLocalRings())) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        ringListView.setAdapter(ringAdapter);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(ringInfoCallback);
    }

    private CallbackHandler ringInfoCallback = new CallbackHandler() {
        // Replaces the whole list with the current local rings, then hides the loading layout that
        // onCreateView set up.
        @EventNotifyCenter.MessageHandler(message = 582)
        public void onRecvRingInfo() {
            ringAdapter.setRingInfos(LocalRingLoader.getLocalRings(), true);
            loadingLayout.setVisibility(View.GONE);
        }
    };

    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);
        // Theme changes reach the list view and, through setAdapter, the adapter's applyTheme.
        ColorfulSetter setter = new ColorfulSetter(ringListView);
        setter.setAdapter(ringAdapter);
        builder.addSetter(setter);
    }
}
