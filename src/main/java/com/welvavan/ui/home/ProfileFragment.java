/*
 * Shows the logged-in user's profile page on the home screen: nick, avatar, signature, follow and
 * content counts, rows that open related screens, a day/night toggle and a message-count badge in
 * the title bar. onResume, setUserVisibleHint and onReload all funnel into reload(), which shows a
 * loading view when nothing is cached and asks ProfileManager for a fresh profile under this
 * fragment's tag. The answer arrives through callbackHandler, which stores profileInfo, switches
 * the ViewSwitcher to the content child and fills the views through updateProfileViews. Receivers
 * registered in onCreate and removed in onDestroy refresh or hide the badge and reset the page on
 * logout.
 */
package com.welvavan.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvavan.HTApplication;
import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.service.BroadcastRegistry;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.utils.StringUtils;
import com.welvavan.utils.SkinUtils;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.LoginStateManager;
import com.welvavan.utils.ResourceSelector;
import com.welvavan.widget.textview.EmojiTextView;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.ThemeUtils;

/**
 * The fragment is its own click listener, so a single onClick dispatches every tap by view id,
 * covering both the page rows and the title bar message button.
 */
public class ProfileFragment extends BaseLoadingFragment implements View.OnClickListener{
    private static final String TAG = "ProfileFragment";
    /**
     * Bundle keys that newInstance writes into the fragment arguments.
     */
    private static final String KEY_FROM_HOME = "ARG_FROM_HOME";
    private static final String KEY_STATUS_HEIGHT = "ARG_STATUS_HEIGHT";

    private View mView;

    private TextView tvFollowing;
    private TextView tvFollower;
    private TextView tvTopicCount;
    private TextView tvCommentCount;
    private TextView tvFavoriteCount;
    private EmojiTextView tvSign;
    private EmojiTextView tvNick;
    private PaintView ivAvatar;
    private ImageView ivEdit;
    private CheckBox cbMode;
    private TextView tvLogin;
    private View block5View;
    private ViewSwitcher viewSwitcher;
    private View loadingView;
    private TextView progressTextView;

    private TextView msgCountView;
    private MsgTipReceiver msgTipReceiver;
    private ClearMsgReceiver clearMsgReceiver;

    private TextView titleView;
    private ImageButton msgButton;

    private Context mContext;

    private BroadcastReceiver logoutReceiver;

    private ProfileInfo profileInfo;
    /**
     * True from the moment a profile request is sent until a result for the current user arrives,
     * a logout broadcast is received, or refreshOnResume finds the user logged out.
     */
    private boolean isLoadingProfile = false;

    /**
     * Puts the flags into the arguments Bundle rather than fields, since Android keeps fragment
     * arguments when it recreates the fragment.
     */
    public static ProfileFragment newInstance(boolean isFromHome, int statusHeight) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_FROM_HOME, isFromHome);
        args.putInt(KEY_STATUS_HEIGHT, statusHeight);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the hosting activity as the context that most navigation calls in onClick use.
        mContext = getActivity();
        logoutReceiver = new LogoutReceiver();
        // Every registration in onCreate has a matching removal in onDestroy, so adding a receiver
        // or handler here needs a matching removal there.
        BroadcastRegistry.registerLogoutReceiver(logoutReceiver);

        msgTipReceiver = new MsgTipReceiver();
        clearMsgReceiver = new ClearMsgReceiver();
        BroadcastRegistry.registerMsgTipReceiver(msgTipReceiver);
        BroadcastRegistry.registerClearMsgReceiver(clearMsgReceiver);
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshOnResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // setUserVisibleHint can be called before onCreateView; returning here keeps reload from
        // reaching setLoadingVisible while loadingView is still unbound.
        if (getView() == null) {
            return;
        }

        // Refreshes only when the page is both visible and resumed; if it becomes visible first,
        // onResume performs the refresh later.
        if (isVisibleToUser && isResumed()) {
            refreshOnResume();
        }
    }

    /**
     * When logged out, the stored profile is dropped and the in-flight flag cleared, so the next
     * login sends a new request; when logged in, reload runs.
     */
    private void refreshOnResume() {
        if (!AccountManager.getInstance().isLogin()) {
            clearLoginState();
            profileInfo = null;
        } else {
            reload();
        }
    }

    @Override
    protected void onReload() {
        super.onReload();
        reload();
    }


    /**
     * Clears the in-flight flag, so the next login starts a fresh profile request.
     */
    private void clearLoginState() {
        isLoadingProfile = false;
    }

    private void reload() {
        if (AccountManager.getInstance().isLogin()) {
            // The cached profile only decides whether the loading view appears; it is not shown
            // here, and a request is still sent so the data gets refreshed.
            ProfileInfo prf = ProfileManager.getInstance().getCachedProfile(AccountManager.getInstance().getUserid());
            if (prf == null) {
                setLoadingVisible(true);
            }
            // reload() can run from onResume, setUserVisibleHint and onReload in quick
            // succession. This flag keeps at most one request in flight. Only a matching result or
            // a logout resets it.
            if (!isLoadingProfile) {
                isLoadingProfile = true;
                ProfileManager.getInstance().requestProfile(TAG, AccountManager.getInstance().getUserid());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Each receiver is unregistered once and its field set to null, so the null checks keep a
        // second pass from unregistering it again.
        if (logoutReceiver != null) {
            BroadcastRegistry.unregisterReceiver(logoutReceiver);
            logoutReceiver = null;
        }

        if(msgTipReceiver!=null)
        {
            BroadcastRegistry.unregisterReceiver(msgTipReceiver);
            msgTipReceiver = null;
        }
        if(clearMsgReceiver!=null)
        {
            BroadcastRegistry.unregisterReceiver(clearMsgReceiver);
            clearMsgReceiver = null;
        }

        // Removing the handler stops profile results from reaching this fragment after it is
        // destroyed.
        EventNotifyCenter.remove(callbackHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_profile, container, false);
        progressTextView = (TextView) mView.findViewById(R.id.progressTxt);
        loadingView = mView.findViewById(R.id.loading);
        // The loading text is set once here, before bindViews; setLoadingVisible only toggles
        // visibility afterwards.
        progressTextView.setText("获取用户信息...");

        bindViews(mView);
        // Also called from onUpdateTitleBarTheme, so block 5 follows skin changes after creation.
        updateBlockVisibility();
        return mView;
    }

    private void updateBlockVisibility() {
        // Block 5 is visible only while a skin theme is enabled; both branches check block5View
        // for null, so a call before bindViews does nothing.
        if (block5View != null && SkinUtils.isThemeEnabled()) {
            block5View.setVisibility(View.VISIBLE);
        } else if (block5View != null) {
            block5View.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the row click targets and the header views to fields; the fields assigned here are
     * what updateProfileViews, onThemeChanged and applyTheme later use.
     */
    private void bindViews(View view) {
        view.findViewById(R.id.rly_topic).setOnClickListener(this);
        view.findViewById(R.id.rly_comment).setOnClickListener(this);
        view.findViewById(R.id.rly_favorite).setOnClickListener(this);
        view.findViewById(R.id.rly_history).setOnClickListener(this);
        view.findViewById(R.id.rly_download).setOnClickListener(this);
        view.findViewById(R.id.rly_setting).setOnClickListener(this);
        view.findViewById(R.id.rly_game).setOnClickListener(this);

        tvFollowing = (TextView) view.findViewById(R.id.tv_following);
        tvFollower = (TextView) view.findViewById(R.id.tv_follower);
        tvTopicCount = (TextView) view.findViewById(R.id.tv_topic_count);
        tvCommentCount = (TextView) view.findViewById(R.id.tv_comment_count);
        tvFavoriteCount = (TextView) view.findViewById(R.id.tv_favorite_count);
        tvSign = (EmojiTextView) view.findViewById(R.id.tv_sign);
        tvNick = (EmojiTextView) view.findViewById(R.id.tv_nick);
        ivAvatar = (PaintView) view.findViewById(R.id.iv_avatar);
        ivEdit = (ImageView) view.findViewById(R.id.iv_edit);
        cbMode = (CheckBox) view.findViewById(R.id.cb_mode);
        viewSwitcher = (ViewSwitcher) view.findViewById(R.id.view_switcher);
        tvLogin = (TextView) view.findViewById(R.id.tv_login);
        block5View = view.findViewById(R.id.block_5);

        tvFollowing.setOnClickListener(this);
        ivEdit.setOnClickListener(this);
        tvFollower.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        cbMode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);

        // A checked box means night mode; onThemeChanged keeps it in step after any later theme
        // switch.
        cbMode.setChecked(!ThemeUtils.isDayMode());
        // The avatar placeholder is chosen by the mode current at bind time, and the avatar is
        // drawn as a circle with no border.
        ivAvatar
                .placeHolder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .circle()
                .borderWidth(0);
    }

    @Override
    protected void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        // The home title bar layouts are set first, and the lookups of the badge, title and
        // message button run after them.
        mTitleBar.setLeftLayout(R.layout.home_left_btn);
        mTitleBar.setRightLayout(R.layout.home_right_btn);
        msgCountView = (TextView) mTitleBar.findViewById(R.id.tv_msg);


        titleView = (TextView) titleBar.findViewById(R.id.header_title);
        msgButton = (ImageButton) mTitleBar.findViewById(R.id.img_msg);
        msgButton.setOnClickListener(this);
        // The other right-side title bar image is hidden, leaving the message button and badge.
        mTitleBar.findViewById(R.id.sys_header_flright_img).setVisibility(View.GONE);

        // Sets the badge from the current counts when the title bar is built; MsgTipReceiver and
        // ClearMsgReceiver update it later.
        updateMsgTip();

    }

    @Override
    protected void onUpdateTitleBarTheme() {
        super.onUpdateTitleBarTheme();
        updateBlockVisibility();
        // With day mode and a skin active, the message icon and title logo are tinted by
        // SkinUtils; in every other case they come from theme attributes.
        if (ThemeUtils.isDayMode() && SkinUtils.isThemeEnabled()) {
            msgButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            SkinUtils.applySkinIcon(getActivity(), msgButton, R.drawable.ic_title_msg);
            titleView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.header_icon), null, null, null);
            // Index 0 of getCompoundDrawables is the left drawable, which is the logo just set on
            // the line above.
            SkinUtils.applySkinDrawable(getActivity(), titleView.getCompoundDrawables()[0]);
        } else {
            msgButton.setImageDrawable(ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitleMsg));
            msgButton.setBackgroundResource(ThemeUtils.getAttrResId(getActivity(), R.attr.backgroundTitleBarButton));
            titleView.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getAttrDrawable(getActivity(),
                    R.attr.drawableTitleLogo), null,null, null);
        }
    }

    @Override
    protected void onThemeChanged(int theme) {
        super.onThemeChanged(theme);
        // Re-renders the signature with the same rule as updateProfileViews: an empty signature
        // shows the fixed placeholder text, otherwise it is cut to 15 via StringUtils.ellipsize.
        if (tvSign != null && profileInfo != null) {
            tvSign.setText(CollectionUtils.isEmpty(profileInfo.getSignature()) ? "这位葫芦丝还没签名" : StringUtils.ellipsize(profileInfo.getSignature(), 15));
        }
        if (cbMode != null) {
            cbMode.setChecked(!ThemeUtils.isDayMode());
        }
    }

    /**
     * Child 1 of the switcher is the profile content and child 0 is the child shown after logout;
     * the index is changed only when it differs from the one displayed.
     */
    private void showProfileContent(boolean isShow) {
        if (isShow) {
            if (viewSwitcher.getDisplayedChild() != 1) {
                viewSwitcher.setDisplayedChild(1);
            }
        } else {
            if (viewSwitcher.getDisplayedChild() != 0) {
                viewSwitcher.setDisplayedChild(0);
            }
        }
    }

    /**
     * With a profile, the header is filled in; without one, only the three count views are hidden,
     * and the nick, avatar and follow texts keep their last values.
     */
    private void updateProfileViews() {
        if (profileInfo != null) {

            // The counts become visible again here, since a null profile makes them INVISIBLE,
            // which keeps their layout space.
            tvTopicCount.setVisibility(View.VISIBLE);
            tvCommentCount.setVisibility(View.VISIBLE);
            tvFavoriteCount.setVisibility(View.VISIBLE);


            // The nick is ellipsized to 8 and the signature below to 15 through
            // StringUtils.ellipsize.
            tvNick.setText(StringUtils.ellipsize(profileInfo.getNick(), 8));
            // The avatar URL goes through ImageUrlUtils and is requested in the 160 network
            // format, center-cropped.
            ivAvatar.setUri(ImageUrlUtils.getImageUrl(profileInfo.getAvatar()), Config.NetFormat.FORMAT_160)
                    .scaleType(ImageView.ScaleType.CENTER_CROP)
                    .load();
            // Follow counts pass through StringUtils.formatCount, while the topic, comment and
            // favorite counts below are printed raw with String.valueOf.
            tvFollowing.setText("关注  " + StringUtils.formatCount(profileInfo.getFollowingCount()));
            tvFollower.setText("粉丝  " + StringUtils.formatCount(profileInfo.getFollowerCount()));
            tvFavoriteCount.setText(String.valueOf(profileInfo.favoriteCount));
            tvTopicCount.setText(String.valueOf(profileInfo.postCount));
            tvCommentCount.setText(String.valueOf(profileInfo.commentCount));
            tvSign.setText(CollectionUtils.isEmpty(profileInfo.getSignature()) ? "这位葫芦丝还没签名" : StringUtils.ellipsize(profileInfo.getSignature(), 15));
            // The space id is stored in Preferences only when the profile has a space; otherwise
            // the value stored earlier stays.
            if (profileInfo.space != null)
                com.welvavan.pref.Preferences.getInstance().putInt("space_style_background_picture_id", profileInfo.space.id);
        } else {
            tvTopicCount.setVisibility(View.INVISIBLE);
            tvCommentCount.setVisibility(View.INVISIBLE);
            tvFavoriteCount.setVisibility(View.INVISIBLE);

        }
    }

    private void setLoadingVisible(boolean state) {
        // GONE rather than INVISIBLE, so the hidden loading view takes no layout space.
        loadingView.setVisibility(state ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public void onClick(View v) {
        // Before any profile has loaded, every destination below receives the logged-in user's id.
        long userId = profileInfo == null ? AccountManager.getInstance().getUserid() : profileInfo.getUserID();
        int id = v.getId();
        if (id == R.id.rly_topic) {
            UiHelper.startUserTopics(getActivity(), userId);
            EventTracker.getInstance().trackEvent("click_profile_fragment_topic");

        } else if (id == R.id.rly_comment) {
            UiHelper.startUserComments(mContext, userId);
            EventTracker.getInstance().trackEvent("click_profile_fragment_comment");

        } else if (id == R.id.rly_favorite) {
            UiHelper.startUserFavorites(mContext, userId);
            EventTracker.getInstance().trackEvent("click_profile_fragment_favorite");

        } else if (id == R.id.rly_history) {
            UiHelper.startBrowsingHistory(mContext);
            EventTracker.getInstance().trackEvent("click_profile_fragment_browsing_history");

        } else if (id == R.id.rly_download) {
            UiHelper.startDownloadManager(mContext, 0, false);
            EventTracker.getInstance().trackEvent("click_profile_fragment_download_manager");

        } else if (id == R.id.rly_game) {
            // The game manager title comes from ResourceSelector, so the resource id is picked at
            // runtime.
            UiHelper.startGameManager(getActivity(), getResources().getString(ResourceSelector.getGameManagerTitleRes()));
            EventTracker.getInstance().trackEvent("click_profile_fragment_game_manager");

        } else if (id == R.id.cb_mode) {
            // The checkbox flips its own checked state on click; onThemeChanged then syncs it
            // again from ThemeUtils.isDayMode().
            ThemeUtils.toggleThemeMode();
            EventTracker.getInstance().trackEvent("click_profile_fragment_night_mode");

        } else if (id == R.id.rly_setting) {
            UiHelper.startSettings(mContext);
            EventTracker.getInstance().trackEvent("click_profile_fragment_settings");

        } else if (id == R.id.tv_follower) {
            UiHelper.startFollowers(mContext, userId);
            EventTracker.getInstance().trackEvent("click_profile_fragment_follower");

        } else if (id == R.id.tv_following) {
            UiHelper.startFollowing(mContext, userId);
            EventTracker.getInstance().trackEvent("click_profile_fragment_following");

        } else if (id == R.id.iv_edit || id == R.id.iv_avatar) {
            // The avatar and the edit icon lead to the same screen; profileInfo is passed as it is
            // and can be null before the first load.
            UiHelper.startProfile(mContext, userId, profileInfo);
            EventTracker.getInstance().trackEvent("click_profile_fragment_avatar");

        } else if (id == R.id.img_msg) {
            // The message center gets the application's current counts at the time of the tap.
            UiHelper.startMessageCenter(getActivity(), HTApplication.getMsgCounts());
            trackMessageCenterEntry();
        } else if (id == R.id.tv_login) {
            // Login is the only destination here that records no tracking event.
            UiHelper.startLogin(mContext);
        }
    }

    private void trackMessageCenterEntry(){
        MsgCounts count = HTApplication.getMsgCounts();
        // Only system and reply counts decide the event; for example sys 0 and reply 3 log the
        // notification event, while null counts or a sum of 0 log the other one.
        if(count != null && (count.getSys() + count.getReply() > 0)){
            EventTracker.getInstance().trackEvent("enter_message_center_by_notification_and_red_tip");
        }
        else{
            EventTracker.getInstance().trackEvent("enter_message_center_with_no_notification_and_red_tip");
        }
    }

    /**
     * Any broadcast sent to this receiver re-reads the counts through updateMsgTip.
     */
    protected class MsgTipReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateMsgTip();
        }

    }

    protected void updateMsgTip() {
        MsgCounts count = HTApplication.getMsgCounts();
        // Null counts are treated as 0, which hides the badge.
        long countAll = (count == null) ? 0 : count.getAll();

        if (countAll > 0) {

            msgCountView.setVisibility(View.VISIBLE);

            // Totals above 99 are capped in the label: 150 shows "99+", while 42 shows "42".
            if (countAll > 99) {
                msgCountView.setText("99+");
            } else {
                msgCountView.setText(String.valueOf(count.getAll()));
            }


        } else {

            msgCountView.setVisibility(View.GONE);

        }
    }

    /**
     * Any broadcast sent to this receiver hides the badge without reading the counts.
     */
    protected class ClearMsgReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            hideMsgTip();
        }

    }

    protected void hideMsgTip() {
        // The null check covers a broadcast that arrives before initTitleBar has assigned
        // msgCountView.
        if (msgCountView != null) {
            msgCountView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void applyTheme(ThemeBuilder builder) {
        // Maps view ids and bound views to theme attributes so the base fragment can restyle them
        // on a theme switch; the entries that use fields or mTitleBar lookups depend on bindViews
        // and initTitleBar having run.
        builder
                .setBackgroundColor(R.id.scroll_view, R.attr.backgroundDefault)
                .setBrightness(R.id.iv_topic, R.attr.valBrightness)
                .setBrightness(R.id.iv_comment, R.attr.valBrightness)
                .setBrightness(R.id.iv_history, R.attr.valBrightness)
                .setBrightness(R.id.iv_download, R.attr.valBrightness)
                .setBrightness(R.id.iv_day_mode, R.attr.valBrightness)
                .setImageDrawable(R.id.iv_favorite, R.attr.drawableProfileFavorite)
                .setImageDrawable(R.id.iv_game, R.attr.drawableProfileGame)
                .setImageDrawable(R.id.iv_setting, R.attr.drawableProfileSettings)
                .setTextColor(R.id.tv_topic, android.R.attr.textColorSecondary)
                .setTextColor(R.id.tv_comment, android.R.attr.textColorSecondary)
                .setTextColor(R.id.tv_favorite, android.R.attr.textColorSecondary)
                .setTextColor(R.id.tv_history, android.R.attr.textColorSecondary)
                .setTextColor(R.id.tv_download, android.R.attr.textColorSecondary)
                .setTextColor(R.id.tv_game, android.R.attr.textColorSecondary)
                .setTextColor(R.id.tv_mode, android.R.attr.textColorSecondary)
                .setTextColor(R.id.tv_setting, android.R.attr.textColorSecondary)
                .setTextColor(R.id.tv_topic_count, R.attr.zoneSubcategoryHotColor)
                .setTextColor(R.id.tv_comment_count, R.attr.zoneSubcategoryHotColor)
                .setTextColor(R.id.tv_favorite_count, R.attr.zoneSubcategoryHotColor)
                .setTextColor(tvFollowing, android.R.attr.textColorSecondary)
                .setTextColor(tvFollower, android.R.attr.textColorSecondary)
                .setTextColor(tvNick, android.R.attr.textColorSecondary)
                .setTextColor(tvSign, R.attr.zoneSubcategoryHotColor)
                .setTextColor(R.id.tv_login, R.attr.colorDownButtonGreen)
                .setTextColor(titleView, R.attr.textColorTitleBarWhite)
                .setCompoundDrawable((TextView) mTitleBar.findViewById(R.id.header_title), R.attr.drawableTitleLogo, 1)
                .setBackgroundDrawable(mTitleBar.findViewById(R.id.img_msg), R.attr.backgroundTitleBarButton)
                .setImageDrawable((ImageView) mTitleBar.findViewById(R.id.img_msg), R.attr.drawableTitleMsg)
                .setImageDrawable(R.id.iv_arrow_topic, R.attr.drawableArrowRightSetting)
                .setImageDrawable(R.id.iv_arrow_comment, R.attr.drawableArrowRightSetting)
                .setImageDrawable(R.id.iv_arrow_favorite, R.attr.drawableArrowRightSetting)
                .setImageDrawable(R.id.iv_arrow_history, R.attr.drawableArrowRightSetting)
                .setImageDrawable(R.id.iv_arrow_download, R.attr.drawableArrowRightSetting)
                .setImageDrawable(R.id.iv_arrow_game, R.attr.drawableArrowRightSetting)
                .setImageDrawable(R.id.iv_arrow_setting, R.attr.drawableArrowRightSetting)
                .setImageDrawable(R.id.iv_avatar_not_login, R.attr.profile_logo)
                .setButtonDrawable(R.id.cb_mode, R.attr.drawableCompoundButtonSetting)
                .setBackgroundDrawable(R.id.rly_topic, R.attr.listSelector)
                .setBackgroundDrawable(R.id.rly_comment, R.attr.listSelector)
                .setBackgroundDrawable(R.id.rly_history, R.attr.listSelector)
                .setBackgroundDrawable(R.id.rly_favorite, R.attr.listSelector)
                .setBackgroundDrawable(R.id.rly_download, R.attr.listSelector)
                .setBackgroundDrawable(R.id.rly_game, R.attr.listSelector)
                .setBackgroundDrawable(R.id.rly_setting, R.attr.listSelector)
                .setBackgroundDrawable(R.id.tv_login, R.attr.drawableDownButtonGreen)
                .setBackgroundDrawable(tvFollowing, R.attr.listSelector)
                .setBackgroundDrawable(tvFollower, R.attr.listSelector)
                .setBackgroundColor(R.id.split_topic, R.attr.splitColor)
                .setBackgroundColor(R.id.split_comment, R.attr.splitColor)
                .setBackgroundColor(R.id.split_favorite, R.attr.splitColor)
                .setBackgroundColor(R.id.split_mode, R.attr.splitColor)
                .setBackgroundColor(R.id.split_download, R.attr.splitColor)
                .setBackgroundColor(mTitleBar, R.attr.backgroundTitleBar)
                .setBackgroundColor(R.id.split_vertical, R.attr.splitColor)
                .setBackgroundColor(R.id.block_1, R.attr.splitColorDim)
                .setBackgroundColor(R.id.block_2, R.attr.splitColorDim)
                .setBackgroundColor(R.id.block_3, R.attr.splitColorDim)
                .setBackgroundColor(R.id.block_4, R.attr.splitColorDim)
                .setBackgroundColor(R.id.block_5, R.attr.splitColorDim);
    }

    // Only handles results requested by this fragment for the logged-in user.
    private CallbackHandler callbackHandler = new CallbackHandler() {
        // When the user id does not match, the method returns before clearing isLoadingProfile, so
        // reload sends no new request until a matching result or a logout resets the flag.
        @EventNotifyCenter.MessageHandler(message = 563)
        public void onRecvProfileInfo(String tag, boolean succ, ProfileInfo profile, long userId) {
            if (TAG.equals(tag) && AccountManager.getInstance().isLogin()) {
                if (AccountManager.getInstance().getUserid() != userId) {
                    return;
                }
                // The flag and the loading view are cleared on failure as well, so a later reload
                // can retry; a failed result leaves profileInfo and the views unchanged.
                isLoadingProfile = false;
                setLoadingVisible(false);
                if (succ && profile != null) {
                    ProfileFragment.this.profileInfo = profile;
                    // The switch to the content child happens only after a successful result.
                    showProfileContent(true);
                    updateProfileViews();
                }
            }
        }
    };

    /**
     * Resets the page on logout: shows child 0, drops the profile, hides the counts and the
     * loading view, then notifies LoginStateManager.
     */
    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            ProfileFragment.this.clearLoginState();
            viewSwitcher.setDisplayedChild(0);
            isLoadingProfile = false;
            // profileInfo is set to null before updateProfileViews so that the call takes its
            // hidden-counts branch.
            profileInfo = null;
            updateProfileViews();
            setLoadingVisible(false);
            LoginStateManager.getInstance().onLogout();
        }
    }
}
