/*
 * Builds a home tab with a custom title bar (wish, download and message buttons plus a search box)
 * and places ResourceRecommendFragment as a child in the content area. onCreate registers
 * notifyHandler and three broadcast receivers and fires the data requests. onDestroy undoes all of
 * these. When notifyHandler receives a non-empty suggestion list, it stores the list and starts a
 * hint rotation. In that rotation, showNextHint puts the current entry into the search box hint
 * and schedules hintRotator 5 seconds later, and hintRotator advances the index and calls
 * showNextHint again. onResume restarts the rotation and onPause stops it. The message and
 * download badges are recomputed when broadcasts and events arrive, and both show "99+" above 99.
 */
package com.welvavan.ui.home;

import com.welvavan.bbs.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.EventTracker;
import com.welvavan.HTApplication;
import com.welvavan.UiHelper;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.topic.TopicDataManager;
import com.welvavan.db.LocalDbManager;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.home.HomeResourceRequester;
import com.welvavan.service.BroadcastRegistry;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.game.ResourceRecommendFragment;
import com.welvavan.utils.SkinUtils;
import com.welvavan.widget.dialog.WishDialog;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.HintColorSetter;

import java.util.ArrayList;

/**
 * 首页游戏Tab
 *
 */
public class ResourceFragment extends BaseLoadingFragment {

    /**
     * Tag under which the child recommend fragment is kept in the child fragment manager, so
     * onCreateView can find an existing instance after its view is rebuilt instead of creating a
     * second one.
     */
    public static final String recommendTag = "recommend_tag";

    private static final String TAG = "ResourceFragment";

    protected View view;
    private ImageButton downloadButton;
    private ImageButton wishButton;
    private ImageButton msgButton;
    private RelativeLayout msgLayout;

    /**
     * Self reference set in onCreate; the anonymous listeners and UpgradeCountReceiver reach the
     * activity and refreshUpgradeCount through it.
     */
    private ResourceFragment rootFragment;

    private BroadcastReceiver msgTipReceiver;
    private BroadcastReceiver clearMsgReceiver;
    private BroadcastReceiver upgradeCountReceiver;
    protected TextView msgCountText;
    private EditText searchEdit;

    /** 整数索引，用来标识轮播hint的次序 */
    private int searchHintIndex = 0;
    /**
     * Suggestions shown one at a time as the search hint and handed to the search screen together
     * with searchHintIndex. The whole reference is replaced when a new non-empty list arrives, and
     * the index is reset at the same time.
     */
    private ArrayList<String> searchSuggestions = new ArrayList<>();

    /**
     * Schedules hintRotator; onPause removes that runnable and onDestroy clears everything still
     * queued on it.
     */
    private Handler mHandler = new Handler();

    public static ResourceFragment newInstance() {
        return new ResourceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootFragment = this;
        // notifyHandler receives the suggestion-list and upgrade-count events; it stays registered
        // until onDestroy.
        EventNotifyCenter.add(ModuleEvents.class, notifyHandler);
        msgTipReceiver = new MsgTipReceiver();
        clearMsgReceiver = new ClearMsgReceiver();
        upgradeCountReceiver = new UpgradeCountReceiver();
        // Receivers live from onCreate to onDestroy rather than only while visible, so badge
        // updates also reach the tab while another tab is shown.
        BroadcastRegistry.registerMsgTipReceiver(msgTipReceiver);
        BroadcastRegistry.registerClearMsgReceiver(clearMsgReceiver);
        BroadcastRegistry.registerUpgradeCountReceiver(upgradeCountReceiver);

        initData();
    }

    /**
     * Runs once per fragment instance from onCreate, not on each view creation.
     */
    private void initData() {
        HomeResourceRequester.getInstance().requestSearchSuggest();
        TopicDataManager.getInstance().init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the hint rotation; when no suggestions have arrived yet, showNextHint returns
        // without scheduling anything.
        showNextHint();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the 5-second rotation while the fragment is not in the foreground; onResume starts
        // it again from the current index.
        mHandler.removeCallbacks(hintRotator);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(notifyHandler);

        if (msgTipReceiver != null){
            BroadcastRegistry.unregisterReceiver(msgTipReceiver);
            msgTipReceiver = null;
        }

        if (clearMsgReceiver != null){
            BroadcastRegistry.unregisterReceiver(clearMsgReceiver);
            clearMsgReceiver = null;
        }

        if (upgradeCountReceiver != null) {
            BroadcastRegistry.unregisterReceiver(upgradeCountReceiver);
            upgradeCountReceiver = null;
        }

        if (mHandler != null) {
            // Passing null removes every pending runnable and message, including any hintRotator
            // still queued.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.include_resource, container, false);

        Fragment fragment = getChildFragmentManager().findFragmentByTag(recommendTag);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // Three cases are handled. With no fragment under the tag, a new one is created and placed
        // into the container. A known fragment that is not added is added again. An added but
        // detached one is reattached. If none of these applies, the transaction has nothing queued
        // when it is committed.
        if (fragment == null) {
            fragment = ResourceRecommendFragment.newInstance();
            transaction.replace(R.id.resource_fragment_root_view, fragment, recommendTag);
        } else if (!fragment.isAdded()) {
            transaction.add(R.id.resource_fragment_root_view, fragment, recommendTag);
        } else if (fragment.isDetached()) {
            transaction.attach(fragment);
        }


        transaction.commit();

        LocalDbManager.getInstance().preload(null);
        // view is already assigned above, so updateMsgCount's null check passes and the badge
        // reflects counts that changed before the view existed.
        updateMsgCount();
        return view;
    }

    @Override
    protected void initTitleBar(TitleBar titleBar) {
        // The three slot layouts must be set before the findViewById calls below, which look up
        // ids inside them.
        mTitleBar.setLeftLayout(R.layout.home_left_btn);
        mTitleBar.setRightLayout(R.layout.layout_resouce_head_right);
        mTitleBar.setCenterLayout(R.layout.home_searchbar);
        mTitleBar.findViewById(R.id.sys_header_flright_img).setVisibility(View.GONE);
        downloadButton = (ImageButton) mTitleBar.findViewById(R.id.img_dm);
        msgButton = (ImageButton) mTitleBar.findViewById(R.id.img_msg);
        msgLayout = (RelativeLayout) mTitleBar.findViewById(R.id.fl_msg);
        msgLayout.setVisibility(View.VISIBLE);
        msgCountText = (TextView) msgLayout.findViewById(R.id.tv_msg);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the download manager with arguments 0 and false, then records a tracking
                // event.
                UiHelper.startDownloadManager((Context) rootFragment.getActivity(), 0, false);
                EventTracker.getInstance().trackEvent("click_home_page_download_manager");
            }
        });
        msgButton.setOnClickListener(msgClickListener);
        mTitleBar.findViewById(R.id.header_title).setVisibility(View.GONE);

        // The left slot button opens the wish dialog; it shares searchClickListener, which tells
        // the views apart by id.
        wishButton = (ImageButton) mTitleBar.findViewById(R.id.ImageButtonLeft);
        wishButton.setVisibility(View.VISIBLE);
        wishButton.setImageDrawable(ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitleWish));
        wishButton.setOnClickListener(searchClickListener);

        searchEdit = (EditText) mTitleBar.findViewById(R.id.edtSearch);
        searchEdit.setOnClickListener(searchClickListener);
        mTitleBar.findViewById(R.id.imgClear).setOnClickListener(searchClickListener);
    }


    @Override
    protected void onUpdateTitleBarTheme() {
        super.onUpdateTitleBarTheme();

        // With the skin enabled in day mode, the buttons get a fixed selector background and
        // skin-applied icons. Otherwise the icon and background of each button come from theme
        // attributes.
        if (ThemeUtils.isDayMode() && SkinUtils.isThemeEnabled()) {
            downloadButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            wishButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            msgButton.setBackgroundResource(R.drawable.sl_title_bar_button);

            SkinUtils.applySkinIcon(getActivity(), wishButton, R.drawable.ic_pen);
            SkinUtils.applySkinIcon(getActivity(), downloadButton, R.drawable.ic_download);
            SkinUtils.applySkinIcon(getActivity(), msgButton, R.drawable.ic_title_msg);
        } else {
            wishButton.setImageDrawable(ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitleWish));
            downloadButton.setImageDrawable(ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitleDownload));
            downloadButton.setBackgroundResource(ThemeUtils.getAttrResId(getActivity(), R.attr.backgroundTitleBarButton));
            wishButton.setBackgroundResource(ThemeUtils.getAttrResId(getActivity(), R.attr.backgroundTitleBarButton));
            msgButton.setImageDrawable(ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitleMsg));
            msgButton.setBackgroundResource(ThemeUtils.getAttrResId(getActivity(), R.attr.backgroundTitleBarButton));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The intent is not read; the badge is recomputed from HTApplication's current counts.
     */
    protected class MsgTipReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            updateMsgCount();
        }
    }

    protected class ClearMsgReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            hideMsgCount();
        }
    }

    /**
     * Badge rule: the total comes from getAll, or 0 when there are no counts. The badge is hidden
     * for 0 or less, shows the exact number up to 99, and shows "99+" above that, e.g. 42 shows
     * "42" and 150 shows "99+". The lookup runs inside view, so nothing happens before
     * onCreateView.
     */
    protected void updateMsgCount() {
        if (view != null){
            MsgCounts msgCounts = HTApplication.getMsgCounts();
            long totalCount = msgCounts == null ? 0 : msgCounts.getAll();
            TextView txtMsg = (TextView) view.findViewById(R.id.tv_msg);
            if (totalCount > 0) {
                txtMsg.setVisibility(View.VISIBLE);
                if (totalCount > 99) {
                    txtMsg.setText("99+");
                } else {
                    txtMsg.setText(String.valueOf(msgCounts.getAll()));
                }
            } else {
                txtMsg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only hides the badge; the counts are untouched, so a later updateMsgCount can show it again.
     */
    protected void hideMsgCount() {
        if (view != null) {
            ((TextView) view.findViewById(R.id.tv_msg)).setVisibility(View.GONE);
        }
    }

    /**
     * The wish button opens a WishDialog. The search box and the clear icon both open the search
     * screen, passing the suggestion list and the index of the hint currently shown.
     */
    protected View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ImageButtonLeft) {
                EventTracker.getInstance().trackEvent("click_home_page_wish");

                WishDialog wishDialog = new WishDialog(getActivity(), null);
                wishDialog.show();
            } else if (id == R.id.edtSearch || id == R.id.imgClear) {
                UiHelper.startSearch(getActivity(), searchSuggestions, searchHintIndex);

                EventTracker.getInstance().trackEvent("click_home_page_search");
            }
        }
    };

    protected View.OnClickListener msgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the current counts as they are (possibly null) to the message center, then
            // records which kind of entry it was.
            UiHelper.startMessageCenter(rootFragment.getActivity(), HTApplication.getMsgCounts());
            reportMessageCenterEnter();
        }
    };

    private CallbackHandler notifyHandler = new CallbackHandler() {
        // Only a successful, non-empty list is taken; a failure or an empty result keeps the
        // previous list and its rotation. The index is reset to 0 so that the first new entry is
        // shown at once and the index stays in range for the new list.
        @EventNotifyCenter.MessageHandler(message = 584)
        public void onRecvSearchSuggest(boolean success, ArrayList<String> data, String msg) {
            if (success && !CollectionUtils.isEmpty(data)) {
                searchSuggestions = data;
                searchHintIndex = 0;
                showNextHint();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 774)
        public void onRefreshCount() {
            refreshUpgradeCount();
        }
    };

    /**
     * The event is chosen by the sum of the sys and reply counts, not by getAll as the badge is.
     * Null counts or a sum of 0 or less log the "no notification" event; for example, sys 0 and
     * reply 3 log the other one.
     */
    private void reportMessageCenterEnter() {
        MsgCounts msgCounts = HTApplication.getMsgCounts();
        if (msgCounts == null || (msgCounts.getSys() + msgCounts.getReply()) <= 0) {
            EventTracker.getInstance().trackEvent("enter_message_center_with_no_notification_and_red_tip");
        } else {
            EventTracker.getInstance().trackEvent("enter_message_center_by_notification_and_red_tip");
        }
    }

    private void refreshUpgradeCount() {
        // Same cap rule as the message badge, applied to the upgrade count: 0 hides the badge and
        // 100 shows "99+".
        int count = TopicDataManager.getInstance().getUpgradeCount();
        // The lookup is in mTitleBar, so initTitleBar must have run before any upgrade broadcast
        // or event arrives.
        TextView textView = (TextView) mTitleBar.findViewById(R.id.tv_dm);
        if (count > 0) {
            textView.setVisibility(View.VISIBLE);
            if (count > 99) {
                textView.setText("99+");
            } else {
                textView.setText(String.valueOf(count));
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private class UpgradeCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            rootFragment.refreshUpgradeCount();
        }
    }

    private void showNextHint() {
        // Returns without scheduling when the list is empty or the index is out of range, which
        // ends the rotation.
        if (CollectionUtils.isEmpty(searchSuggestions) || searchHintIndex >= searchSuggestions.size()) {
            return;
        }
        String hint = searchSuggestions.get(searchHintIndex);
        searchEdit.setHint(hint);

        // Removing before posting keeps at most one rotation pending, so repeated calls from
        // onResume and from new suggestion lists do not stack timers.
        mHandler.removeCallbacks(hintRotator);
        mHandler.postDelayed(hintRotator, 5 * 1000);
    }


    /**
     * Each run advances the index cyclically and calls showNextHint, which schedules the next run
     * 5 seconds later, so the rotation repeats itself. With 3 entries the hints go 0, 1, 2, 0 and
     * so on. With 0 or 1 entries it stops without rescheduling.
     */
    private Runnable hintRotator = new Runnable() {
        @Override
        public void run() {
            if (CollectionUtils.isEmpty(searchSuggestions) || searchSuggestions.size() <= 1) {
                // 词库只有1个或0个或置空时，该效果不生效
                mHandler.removeCallbacks(this);
                return;
            }
            searchHintIndex = (searchHintIndex + 1) % searchSuggestions.size();
            showNextHint();
        }
    };

    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);
        // Registers theme setters for the title bar views, including the hint text color of the
        // search box, so a theme switch recolors them.
        builder.setBackgroundColor(R.id.title_bar, R.attr.backgroundTitleBar)
                .setBackgroundDrawable(R.id.img_dm, R.attr.backgroundTitleBarButton)
                .setBackgroundDrawable(R.id.img_msg, R.attr.backgroundTitleBarButton)
                .setImageDrawable(downloadButton, R.attr.drawableTitleDownload)
                .setImageDrawable(msgButton, R.attr.drawableTitleMsg)
                .setImageDrawable(wishButton, R.attr.drawableTitleWish)
                .setBackgroundDrawable(searchEdit, R.attr.backgroundSearchView)
                .addSetter(new HintColorSetter(searchEdit, android.R.attr.textColorHint));
    }
}
