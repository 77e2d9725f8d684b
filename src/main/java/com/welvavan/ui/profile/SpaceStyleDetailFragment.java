/*
 * Previews one space style background and lets the user apply it, buy it with points, or redeem it
 * with a code. newInstance packs the style and a return-destination flag into the arguments, and
 * onCreateView reads them back, binds the views and registers callbackHandler. refreshViews then
 * loads the image and picks the bottom panel. Clicks send apply, buy or exchange requests to
 * ProfileManager, and the results come back as events 629, 630 and 631 to callbackHandler. A
 * successful purchase chains straight into an apply request, and a successful apply leaves the
 * screen. The handler is unregistered in onDestroyView.
 */
package com.welvavan.ui.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.widget.dialog.ContentDialog;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.profile.ProfileEvents;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.module.profile.ProfileSpaceStyle;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.utils.AppPreferences;
import com.simple.colorful.ThemeUtils;

/**
 * 空间样式预览
 */
public class SpaceStyleDetailFragment extends BaseThemeFragment {

    /**
     * Argument keys shared by newInstance (writer) and onCreateView (reader); the two must stay
     * identical.
     */
    private final static String extraSpaceStyle = "EXTRA_SPACE_STYLE";
    private final static String extraBackThemeCenterActivity = "EXTRA_BACK_THEME_CENTER_ACTIVITY";

    private PipelineView backgroundView;
    private View loadingView;
    private TextView progressText;
    private View previewContainer;
    private ImageView profileImageView;
    private TextView conditionText;
    private ViewSwitcher bottomSwitcher;
    private EditText codeEditText;
    private TextView exchangeButton;
    private ProfileSpaceStyle spaceStyle;
    private TextView saveButton;

    private Context mContext;
    /**
     * Becomes true only after a successful image load; while false, tapping the background retries
     * the load.
     */
    private boolean imageLoaded = false;
    /**
     * Chooses where a successful apply navigates: the theme center when true, the user's space
     * otherwise.
     */
    private boolean backToThemeCenter = false;

    private ContentDialog buyDialog;

    /**
     * The style travels as a Parcelable in the arguments, so the fragment can rebuild its state
     * when it is recreated from the arguments alone.
     */
    public static SpaceStyleDetailFragment newInstance(ProfileSpaceStyle spaceStyle, boolean backToThemeCenter) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(extraSpaceStyle, spaceStyle);
        bundle.putBoolean(extraBackThemeCenterActivity, backToThemeCenter);

        SpaceStyleDetailFragment fragment = new SpaceStyleDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_space_style_detail, container, false);

        // With no arguments spaceStyle stays null, so refreshViews shows nothing and every event
        // handler returns early.
        Bundle bundle = getArguments();
        if (bundle != null) {
            spaceStyle = bundle.getParcelable(extraSpaceStyle);
            backToThemeCenter = bundle.getBoolean(extraBackThemeCenterActivity, false);
        }

        mContext = getActivity();
        loadingView = view.findViewById(R.id.loading);
        // The loading overlay stays hidden until a request is sent; setLoadingVisible toggles it
        // around each network call.
        loadingView.setVisibility(View.GONE);
        backgroundView = (PipelineView) view.findViewById(R.id.iv_space_background);
        backgroundView.setClickable(false);
        backgroundView.setOnClickListener(clickListener);
        previewContainer = view.findViewById(R.id.container_preview);
        profileImageView = (ImageView) view.findViewById(R.id.iv_space_profile);
        conditionText = (TextView) view.findViewById(R.id.condition);
        bottomSwitcher = (ViewSwitcher) view.findViewById(R.id.switcher_bottom);
        codeEditText = (EditText) bottomSwitcher.findViewById(R.id.code);
        exchangeButton = (TextView) bottomSwitcher.findViewById(R.id.tv_exchanged);
        exchangeButton.setOnClickListener(clickListener);
        saveButton = (TextView) bottomSwitcher.findViewById(R.id.save);
        saveButton.setOnClickListener(clickListener);
        // Save stays disabled until onImageLoadResult reports a successful load, so the style
        // cannot be applied before it has been seen.
        saveButton.setEnabled(false);
        progressText = (TextView) view.findViewById(R.id.tv_progress);
        progressText.setVisibility(View.GONE);
        profileImageView.setVisibility(View.GONE);
        // Registration is paired with EventNotifyCenter.remove in onDestroyView so results never
        // reach a destroyed view hierarchy.
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);

        final ViewTreeObserver vto = previewContainer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // keep the preview at the screen's aspect ratio
                int height = previewContainer.getHeight();
                // Width is scaled from the measured height by the screen's width/height ratio; for
                // example, height 1600 on a 1080x1920 screen gives 1600 * 1080 / 1920 = 900.
                int width = (int) (height * 1.0 * DisplayUtils.getScreenWidth(getActivity()) / DisplayUtils.getScreenHeight(getActivity()));
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
                rl.width = width;
                previewContainer.setLayoutParams(rl);
                // The listener removes itself after the first pass, so the width is set once and
                // setLayoutParams does not trigger the resize again on every later layout.
                previewContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        refreshViews();
        return view;
    }

    /**
     * Blocks background taps during a load so a retry cannot start a second concurrent load.
     */
    private void showImageProgress() {
        backgroundView.setClickable(false);
        progressText.setVisibility(View.VISIBLE);
    }

    private void updateProgressText(int progress) {
        // Formats the percentage into the progress string resource taken from the application
        // context.
        String text = ApplicationHolder.getInstance().getAppContext().getResources().getString(R.string.format_photo_progress, progress);
        progressText.setText(text);
    }

    /**
     * On success the overlay image appears, Save is enabled and imageLoaded is set. On failure
     * Save and the overlay stay as they were, and the background is made tappable so the user can
     * retry.
     */
    private void onImageLoadResult(boolean result) {
        if (result) {
            progressText.setVisibility(View.GONE);
            profileImageView.setVisibility(View.VISIBLE);
            saveButton.setEnabled(true);
            imageLoaded = true;
            backgroundView.setClickable(true);
        } else {
            imageLoaded = false;
            progressText.setVisibility(View.GONE);
            if (mContext != null) {
                UiHelper.showErrorToast(mContext, getString(R.string.load_image_failed));
            }
            backgroundView.setClickable(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventNotifyCenter.remove(callbackHandler);
    }

    private void refreshViews() {
        if (spaceStyle != null) {
            loadBackground();

            // Child 1 is shown only for a model-2 style that is not yet owned (isuse != 1); every
            // other case shows child 0, which an exchange success also switches to.
            if (spaceStyle.isuse == 1 || spaceStyle.model != 2) {
                bottomSwitcher.setDisplayedChild(0);
            } else {
                bottomSwitcher.setDisplayedChild(1);
            }

            // Model 0 shows the free label, model 1 shows the point currency name and price, and
            // any other model shows the style's own desc text.
            if (spaceStyle.model == 0) {
                conditionText.setText(getActivity().getString(R.string.space_style_free));
            } else if (spaceStyle.model == 1) {
                conditionText.setText(getActivity().getString(R.string.space_style_integral,
                        spaceStyle.integralNick, spaceStyle.price));
            } else {
                conditionText.setText(spaceStyle.desc);
            }
        }
    }

    private void loadBackground() {
        if (spaceStyle == null) {
            return;
        }

        showImageProgress();
        // The listener turns progress into a percentage, so fraction 0.37 is shown as 37, and
        // sends both outcomes through onImageLoadResult.
        backgroundView.loadImage(ImageUrlUtils.parseUrl(spaceStyle.imgurl), Config.defaultConfig(), new PipelineView.ImageLoadListener() {
            @Override
            public void onSuccess(Drawable drawable) {
                onImageLoadResult(true);
            }

            @Override
            public void onFailure() {
                onImageLoadResult(false);
            }

            @Override
            public void onProgress(float fraction) {
                updateProgressText((int) (fraction * 100));
            }
        });
    }

    /**
     * Each handler acts only when the event's backgroundId matches this style and its context is
     * this fragment's activity, so results meant for another screen or style are ignored.
     */
    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 629)
        public void onRecvUseSpaceStyle(boolean success, SimpleBaseInfo info, int backgroundId, Context context) {
            if (spaceStyle == null) {
                return;
            }
            if (backgroundId == spaceStyle.id && context == getActivity()) {
                // Clears the loading state that the click or dialog set before the request,
                // whatever the outcome.
                setLoadingVisible(false);
                saveButton.setEnabled(true);
                if (success) {
                    UiHelper.showSuccessToast(getActivity(), context.getString(R.string.apply_space_style_succ));
                    // Remembers the applied style id in preferences under a fixed key.
                    com.welvavan.pref.Preferences.getInstance().putInt("space_style_background_picture_id", spaceStyle.id);

                    if (backToThemeCenter) {
                        UiHelper.backToThemeCenter(mContext);
                    } else {
                        UiHelper.backToSpace(getActivity());
                    }
                    // Broadcasts ProfileEvents id 1 with the applied style.
                    EventNotifyCenter.notifyEvent(ProfileEvents.class, 1, spaceStyle);

                    EventTracker.getInstance().trackApplySpaceStyle(backgroundId, AccountManager.getInstance().getUserid());
                    EventTracker.getInstance().trackApplyType(2, AccountManager.getInstance().getUserid());
                } else {
                    // A server message in info is preferred over the generic failure string.
                    String message = (info == null ? context.getString(R.string.apply_space_style_failed) : info.msg);
                    UiHelper.showErrorToast(getActivity(), message);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 630)
        public void onRecvBuySpaceStyle(boolean success, SimpleBaseInfo info, int backgroundId, Context context) {
            if (spaceStyle == null) {
                return;
            }
            if (backgroundId == spaceStyle.id && context == getActivity()) {
                setLoadingVisible(false);
                saveButton.setEnabled(true);
                if (success) {
                    UiHelper.showSuccessToast(getActivity(), context.getString(R.string.buy_space_style_succ));
                    // Marks the style as owned, then immediately re-shows loading and requests an
                    // apply; the apply result arrives through the 629 handler, which then
                    // navigates away.
                    spaceStyle.isuse = 1;
                    EventTracker.getInstance().trackBuySpaceStyle(backgroundId, AccountManager.getInstance().getUserid());

                    setLoadingVisible(true);
                    ProfileManager.getInstance().applySpaceStyle(spaceStyle.id, getActivity());
                } else {
                    String message = (info == null ? context.getString(R.string.buy_space_style_failed) : info.msg);
                    UiHelper.showErrorToast(getActivity(), message);

                    // The extra tracking event fires only when the server supplied a non-empty
                    // message.
                    if (info != null && !CollectionUtils.isEmpty(info.msg)) {
                        EventTracker.getInstance().trackEvent("click_background_preview_bug_dialog_confirm_hulu_tip");
                    }
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 631)
        public void onRecvExchangedSpaceStyle(boolean success, SimpleBaseInfo info, int backgroundId, Context context) {
            if (spaceStyle == null) {
                return;
            }
            if (backgroundId == spaceStyle.id && context == getActivity()) {
                setLoadingVisible(false);
                saveButton.setEnabled(true);
                if (success) {
                    // Switching to child 0 and setting isuse = 1 means a later Save tap takes the
                    // apply branch instead of buying.
                    bottomSwitcher.setDisplayedChild(0);
                    spaceStyle.isuse = 1;
                    UiHelper.showSuccessToast(getActivity(), context.getString(R.string.exchanged_space_style_succ));
                } else {
                    // Re-enables the exchange button that the click disabled, so the user can
                    // correct the code and retry.
                    exchangeButton.setEnabled(true);
                    String message = (info == null ? context.getString(R.string.exchanged_space_style_failed) : info.msg);
                    UiHelper.showErrorToast(getActivity(), message);
                }
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A single listener serves three views and dispatches on the clicked view's id.
            int id = v.getId();
            if (id == R.id.iv_space_background) {
                if (!imageLoaded) {
                    loadBackground();
                }
            } else if (id == R.id.save) {
                // An owned style is applied directly and a model-1 style opens the purchase
                // confirmation. In any other case nothing is requested, but the save tap is still
                // tracked.
                if (spaceStyle.isuse == 1) {
                    setLoadingVisible(true);
                    saveButton.setEnabled(false);
                    ProfileManager.getInstance().applySpaceStyle(spaceStyle.id, getActivity());
                } else if (spaceStyle.model == 1) {
                    showBuyDialog();
                }

                EventTracker.getInstance().trackEvent("click_background_preview_save");
            } else if (id == R.id.tv_exchanged) {
                String code = codeEditText.getText().toString();
                // An empty code is ignored silently. Otherwise the loading overlay is shown, the
                // button is disabled and the keyboard is hidden before the request goes out.
                if (!CollectionUtils.isEmpty(code)) {
                    setLoadingVisible(true);
                    exchangeButton.setEnabled(false);
                    DisplayUtils.hideSoftKeyboard(codeEditText);
                    ProfileManager.getInstance().exchangeSpaceStyle(spaceStyle.id, code, getActivity());
                }
            }
        }
    };

    private void showBuyDialog() {
        int color = ThemeUtils.getColor(getActivity(), R.attr.textColorGreen);

        // The dialog object is reused, but its content view is re-inflated on each call, so the
        // price text always reflects the current style.
        if (buyDialog == null) {
            buyDialog = new ContentDialog(getActivity());
        }

        EventTracker.getInstance().trackEvent("click_background_preview_show_buy_dialog");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_type_secondary, null);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText("温馨提示");
        title.setTextColor(color);
        TextView message = (TextView) view.findViewById(R.id.tv_msg);
        message.setText(getActivity().getString(R.string.sure_to_buy_space_style, spaceStyle.integralNick, spaceStyle.price));
        TextView cancel = (TextView) view.findViewById(R.id.tv_left_choice);
        cancel.setText("取消");
        cancel.setTextColor(color);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyDialog.dismiss();
                EventTracker.getInstance().trackEvent("click_background_preview_bug_dialog_cancel");
            }
        });
        TextView save = (TextView) view.findViewById(R.id.tv_right_choice);
        save.setText("确定");
        save.setTextColor(color);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyDialog.dismiss();
                // Loading is shown and Save is disabled until the 630 handler receives the
                // purchase result.
                setLoadingVisible(true);
                saveButton.setEnabled(false);
                ProfileManager.getInstance().buySpaceStyle(spaceStyle.id, getActivity());
                EventTracker.getInstance().trackEvent("click_background_preview_bug_dialog_confirm");
            }
        });

        buyDialog.show(view);
    }

    /**
     * Used by the click paths to show the overlay and by every result handler to hide it.
     */
    public void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
