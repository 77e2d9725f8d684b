/*
 * Lets the user compose a topic in one of three edit modes and hand it to TopicPublisher: a normal
 * mode with title, text, a photo wall and an optional video, a hybrid rich-text mode, and an
 * app-resource form. onCreate registers eventHandler, binds views and listeners, and queues
 * captcha, category-tag and create-permission requests on a LoadingHelper; its callbacks show the
 * content or a failure view, and its load step restores the stored draft. Module broadcasts reach
 * eventHandler, which feeds tags, permission flags and limits back into the screen and reports
 * each task's outcome to the sequencer. The header filter changes editMode through switchEditMode
 * and refreshLayout. submit routes to a per-mode validator that ends in doPublish, while onDestroy
 * saves a draft unless doPublish has already set draftSubmitted.
 */
package com.welvavan.ui.bbs;

import com.welvavan.bbs.R;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.data.AccountManager;
import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.TagInfo;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.RecommendTopic;
import com.welvavan.data.topic.RecommendTopicCount;
import com.welvavan.data.topic.TopicDraft;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.data.topic.VideoLimitInfo;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.framework.base.utils.LocalPathUtils;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.framework.base.widget.dialog.ProgressDialog;
import com.welvavan.framework.base.widget.hlistview.AdapterView;
import com.welvavan.framework.base.widget.hlistview.HListView;
import com.welvavan.http.base.HttpCallback;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.bbs.topic.CaptchaRequest;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.picture.VideoUnit;
import com.welvavan.module.topic.CreatePowerInfo;
import com.welvavan.module.topic.TopicModule;
import com.welvavan.module.topic.TopicPublisher;
import com.welvavan.pref.GlobalPreferences;
import com.welvavan.service.LocationManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.TagAdapter;
import com.welvavan.ui.itemadapter.topic.AppScreenshotAdapter;
import com.welvavan.utils.LoadingHelper;
import com.welvavan.utils.PermissionUtils;
import com.welvavan.utils.StatusBarUtils;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.utils.VideoBitmapUtils;
import com.welvavan.video.camera.VideoLibLoader;
import com.welvavan.video.recorder.VideoRecorder;
import com.welvavan.widget.LanguageRadioGroup;
import com.welvavan.widget.dialog.MessageDialog;
import com.welvavan.widget.dialog.standard.MessageConfirmDialog;
import com.welvavan.widget.emoInput.EmojiManager;
import com.welvavan.widget.emoInput.FaceItem;
import com.welvavan.widget.emoInput.FacePanelView;
import com.welvavan.widget.emoInput.ThemedFacePanelView;
import com.welvavan.widget.listview.GridViewNotScroll;
import com.welvavan.widget.photowall.PhotoWall2;
import com.welvavan.widget.richtext.RichTextEditor;
import com.welvavan.widget.textview.FilterCheckedTextView;
import com.welvavan.widget.textview.PreOrPostfixTextView;
import com.welvavan.widget.textview.spannable.ScrollSpEditText;
import com.welvavan.widget.textview.spannable.SpEditText;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.HintColorSetter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

public class PublishTopicActivity extends HTBaseLoadingActivity
        implements View.OnClickListener, View.OnTouchListener,
        TagAdapter.TagSelectListener, FacePanelView.FaceSelectListener {
    private final String TAG = "PublishTopicActivity";

    /**
     * Bundle keys for the hybrid editor's last focused edit-text index and caret position.
     * onSaveInstanceState writes them only in hybrid mode, and onCreate reads them back with -1
     * meaning nothing was saved.
     */
    private static final String editModeFocusIndexKey = "EDIT_MODE_LAST_FOCUS_INDEX";
    private static final String editModeFocusPositionKey = "EDIT_MODE_LAST_FOCUS_POSITION";
    /**
     * Bundle key for maxRecommendTopics, so a server-supplied cap survives recreation instead of
     * falling back to the default of 5.
     */
    private static final String linkTopicMaxKey = "LINK_TOPIC_MAX_NUM";
    /**
     * Request code handed to PermissionUtils for the camera and audio request.
     * onRequestPermissionsResult matches only this code when deciding to retry startVideoRecord.
     */
    private static final int videoPermissionCode = 3;

    /**
     * catIdKey is read from the launching Intent on first creation and from the saved Bundle
     * afterwards, so both paths must use the same key.
     */
    public static final String catIdKey = "cat_id";
    public static final String powerInfoKey = "PARA_POWER_INFO";
    public static final String tagListKey = "taglist";
    /**
     * One key serves two purposes: the saved-state entry for remindUsers and the extra read from
     * both the remind-picker result and the picture and topic picker results.
     */
    private static final String currentSelectedKey = "EXTRA_CURRENT_SELECTED";

    private Activity activity;

    /**
     * Category the topic is posted into. It is sent with the permission request, cast to int for
     * the category-detail request, compared in onRecvCategoryDetail, and copied into the published
     * draft.
     */
    protected long catId;
    /**
     * Any value of zero or below means no tag is chosen. checkTagMissing, publishApp and
     * applyTheme all test for that, and onTagSelected sets a real id.
     */
    protected long selectedTagId = -1;
    /**
     * One request object is shared by the load sequence and the captcha image's tap handler. Each
     * of them sets a callback on it before executing it.
     */
    protected CaptchaRequest captchaRequest = new CaptchaRequest();
    /**
     * Category tags whose id is non-zero, filled by applyTags and kept across recreation. When the
     * list is non-empty, choosing a tag becomes mandatory before publishing.
     */
    protected ArrayList<TagInfo> tagList;

    protected RichTextEditor richEditor;

    // normal view
    protected ScrollView normalEditScroll;
    protected EditText titleText;
    protected RelativeLayout contentLayout;
    protected LinearLayout titleLayout;

    protected TextView hintText;
    protected SpEditText contentText;
    protected RelativeLayout patchLayout;
    protected PaintView patchImage;
    protected EditText patchText;

    /**
     * Character cap for normal and hybrid content. The content watcher trims input past it, and
     * publishHybrid rejects trimmed content longer than it.
     */
    protected final int maxContentLength = 2000;
    /**
     * Cap for the app introduction, measured with countWordLength rather than raw length, so two
     * Latin letters use one unit.
     */
    protected final int maxIntroLength = 1800;
    /**
     * Remaining-count hints stay hidden until the text length or word count goes past this value.
     */
    protected final int countHintThreshold = 10;

    /**
     * Set in onActivityResult when the photo wall handled a result. The onResume that follows
     * keeps the photo container open and then clears the flag, so any later resume hides the
     * container again.
     */
    private boolean keepPhotoWall = false;
    /**
     * The mode in effect before the latest header-filter change. switchEditMode reads it to decide
     * which editor's content to carry over.
     */
    private int previousEditMode = -1;

    /**
     * Current edit mode as a UtilsMenu value. It selects the validator in submit, the fields
     * copied in doPublish and fillDraft, and which editor gets emojis and topic links.
     */
    protected int editMode = UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value();
    /**
     * Cap on linked topics per list. It starts at 5 and is replaced by the recommended-topic-count
     * event or by saved state.
     */
    private int maxRecommendTopics = 5;
    /**
     * Set by doPublish just before finish(), so onDestroy does not store the just-published
     * content as a draft.
     */
    protected boolean draftSubmitted = false;

    protected LinearLayout photoContainer;
    protected PhotoWall2 photoWall;
    protected RelativeLayout videoLayout;
    protected ImageView videoThumb;
    protected ImageView videoDeleteButton;
    protected PipelineView coverImage;
    protected ImageView coverDeleteButton;

    protected ImageView photoImage;
    protected ImageView emotionImage;
    protected ImageView videoImage;
    protected ImageView remindImage;
    protected ImageView topicImage;
    protected ImageView topicResourceImage;

    protected ThemedFacePanelView facePanel;
    protected RelativeLayout tagContainer;
    protected GridViewNotScroll tagGrid;
    protected Button selectButton;
    protected TagAdapter tagAdapter;
    private HListView remindList;
    /**
     * RemindAvatarAdapter reads this field directly on every call. Code that replaces the list
     * reference, as restoreFromDraft does, only needs notifyDataSetChanged afterwards.
     */
    protected ArrayList<UserBaseInfo> remindUsers = new ArrayList<>();
    protected LinearLayout remindLayout;

    /**
     * Linked topics for the normal or hybrid content, and separately for the app introduction.
     * Each entry pairs with a type-2 span holding its postID. Span-removal listeners drop entries,
     * and syncRecommendTopics prunes them before publishing or saving.
     */
    protected List<RecommendTopic> recommendTopics = new ArrayList<>();
    protected List<RecommendTopic> appRecommendTopics = new ArrayList<>();

    /**
     * Hybrid-editor focus restored from saved state. restoreFromDraft uses it to place focus and
     * the caret, and -1 skips positioning.
     */
    private int lastFocusIndex = -1;
    private int lastFocusPosition = -1;

    // app edit
    protected View normalTopicView;
    protected View appTopicScroll;

    protected LinearLayout normalSelector;
    protected RelativeLayout appSelector;

    protected TextView appTitleLabel;
    protected EditText appTitleEdit;

    protected TextView appVersionLabel;
    protected EditText appVersionEdit;

    protected TextView appSizeLabel;
    protected EditText appSizeEdit;

    protected TextView appSystemLabel;
    protected EditText appSystemEdit;

    protected TextView appLinkLabel;
    protected EditText appLinkEdit;

    protected TextView appLogoLabel;
    protected PipelineView logoImage;

    protected TextView appScreenshotLabel;
    protected HListView screenshotList;
    protected TextView pictureSizeWarning;

    protected PreOrPostfixTextView leftCountText;
    protected ScrollSpEditText appIntroEdit;
    protected Button appSelectButton;   //应用分类
    protected Button languageButton;    //支持语言
    protected RadioButton chineseRadio; //中文
    protected RadioButton englishRadio;
    protected RadioButton otherRadio;
    protected LinearLayout languageLayout;
    protected LanguageRadioGroup languageChooser;

    protected RemindAvatarAdapter remindAdapter;
    protected AppScreenshotAdapter screenshotAdapter;
    protected PictureUnit logoUnit;
    protected VideoUnit videoUnit;
    protected PictureUnit coverUnit;

    /**
     * Runs the captcha, tag and power tasks. Each task reports back through
     * LoadingHelper.setLoadingState, where true marks an error and false marks success.
     */
    private LoadingHelper loadSequencer = new LoadingHelper();
    private LoadingHelper.LoadAction captchaTask;
    private LoadingHelper.LoadAction powerTask;
    private LoadingHelper.LoadAction tagTask;

    /**
     * Timestamp string that marks this instance's create-permission request, so onRecvConf ignores
     * replies carrying any other tag.
     */
    private final String powerRequestTag = String.valueOf(System.currentTimeMillis());
    /**
     * Checked before recording starts. Any denied entries are requested together under
     * videoPermissionCode.
     */
    private String[] cameraPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * Checked before the video plugin loads. Denied entries are requested with code 1, which
     * onRequestPermissionsResult does not act on, so the user has to tap again after granting.
     */
    private String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Create-permission info from the server. Its ispower, isRich, isApp and isvideo flags decide
     * the exit dialog, the header filter, the video button and which draft modes can be restored.
     * It is also saved across recreation.
     */
    private CreatePowerInfo powerInfo;

    /**
     * Registered with EventNotifyCenter in onCreate and removed in onDestroy. Each annotated
     * method receives one ModuleEvents message by its number.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler eventHandler = new CallbackHandler() {
        // Writes the static VideoRecorder fields, so the new limits apply to every later recording
        // in the process, not only to this screen.
        @EventNotifyCenter.MessageHandler(message = 1808)
        public void onRecvVideoLimitInfo(boolean succ, VideoLimitInfo info) {
            if (succ && info != null && info.isSucc()) {
                VideoRecorder.MAX_DURATION = info.length;
                VideoRecorder.DEFAULT_START_TIME = info.size;
            }
        }

        @EventNotifyCenter.MessageHandler(message = 622)
        public void onRecvCategoryDetail(int catId, TopicCategory info) {
            // Only a reply for this screen's catId with a body completes the tag task. Any other
            // category reply, including one for a different catId, is reported as an error.
            if (catId == PublishTopicActivity.this.catId && info != null) {
                LoadingHelper.setLoadingState(loadSequencer, tagTask, false);
                applyTags(info.getTags());
            } else {
                LoadingHelper.setLoadingState(loadSequencer, tagTask, true);
            }
        }

        // On success, info.count becomes the cap checked when a topic link is started or inserted.
        // On failure the current value stays.
        @EventNotifyCenter.MessageHandler(message = 673)
        public void onRecRecommendTopicMaxNum(boolean succ, RecommendTopicCount info) {
            if (succ) {
                PublishTopicActivity.this.maxRecommendTopics = info.count;
            }
        }

        @EventNotifyCenter.MessageHandler(message = 648)
        public void onRecvConf(CreatePowerInfo info, String tag, boolean next, Object clickitem) {
            if (powerRequestTag.equals(tag)) {
                if (info != null && info.isSucc()) {
                    LoadingHelper.setLoadingState(loadSequencer, powerTask, false);
                    applyPowerInfo(info);
                } else {
                    LoadingHelper.setLoadingState(loadSequencer, powerTask, true);
                    String errMsg = activity.getString(R.string.connect_error_line_one);
                    if (info != null) {
                        errMsg = info.msg;
                    }
                    UiHelper.showErrorToast(activity, errMsg);
                }
            }
        }
    };

    /**
     * Registers eventHandler before any request is sent, so no reply is missed. setContentView
     * comes before bindViews. On first creation catId comes from the Intent; otherwise the saved
     * fields are restored. initLoaders runs here only for a fresh start, because
     * onRestoreInstanceState runs it in the restored case after the saved fields are back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        EventNotifyCenter.add(ModuleEvents.class, eventHandler);

        setContentView(R.layout.activity_publish_topic);

        if (savedInstanceState == null) {
            catId = getIntent().getLongExtra(catIdKey, 0);
        } else {
            catId = savedInstanceState.getLong(catIdKey, 0);
            powerInfo = savedInstanceState.getParcelable(powerInfoKey);
            tagList = savedInstanceState.getParcelableArrayList(tagListKey);
            remindUsers = savedInstanceState.getParcelableArrayList(currentSelectedKey);

            lastFocusIndex = savedInstanceState.getInt(editModeFocusIndexKey, -1);
            lastFocusPosition = savedInstanceState.getInt(editModeFocusPositionKey, -1);
            maxRecommendTopics = savedInstanceState.getInt(linkTopicMaxKey, 5);
        }

        // Guarantees a non-null list for applyTags, which clears and refills it, and for the loops
        // in restoreFromDraft.
        if (tagList == null) {
            tagList = new ArrayList<>();
        }

        initTitleBar();
        bindViews();
        bindListeners();
        initContent();

        if (savedInstanceState == null) {
            initLoaders();
        }

        // Sent on every creation, including recreation, so the video limits and the link cap are
        // refreshed each time.
        startServices();

        showLoading();

        // Resets this global preference each time the screen opens.
        GlobalPreferences.getInstance().putBoolean("show_publish_topic_fail_tip", false);
    }

    /**
     * Android calls this only when a saved Bundle exists, which complements onCreate's null check,
     * so initLoaders runs once on either path.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        initLoaders();
    }

    /**
     * The right-hand button is the only trigger for submit. requestCaptcha disables it until a
     * captcha loads, and the publish paths disable it again before publishing.
     */
    private void initTitleBar() {
        setTitleText("发布新话题");
        headerLeftView.setVisibility(View.GONE);

        headerMenuView.setVisibility(View.GONE);
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText("提交");
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    /**
     * Must run before bindListeners and initContent, which dereference these fields. The language
     * listener recolors languageButton whenever a radio is picked.
     */
    private void bindViews() {
        richEditor = (RichTextEditor) findViewById(R.id.hybrid_edit);
        normalEditScroll = (ScrollView) findViewById(R.id.normal_edit);
        titleLayout = (LinearLayout) findViewById(R.id.ly_title);
        contentLayout = (RelativeLayout) findViewById(R.id.rly_content);
        titleText = (EditText) findViewById(R.id.title_Text);
        hintText = (TextView) findViewById(R.id.hint_text);
        contentText = (SpEditText) findViewById(R.id.content_text);

        patchLayout = (RelativeLayout) findViewById(R.id.rly_patcha);
        patchImage = (PaintView) findViewById(R.id.iv_patch);
        patchText = (EditText) findViewById(R.id.tv_patch);

        remindList = (HListView) findViewById(R.id.list_reminds);

        photoContainer = (LinearLayout) findViewById(R.id.ly_photo_ctx);
        remindLayout = (LinearLayout) findViewById(R.id.ly_remind);
        videoLayout = (RelativeLayout) findViewById(R.id.rly_video);
        facePanel = (ThemedFacePanelView) findViewById(R.id.facepanel);

        photoImage = (ImageView) findViewById(R.id.img_photo);
        emotionImage = (ImageView) findViewById(R.id.img_emotion);
        videoImage = (ImageView) findViewById(R.id.img_video);
        remindImage = (ImageView) findViewById(R.id.img_remind);
        topicImage = (ImageView) findViewById(R.id.img_topic);
        topicResourceImage = (ImageView) findViewById(R.id.img_topic_resource);

        photoWall = (PhotoWall2) findViewById(R.id.photowall2);
        videoThumb = (ImageView) findViewById(R.id.iv_video);
        videoDeleteButton = (ImageView) findViewById(R.id.iv_video_delete);
        coverImage = (PipelineView) findViewById(R.id.iv_video_cover);
        coverDeleteButton = (ImageView) findViewById(R.id.iv_video_cover_delete);
        tagContainer = (RelativeLayout) findViewById(R.id.rl_tag_ctx);
        tagGrid = (GridViewNotScroll) findViewById(R.id.grid_tag);
        selectButton = (Button) findViewById(R.id.btn_select);

        normalTopicView = findViewById(R.id.rly_normal_topic_view);
        appTopicScroll = findViewById(R.id.scroll_app_topic_view);

        normalSelector = (LinearLayout) findViewById(R.id.ll_normal_selector);
        appSelector = (RelativeLayout) findViewById(R.id.rly_app_selector);

        appTitleLabel = (TextView) findViewById(R.id.tv_app_title);
        appTitleEdit = (EditText) findViewById(R.id.edt_app_title);

        appVersionLabel = (TextView) findViewById(R.id.tv_app_version);
        appVersionEdit = (EditText) findViewById(R.id.edt_app_version);

        appSizeLabel = (TextView) findViewById(R.id.tv_app_size);
        appSizeEdit = (EditText) findViewById(R.id.edt_app_size);

        appSystemLabel = (TextView) findViewById(R.id.tv_app_system);
        appSystemEdit = (EditText) findViewById(R.id.edt_app_system);

        appLinkLabel = (TextView) findViewById(R.id.tv_app_link);
        appLinkEdit = (EditText) findViewById(R.id.edt_app_link);

        appLogoLabel = (TextView) findViewById(R.id.tv_app_logo);
        logoImage = (PipelineView) findViewById(R.id.img_app_logo);

        appScreenshotLabel = (TextView) findViewById(R.id.tv_app_screenshot);
        screenshotList = (HListView) findViewById(R.id.hlv_screenshot);
        pictureSizeWarning = (TextView) findViewById(R.id.tv_picture_size_legality);

        appIntroEdit = (ScrollSpEditText) findViewById(R.id.edt_app_introduce);
        leftCountText = (PreOrPostfixTextView) findViewById(R.id.tv_app_introduce_left_word_count);
        languageButton = (Button) findViewById(R.id.btn_app_language);
        appSelectButton = (Button) findViewById(R.id.btn_app_select);

        languageLayout = (LinearLayout) findViewById(R.id.ll_app_language_choice);
        chineseRadio = (RadioButton) findViewById(R.id.rb_language_chines);
        englishRadio = (RadioButton) findViewById(R.id.rb_language_english);
        otherRadio = (RadioButton) findViewById(R.id.rb_language_other);

        languageChooser = new LanguageRadioGroup(new LanguageRadioGroup.LanguageSelectListener() {
            @Override
            public void onLanguageSelected(View view) {
                languageButton.setBackgroundDrawable(ThemeUtils.getAttrDrawable(activity, R.attr.backgroundButtonTag));
                languageButton.setTextColor(ThemeUtils.getColor(activity, R.attr.publish_topic_language_selected));
            }
        });

        remindAdapter = new RemindAvatarAdapter(this);
        tagAdapter = new TagAdapter<>(this);
    }

    /**
     * Wires every control to this activity or to inline handlers. The load-sequencer callback and
     * load step are also set here, before initLoaders calls load().
     */
    private void bindListeners() {
        bindEditorListeners();

        patchText.setOnClickListener(this);
        patchLayout.setOnClickListener(this);
        photoImage.setOnClickListener(this);
        emotionImage.setOnClickListener(this);
        remindImage.setOnClickListener(this);
        videoImage.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        topicImage.setOnClickListener(this);
        topicResourceImage.setOnClickListener(this);
        videoThumb.setOnClickListener(this);
        videoDeleteButton.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        coverDeleteButton.setOnClickListener(this);
        patchText.setOnTouchListener(this);
        facePanel.setFaceSelectListener(this);
        // Tapping the captcha image sets a callback that only redraws the image and re-executes
        // the shared request. It neither reports to the load sequence nor re-enables submit.
        patchImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                captchaRequest.setCallback(new HttpCallback() {
                    @Override
                    public void onFailure(HttpResponse hr) {
                        UiHelper.showErrorToast(activity, activity.getString(R.string.connect_error_line_one));
                    }

                    @Override
                    public void onSuccess(HttpResponse hr) {
                        if (hr.getStatus() == 1) {
                            showCaptcha((String) hr.getData());
                        }
                    }
                });
                captchaRequest.execute();
            }
        });
        // Tapping an avatar removes that user at the same position, refreshes the adapter and
        // hides the strip once nobody is left.
        remindList.setItemClickListener(new AdapterView.ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                remindUsers.remove(position);
                remindAdapter.notifyDataSetChanged();
                if (CollectionUtils.isEmpty(remindUsers)) {
                    remindLayout.setVisibility(View.GONE);
                } else {
                    remindLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        photoWall.setPhotoActionListener(new PhotoWall2.PhotoActionListener() {
            @Override
            public void onPhotoItemClick(PictureUnit unit, int pos) {
                // Photo taps and adds are ignored while the submit button is disabled, that is,
                // before the captcha loads or after publishing has begun.
                if (titleRightButton.isEnabled()) {
                    photoWall.openPhoto(unit, pos);
                }
            }

            @Override
            public void onAddPhoto() {
                if (titleRightButton.isEnabled()) {
                    photoWall.choosePhotos(1);
                    trackImageSelect();
                }
            }
        });
        photoWall.setPhotoCountListener(new PhotoWall2.PhotoCountListener() {
            @Override
            public void onPhotoCountChanged(int count) {
                // This listener can only reveal the video button: when photos drop to zero, video
                // is permitted and the mode is normal. Hiding it is left to refreshLayout and
                // onActivityResult.
                if (powerInfo.isvideo == 1 && count <= 0 && videoImage != null && editMode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value()) {
                    videoImage.setVisibility(View.VISIBLE);
                }
            }
        });
        tagAdapter.setTagSelectListener(this);

        // 应用整合组件
        appTitleEdit.setOnTouchListener(this);
        // Touches on any app field close the tag and language panels through onTouch. The matching
        // clicks are handled in onClick.
        appVersionEdit.setOnTouchListener(this);
        appSizeEdit.setOnTouchListener(this);
        appSystemEdit.setOnTouchListener(this);
        appLinkEdit.setOnTouchListener(this);
        appIntroEdit.setOnTouchListener(this);

        appVersionEdit.setOnClickListener(this);
        appTitleEdit.setOnClickListener(this);
        appSizeEdit.setOnClickListener(this);
        appSystemEdit.setOnClickListener(this);
        appLinkEdit.setOnClickListener(this);
        appIntroEdit.setOnClickListener(this);
        appTitleEdit.addTextChangedListener(new TextColorWatcher(appTitleLabel));
        appVersionEdit.addTextChangedListener(new TextColorWatcher(appVersionLabel));
        appSizeEdit.addTextChangedListener(new TextColorWatcher(appSizeLabel));
        appSystemEdit.addTextChangedListener(new TextColorWatcher(appSystemLabel));
        appLinkEdit.addTextChangedListener(new TextColorWatcher(appLinkLabel));
        appIntroEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            // Recomputes the remaining count on every edit. For example, 20 Chinese characters
            // count as 20, which is above 10, so the label shows 1800 - 20 = 1780. At 10 or fewer
            // the label hides.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    appIntroEdit.setHintTextColor(ThemeUtils.getColor(activity, R.attr.normalTextColorQuartus));
                }

                int leftCount = maxIntroLength - countWordLength(editable.toString());
                if (countWordLength(editable.toString()) > countHintThreshold) {
                    leftCountText.setVisibility(View.VISIBLE);
                    leftCountText.setMiddleText(String.valueOf(leftCount));
                } else {
                    leftCountText.setVisibility(View.GONE);
                }
            }
        });

        appSelectButton.setOnClickListener(this);
        languageButton.setOnClickListener(this);
        logoImage.setOnClickListener(this);

        // load sequencer
        loadSequencer.setCallback(new LoadingHelper.LoadCallback() {
            @Override
            public void onSuccess() {
                showContent();
            }

            @Override
            public void onError() {
                showLoadFailed();
            }
        });
        // The load step restores the saved draft. The callback above it swaps the loading view for
        // the content on success, or for a failure view that onReload retries.
        loadSequencer.setLoadStep(new LoadingHelper.LoadStep() {
            @Override
            public void execute() {
                restoreDraft();
            }
        });
    }

    private void initContent() {
        // Passed to LoadingHelper before any action is queued in initLoaders.
        loadSequencer.setRetryCount(2);

        richEditor.setEditable(true);

        if (remindUsers == null) {
            remindUsers = new ArrayList<>();
        }

        // Only installs the captcha callback and disables submit. The request itself is executed
        // by captchaTask when the sequence runs.
        requestCaptcha();
        initRemindList();
        initPhotoAndTags();

        languageChooser.setRadioButtons(chineseRadio, englishRadio, otherRadio);

        screenshotAdapter = new AppScreenshotAdapter(activity);
        screenshotAdapter.setMaxCount(8);
        // The warning follows the adapter's illegal-size flag. The label leaves its error color
        // only when the size is legal and 4 to 8 screenshots are present, the same range
        // publishApp enforces.
        screenshotAdapter.setScreenshotChangeListener(new AppScreenshotAdapter.ScreenshotChangeListener() {
            @Override
            public void onIllegalityChanged(boolean error) {
                if (error) {
                    pictureSizeWarning.setVisibility(View.VISIBLE);
                } else {
                    pictureSizeWarning.setVisibility(View.GONE);
                    if (screenshotAdapter.getCount() >= 4 && screenshotAdapter.getCount() <= 8) {
                        appScreenshotLabel.setTextColor(ThemeUtils.getColor(activity, R.attr.normalTextColorSecondary));
                    }
                }
            }
        });

        screenshotList.setAdapter(screenshotAdapter);

        StatusBarUtils.initStatusBar(this);
    }

    /**
     * Starts location tracking and asks TopicModule for the video limits and the linked-topic cap.
     */
    private void startServices() {
        LocationManager.getInstance().startLocation();
        TopicModule.getInstance().requestVideoLimitInfo();
        TopicModule.getInstance().requestRecommendTopicCount();
    }

    private void applyPowerInfo(CreatePowerInfo info) {
        // Stored first, so refreshLayout, restoreFromDraft and runWithVideoPlugin see the new
        // flags.
        powerInfo = info;

        // With no permission, the dialog stays over the screen until its confirm finishes the
        // activity.
        if (powerInfo.ispower == 0) {
            showExitDialog(info.title, info.message);
        } else {
            // The header filter appears only when rich or app mode is permitted. Its items come
            // from both flags, and picking a different value records the old mode and calls
            // switchEditMode.
            if (info.isRich != 1 && info.isApp != 1) {
                setHeaderFilterVisible(false);
            } else {
                setHeaderFilterVisible(true);

                headerFilterView.setText("发布新话题");
                headerFilterView.setSelectedFilter(UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value());
                headerFilterView.setFilterItems(UtilsMenu.getPublishTopicFilters(info.isRich, info.isApp));

                headerFilterView.setOnFilterSelectedListener(new FilterCheckedTextView.OnFilterSelectedListener() {
                    @Override
                    public void onFilterSelected(int newValue) {
                        if (editMode != newValue) {
                            previousEditMode = editMode;
                            editMode = newValue;
                            switchEditMode();
                        }
                    }
                });
            }

            // Hidden first and then shown only when isvideo is 1, so a re-applied info without
            // video permission removes the button.
            videoImage.setVisibility(View.GONE);
            if (info.isvideo == 1) {
                videoImage.setVisibility(View.VISIBLE);
            }
            LoadingHelper.setLoadingState(loadSequencer, powerTask, false);
        }
    }

    /**
     * The dialog's only exit is confirm, which finishes the activity. onCancel does nothing.
     */
    private void showExitDialog(String title, String msg) {
        MessageDialog dia = new MessageDialog(activity, new MessageDialog.MessageDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                activity.finish();
            }
        });
        dia.setTitleAndMessage(title, msg);
        dia.setConfirmText("朕知道了");
        dia.setCanceledOnTouchOutside(true);
        dia.setCancelable(false);
        dia.showDialog();
    }

    /**
     * Builds the three actions. The captcha is always queued. Tags and power are queued only when
     * no saved copy exists; otherwise the saved copy is applied at once. load() then runs whatever
     * was queued.
     */
    private void initLoaders() {
        captchaTask = new LoadingHelper.LoadAction() {
            @Override
            public void execute() {
                captchaRequest.execute();
            }
        };
        powerTask = new LoadingHelper.LoadAction() {
            @Override
            public void execute() {
                TopicModule.getInstance().requestCreatePower(catId, powerRequestTag, 1, false, null);
            }
        };
        tagTask = new LoadingHelper.LoadAction() {
            @Override
            public void execute() {
                TopicModule.getInstance().requestCategoryDetail((int) catId);
            }
        };

        loadSequencer.addAction(captchaTask);

        if (CollectionUtils.isEmpty(tagList)) {
            loadSequencer.addAction(tagTask);
        } else {
            // A copy is passed because applyTags clears tagList before reading its argument.
            // Passing tagList itself would empty it before the loop.
            applyTags(new ArrayList<>(tagList));
        }

        if (powerInfo == null) {
            loadSequencer.addAction(powerTask);
        } else {
            applyPowerInfo(powerInfo);
        }

        loadSequencer.load();
    }

    private void restoreDraft() {
        try {
            // A draft that fails to parse is logged and ignored. Any exception thrown while
            // applying a draft deletes the stored one, so it cannot break the next launch.
            if (GlobalPreferences.getInstance().getString("PublishTopic") != null) {
                String draftStr = GlobalPreferences.getInstance().getString("PublishTopic");
                TopicDraft draft = null;
                try {
                    draft = JsonParser.fromJson(draftStr, TopicDraft.class);
                } catch (Exception e) {
                    Logger.e(TAG, "topic draft parse err " + e);
                }

                if (draft != null) {
                    restoreFromDraft(draft);
                }
            }
        } catch (Exception ex) {
            clearDraft();
        }
    }

    /**
     * Serializes fillDraft's result to JSON under the single "PublishTopic" key, replacing any
     * earlier draft.
     */
    private void saveDraft() {
        TopicDraft draft = new TopicDraft();
        fillDraft(draft);
        GlobalPreferences.getInstance().putString("PublishTopic", JsonParser.toJson(draft));
    }

    private void clearDraft() {
        if (GlobalPreferences.getInstance().getString("PublishTopic") != null) {
            GlobalPreferences.getInstance().remove("PublishTopic");
        }
    }

    private void initRemindList() {
        remindList.setVisibility(View.VISIBLE);
        remindList.setAdapter(remindAdapter);
    }

    private void initPhotoAndTags() {
        photoWall.setShowText(true);
        photoWall.setEditable(true);

        // During onCreate, tagList is non-empty only when restored from saved state. applyTags
        // adjusts these buttons again when tags arrive.
        if (tagList != null && tagList.size() > 0) {
            selectButton.setVisibility(View.VISIBLE);
            appSelectButton.setVisibility(View.VISIBLE);
        } else {
            selectButton.setVisibility(View.GONE);
            appSelectButton.setVisibility(View.GONE);
        }

        tagGrid.setAdapter(tagAdapter);
    }

    private void bindEditorListeners() {
        // Hybrid count hint: for example, 1,500 characters shows 2000 - 1500 = 500 remaining.
        // Counts of 10 or fewer hide the hint.
        richEditor.setEditorCountListener(new RichTextEditor.EditorCountListener() {
            @Override
            public void onCountChanged(int counts) {
                if (counts > countHintThreshold) {
                    hintText.setVisibility(View.VISIBLE);
                    hintText.setText("还可以输入" + String.valueOf(maxContentLength - counts) + "个字符");
                } else {
                    hintText.setVisibility(View.GONE);
                }
            }
        });
        richEditor.setEditorHideListener(new RichTextEditor.EditorHideListener() {
            @Override
            public void onHide() {
                facePanel.setVisibility(View.GONE);
                tagContainer.setVisibility(View.GONE);
            }
        });
        // Both the rich editor and the normal title report focus to onEditorFocusChanged, which
        // enables or disables the emoji, topic and photo buttons.
        richEditor.setEditorFocusListener(new RichTextEditor.EditorFocusListener() {
            @Override
            public void onFocusChanged(boolean focused) {
                onEditorFocusChanged(focused);
            }
        });

        titleLayout.setOnClickListener(this);
        contentLayout.setOnClickListener(this);

        titleText.setOnClickListener(this);
        titleText.setOnTouchListener(this);
        contentText.setOnClickListener(this);
        contentText.setOnTouchListener(this);

        titleText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                onEditorFocusChanged(hasFocus);
            }
        });
        // The resource-topic button works only while the app introduction has focus.
        topicResourceImage.setEnabled(false);
        appIntroEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                topicResourceImage.setEnabled(hasFocus);
            }
        });
        contentText.addTextChangedListener(new TextWatcher() {

            private int remainCount;

            private CharSequence currentText;

            private int selectionStart;

            private int selectionEnd;

            @Override
            public void afterTextChanged(Editable s) {
                // Once over the limit, this removes the chars from one before the caret to the
                // selection end, then puts the caret where the removed text began.
                currentText = s;
                selectionStart = contentText.getSelectionStart();
                selectionEnd = contentText.getSelectionEnd();

                // Once the text is over the limit, the shown remainder is clamped to 0 rather than
                // going negative.
                if (currentText.length() > maxContentLength) {
                    remainCount = 0;
                } else {
                    remainCount = maxContentLength - currentText.length();
                }

                if (currentText.length() > countHintThreshold) {
                    hintText.setText(String.format("还可以输入%s个字符", String.valueOf(remainCount)));
                    hintText.setVisibility(View.VISIBLE);
                } else if (tagList != null && tagList.size() > 0) {
                    hintText.setVisibility(View.INVISIBLE);
                } else {
                    hintText.setVisibility(View.INVISIBLE);
                }

                if (currentText.length() > maxContentLength) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    contentText.setTextKeepState(s);
                    contentText.setText(s);
                    contentText.setSelection(tempSelection);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // When a type-2 topic span is deleted from the normal content, the first recommendTopics
        // entry whose postID equals the span's data string, parsed as a long, is removed.
        contentText.setSpanRemoveListener(new SpEditText.SpanRemoveListener() {
            @Override
            public void onSpanRemoved(SpEditText.SpanData spData) {
                if (spData.getType() == 2) {
                    for (Iterator<RecommendTopic> iterator = recommendTopics.iterator(); iterator.hasNext(); ) {
                        RecommendTopic next = iterator.next();
                        if (next.postID == Long.valueOf(spData.getData())) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        });
        // Same pruning for spans deleted from any edit text in the rich editor, against the same
        // recommendTopics list.
        richEditor.setRichSpanRemoveListener(new RichTextEditor.RichSpanRemoveListener() {
            @Override
            public void onSpanRemoved(SpEditText.SpanData spData) {
                if (spData.getType() == 2) {
                    for (Iterator<RecommendTopic> iterator = recommendTopics.iterator(); iterator.hasNext(); ) {
                        RecommendTopic next = iterator.next();
                        if (next.postID == Long.valueOf(spData.getData())) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        });

        // The app introduction keeps its own list, so its deletions prune appRecommendTopics
        // instead.
        appIntroEdit.setSpanRemoveListener(new SpEditText.SpanRemoveListener() {
            @Override
            public void onSpanRemoved(SpEditText.SpanData spData) {
                if (spData.getType() == 2) {
                    for (Iterator<RecommendTopic> iterator = appRecommendTopics.iterator(); iterator.hasNext(); ) {
                        RecommendTopic next = iterator.next();
                        if (next.postID == Long.valueOf(spData.getData())) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        });
    }

    protected void requestCaptcha() {
        // Submit stays disabled until a captcha response with status 1 arrives.
        titleRightButton.setEnabled(false);

        captchaRequest.setCallback(new HttpCallback() {
            @Override
            public void onFailure(HttpResponse hr) {
                LoadingHelper.setLoadingState(loadSequencer, captchaTask, true);
            }

            @Override
            public void onSuccess(HttpResponse hr) {
                // Only status 1 counts as success. Any other status, or a transport failure, marks
                // captchaTask as an error for the sequencer.
                if (hr.getStatus() == 1) {
                    LoadingHelper.setLoadingState(loadSequencer, captchaTask, false);
                    showCaptcha((String) hr.getData());
                    titleRightButton.setEnabled(true);
                } else {
                    LoadingHelper.setLoadingState(loadSequencer, captchaTask, true);
                }
            }
        });
    }

    /**
     * Called from the failure view. The sequencer retries its actions after the base class reacts.
     */
    @Override
    protected void onReload() {
        super.onReload();
        loadSequencer.retryLoading();
    }

    private void applyTags(List<TagInfo> tagInfos) {
        // A null or empty tag list leaves tagList and both buttons unchanged. For ids [0, 7, 9],
        // tagList becomes [7, 9]. The tag task is marked successful either way.
        if (CollectionUtils.size(tagInfos) > 0) {
            tagList.clear();
            for (int i = 0; i < tagInfos.size(); i++) {
                TagInfo data = tagInfos.get(i);
                if (0 != data.getID()) {
                    tagList.add(data);
                }
            }

            // Only the selector belonging to the current mode is shown, with app mode using
            // appSelectButton and the other modes selectButton.
            if (tagList.size() > 0) {
                if (editMode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()) {
                    selectButton.setVisibility(View.GONE);
                    appSelectButton.setVisibility(View.VISIBLE);
                } else {
                    selectButton.setVisibility(View.VISIBLE);
                    appSelectButton.setVisibility(View.GONE);
                }
            } else {
                selectButton.setVisibility(View.GONE);
                appSelectButton.setVisibility(View.GONE);
            }
        }

        LoadingHelper.setLoadingState(loadSequencer, tagTask, false);
    }

    private void showCaptcha(String data) {
        // An empty string leaves the captcha row as it is. Otherwise the row is shown and the data
        // is loaded as an image URI with a day or night placeholder.
        if (data.length() > 0) {
            patchLayout.setVisibility(View.VISIBLE);
            patchImage.setUri(ImageUrlUtils.toUri(data))
                    .setPlaceHolder(ThemeUtils.isDayMode() ?
                            R.drawable.place_holder_normal :
                            R.drawable.place_holder_night_normal)
                    .load();
        }
    }

    /**
     * Carries content only across these transitions: normal to hybrid, hybrid to normal, and any
     * mode into app. App to hybrid and app to normal change nothing but the layout. Each branch
     * focuses a matching field and opens the keyboard after 300 ms.
     */
    private void switchEditMode() {
        String detail;
        if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
            if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value() == previousEditMode) {
                richEditor.setTitle(titleText.getText().toString());
                detail = contentText.getText().toString();
                richEditor.resetContent();
                if (CollectionUtils.isNotEmpty(detail.trim())) {
                    // The spannable copy keeps emoji and topic spans. An all-whitespace body is
                    // replaced by an empty string.
                    richEditor.getFirstEditText().setText(SpannableStringBuilder.valueOf(contentText.getText()));
                } else {
                    richEditor.getFirstEditText().setText("");
                }

                // Photos, the video and its cover are discarded when entering hybrid mode. The
                // hybrid editor's own pictures start empty after resetContent.
                photoWall.clear();
                videoUnit = null;
                videoThumb.setImageResource(R.drawable.icon_photo_add);
                videoDeleteButton.setVisibility(View.GONE);
                coverUnit = null;
                coverImage.setImageResource(R.drawable.icon_photo_add);
                coverDeleteButton.setVisibility(View.GONE);

                EditText etFocus;
                // Read before focus moves, so the editor mirrors whichever field the user was in:
                // title to title, anything else to the first content box.
                final boolean editingTitle = titleText.isFocused();
                if (editingTitle) {
                    etFocus = richEditor.getTitleEditText();
                } else {
                    etFocus = richEditor.getFirstEditText();
                }

                focusEditText(etFocus);
                DisplayUtils.showKeyboardDelayed(etFocus, 300);
            }
        } else if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value() == editMode) {
            if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == previousEditMode) {
                titleText.setText(richEditor.getTitleText());
                if (CollectionUtils.isNotEmpty(richEditor.getContentText().trim())) {
                    contentText.setText(richEditor.getContentSpannable());
                } else {
                    contentText.setText("");
                }

                // Hybrid pictures move into the photo wall.
                photoWall.setPhotos(richEditor.getPictures(), true);

                // Captured before resetContent, so the choice reflects where the user was typing.
                final boolean editingTitle = richEditor.getTitleEditText().isFocused();
                richEditor.resetContent();
                final EditText focusTarget;
                if (editingTitle) {
                    focusTarget = titleText;
                } else {
                    focusTarget = contentText;
                }

                focusEditText(focusTarget);
                DisplayUtils.showKeyboardDelayed(focusTarget, 300);
            }
        } else if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value() == editMode) {
            if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == previousEditMode) {
                if (CollectionUtils.isNotEmpty(richEditor.getContentText().trim())) {
                    contentText.setText(richEditor.getContentSpannable());
                } else {
                    contentText.setText("");
                }

                // Rich-editor pictures replace the photo wall only when there are some. The video
                // and cover are cleared then, keeping one media kind.
                if (CollectionUtils.isNotEmpty(richEditor.getPictures())) {
                    photoWall.setPhotos(richEditor.getPictures(), true);

                    videoUnit = null;
                    videoThumb.setImageResource(R.drawable.icon_photo_add);
                    videoDeleteButton.setVisibility(View.GONE);
                    coverUnit = null;
                    coverImage.setImageResource(R.drawable.icon_photo_add);
                    coverDeleteButton.setVisibility(View.GONE);
                }

            } else {
                // From normal mode, the normal title and text are mirrored into the rich editor.
                // The normal fields keep their own text.
                richEditor.setTitle(titleText.getText().toString());
                detail = contentText.getText().toString();
                richEditor.resetContent();
                if (CollectionUtils.isNotEmpty(detail.trim())) {
                    richEditor.getFirstEditText().setText(SpannableStringBuilder.valueOf(contentText.getText()));
                } else {
                    richEditor.getFirstEditText().setText("");
                }
            }

            focusEditText(appTitleEdit);
            DisplayUtils.showKeyboardDelayed(appTitleEdit, 300);
        }

        // Runs for every mode change, including transitions that carried no content.
        refreshLayout();
    }

    protected void refreshLayout() {
        // App mode shows the app form and its category button. Every other mode shows the normal
        // editor area and the remind strip only when users are picked.
        if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value() == editMode) {
            normalSelector.setVisibility(View.INVISIBLE);
            selectButton.setVisibility(View.GONE);
            normalTopicView.setVisibility(View.GONE);
            appSelector.setVisibility(View.VISIBLE);
            appTopicScroll.setVisibility(View.VISIBLE);

            if (tagList != null && tagList.size() > 0) {
                appSelectButton.setVisibility(View.VISIBLE);
            } else {
                appSelectButton.setVisibility(View.GONE);
            }
        } else {
            normalSelector.setVisibility(View.VISIBLE);
            normalTopicView.setVisibility(View.VISIBLE);
            appSelector.setVisibility(View.GONE);
            appTopicScroll.setVisibility(View.GONE);

            if (CollectionUtils.isEmpty(remindUsers)) {
                remindLayout.setVisibility(View.GONE);
            } else {
                remindLayout.setVisibility(View.VISIBLE);
            }

            if (tagList != null && tagList.size() > 0) {
                selectButton.setVisibility(View.VISIBLE);
            } else {
                selectButton.setVisibility(View.GONE);
            }

            // Hybrid mode offers photos but never video. Normal mode decides the media buttons
            // from powerInfo below.
            if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
                photoImage.setVisibility(View.VISIBLE);
                videoImage.setVisibility(View.GONE);
                richEditor.setVisibility(View.VISIBLE);
                normalEditScroll.setVisibility(View.GONE);
            } else {
                richEditor.setVisibility(View.GONE);
                normalEditScroll.setVisibility(View.VISIBLE);
                if (powerInfo.isvideo == 1) {
                    photoImage.setVisibility(View.VISIBLE);
                    videoImage.setVisibility(View.VISIBLE);

                    // With video allowed, a chosen video hides the photo button and existing
                    // photos hide the video button, so only one media kind can be added.
                    if (videoUnit != null) {
                        photoImage.setVisibility(View.GONE);
                    }

                    if (photoWall.getPhotos() != null && photoWall.getPhotos().size() > 0) {
                        videoImage.setVisibility(View.GONE);
                    }
                } else {
                    photoImage.setVisibility(View.VISIBLE);
                    videoImage.setVisibility(View.GONE);
                }
            }
        }

        // Every mode switch and restore ends with all pop-up panels closed.
        facePanel.setVisibility(View.GONE);
        photoContainer.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
        tagContainer.setVisibility(View.GONE);
        languageLayout.setVisibility(View.GONE);
    }

    /**
     * Routes to one validator per mode. Each validator calls doPublish only when its checks pass.
     */
    private void submit() {
        if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
            publishHybrid();
        } else if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value() == editMode) {
            publishApp();
        } else {
            publishNormal();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: title length when the title is
     * visible, content length, captcha, tag, then the video file. The watcher already caps content
     * at 2000, so only a minimum is checked here.
     */
    protected void publishNormal() {
        String title = titleText.getText().toString();
        String detail = contentText.getText().toString();

        // Trimmed title length must be between 5 and 32. For example, "  abc  " trims to 3 and is
        // rejected.
        if (titleText.getVisibility() == View.VISIBLE) {
            if (title.trim().length() < 5) {
                UiHelper.showTipToast(this, "标题不能少于5个字符");
                trackTitleTooShort();
                return;
            } else if (title.trim().length() > 32) {
                UiHelper.showTipToast(this, "标题不能多于32个字符");
                return;
            }
        }

        if (detail.trim().length() < 5) {
            UiHelper.showTipToast(this, "内容不能少于5个字符");
            trackContentTooShort();
        } else {
            if (checkCaptchaMissing()) {
                return;
            }

            // A missing tag is logged here. checkTagMissing has already toasted and opened the tag
            // panel.
            if (checkTagMissing()) {
                EventTracker.getInstance().trackEvent("click_publish_topic_not_select_tag");
            } else {

                if (videoUnit != null) {
                    final File file = new File(videoUnit.localPath);
                    long currentLength = file.length();
                    // The file on disk must still be the size recorded when the video was picked.
                    // Otherwise the user must choose again, and nothing is published.
                    if (currentLength != videoUnit.size) {
                        final MessageConfirmDialog dialog = new MessageConfirmDialog(activity);
                        dialog.setMessage("检测到文件的实际大小与剪辑时不一致，请重新选择视频");
                        dialog.setCallback(new MessageConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                dialog.dismiss();
                            }
                        });
                        dialog.showDialog();
                        return;
                    }
                }


                // Disabled before doPublish, so repeated taps cannot publish twice.
                titleRightButton.setEnabled(false);
                DisplayUtils.hideSoftKeyboard(contentText);

                doPublish();
            }
        }
    }

    private void publishHybrid() {
        String title = richEditor.getTitleText();
        String detail = richEditor.getContentText();

        // Check order: title bounds, reserved tags, content minimum, content maximum, captcha,
        // tag. The maximum message reports the excess; for example, 2010 trimmed characters
        // reports 10.
        if (title.trim().length() < 5) {
            UiHelper.showTipToast(this, "标题不能少于5个字符");

            trackTitleTooShort();
        } else if (title.trim().length() > 32) {
            UiHelper.showTipToast(this, "标题不能多于32个字符");
        } else if (containsReservedTags(detail)) {
            return;
        } else if (detail.trim().length() < 5) {
            UiHelper.showTipToast(this, "内容不能少于5个字符");
            trackContentTooShort();
        } else if (detail.trim().length() > maxContentLength) {
            UiHelper.showTipToast(this, String.format("内容已经超出%d个字符", detail.trim().length() - maxContentLength));
        } else if (checkCaptchaMissing()) {
            return;
        } else {
            if (checkTagMissing()) {
                EventTracker.getInstance().trackEvent("click_publish_topic_not_select_tag");
            } else {
                titleRightButton.setEnabled(false);
                DisplayUtils.hideSoftKeyboard(richEditor.getFocusedEditText());
                doPublish();
            }
        }
    }

    private void publishApp() {
        Pattern linksPattern = Pattern.compile("(http://|ftp://|https://|www|bbs)[^一-龥\\s]*?[^一-龥\\s\\[\uD83C\uDC00-\uD83C\uDFFF\uD83D\uDC00-\uD83D\uDFFF\u2600-\u27ff]*");
        // Digits and dots only: "1.2.3" passes, "v1.2" or "1.2 beta" fail. An empty version also
        // fails here, on top of the empty check.
        Pattern versionPattern = Pattern.compile("^[0-9.]+$");
        // Every check runs and colors its own label, so all faulty fields are highlighted at once,
        // even though only the first message is toasted.
        boolean isPass = true;
        List<String> errorTip = new ArrayList<>();

        String appName = appTitleEdit.getText().toString();
        String appVersion = appVersionEdit.getText().toString();
        String appSize = appSizeEdit.getText().toString();
        String appSystem = appSystemEdit.getText().toString();
        String appLink = appLinkEdit.getText().toString();
        String appIntroduce = appIntroEdit.getText().toString();

        //应用名称
        if (CollectionUtils.isEmpty(appName)) {
            isPass = false;
            appTitleLabel.setTextColor(ThemeUtils.getColor(activity, R.attr.topic_app_empty_text_tip));
            errorTip.add("请输入应用名称");
        }
        // Counted in word units: 32 Latin letters give (32 + 1) / 2 = 16 and pass, while 33 give
        // 17 and fail.
        if (countWordLength(appName) > 16) {
            isPass = false;
            appTitleLabel.setTextColor(ThemeUtils.getColor(activity, R.attr.topic_app_empty_text_tip));
            errorTip.add("应用名最多支持16个字");
        }

        //应用版本
        if (CollectionUtils.isEmpty(appVersion)) {
            isPass = false;
            appVersionLabel.setTextColor(ThemeUtils.getColor(activity, R.attr.topic_app_empty_text_tip));
            errorTip.add("请输入版本号");
        }
        if (countWordLength(appVersion) > 20) {
            isPass = false;
            appVersionLabel.setTextColor(ThemeUtils.getColor(activity, R.attr.topic_app_empty_text_tip));
            errorTip.add("版本号最多支持20个字");
        }
        if (!versionPattern.matcher(appVersion).find()) {
            isPass = false;
            appVersionLabel.setTextColor(ThemeUtils.getColor(activity, R.attr.topic_app_empty_text_tip));
            errorTip.add("请输入正确版本格式");
        }

        //应用大小
        if (CollectionUtils.isEmpty(appSize)) {
            isPass = false;
            appSizeLabel.setTextColor(ThemeUtils.getColor(activity, R.attr.topic_app_empty_text_tip));
            errorTip.add("请输入软件大小");
        }
        if (countWordLength(appSize) > 20) {
            isPass = false;
            appSizeLabel.setTextColor(ThemeUtils.getColor(activity, R.attr.topic_app_empty_text_tip));
            errorTip.add("软件大小最多支持20个字");
        }

        //应用支持的最低系统
        if (CollectionUtils.isEmpty(appSystem)) {
            isPass = false;
            appSystemLabel.setTextColor(ThemeUtils.getColor(activity, R.attr.topic_app_empty_text_tip));
            errorTip.add("请输入支持的最低系统");
        }
        if (countWordLength(appSystem) > 20) {
            isPass = false;
            appSystemLabel.setTextColor(ThemeUtils.getColor(activity, R.attr.topic_app_empty_text_tip));
            errorTip.add("系统最多支持20个字");
        }

        //应用下载链接
        if (CollectionUtils.isEmpty(appLink)) {
            isPass = false;
            appLinkLabel.setTextColor(ThemeUtils.getColor(activity, R.attr.topic_app_empty_text_tip));
            errorTip.add("请输入链接");
        }
        if (!linksPattern.matcher(appLink).find()) {
            isPass = false;
            appLinkLabel.setTextColor(ThemeUtils.getColor(activity, R.attr.topic_app_empty_text_tip));
            errorTip.add("请输入正确的链接");
        }

        //应用logo
        if (logoUnit == null || !LocalPathUtils.exists(logoUnit.localPath)) {
            isPass = false;
            appLogoLabel.setTextColor(ThemeUtils.getColor(activity, R.attr.topic_app_empty_text_tip));
            errorTip.add("请添加logo");
        }
        // The logo must be at least 124 by 124. loadImageBounds sets these sizes when the logo is
        // picked.
        if (logoUnit != null) {
            if (logoUnit.width < 124 || logoUnit.height < 124) {
                isPass = false;
                appLogoLabel.setTextColor(ThemeUtils.getColor(activity, R.attr.topic_app_empty_text_tip));
                errorTip.add("logo尺寸不符合规则");
            }
        }

        //应用截图
        if (CollectionUtils.isEmpty(screenshotAdapter.getPhotos())) {
            isPass = false;
            appScreenshotLabel.setTextColor(ThemeUtils.getColor(activity, R.attr.topic_app_empty_text_tip));
            errorTip.add("请添加截图");
        }
        // An empty screenshot list fails both this check and the one above, and its "add
        // screenshots" message comes first.
        if (screenshotAdapter.getPhotos().size() < 4 || screenshotAdapter.getPhotos().size() > 8) {
            isPass = false;
            appScreenshotLabel.setTextColor(ThemeUtils.getColor(activity, R.attr.topic_app_empty_text_tip));
            errorTip.add("截图支持4-8张");
        }
        if (screenshotAdapter.hasIllegalSize()) {
            isPass = false;
            appScreenshotLabel.setTextColor(ThemeUtils.getColor(activity, R.attr.topic_app_empty_text_tip));
            errorTip.add("应用截图尺寸不符合规则");
        }

        //应用简介
        if (CollectionUtils.isEmpty(appIntroduce)) {
            isPass = false;
            appIntroEdit.setHintTextColor(ThemeUtils.getColor(activity, R.attr.topic_app_empty_text_tip));
            errorTip.add("请输入应用介绍");
        }
        if (countWordLength(appIntroduce) > maxIntroLength) {
            isPass = false;
            appIntroEdit.setHintTextColor(ThemeUtils.getColor(activity, R.attr.topic_app_empty_text_tip));
            errorTip.add("介绍不能超过" + maxIntroLength + "个字");
        }

        //支持语言
        if (languageChooser.getCheckedButton() == null) {
            isPass = false;
            languageButton.setTextColor(ThemeUtils.getColor(activity, R.attr.topic_app_empty_text_tip));
            errorTip.add("请选择语言");
        }

        // The category is required only when the category has tags.
        if (tagList != null && tagList.size() > 0) {
            if (selectedTagId <= 0) {
                isPass = false;
                appSelectButton.setTextColor(ThemeUtils.getColor(activity, R.attr.topic_app_empty_text_tip));
                errorTip.add("请选择分类");
            }
        }

        // Only the first collected message is toasted, in field order: name, version, size,
        // system, link, logo, screenshots, intro, language, category. This path goes to doPublish
        // without the captcha check or disabling submit.
        if (!isPass) {
            if (!CollectionUtils.isEmpty(errorTip)) {
                UiHelper.showErrorToast(activity, errorTip.get(0));
            }
        } else {
            doPublish();
        }
    }

    /**
     * Each track helper sends one fixed event name through the EventTracker singleton.
     */
    private void trackTitleTooShort() {
        EventTracker event = EventTracker.getInstance();
        event.trackEvent("click_publish_topic_title_word_not_enough");
    }

    private void trackContentTooShort() {
        EventTracker event = EventTracker.getInstance();
        event.trackEvent("click_publish_topic_content_word_not_enough");
    }

    private void trackImageSelect() {
        EventTracker event = EventTracker.getInstance();
        event.trackEvent("click_publish_topic_enter_image_select_page");
    }

    private void trackEmotionClick() {
        EventTracker event = EventTracker.getInstance();
        event.trackEvent("click_publish_topic_emotion");
    }

    private void trackEmojiSelect() {
        EventTracker event = EventTracker.getInstance();
        event.trackEvent("click_publish_topic_select_emoji");
    }

    // Latin letters count as half a word, every other character as a whole one
    private int countWordLength(String str) {
        // The regex is compiled on every call and tested against one character at a time.
        Pattern pattern = Pattern.compile("[a-zA-Z]");
        int length = 0;
        if (!CollectionUtils.isEmpty(str)) {
            char[] chars = str.toCharArray();
            for (char item : chars) {
                if (pattern.matcher(String.valueOf(item)).find()) {
                    length++;
                } else {
                    length += 2;
                }
            }
            // Adding one before halving rounds up. "a" gives (1 + 1) / 2 = 1, "ab" gives 3 / 2 =
            // 1, "abc" gives 4 / 2 = 2, and "中" gives 3 / 2 = 1. Null or empty input returns 0.
            length++;
            length = length / 2;
        }
        return length;
    }

    private boolean checkTagMissing() {
        boolean result = false;

        // A tag is required only when tags exist and none is picked.
        if (tagList != null && tagList.size() > 0 && selectedTagId <= 0) {
            UiHelper.showTipToast(this, "请在底部选择帖子标签");

            if (selectButton != null) {
                // Clicking selectButton runs onClick's tag branch, which toggles the tag panel
                // open, loads tagList into the adapter and hides the keyboard.
                selectButton.performClick();
            }

            result = true;
        }

        return result;
    }

    private boolean checkCaptchaMissing() {
        boolean result = false;

        // Applies only while the captcha row is visible. Input of 0 or 1 characters counts as
        // missing, so "a" is rejected too.
        if (patchLayout.getVisibility() == View.VISIBLE && patchText.getText().toString().length() <= 1) {
            UiHelper.showTipToast(this, "验证码不能为空");

            result = true;
        }

        return result;
    }

    private boolean containsReservedTags(String detail) {
        boolean result = false;

        // Plain substring checks, so any occurrence of the four markup strings anywhere blocks
        // publishing.
        if (detail.contains("<text>") ||
                detail.contains("</text>") ||
                detail.contains("<image>") ||
                detail.contains("</image>")) {
            UiHelper.showErrorToast(this, "大哥, 输入内容不能包含<text>和<image>标签");
            result = true;
        }

        return result;
    }

    /**
     * Runs after onActivityResult. A result handled by the photo wall keeps its container open
     * once; all other panels always close.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!keepPhotoWall) {
            photoContainer.setVisibility(View.GONE);
        }

        keepPhotoWall = false;

        facePanel.setVisibility(View.GONE);
        tagContainer.setVisibility(View.GONE);
        languageLayout.setVisibility(View.GONE);
    }

    /**
     * Unregisters eventHandler, so module events stop reaching a destroyed screen. The draft is
     * saved unless doPublish already ran.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        hideKeyboard();

        facePanel.onDestroy();

        EventNotifyCenter.remove(eventHandler);

        if (!draftSubmitted) {
            saveDraft();
        }
    }

    /**
     * Saves the fields onCreate restores. The hybrid focus keys are written only in hybrid mode,
     * so other modes restore -1.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong(catIdKey, catId);
        outState.putParcelable(powerInfoKey, powerInfo);
        outState.putParcelableArrayList(tagListKey, tagList);
        outState.putParcelableArrayList(currentSelectedKey, remindUsers);
        outState.putInt(linkTopicMaxKey, maxRecommendTopics);

        if (editMode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
            int lastContentFocusEditTextIndex = richEditor.getLastFocusIndex();
            outState.putInt(editModeFocusIndexKey, lastContentFocusEditTextIndex);
            outState.putInt(editModeFocusPositionKey, richEditor.getLastFocusPosition());
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the publish payload from the current mode's fields, prunes linked topics to those
     * still present as spans, publishes with the captcha text and finishes. App mode reuses the
     * app name as title and the intro as detail, and sends no remind users.
     */
    public void doPublish() {
        String patcha = patchText.getText().toString();

        TopicDraft draft = new TopicDraft();
        if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value() == editMode) {
            draft.setTitle(appTitleEdit.getText().toString());
            draft.setDetail(appIntroEdit.getText().toString());

            draft.setAppName(appTitleEdit.getText().toString());
            draft.setAppVersion(appVersionEdit.getText().toString());
            draft.setAppSize(appSizeEdit.getText().toString());
            draft.setAppSystem(appSystemEdit.getText().toString());
            draft.setAppLink(appLinkEdit.getText().toString());
            draft.setAppLogo(logoUnit);
            draft.setAppIntroduce(appIntroEdit.getText().toString());
            draft.setPhotos(screenshotAdapter.getPhotos());

            draft.setAppOrientation(screenshotAdapter.getOrientation());
            // Safe to cast and read only because publishApp rejects a missing language before
            // calling doPublish.
            draft.setAppLanguage(((RadioButton) languageChooser.getCheckedButton()).getText().toString());

            draft.setSpDataList(appIntroEdit.getSpDataList(2));
        } else {
            if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
                draft.setTitle(richEditor.getTitleText());
                draft.setDetail(richEditor.getContentText());

                List<RichTextEditor.RichInfo> richInfos = richEditor.getRichInfos();
                List<RichTextEditor.RichInfo> richInfosFilter = new ArrayList<>();
                List<PictureUnit> photos = new ArrayList<>();
                // Image entries whose local file no longer exists are dropped from both the rich
                // infos and the photo list. Text entries always pass through.
                for (RichTextEditor.RichInfo info : richInfos) {
                    if (info.type == RichTextEditor.ViewDataType.IMAGE.getValue()) {
                        if (!LocalPathUtils.exists(info.picture.localPath)) {
                            continue;
                        }

                        photos.add(info.picture);
                    }

                    richInfosFilter.add(info);
                }

                draft.setRichInfos(richInfosFilter);
                draft.setPhotos(photos);
            } else {
                draft.setDetail(contentText.getText().toString());
                draft.setTitle(titleText.getText().toString());

                draft.setPhotos(photoWall.getPhotos());
                draft.setVideoUnit(videoUnit);
                draft.setVideoCover(coverUnit);
                draft.setSpDataList(contentText.getSpDataList(2));
            }

            draft.setRemindUsers(remindUsers);
        }

        draft.setTagId(selectedTagId);
        draft.setCatId(catId);
        draft.setUserId(AccountManager.getInstance().getUserid());
        draft.setEditMode(editMode);

        // Each mode prunes its own topic list against the spans in its own editor before attaching
        // it.
        if (editMode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()) {
            syncRecommendTopics(appRecommendTopics, appIntroEdit.getSpDataList(2));

            draft.setRecommendTopics(appRecommendTopics);
        } else {
            if (editMode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
                syncRecommendTopics(recommendTopics, richEditor.getSpDataList(2));

                draft.setRecommendTopics(recommendTopics);
            } else {
                syncRecommendTopics(recommendTopics, contentText.getSpDataList(2));

                draft.setRecommendTopics(recommendTopics);
            }
        }

        // Set before finish(), so onDestroy sees it and skips saveDraft.
        draftSubmitted = true;

        TopicPublisher.getInstance().publish(draft, patcha);

        finish();
    }

    /**
     * Branches on the request and result codes. The first two pairs carry a recorded video and a
     * remind-user selection. Every other code first goes to the photo wall and then through each
     * check below, and it is also always passed to the rich editor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 520 && resultCode == 521) {
            String path = data.getStringExtra("path");
            long length = data.getLongExtra("length", 0);
            int width = data.getIntExtra("width", 0);
            int height = data.getIntExtra("height", 0);
            long size = data.getLongExtra("size", 0);

            // The video is kept only when its file exists. A missing file shows a toast and leaves
            // any previous videoUnit in place.
            if (LocalPathUtils.exists(path)) {
                VideoUnit videoItem = new VideoUnit(path, length);
                videoItem.size = size;
                videoItem.width = width;
                videoItem.height = height;
                videoUnit = videoItem;

                showVideoThumb(videoUnit.localPath);
            } else {
                UiHelper.showErrorToast(activity, "获取视频失败，请重试！");
            }

            // A video hides the photo button. The video button stays visible either way, and the
            // video panel is opened.
            if (videoUnit != null) {
                photoImage.setVisibility(View.GONE);
                videoImage.setVisibility(View.VISIBLE);
            } else {
                photoImage.setVisibility(View.VISIBLE);
                videoImage.setVisibility(View.VISIBLE);
            }

            if (videoLayout.getVisibility() == View.GONE) {
                videoLayout.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 532 && resultCode == 533) {
            if (data == null) {
                return;
            }

            ArrayList<UserBaseInfo> infos =
                    data.getParcelableArrayListExtra(currentSelectedKey);
            // Any missing piece ends handling silently. Otherwise the list is refilled in place,
            // so the adapter keeps the same list object.
            if (infos == null || remindUsers == null || remindAdapter == null) {
                return;
            }

            remindUsers.clear();
            remindUsers.addAll(infos);
            remindAdapter.notifyDataSetChanged();

            if (CollectionUtils.isEmpty(remindUsers)) {
                remindLayout.setVisibility(View.GONE);
            } else {
                remindLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // The photo wall consumes its own results. When it does, its container stays open
            // through the coming onResume, and the video button shows only while the wall is empty
            // and video is permitted.
            if (photoWall.handleActivityResult(requestCode, resultCode, data)) {
                photoContainer.setVisibility(View.VISIBLE);

                keepPhotoWall = true;

                if (photoWall.getPhotos() != null && photoWall.getPhotos().size() > 0) {
                    photoImage.setVisibility(View.VISIBLE);
                    videoImage.setVisibility(View.GONE);
                } else {
                    photoImage.setVisibility(View.VISIBLE);
                    if (powerInfo.isvideo == 1) {
                        videoImage.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Only the first selected picture becomes the cover.
            if (requestCode == 547 && resultCode == RESULT_OK) {
                List<PictureUnit> photo = data.getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");

                coverUnit = photo.get(0);

                showCover(coverUnit);
            }
            // A cropped cover is recorded as the edited path of the existing cover. It is ignored
            // if the file is missing or no cover exists.
            if (requestCode == 548 && resultCode == 546) {
                String outputPath = data.getStringExtra("EXTRA_PARAM_PATH");
                if (LocalPathUtils.exists(outputPath) && coverUnit != null) {
                    coverUnit.editedLocalPath = outputPath;
                    coverImage.loadImage(ImageUrlUtils.fileToUri(new File(outputPath)), Config.defaultConfig(), null);
                }
            }
            richEditor.handleActivityResult(requestCode, resultCode, data);

            // Pictures the rich editor already holds are refreshed only when an edited file
            // exists. New pictures are registered and inserted at the editor's insertion point.
            if (requestCode == 534 && resultCode == RESULT_OK) {
                List<PictureUnit> richPhotos = data.getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
                for (int i = 0; i < richPhotos.size(); i++) {
                    PictureUnit unit = richPhotos.get(i);
                    if (richEditor.getPictures().contains(unit)) {
                        if (LocalPathUtils.exists(unit.editedLocalPath)) {
                            richEditor.updatePicture(unit);
                        }
                    } else {
                        richEditor.addPicture(unit);
                        richEditor.insertPicture(unit);
                    }
                }
            }

            // More than one picture is ignored. Exactly one becomes the logo, is measured for
            // publishApp's 124 check and is shown from the edited file when present. None clears
            // the logo and restores the add placeholder.
            if (requestCode == 536 && resultCode == RESULT_OK) {
                List<PictureUnit> photo = data.getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
                if (photo.size() > 1) {
                    return;
                }

                if (photo.size() == 1) {
                    logoUnit = photo.get(0);
                    loadImageBounds(logoUnit);

                    appLogoLabel.setTextColor(ThemeUtils.getColor(activity, R.attr.normalTextColorSecondary));
                    Uri uri;
                    if (LocalPathUtils.exists(logoUnit.editedLocalPath)) {
                        uri = ImageUrlUtils.fileToUri(new File(logoUnit.editedLocalPath));
                    } else {
                        uri = ImageUrlUtils.fileToUri(new File(logoUnit.localPath));
                    }
                    logoImage.loadImage(uri, Config.defaultConfig(), null);
                } else {
                    logoUnit = null;
                    logoImage.setImageDrawable(ThemeUtils.getAttrDrawable(activity, R.attr.publish_topic_add_picture));
                }
            }

            // The selection replaces the whole screenshot set.
            if (requestCode == 537 && resultCode == RESULT_OK) {
                List<PictureUnit> photo = data.getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");

                screenshotAdapter.setData(photo);
            }

            // A picked topic becomes a type-2 span holding its postID as data, which the
            // span-removal listeners and syncRecommendTopics match on. A topic with a non-empty
            // voice field counts as a video topic.
            if (requestCode == 549 && resultCode == RESULT_OK) {
                TopicItem topicItem = null;
                if (data.getExtras() != null) {
                    topicItem = data.getExtras().getParcelable("EXTRA_CURRENT_SELECTED");
                }
                if (topicItem != null) {
                    int isVideoTopic = CollectionUtils.isEmpty(topicItem.getVoice()) ? 0 : 1;
                    String showContent = SpEditText.buildShowText(topicItem.getTitle(), 2);
                    RecommendTopic info = new RecommendTopic(topicItem.getPostID(), isVideoTopic, showContent);
                    if (editMode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()) {
                        // The cap is checked again here, because the picker was opened before the
                        // list could have changed, and each mode checks its own list.
                        if (appRecommendTopics.size() >= maxRecommendTopics) {
                            UiHelper.showTipToast(this, String.format(Locale.getDefault(), getString(R.string.link_topic_already_max), maxRecommendTopics));
                            return;
                        }

                        appRecommendTopics.add(info);
                        appIntroEdit.insertSpan(showContent, true, false, 2, new ForegroundColorSpan(0xFF0083CD), String.valueOf(info.postID));
                    } else {
                        if (recommendTopics.size() >= maxRecommendTopics) {
                            UiHelper.showTipToast(this, String.format(Locale.getDefault(), getString(R.string.link_topic_already_max), maxRecommendTopics));
                            return;
                        }

                        if (editMode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
                            recommendTopics.add(info);
                            SpEditText spEditText = (SpEditText) richEditor.getFocusedEditText();
                            spEditText.insertSpan(showContent, true, false, 2, new ForegroundColorSpan(0xFF0083CD), String.valueOf(info.postID));
                        } else {
                            recommendTopics.add(info);
                            contentText.insertSpan(showContent, true, false, 2, new ForegroundColorSpan(0xFF0083CD), String.valueOf(info.postID));
                        }
                    }
                }
            }
        }
    }

    /**
     * Falls back to an error placeholder when no frame can be extracted. The delete button is
     * shown in both cases.
     */
    private void showVideoThumb(String localPath) {
        Bitmap bm = VideoBitmapUtils.getBitmap(localPath);
        if (bm != null) {
            videoThumb.setImageBitmap(bm);
        } else {
            videoThumb.setImageResource(R.drawable.err_holder_normal);
        }
        videoDeleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Prefers the edited copy when its file exists, the same rule used for the logo and the crop
     * input.
     */
    private void showCover(PictureUnit unit) {
        Uri uri;
        if (LocalPathUtils.exists(unit.editedLocalPath)) {
            uri = ImageUrlUtils.fileToUri(new File(unit.editedLocalPath));
        } else {
            uri = ImageUrlUtils.fileToUri(new File(unit.localPath));
        }

        coverImage.loadImage(uri, Config.defaultConfig(), null);
        coverDeleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Similar to doPublish but meant for storage. It uses getDraftPhotos, keeps unfiltered rich
     * infos with an empty detail in hybrid mode, and stores an empty language when none is
     * checked. It does not write catId.
     */
    protected void fillDraft(TopicDraft draft) {
        if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value() == editMode) {
            draft.setAppName(appTitleEdit.getText().toString());
            draft.setAppVersion(appVersionEdit.getText().toString());
            draft.setAppSize(appSizeEdit.getText().toString());
            draft.setAppSystem(appSystemEdit.getText().toString());
            draft.setAppLink(appLinkEdit.getText().toString());
            draft.setAppLogo(logoUnit);
            draft.setPhotos(screenshotAdapter.getDraftPhotos());
            draft.setAppIntroduce(appIntroEdit.getText().toString());
            // Read before the null check below, because a language may not have been chosen yet.
            RadioButton language = (RadioButton) languageChooser.getCheckedButton();
            draft.setSpDataList(appIntroEdit.getSpDataList(2));
            syncRecommendTopics(appRecommendTopics, appIntroEdit.getSpDataList(2));
            draft.setRecommendTopics(appRecommendTopics);

            if (language != null) {
                draft.setAppLanguage(language.getText().toString());
            } else {
                draft.setAppLanguage("");
            }
        } else {
            if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
                draft.setTitle(richEditor.getTitleText());
                draft.setRichInfos(richEditor.getRichInfos());
                draft.setDetail("");

                syncRecommendTopics(recommendTopics, richEditor.getSpDataList(2));
            } else {
                draft.setTitle(titleText.getText().toString());
                draft.setDetail(contentText.getText().toString());
                draft.setPhotos(photoWall.getDraftPhotos());
                draft.setVideoUnit(videoUnit);
                draft.setVideoCover(coverUnit);
                draft.setSpDataList(contentText.getSpDataList(2));

                syncRecommendTopics(recommendTopics, contentText.getSpDataList(2));
            }

            draft.setRecommendTopics(recommendTopics);
            draft.setRemindUsers(remindUsers);
        }

        draft.setTagId(selectedTagId);
        draft.setUserId(AccountManager.getInstance().getUserid());
        draft.setEditMode(editMode);
    }

    /**
     * A draft is applied only for the same user id. A mode the current powerInfo no longer permits
     * falls back to normal, and in that case the draft's content is not loaded. The tag is
     * restored only when it is still in tagList, and refreshLayout closes with the final mode.
     */
    protected void restoreFromDraft(TopicDraft draft) {
        if (draft == null) {
            return;
        }
        long userId = draft.getUserId();
        long currentUserId = AccountManager.getInstance().getUserid();
        if (currentUserId != userId) {
            return;
        }

        editMode = draft.getEditMode();
        // App fields are restored as text. The logo is loaded from its original path and not its
        // edited one.
        if (editMode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()) {
            if (powerInfo.isApp == 1) {
                headerFilterView.setText("发布资源");
                headerFilterView.setSelectedFilter(UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value());

                appTitleEdit.setText(draft.getAppName());
                appVersionEdit.setText(draft.getAppVersion());
                appSizeEdit.setText(draft.getAppSize());
                appSystemEdit.setText(draft.getAppSystem());
                appLinkEdit.setText(draft.getAppLink());
                logoUnit = draft.getAppLogo();
                if (logoUnit != null) {
                    logoImage.loadImage(ImageUrlUtils.fileToUri(new File(logoUnit.localPath)), Config.defaultConfig(), null);
                }
                if (!CollectionUtils.isEmpty(draft.getPhotos())) {
                    screenshotAdapter.setData(draft.getPhotos());
                }
                if (CollectionUtils.isNotEmpty(draft.getAppIntroduce())) {
                    setTextWithTopics(draft.getAppIntroduce(), draft.getSpDataList(), appIntroEdit);
                    appRecommendTopics = draft.getRecommendTopics();
                }
                if (!CollectionUtils.isEmpty(draft.getAppLanguage())) {
                    boolean succ = languageChooser.checkByText(draft.getAppLanguage());
                    if (succ) {
                        languageButton.setBackgroundDrawable(ThemeUtils.getAttrDrawable(activity, R.attr.backgroundButtonTag));
                        languageButton.setTextColor(ThemeUtils.getColor(activity, R.attr.publish_topic_language_selected));
                    }
                }

                focusEditText(appTitleEdit);
                DisplayUtils.showKeyboardDelayed(appTitleEdit, 300);
            } else {
                editMode = UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value();
                headerFilterView.setText("发布新话题");
                headerFilterView.setSelectedFilter(UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value());
            }
        } else {
            if (editMode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
                if (powerInfo.isRich == 1) {
                    headerFilterView.setText("图文混编");
                    headerFilterView.setSelectedFilter(UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value());

                    richEditor.setTitle(draft.getTitle());
                    richEditor.clearContent();
                    final List<RichTextEditor.RichInfo> infos = draft.getRichInfos();
                    // Rebuilds the editor in stored order, appending an edit text with re-applied
                    // topic spans for each text entry and a picture for each other entry.
                    for (RichTextEditor.RichInfo info : infos) {
                        if (info.type == RichTextEditor.ViewDataType.TEXT.getValue()) {
                            SpEditText spEditText = richEditor.appendEditText();
                            setTextWithTopics(info.text, info.spDataList, spEditText);
                            recommendTopics = draft.getRecommendTopics();
                        } else {
                            richEditor.addPicture(info.picture);
                            richEditor.appendPicture(info.picture);
                        }
                    }

                    // The saved index and caret are applied first. The title is focused last, so
                    // it ends up with focus, and the caret placement stays inside the earlier edit
                    // text.
                    richEditor.focusEditTextAt(lastFocusIndex);
                    if (lastFocusPosition >= 0 &&
                            CollectionUtils.textLength(richEditor.getFocusedEditText().getText()) >= lastFocusPosition) {
                        richEditor.getFocusedEditText().setSelection(lastFocusPosition);
                    }

                    focusEditText(richEditor.getTitleEditText());
                    DisplayUtils.showKeyboardDelayed(richEditor.getTitleEditText(), 300);
                } else {
                    editMode = UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value();
                    headerFilterView.setText("发布新话题");
                    headerFilterView.setSelectedFilter(UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value());
                }
            } else {
                headerFilterView.setText("发布新话题");
                headerFilterView.setSelectedFilter(UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value());

                titleText.setText(draft.getTitle());
                String text = draft.getDetail();
                if (CollectionUtils.isNotEmpty(text)) {
                    setTextWithTopics(text, draft.getSpDataList(), contentText);
                    recommendTopics = draft.getRecommendTopics();
                } else {
                    contentText.setText("");
                }

                if (powerInfo.isvideo == 1) {
                    if (draft.getVideoUnit() != null) {
                        VideoUnit draftVideo = draft.getVideoUnit();
                        if (draftVideo.localPath != null) {
                            final File file = new File(draftVideo.localPath);
                            // A stored video returns only when video is still permitted, its file
                            // exists and its size still matches. Its cover is restored only
                            // together with it.
                            if (file.exists() && draftVideo.size == file.length()) {
                                videoUnit = draftVideo;
                                showVideoThumb(videoUnit.localPath);

                                coverUnit = draft.getVideoCover();
                                if (coverUnit != null) {
                                    showCover(coverUnit);
                                }
                            }
                        }
                    }
                }
                if (!CollectionUtils.isEmpty(draft.getPhotos())) {
                    photoWall.setPhotos(draft.getPhotos(), true);
                }

                focusEditText(titleText);
                DisplayUtils.showKeyboardDelayed(titleText, 300);
            }

            // Remind users from saved state win. The draft's list is used only when none were
            // restored.
            if (!CollectionUtils.isEmpty(draft.getRemindUsers())) {
                if (CollectionUtils.isEmpty(remindUsers)) {
                    remindUsers = (ArrayList<UserBaseInfo>) draft.getRemindUsers();
                    remindAdapter.notifyDataSetChanged();
                }
            }

            if (CollectionUtils.isEmpty(remindUsers)) {
                remindLayout.setVisibility(View.GONE);
            } else {
                remindLayout.setVisibility(View.VISIBLE);
            }
        }

        // The tag is matched by id against the current tagList, so a tag that no longer exists
        // leaves the selection empty.
        long tagId = draft.getTagId();

        for (TagInfo tag : tagList) {
            if (tag.getID() == tagId) {
                selectedTagId = tagId;
                selectButton.setText(tag.getName());
                appSelectButton.setText(tag.getName());
            }
        }

        refreshLayout();
    }

    /**
     * Hides the soft keyboard from every fixed edit field's window, plus the focused rich edit
     * text in hybrid mode.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(contentText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(patchText.getWindowToken(), 0);
        if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
            imm.hideSoftInputFromWindow(richEditor.getFocusedEditText().getWindowToken(), 0);
        }
    }

    /**
     * Puts the caret after the last character before requesting focus.
     */
    private void focusEditText(EditText editText) {
        int index = CollectionUtils.textLength(editText.getText());
        editText.setSelection(index);
        editText.requestFocus();
    }

    /**
     * inJustDecodeBounds reads only the dimensions, with no pixel allocation. When decoding fails,
     * BitmapFactory reports -1, which fails publishApp's 124-pixel check.
     */
    protected void loadImageBounds(PictureUnit unit) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        if (LocalPathUtils.exists(unit.editedLocalPath)) {
            BitmapFactory.decodeFile(unit.editedLocalPath, options);
        } else {
            BitmapFactory.decodeFile(unit.localPath, options);
        }
        unit.width = options.outWidth;
        unit.height = options.outHeight;
    }

    /**
     * Runs the action only after storage permission and a loaded video plugin. Nothing happens
     * without a logged-in user or powerInfo. The statis flag controls whether plugin outcomes are
     * tracked.
     */
    private void runWithVideoPlugin(final Runnable runnable, final boolean statis) {
        String[] pluginPermissions = PermissionUtils.getDeniedPermissions(activity, storagePermissions);
        if (CollectionUtils.arraySize(pluginPermissions) > 0) {
            String rationale = getString(R.string.plugin_rw_permission_tip);
            PermissionUtils.requestPermissions(activity, rationale, pluginPermissions, 1);
        } else {
            final ProgressDialog mDialog = new ProgressDialog(this);
            final LoginUserInfo userInfo = AccountManager.getInstance().getLoginUserInfo();
            if (userInfo != null) {
                // An empty plugin address from the server is replaced by a built-in default before
                // the lib state is checked.
                if (powerInfo != null && CollectionUtils.isEmpty(powerInfo.videosourl)) {
                    powerInfo.videosourl = "https://cdn.example/file/libs/video-lib-20180918.zip";
                }
                if (powerInfo != null && !CollectionUtils.isEmpty(powerInfo.videosourl)) {

                    int value = VideoLibLoader.getInstance().getLibState(powerInfo.videosourl);
                    Logger.i(TAG, "video so file is valid " + value);

                    // When getLibState returns 2, no dialog is shown and loadLib runs directly. 0
                    // on a non-Wi-Fi network asks for confirmation first. Any other value shows a
                    // progress dialog before loading.
                    if (value != 2) {
                        if (value == 0 && !NetworkUtils.isWifi(ApplicationHolder.getInstance().getContext())) {
                            mDialog.setCanceledOnTouchOutside(true);
                            mDialog.setCancelable(true);
                            mDialog.showConfirm("需要下载视频插件，需要耗费大概9M流量，是否确定下载?", "确定", "取消", new ProgressDialog.ProgressDialogListener() {
                                @Override
                                public void onCancel() {
                                    if (statis) {
                                        final Properties properties = EventTracker.createProperties("cancel-no-wifi");
                                        EventTracker.getInstance().trackProperties(properties);
                                    }
                                    mDialog.dismissDialog();
                                }

                                @Override
                                public void onConfirm() {
                                    // After confirming, the dialog turns into a non-cancelable
                                    // progress view while this separate load runs.
                                    mDialog.setCanceledOnTouchOutside(true);
                                    mDialog.setCancelable(false);
                                    mDialog.showProgress(PublishTopicActivity.this, "加载视频插件中...", false);
                                    VideoLibLoader.getInstance().loadLib(powerInfo.videosourl, powerInfo.videosomd5, new VideoLibLoader.VideoLoadCallback() {
                                        @Override
                                        public void onLoadFinished(boolean succ) {
                                            Logger.i(TAG, "2 load video plugin succ " + succ);
                                            mDialog.dismissDialog();
                                            if (statis) {
                                                Properties properties = EventTracker.createProperties("record-plugin-load-end");
                                                properties.put("succ", succ);
                                                EventTracker.getInstance().trackProperties(properties);
                                            }
                                            if (succ) {
                                                runnable.run();
                                            } else {
                                                Toast.makeText(PublishTopicActivity.this, "加载视频插件失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            });
                            // Returning here stops the shared loadLib call below from also
                            // running. The confirm callback above does its own load.
                            return;
                        } else {
                            mDialog.setCanceledOnTouchOutside(true);
                            mDialog.setCancelable(false);
                            mDialog.showProgressDialog(PublishTopicActivity.this, "加载视频插件中...");
                        }
                    }
                    // Every path that reaches this line loads the plugin. The runnable runs only
                    // on success; otherwise a failure toast is shown.
                    VideoLibLoader.getInstance().loadLib(powerInfo.videosourl, powerInfo.videosomd5, new VideoLibLoader.VideoLoadCallback() {
                        @Override
                        public void onLoadFinished(boolean succ) {
                            Logger.i(TAG, "1 load video plugin succ " + succ);
                            if (statis) {
                                Properties properties = EventTracker.createProperties("record-plugin-load-end");
                                properties.put("succ", succ);
                                EventTracker.getInstance().trackProperties(properties);
                            }
                            mDialog.dismissDialog();
                            if (succ) {
                                runnable.run();
                            } else {
                                Toast.makeText(PublishTopicActivity.this, "加载视频插件失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Applies the theme's colors and icons to the fixed views. Both tag buttons get the gray look
     * until a tag is chosen, matching what onTagSelected applies at runtime.
     */
    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);

        builder.setBackgroundColor(R.id.root_view, R.attr.backgroundDefault)
                .setBackgroundColor(R.id.rly_selector, R.attr.backgroundDim4)
                .setTextColor(titleText, android.R.attr.textColorPrimary)
                .setTextColor(contentText, android.R.attr.textColorPrimary)
                .addSetter(new HintColorSetter(titleText, android.R.attr.textColorHint))
                .addSetter(new HintColorSetter(contentText, android.R.attr.textColorHint))
                .setBackgroundColor(R.id.split_title, R.attr.splitColor)
                .setBackgroundColor(R.id.split_content, R.attr.splitColor)
                .setImageDrawable(R.id.img_emotion, R.attr.drawableTopicEmotion)
                .setImageDrawable(R.id.img_photo, R.attr.drawableTopicCamera)
                .setImageDrawable(R.id.img_video, R.attr.drawableTopicVideo)
                .setImageDrawable(R.id.img_topic, R.attr.drawableTopicRecommend)
                .setImageDrawable(R.id.img_topic_resource, R.attr.drawableTopicRecommend);

        if (selectedTagId <= 0) {
            builder.setBackgroundDrawable(selectButton, R.attr.backgroundButtonGrayTag)
                    .setTextColor(selectButton, R.attr.textColorGray)
                    .setBackgroundDrawable(appSelectButton, R.attr.backgroundButtonGrayTag)
                    .setTextColor(appSelectButton, R.attr.textColorGray);
        } else {
            builder.setBackgroundDrawable(selectButton, R.attr.backgroundButtonTag)
                    .setTextColor(selectButton, android.R.attr.textColorPrimaryInverse)
                    .setBackgroundDrawable(appSelectButton, R.attr.backgroundButtonTag)
                    .setTextColor(appSelectButton, android.R.attr.textColorPrimaryInverse);
        }
    }

    /**
     * The face panel is refreshed by hand on theme change.
     */
    @Override
    protected void onThemeChanged(int themeId) {
        super.onThemeChanged(themeId);

        if (facePanel != null) {
            facePanel.refreshTheme();
        }
    }

    /**
     * Each toolbar button toggles its own panel and closes the others. Most branches also hide the
     * keyboard, so only one input surface is open at a time.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.img_photo) {
            // In hybrid mode the picker opens only when the focus is not in the title, and its
            // result returns as code 534, which is inserted into the editor.
            if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
                if (richEditor.isTitleFocused()) {
                    return;
                }

                UiHelper.openPictureChooser(this, 534, 9, richEditor.getPictures(), 1, false, true);
                trackImageSelect();
            } else {
                // With the panel closed, an empty wall goes straight to the picker when submit is
                // enabled. Otherwise the existing photos are shown.
                if (photoContainer.getVisibility() == View.GONE) {
                    if (photoWall.getPhotoCount() <= 0 && titleRightButton.isEnabled()) {
                        photoWall.choosePhotos(1);
                        trackImageSelect();
                    } else {
                        photoContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    photoContainer.setVisibility(View.GONE);
                }
            }
            facePanel.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            tagContainer.setVisibility(View.GONE);
            hideKeyboard();
        } else if (i == R.id.img_emotion) {
            if (facePanel.getVisibility() == View.VISIBLE) {
                facePanel.setVisibility(View.GONE);
            } else {
                // The panel appears 150 ms later, after the hideKeyboard call below has already
                // run.
                facePanel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (facePanel != null) {
                            facePanel.setVisibility(View.VISIBLE);
                        }
                    }
                }, 150);
            }
            photoContainer.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            tagContainer.setVisibility(View.GONE);
            hideKeyboard();
            trackEmotionClick();
        } else if (i == R.id.img_video) {
            // With no video and no cover, the plugin is loaded and recording starts. Otherwise the
            // existing video panel is toggled.
            if (videoLayout.getVisibility() == View.GONE) {
                if (videoUnit == null && coverUnit == null) {
                    final Properties properties = EventTracker.createProperties("record-video-entry");
                    EventTracker.getInstance().trackProperties(properties);

                    runWithVideoPlugin(new Runnable() {
                        @Override
                        public void run() {
                            Properties properties = EventTracker.createProperties("local-video");
                            EventTracker.getInstance().trackProperties(properties);

                            startVideoRecord();
                        }
                    }, true);
                } else {
                    videoLayout.setVisibility(View.VISIBLE);
                }
            } else {
                videoLayout.setVisibility(View.GONE);
            }
            photoContainer.setVisibility(View.GONE);
            facePanel.setVisibility(View.GONE);
            tagContainer.setVisibility(View.GONE);
            hideKeyboard();
        } else if (i == R.id.img_remind) {
            UiHelper.startRemindUserPicker(this, AccountManager.getInstance().getUserid(), remindUsers, null);
            EventTracker.getInstance().trackEvent("click_publish_topic_select_contact");
        } else if (i == R.id.img_topic) {
            // Each topic button checks the cap against its own list. Both open the same picker,
            // and onActivityResult uses editMode to choose the list for the result.
            if (recommendTopics.size() >= maxRecommendTopics) {
                UiHelper.showTipToast(this, String.format(Locale.getDefault(), getString(R.string.link_topic_already_max), maxRecommendTopics));
            } else {
                UiHelper.startTopicPicker(this);
            }
        } else if (i == R.id.img_topic_resource) {
            if (appRecommendTopics.size() >= maxRecommendTopics) {
                UiHelper.showTipToast(this, String.format(Locale.getDefault(), getString(R.string.link_topic_already_max), maxRecommendTopics));
            } else {
                UiHelper.startTopicPicker(this);
            }
        } else if (i == R.id.title_Text || i == R.id.content_text || i == R.id.tv_patch || i == R.id.ly_title || i == R.id.rly_content  || i == R.id.rly_patcha) {
            facePanel.setVisibility(View.GONE);
            photoContainer.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            tagContainer.setVisibility(View.GONE);
        } else if (i == R.id.btn_select) {
            tagContainer.setVisibility(tagContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            photoContainer.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            facePanel.setVisibility(View.GONE);
            tagAdapter.setData(tagList);
            EventTracker.getInstance().trackEvent("click_publish_topic_category");
            hideKeyboard();
        } else if (i == R.id.btn_app_select) {
            tagContainer.setVisibility(tagContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            languageLayout.setVisibility(View.GONE);
            tagAdapter.setData(tagList);
            EventTracker.getInstance().trackEvent("click_publish_topic_category");
            hideKeyboard();
        } else if (i == R.id.btn_app_language) {
            languageLayout.setVisibility(languageLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            tagContainer.setVisibility(View.GONE);
            hideKeyboard();
        } else if (i == R.id.edt_app_title || i == R.id.edt_app_version || i == R.id.edt_app_size ||
                i == R.id.edt_app_system || i == R.id.edt_app_link
                || i == R.id.edt_app_introduce) {
            tagContainer.setVisibility(View.GONE);
            languageLayout.setVisibility(View.GONE);
        } else if (i == R.id.img_app_logo) {
            ArrayList<PictureUnit> logo = new ArrayList<>();
            if (logoUnit != null) {
                logo.add(logoUnit);
            }
            UiHelper.openPictureChooser(activity, 536, 1, logo, 1);
        } else if (i == R.id.iv_video) {
            if (videoUnit != null) {
                runWithVideoPlugin(new Runnable() {
                    @Override
                    public void run() {
                        UiHelper.openVideoPlayer(activity, videoUnit.localPath);
                    }
                }, false);
            } else {
                runWithVideoPlugin(new Runnable() {
                    @Override
                    public void run() {
                        startVideoRecord();
                    }
                }, true);
            }
        } else if (i == R.id.iv_video_delete) {
            videoUnit = null;
            videoThumb.setImageResource(R.drawable.icon_photo_add);
            videoDeleteButton.setVisibility(View.GONE);
            photoImage.setVisibility(View.VISIBLE);
        } else if (i == R.id.iv_video_cover) {
            if (coverUnit != null) {
                Uri inputUri;
                if (LocalPathUtils.exists(coverUnit.editedLocalPath)) {
                    inputUri = ImageUrlUtils.fileToUri(new File(coverUnit.editedLocalPath));
                } else {
                    inputUri = ImageUrlUtils.fileToUri(new File(coverUnit.localPath));
                }
                UiHelper.startCrop(activity, 548,
                        inputUri, null, false, 16.0F, 9.0F);
            } else {
                UiHelper.openPictureChooser(this, 547, 1, null, 1, false, false);
                trackImageSelect();
            }
        } else if (i == R.id.iv_video_cover_delete) {
            coverUnit = null;
            coverImage.setImageResource(R.drawable.icon_photo_add);
            coverDeleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Any denied camera or audio permission triggers a request, and this method runs again from
     * onRequestPermissionsResult. Recording opens only when nothing is denied.
     */
    private void startVideoRecord() {
        String[] permissions = PermissionUtils.getDeniedPermissions(activity, cameraPermissions);
        if (CollectionUtils.arraySize(permissions) > 0) {
            String rationale = getString(R.string.video_camera_permission_tip);
            PermissionUtils.requestPermissions(this, rationale, permissions, videoPermissionCode);
        } else {
            UiHelper.openVideoRecorder(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked. For [granted, denied], startVideoRecord runs
        // again and requests the still-denied audio permission.
        if (requestCode == videoPermissionCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startVideoRecord();
        }
    }

    /**
     * Only ACTION_UP closes panels, so a drag does not. Returning false lets the touch continue to
     * focus, caret placement and click handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int i = v.getId();
        if (i == R.id.tv_patch || i == R.id.content_text || i == R.id.title_Text) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    photoContainer.setVisibility(View.GONE);
                    facePanel.setVisibility(View.GONE);
                    tagContainer.setVisibility(View.GONE);
                    videoLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else if (i == R.id.edt_app_title || i == R.id.edt_app_version || i == R.id.edt_app_size ||
                i == R.id.edt_app_system || i == R.id.edt_app_link
                || i == R.id.edt_app_introduce) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    tagContainer.setVisibility(View.GONE);
                    languageLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void onFaceSelected(FaceItem item) {
        // The delete item first removes a whole topic span at the caret. Only when no span was
        // deleted is a plain DEL key sent to the current editor.
        if ("[删除]".equals(item.text)) {
            int action = KeyEvent.ACTION_DOWN;
            int code = KeyEvent.KEYCODE_DEL;
            KeyEvent delEvent = new KeyEvent(action, code);
            if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
                boolean isDeleteSpData = ((SpEditText) richEditor.getFocusedEditText()).deleteSpData();
                if (!isDeleteSpData) {
                    richEditor.getFocusedEditText().onKeyDown(KeyEvent.KEYCODE_DEL, delEvent);
                }
            } else {
                boolean isDeleteSpData = contentText.deleteSpData();
                if (!isDeleteSpData) {
                    contentText.onKeyDown(KeyEvent.KEYCODE_DEL, delEvent);
                }
            }
        } else {
            String text;
            if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
                text = richEditor.getContentText() + item.text;
            } else {
                text = contentText.getText().toString() + item.text;
            }
            // The count includes the new emoji. With 13 already present the total is 14 and it is
            // inserted; with 14 present the total reaches 15 and the limit toast is shown.
            int expressCount = EmojiManager.getInstance().countEmotions(text);

            Logger.d("[Emoji Click]", item.text);

            if (expressCount < 15) {
                trackEmojiSelect();

                if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
                    SpEditText curEditText = (SpEditText) richEditor.getFocusedEditText();
                    // In hybrid mode, emojis go only into content edit texts, and a focused title
                    // silently ignores them.
                    if (!richEditor.isTitleFocused()) {
                        curEditText.insertText(item.text, false, 0, null);
                    }
                } else {
                    // Normal mode rejects an emoji that would take the combined text past 2000
                    // characters, before the content watcher would trim it.
                    if (text.length() <= 2000) {
                        contentText.insertText(item.text, false, 0, null);
                    } else {
                        UiHelper.showTipToast(this, "输入该表情将超出字数范围");
                    }
                }
            } else {
                UiHelper.showTipToast(this, "一次最多发送15个表情噢～");
            }
        }
    }

    /**
     * A focused title disables the emoji and topic buttons, and in hybrid mode also the photo
     * button. Losing focus re-enables all three.
     */
    private void onEditorFocusChanged(boolean focused) {
        if (focused) {
            emotionImage.setEnabled(false);
            topicImage.setEnabled(false);

            if (editMode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
                photoImage.setEnabled(false);
            }
        } else {
            topicImage.setEnabled(true);
            photoImage.setEnabled(true);
            emotionImage.setEnabled(true);
        }
    }

    /**
     * Rebuilds the list in span order, keeping only topics whose postID appears as a type-2 span.
     * For topics [1, 2, 3] and spans [3, 1], the result is [3, 1] and 2 is logged as leftover. The
     * list is changed in place, so the caller's reference stays valid.
     */
    private void syncRecommendTopics(List<RecommendTopic> recommendTopics, @NonNull List<SpEditText.SpanData> spDataList) {
        List<RecommendTopic> tp = new ArrayList<>();
        for (SpEditText.SpanData data : spDataList) {
            for (Iterator<RecommendTopic> iterator = recommendTopics.iterator(); iterator.hasNext(); ) {
                RecommendTopic next = iterator.next();
                if (data.getType() == 2 && String.valueOf(next.postID).equals(data.getData())) {
                    tp.add(next);
                    iterator.remove();
                    break;
                }
            }
        }

        if (!CollectionUtils.isEmpty(recommendTopics)) {
            Logger.e(TAG, "data err , mRecommendTopics should be null");
            Logger.i(TAG, "spDataList " + spDataList + ", mRecommendTopics " + recommendTopics);
        }

        recommendTopics.clear();
        recommendTopics.addAll(tp);
    }

    /**
     * Emojis are parsed at 22 dp before the stored spans are re-applied at their saved offsets, so
     * the offsets must refer to the parsed text.
     */
    private void setTextWithTopics(String text, List<SpEditText.SpanData> hashPositionSpList, SpEditText spEditText) {
        spEditText.setText(EmojiManager.getInstance().parseEmotions(activity, text, DisplayUtils.dipToPx(this, 22), 0));
        if (!CollectionUtils.isEmpty(hashPositionSpList)) {
            for (SpEditText.SpanData data : hashPositionSpList) {
                spEditText.setSpan(data.getShowText(), data.getStart(), data.getEnd(), 2, new ForegroundColorSpan(0xFF0083CD), data.getData());
            }
        }
    }

    /**
     * Both selectors show the chosen tag. setBackground is used above API 16 and
     * setBackgroundDrawable on older versions.
     */
    @Override
    public void onTagSelected(long id, String tagName) {
        selectButton.setText(tagName);
        appSelectButton.setText(tagName);
        selectedTagId = id;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            selectButton.setBackground(ThemeUtils.getAttrDrawable(activity, R.attr.backgroundButtonTag));
            appSelectButton.setBackground(ThemeUtils.getAttrDrawable(activity, R.attr.backgroundButtonTag));
        } else {
            selectButton.setBackgroundDrawable(ThemeUtils.getAttrDrawable(activity, R.attr.backgroundButtonTag));
            appSelectButton.setBackgroundDrawable(ThemeUtils.getAttrDrawable(activity, R.attr.backgroundButtonTag));
        }
        selectButton.setTextColor(ThemeUtils.getColor(activity, android.R.attr.textColorPrimaryInverse));
        appSelectButton.setTextColor(ThemeUtils.getColor(activity, android.R.attr.textColorPrimaryInverse));
    }

    /**
     * The matrix adds the brightness value to the red, green and blue channels and leaves alpha
     * unchanged. For example, -40 lowers each channel by 40, clamped to 0.
     */
    private void applyBrightness(ImageView imageView, int brightness) {
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0
        });

        imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
    }

    /**
     * Returns a field label to the normal color once its field has text, undoing the error color
     * publishApp set. Clearing the field does not restore the error color.
     */
    private class TextColorWatcher implements TextWatcher {

        private TextView textView;

        public TextColorWatcher(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                textView.setTextColor(ThemeUtils.getColor(activity, R.attr.normalTextColorSecondary));
            }
        }
    }

    /**
     * Reads remindUsers directly, so item count and content always follow the current list
     * reference. Theme brightness is read once at construction.
     */
    private class RemindAvatarAdapter extends BaseAdapter {

        private Context mContext;

        private int brightness = 0;

        private int maskColor = 0x00000000;

        public RemindAvatarAdapter(Context context) {
            mContext = context;

            brightness = ThemeUtils.getAttrInt(context, R.attr.valBrightness);
            maskColor = ThemeUtils.getColor(context, R.attr.bgColorMask);
        }

        public int getCount() {
            return remindUsers.size();
        }

        public Object getItem(int position) {
            return remindUsers.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView as a PaintView. The image is cleared before this user's 160-format
         * avatar is requested, and the stored brightness is applied on every bind.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pic_preview, parent, false);
            }
            PaintView imageView = (PaintView) convertView;

            imageView.radius(UiHelper.dipToPx(mContext, 3))
                    .border(ThemeUtils.getColor(mContext, R.attr.backgroundDim5), UiHelper.dipToPx(mContext, 1))
                    .setPlaceHolder(ThemeUtils.isDayMode() ?
                            R.drawable.place_holder_normal :
                            R.drawable.place_holder_night_normal);

            UserBaseInfo info = (UserBaseInfo) getItem(position);

            imageView.setUri(null).load();
            imageView.setUri(info.avatar, Config.NetFormat.FORMAT_160).load();

            applyBrightness(imageView, brightness);

            return convertView;
        }

    }
}
