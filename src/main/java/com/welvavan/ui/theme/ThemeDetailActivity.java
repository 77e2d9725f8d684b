/*
 * Shows one theme style passed in the launching intent (title, preview pictures, price condition
 * and size) and takes the user from the save button to an applied theme. A click applies the
 * default theme, applies an owned theme (downloading it first when it is not found locally), or
 * opens a purchase dialog. A single Order, built from the theme id, download URL and a zip path,
 * drives the download, and the download engine's events update the button and loading text until
 * unzip finishes. The `theme` field is shared by the click path, the download callbacks and the
 * use handler, which applies whatever it holds once a use result for this theme id succeeds. Both
 * callback handlers are added in onCreate and removed in onDestroy.
 */
package com.welvavan.ui.theme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.core.StreamManager;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.data.theme.ThemeStyle;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.algorithm.HashUtils;
import com.welvavan.framework.base.widget.dialog.ContentDialog;
import com.welvavan.framework.base.widget.hlistview.HListView;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.controller.ControllerEvents;
import com.welvavan.pref.ThemeEvents;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.ResourceManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.theme.ThemePictureAdapter;
import com.welvavan.ui.settings.SettingsConfig;
import com.welvavan.utils.PathHelper;
import com.welvavan.utils.SkinUtils;
import com.welvavan.logger.Logger;
import com.simple.colorful.builder.ThemeBuilder;

import java.io.File;

/**
 * 主题详情页面
 */
public class ThemeDetailActivity extends HTBaseActivity
{
    private static final String TAG = "ThemeDetailActivity";
    /*主题风格信息*/
    public static final String THEME_STYLE_KEY = "theme_style";
    private ThemePictureAdapter pictureAdapter;
    private HListView photoWall;
    /*dialog*/
    private ContentDialog dialog;
    private Activity activity;
    /*主题*/
    private ThemeStyle themeStyle;
    /**
     * Theme to apply when the use result succeeds. It is set by the click path for the default
     * theme, by useTheme, by onRecTheme and by onUnzipComplete, and it is read by onUseTheme.
     */
    private HlxTheme theme;
    /*加载相关*/
    private View loadingView;
    private TextView progressText;
    private TextView conditionText;
    private TextView sizeText;
    /**
     * Also serves as the status label: it is disabled with downloading or unzipping text while a
     * task runs, and re-enabled with error text when the task fails.
     */
    private TextView saveButton;

    /*资源相关*/
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Callers must supply this extra, because initTitle, initViews, buildOrder and
        // initPictures all read fields of themeStyle.
        themeStyle = (ThemeStyle) intent.getParcelableExtra(THEME_STYLE_KEY);

        setContentView(R.layout.activity_theme_detail);
        activity = this;
        dialog = new ContentDialog(activity);

        EventNotifyCenter.add(ControllerEvents.class, downloadCallbackHandler);
        EventNotifyCenter.add(ModuleEvents.class, themeCallbackHandler);

        initTitle();
        initViews();
        // Order matters here: initViews must run before refreshLoadingState, which writes to
        // saveButton and progressText, and buildOrder must run before it too, because the state
        // lookup uses the order.
        buildOrder();
        // If the resource manager already knows a task for this order, for example one started on
        // an earlier visit, the loading UI is restored instead of showing an idle button.
        refreshLoadingState();  // 更新加载状态
        initPictures();
    }

    private void initPictures()
    {
        pictureAdapter = new ThemePictureAdapter(activity);
        photoWall = (HListView) findViewById(R.id.photo_wall);
        photoWall.setAdapter(pictureAdapter);
        // Deferred until after layout so that getHeight returns the measured height of the picture
        // wall rather than 0.
        photoWall.post(new Runnable()
        {
            @Override
            public void run()
            {
                final int height = photoWall.getHeight();
                // Pictures are drawn narrower than tall; a wall 540 px high gives 540 / 1.8 = 300
                // px wide images.
                final int width = (int) (height / 1.8);
                pictureAdapter.setImageSize(height, width);
            }
        });
        // The URLs are set right away, and the image size follows once the posted runnable has
        // run.
        pictureAdapter.setPictureUrls(themeStyle.imgList);
    }

    private void initTitle()
    {
        headerExtraView.setVisibility(View.GONE);
        setTitleText(themeStyle.title);
    }

    public void setLoading(boolean loading)
    {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void initViews()
    {
        loadingView = findViewById(R.id.loading);
        progressText = (TextView) findViewById(R.id.progressTxt);
        conditionText = (TextView) findViewById(R.id.tv_condition);
        sizeText = (TextView) findViewById(R.id.tv_size);
        saveButton = (TextView) findViewById(R.id.tv_save);
        // Any nonzero model shows the price through the theme_integral format string.
        if (themeStyle.model == 0)
        {
            // 免费
            conditionText.setText(getString(R.string.theme_free));
        } else
        {
            conditionText.setText(getString(R.string.theme_integral, themeStyle.price));
        }
        sizeText.setText(formatSize(themeStyle.size));
        saveButton.setOnClickListener(downloadClickListener);
    }

    View.OnClickListener downloadClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (themeStyle.id == 0)
            {
                // 默认主题不需要下载直接应用
                theme = SkinUtils.getDefaultTheme();
                // `theme` is set before the request so that onUseTheme has the default theme to
                // apply when the result comes back.
                ProfileManager.getInstance().requestThemeDetail(themeStyle.id);
            } else if (themeStyle.isuse == 1)
            {
                useTheme();
            } else if (themeStyle.isuse == 0)
            {
                // A successful buy makes onBuyTheme set isuse to 1 and call useTheme. An isuse
                // value other than 0 or 1 leaves the click with no effect.
                showBuyDialog();
                EventTracker.getInstance().trackEvent("show_theme_buy_dialog");
            }
        }
    };

    private String formatSize(long size)
    {
        String sizeExtra;
        // Sizes above 1024 are divided by 1024 and shown with one decimal and an M suffix; 2048
        // becomes "2.0M". A size of 1024 or less goes unchanged through the format_photo_size
        // string.
        if (size > 1024)
        {
            double sizeM = size * 1.0 / 1024;
            sizeExtra = String.format("%1$.1fM", sizeM);
        } else
        {
            sizeExtra = activity.getResources().getString(R.string.format_photo_size, size);
        }

        return sizeExtra;
    }

    private void refreshLoadingState()
    {
        // A null state means the manager has no task for this order, and the screen is left
        // unchanged.
        ResourceState state = ResourceManager.getInstance().getState(order);
        if (state != null)
        {
            setLoading(true);
            saveButton.setEnabled(false);
            // Only UNZIP_START shows the unzipping text; every other non-null state shows the
            // downloading text.
            saveButton.setText(state.getState() == ResourceState.State.UNZIP_START ? getString(R.string.theme_is_unziping) :
                    getString(R.string.theme_is_downloading));
            progressText.setText(state.getState() == ResourceState.State.UNZIP_START ? getString(R.string.theme_unziping) : "努力加载中");
        }
    }

    private void buildOrder()
    {
        // The task key is a hash of the theme id string and the target is <theme path>/<id>.zip,
        // so id 12 writes 12.zip. The download event handlers match on downUrl, not on this key.
        order = new Order(HashUtils.hash(String.valueOf(themeStyle.id)), themeStyle.downUrl,
                PathHelper.getThemePath() + File.separator + themeStyle.id + ".zip");
    }

    private void useTheme()
    {
        // A theme already present locally skips the download. Otherwise onUnzipComplete repeats
        // this lookup after the archive is extracted.
        theme = SkinUtils.findThemeById(themeStyle.id);
        if (theme != null)
        {
            ProfileManager.getInstance().requestThemeDetail(themeStyle.id);
        } else
        {
            startDownload();
        }
    }

    private void startDownload()
    {
        // The button is disabled as soon as the task starts, so further clicks cannot start it
        // again.
        ResourceManager.getInstance().startTask(order);
        setLoading(true);
        saveButton.setEnabled(false);
        saveButton.setText(getString(R.string.theme_is_downloading));
    }

    private void showBuyDialog()
    {
        final int textColorGreen = com.simple.colorful.ThemeUtils.getColor(activity, R.attr.textColorGreen);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_type_secondary, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("温馨提示");
        tv_title.setTextColor(textColorGreen);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        tv_msg.setText(getResources().getString(R.string.sure_to_buy_theme, themeStyle.price));
        TextView tv_left_choice = (TextView) view.findViewById(R.id.tv_left_choice);
        tv_left_choice.setText("取消");
        tv_left_choice.setTextColor(textColorGreen);
        tv_left_choice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                EventTracker.getInstance().trackEvent("click_theme_buy_dialog_cancel");
            }
        });
        TextView tv_right_choice = (TextView) view.findViewById(R.id.tv_right_choice);
        tv_right_choice.setText("确定");
        tv_right_choice.setTextColor(textColorGreen);
        tv_right_choice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // The outcome of the purchase returns through onBuyTheme in themeCallbackHandler.
                ProfileManager.getInstance().buyTheme(themeStyle.id);
            }
        });
        dialog.show(view);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventNotifyCenter.remove(downloadCallbackHandler);
        EventNotifyCenter.remove(themeCallbackHandler);
        // Only a non-null order is removed, and only when downloads are enabled in settings.
        // onUseTheme clears the order after a successful use, so a finished theme's order is left
        // alone.
        if(SettingsConfig.isDownloadEnabled()&&order!=null)
            StreamManager.getInstance().removeOrder(order, true);
    }

    /*
    * 主题相关回调
    * */
    private CallbackHandler themeCallbackHandler = new CallbackHandler()
    {
        @EventNotifyCenter.MessageHandler(message = 781)
        public void onBuyTheme(boolean flag, int themeId, SimpleBaseInfo descriptor)
        {
            // Events reach every registered handler, so results for other theme ids are ignored.
            if (themeId == themeStyle.id)
            {
                if (flag)
                {
                    // The ownership flag is updated locally, so a later click on the save button
                    // goes straight to useTheme.
                    themeStyle.isuse = 1;
                    useTheme();
                    EventTracker.getInstance().trackEvent("click_theme_buy_dialog_confirm");
                } else
                {
                    // The server message is shown when a descriptor exists, with a network error
                    // string as the fallback. The tracking event fires only when that message is
                    // non-empty.
                    UiHelper.showToast(activity, (descriptor != null) ? descriptor.msg : getString(R.string
                            .str_network_not_capable));
                    if (descriptor != null && !CollectionUtils.isEmpty(descriptor.msg))
                    {
                        EventTracker.getInstance().trackEvent("click_theme_buy_dialog_confirm_no_enough_hulu_tip");
                    }
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 782)
        public void onUseTheme(boolean flag, int themeId, SimpleBaseInfo descriptor)
        {
            if (themeId == themeStyle.id)
            {
                if (flag)
                {
                    // Clearing the order keeps onDestroy from removing the completed task.
                    order = null;
                    UiHelper.showToast(activity, getString(R.string.set_theme_dress_up_success));
                    // The held theme is applied first, then ThemeEvents listeners are notified
                    // with code 1, and a restart tip is shown.
                    SkinUtils.applyTheme(theme);
                    // 通知皮肤使用成功了
                    EventNotifyCenter.notifyEvent(ThemeEvents.class, 1, theme);
                    UiHelper.showRestartTip(activity);
                } else
                {
                    UiHelper.showToast(activity, (descriptor != null) ? descriptor.msg : getString(R.string
                            .str_network_not_capable));
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1280)
        public void onRecTheme(String key, int themeId, HlxTheme theme)
        {
            // Only events carrying this screen's TAG are accepted; onOrderFinish passes that same
            // TAG to downloadTheme. A null theme is ignored.
            if (ThemeDetailActivity.TAG.equals(key) && themeId == themeStyle.id && theme != null)
            {
                ThemeDetailActivity.this.theme = theme;
                ProfileManager.getInstance().requestThemeDetail(themeStyle.id);
            }
        }
    };

    /*
    * 下载工具相关
    * */
    private CallbackHandler downloadCallbackHandler = new CallbackHandler()
    {
        /*开始解压*/
        @EventNotifyCenter.MessageHandler(message = 260)
        public void onStartUnZip(final String taskId)
        {
            // The engine's events carry the order's download URL, so they are matched on the
            // theme's download URL; null ids are ignored.
            if (taskId!=null&&taskId.equals(themeStyle.downUrl))
            {
                saveButton.setText(getString(R.string.theme_is_unziping));
                progressText.setText(getString(R.string.theme_unziping));
            }
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String key)
        {
            // Download completion is only logged; the screen advances on the order-finish and
            // unzip-complete events instead.
            Logger.i("ThemeDetailActivity.onDownloadComplete", "" + key);
        }

        /*解压成功*/
        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(final String taskId)
        {
            if (taskId!=null&&taskId.equals(themeStyle.downUrl))
            {
                // A null lookup after unzipping means no usable theme was found for this id. The
                // error branch hides loading and re-enables the button so the user can retry.
                theme = SkinUtils.findThemeById(themeStyle.id);
                if (theme != null)
                {
                    // 直接应用该主题
                    Logger.i("ThemeDetailActivity.onUnzipComplete  success", "" + taskId);
                    ProfileManager.getInstance().requestThemeDetail(themeStyle.id);
                } else
                {
                    loadingView.setVisibility(View.GONE);
                    saveButton.setText("下载错误");
                    saveButton.setEnabled(true);
                    Logger.e("ThemeDetailActivity.onUnzipComplete  fail", "" + taskId);
                    UiHelper.showToast(activity, "下载主题出错,请联系客服");
                }
            }
        }

        /*生命周期结束*/
        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String taskId)
        {
            if (taskId!=null&&taskId.equals(themeStyle.downUrl))
            {
                Logger.i("ThemeDetailActivity.onOrderDownloadComplete", "" + taskId);
                // Called with TAG as the key, so onRecTheme can tell its own result apart from
                // requests made by other screens.
                SkinUtils.downloadTheme(TAG, themeStyle.id);
            }
        }

        /*任务出错*/
        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderError(String taskId)
        {
            if (taskId!=null&&taskId.equals(themeStyle.downUrl))
            {
                // The button is re-enabled with error text, so another click can start a new
                // attempt.
                loadingView.setVisibility(View.GONE);
                Logger.e("ThemeDetailActivity.onOrderError", "" + taskId);
                saveButton.setText("下载主题出错，请联系客服");
                saveButton.setEnabled(true);
                UiHelper.showToast(activity, "下载主题出错,请联系客服");
            }
        }
    };

    @Override
    protected void applyTheme(ThemeBuilder builder)
    {
        super.applyTheme(builder);

        builder.setTextColor(R.id.tv_condition, R.attr.textColorSpaceStyleDetail)
                .setTextColor(R.id.tv_size, R.attr.textColorSpaceStyleDetail)
                .setTextColor(R.id.tv_save, android.R.attr.textColorPrimaryInverse)
                .setBackgroundDrawable(R.id.tv_save, R.attr.backgroundButtonSolidGreen)
                .setBackgroundColor(R.id.root_view, R.attr.backgroundDefault);
    }
}
