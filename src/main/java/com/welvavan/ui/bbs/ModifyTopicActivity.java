/*
 * Edits an existing forum topic in one of three layouts: a plain title-and-body form, a rich
 * editor that mixes text blocks and pictures, or an app-description form. The layout is chosen
 * from the topic's app and rich flags. The topic arrives as a Parcelable extra or from saved
 * state, populateFromTopic fills the matching views, and saveFieldsToTopic writes edits back so
 * they survive recreation. Submitting validates the active layout, then chains uploads: first an
 * optional app logo, then each picture lacking a fid, one at a time through onSuccess;
 * submitPublish finally sends the update. Linked topics exist both as type-2 spans in the text and
 * as entries in recommendTopics, and span-removal listeners plus pruneRemovedTopics keep the two
 * in step.
 */
package com.welvavan.ui.bbs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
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

import com.welvavan.UiHelper;
import com.welvavan.AppPaths;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.data.HTUploadInfo;
import com.welvavan.data.TagInfo;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.VideoInfo;
import com.welvavan.data.topic.RecommendTopic;
import com.welvavan.data.topic.RecommendTopicCount;
import com.welvavan.data.topic.RichItem;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.LocalPathUtils;
import com.welvavan.framework.base.widget.hlistview.AdapterView;
import com.welvavan.framework.base.widget.hlistview.HListView;
import com.welvavan.http.base.HttpCallback;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.bbs.topic.PublishTopicRequest;
import com.welvavan.http.other.ImageUploadRequest;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.topic.TopicModule;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.TagAdapter;
import com.welvavan.ui.itemadapter.topic.AppScreenshotAdapter;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.utils.RichTextParser;
import com.welvavan.utils.StatusBarUtils;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.widget.LanguageRadioGroup;
import com.welvavan.widget.emoInput.EmojiManager;
import com.welvavan.widget.emoInput.FaceItem;
import com.welvavan.widget.emoInput.FacePanelView;
import com.welvavan.widget.emoInput.ThemedFacePanelView;
import com.welvavan.widget.listview.GridViewNotScroll;
import com.welvavan.widget.photowall.PhotoWall2;
import com.welvavan.widget.richtext.RichTextEditor;
import com.welvavan.widget.textview.PreOrPostfixTextView;
import com.welvavan.widget.textview.spannable.SpEditText;
import com.simple.colorful.ThemeUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The activity is its own click, touch, tag-select, face-select and HTTP callback, so onClick and
 * onTouch dispatch on view ID and onSuccess dispatches on request type.
 */
public class ModifyTopicActivity extends HTBaseActivity implements View.OnClickListener, View.OnTouchListener,
        TagAdapter.TagSelectListener, FacePanelView.FaceSelectListener, HttpCallback {

    private static final String TAG = "ModifyTopicActivity";

    /**
     * Keys shared by the launching Intent and the saved-state Bundle. KEY_CURRENT_SELECTED,
     * declared further down, is also the extra that every picker result is read from in
     * onActivityResult.
     */
    public static final String KEY_RESERVED_SELECTED = "EXTRA_RESERVED_SELECTED";
    public static final String KEY_PUBLISH_POST_AUTHOR = "PUBLISH_POST_AUTHOR";
    public static final String KEY_PARA_TOPIC = "PARA_TOPIC";
    private static final String KEY_EDIT_MODE_LAST_FOCUS_INDEX = "EDIT_MODE_LAST_FOCUS_INDEX";
    private static final String KEY_EDIT_MODE_LAST_FOCUS_POSITION = "EDIT_MODE_LAST_FOCUS_POSITION";
    private static final String KEY_LINK_TOPIC_MAX_NUM = "LINK_TOPIC_MAX_NUM";

    /**
     * Body limit in characters for the plain and rich layouts. Both the rich editor's counter and
     * the plain body watcher subtract from it to show what is left.
     */
    protected final int maxDetailLength = 2000;
    /**
     * Limit for the app introduction. It is measured with countChars, not String.length, so
     * letters count half as much as other characters.
     */
    protected final int maxAppIntroLength = 1800;
    /**
     * Remaining-count hints appear only once the text is longer than this. For example, 11
     * characters in the plain body shows 1989 left, while 10 or fewer hides the hint.
     */
    protected final int hintThreshold = 10;
    protected Button selectTagButton;
    protected RichTextEditor richEditor;
    protected ScrollView normalEditScroll;

    protected LinearLayout titleLayout;
    protected RelativeLayout contentLayout;

    protected EditText titleEdit;
    protected TextView hintText;

    protected SpEditText contentEdit;

    protected LinearLayout photoContainer;
    /**
     * Set when a photo result filled the photo wall. onActivityResult runs before onResume, so the
     * next onResume sees the flag, keeps the photo container open, and then clears it.
     */
    private boolean photoAdded = false;
    protected LinearLayout remindLayout;
    protected ThemedFacePanelView facePanel;
    protected ImageView photoButton;
    protected ImageView emotionButton;
    protected ImageView videoButton;
    protected ImageView remindButton;
    protected ImageView topicButton;
    protected ImageView topicResourceButton;
    protected PhotoWall2 photoWall;

    protected RelativeLayout tagContainer;
    protected GridViewNotScroll tagGrid;
    public static final String KEY_CURRENT_SELECTED = "EXTRA_CURRENT_SELECTED";

    // normal/app
    protected LinearLayout normalSelector;
    /**
     * App-form widgets: each field has a label TextView that submitAppTopic recolors on error and
     * TextColorWatcher recolors back once text is entered.
     */
    protected RelativeLayout appSelector;
    protected View appTopicScrollView;
    protected View normalTopicView;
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
    protected SpEditText appIntroEdit;
    protected PreOrPostfixTextView introLeftCount;
    protected Button languageButton;
    protected Button appSelectButton;
    protected LinearLayout languageChoiceLayout;
    protected RadioButton chineseRadio;
    protected RadioButton englishRadio;
    protected RadioButton otherRadio;
    protected LanguageRadioGroup languageGroup;
    // tag
    protected long tagId = 0;
    /**
     * Tags of the topic's category, taken from the topic in initData. populateFromTopic removes
     * entries whose ID is 0 before the list feeds the tag grid.
     */
    protected ArrayList<TagInfo> tags = null;
    protected TagAdapter tagAdapter;

    /**
     * Shows the app logo; clicking it opens a single-picture chooser handled under request 536.
     */
    protected PipelineView appLogoView;

    protected TextView appLogoLabel;
    protected TextView appScreenshotLabel;
    protected HListView screenshotList;
    protected AppScreenshotAdapter screenshotAdapter;
    protected TextView pictureSizeTip;
    /**
     * Logo of an app post. It is built from the stored logo or from a picker result. Its fid,
     * parsed from the stored URL or set by the logo upload response, is what submitPublish sends.
     */
    protected PictureUnit appLogoUnit;

    /**
     * Users already reminded on this topic. They cannot be removed from the strip, their avatars
     * are masked, and their IDs are subtracted from what submitPublish sends.
     */
    protected ArrayList<UserBaseInfo> reservedRemindUsers;
    /**
     * Everything shown in the remind strip, reserved and newly picked users alike. The remind
     * picker result replaces it wholesale.
     */
    protected ArrayList<UserBaseInfo> remindUsers;
    /**
     * Linked topics. They must correspond to the type-2 spans in the active editor, and their
     * number is capped by linkTopicMaxNum.
     */
    private List<RecommendTopic> recommendTopics;

    protected PicturePreviewAdapter remindAdapter;
    /**
     * Video parsed from the topic's voice field in plain mode; only its URL is checked, to swap
     * the photo button for the video button.
     */
    private VideoInfo videoInfo;

    /**
     * Request objects reused across submissions. initData gives them request types 1, 13 and 2,
     * which onSuccess compares to tell the responses apart.
     */
    protected ImageUploadRequest photoUploader = new ImageUploadRequest();
    protected ImageUploadRequest logoUploader = new ImageUploadRequest();
    private PublishTopicRequest topicPublisher = new PublishTopicRequest();

    private TopicItem topic;
    private UserBaseInfo postAuthor;
    /**
     * IDs of reservedRemindUsers, built once in initData and left null when there are none.
     * PicturePreviewAdapter masks avatars whose IDs are in this set.
     */
    private Set<Long> remindUserIds;

    /**
     * Current layout. populateFromTopic reassigns it from the topic's flags, and most branches in
     * the activity compare against it.
     */
    protected int editMode = UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value();
    private ModifyTopicActivity self;
    /**
     * Pictures currently in the rich editor. It is raised on load and on insert, lowered by the
     * delete listener, and caps the picture chooser at 9 minus this value.
     */
    protected int hybridImageCount = 0;
    protected int selectedPhotoCount = 0;
    /**
     * Maximum number of linked topics. It is 5 until the message-673 handler supplies a server
     * count, and it is carried through instance state.
     */
    protected int linkTopicMaxNum = 5;
    /**
     * Rich-editor caret block and offset, restored from saved state so the hybrid layout refocuses
     * the same place. A value of -1 means nothing was saved.
     */
    private int lastFocusIndex = -1;
    private int lastFocusPosition = -1;
    private HListView remindList;


    /**
     * Receives module events by message number. It is registered at the start of onCreate and
     * removed in onDestroy, so no callback reaches a destroyed activity.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler eventHandler = new CallbackHandler() {

        // Re-enables submit whatever the outcome. A code of 202 shows the message in a
        // dialog and keeps the editor open. Any other success closes with RESULT_OK.
        @EventNotifyCenter.MessageHandler(message = 10561)
        public void onRecUpdateResult(boolean succ, SimpleBaseInfo info) {
            titleRightButton.setEnabled(true);
            if (succ && info != null) {
                if (info.code == 202) {
                    showResultDialog(info.msg, false);
                } else {
                    UiHelper.showSuccessToast(self, info.msg);
                    self.setResult(RESULT_OK);
                    self.finish();
                }
            } else {
                if (info != null) {
                    UiHelper.showErrorToast(self, info.msg);
                } else {
                    UiHelper.showErrorToast(self, "修改失败，请重试！");
                }
            }
        }

        // Only a successful reply replaces the cap. On failure the default or restored value stays
        // in force.
        @EventNotifyCenter.MessageHandler(message = 673)
        public void onRecRecommendTopicMaxNum(boolean succ, RecommendTopicCount info) {
            if (succ) {
                linkTopicMaxNum = info.count;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(ModuleEvents.class, eventHandler);
        self = this;
        setContentView(R.layout.activity_modify_topic);

        // On recreation the Bundle wins over the Intent, because onSaveInstanceState parcelled a
        // topic that already holds the unsaved edits. Focus positions and the topic cap are only
        // ever read from the Bundle.
        if (savedInstanceState != null) {
            remindUsers = savedInstanceState.getParcelableArrayList(KEY_CURRENT_SELECTED);
            reservedRemindUsers = savedInstanceState.getParcelableArrayList(KEY_RESERVED_SELECTED);
            topic = savedInstanceState.getParcelable(KEY_PARA_TOPIC);
            postAuthor = savedInstanceState.getParcelable(KEY_PUBLISH_POST_AUTHOR);
            lastFocusIndex = savedInstanceState.getInt(KEY_EDIT_MODE_LAST_FOCUS_INDEX, -1);
            lastFocusPosition = savedInstanceState.getInt(KEY_EDIT_MODE_LAST_FOCUS_POSITION, -1);
            linkTopicMaxNum = savedInstanceState.getInt(KEY_LINK_TOPIC_MAX_NUM, 5);
        } else {
            remindUsers = getIntent().getParcelableArrayListExtra(KEY_CURRENT_SELECTED);
            reservedRemindUsers = getIntent().getParcelableArrayListExtra(KEY_RESERVED_SELECTED);
            topic = getIntent().getParcelableExtra(KEY_PARA_TOPIC);
            postAuthor = getIntent().getParcelableExtra(KEY_PUBLISH_POST_AUTHOR);
        }

        // Nothing can be displayed or submitted without a topic, so the activity closes before any
        // view is bound or listener set.
        if (topic == null) {
            UiHelper.showToast(self, "帖子信息异常无法编辑");
            finish();
            return;
        }

        initTitleBar();
        bindViews();
        bindListeners();
        initData();
        // On recreation this call is skipped because onRestoreInstanceState performs it
        // afterwards.
        if (savedInstanceState == null) {
            refreshEditorContent();
        }
        // Asks for the linked-topic cap; the answer arrives asynchronously through the message-673
        // handler.
        requestTopicConfig();
    }

    /**
     * Runs after onCreate on recreation. Refilling after super has restored view state lets the
     * saved topic's text, pictures and linked-topic spans replace whatever the views restored
     * themselves.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        refreshEditorContent();
    }


    /**
     * Header has a single submit button. submitByMode picks the validation for the layout; submit
     * stays disabled while uploads or the update are in flight.
     */
    private void initTitleBar() {
        setTitleText("修改话题");
        headerMenuView.setVisibility(View.GONE);
        headerActionView.setVisibility(View.GONE);
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText("提交");
        titleRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitByMode();
            }
        });
        setHeaderFilterVisible(false);
    }

    /**
     * Looks up views for all three layouts. They all exist at once, and applyEditMode only changes
     * which are visible.
     */
    private void bindViews() {
        richEditor = (RichTextEditor) findViewById(R.id.hybrid_edit);
        normalEditScroll = (ScrollView) findViewById(R.id.normal_edit);

        titleLayout = (LinearLayout) findViewById(R.id.ly_title);
        contentLayout = (RelativeLayout) findViewById(R.id.rly_content);

        titleEdit = (EditText) findViewById(R.id.title_Text);
        hintText = (TextView) findViewById(R.id.hint_text);
        contentEdit = (SpEditText) findViewById(R.id.content_text);
        remindList = (HListView) findViewById(R.id.list_reminds);
        photoContainer = (LinearLayout) findViewById(R.id.ly_photo_ctx);
        remindLayout = (LinearLayout) findViewById(R.id.ly_remind);
        facePanel = (ThemedFacePanelView) findViewById(R.id.facepanel);
        photoButton = (ImageView) findViewById(R.id.img_photo);
        emotionButton = (ImageView) findViewById(R.id.img_emotion);
        videoButton = (ImageView) findViewById(R.id.img_video);
        remindButton = (ImageView) findViewById(R.id.img_remind);
        topicButton = (ImageView) findViewById(R.id.img_topic);
        topicResourceButton = (ImageView) findViewById(R.id.img_topic_resource);
        photoWall = (PhotoWall2) findViewById(R.id.photowall2);
        tagContainer = (RelativeLayout) findViewById(R.id.rl_tag_ctx);
        tagGrid = (GridViewNotScroll) findViewById(R.id.grid_tag);
        selectTagButton = (Button) findViewById(R.id.btn_select);

        // normal vs app
        normalTopicView = findViewById(R.id.rly_normal_topic_view);
        appTopicScrollView = findViewById(R.id.scroll_app_topic_view);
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
        appLogoView = (PipelineView) findViewById(R.id.img_app_logo);
        appScreenshotLabel = (TextView) findViewById(R.id.tv_app_screenshot);
        screenshotList = (HListView) findViewById(R.id.hlv_screenshot);
        pictureSizeTip = (TextView) findViewById(R.id.tv_picture_size_legality);
        appIntroEdit = (SpEditText) findViewById(R.id.edt_app_introduce);
        introLeftCount = (PreOrPostfixTextView) findViewById(R.id.tv_app_introduce_left_word_count);
        languageButton = (Button) findViewById(R.id.btn_app_language);
        appSelectButton = (Button) findViewById(R.id.btn_app_select);
        languageChoiceLayout = (LinearLayout) findViewById(R.id.ll_app_language_choice);
        chineseRadio = (RadioButton) findViewById(R.id.rb_language_chines);
        englishRadio = (RadioButton) findViewById(R.id.rb_language_english);
        otherRadio = (RadioButton) findViewById(R.id.rb_language_other);
        // Picking a language restyles the language button like a chosen tag button. submitAppTopic
        // reads the choice back through getCheckedButton.
        languageGroup = new LanguageRadioGroup(new LanguageRadioGroup.LanguageSelectListener() {
            @Override
            public void onLanguageSelected(View v) {
                languageButton
                        .setBackgroundDrawable(
                                ThemeUtils.getAttrDrawable(self, R.attr.backgroundButtonTag));
                languageButton.setTextColor(
                        ThemeUtils.getColor(self, R.attr.publish_topic_language_selected));
            }
        });

        // The remind adapter reads remindUsers directly, so that list must be non-null before it
        // is set on the strip in setupRemindList.
        remindAdapter = new PicturePreviewAdapter(this);
        tagAdapter = new TagAdapter(this);
    }

    private void bindListeners() {
        bindEditorListeners();
        photoButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        remindButton.setOnClickListener(this);
        topicButton.setOnClickListener(this);
        topicResourceButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        selectTagButton.setOnClickListener(this);

        facePanel.setFaceSelectListener(this);

        // Tapping an avatar removes it only if it is not among the reserved users, matched by user
        // ID. Reserved users stay and a toast explains why. The strip hides once both lists are
        // empty.
        remindList.setItemClickListener(new AdapterView.ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserBaseInfo removingInfo = remindUsers.get(position);
                UserBaseInfo oriInfo = findMatchingUser(reservedRemindUsers, removingInfo);
                if (oriInfo == null) {
                    remindUsers.remove(position);
                    remindAdapter.notifyDataSetChanged();

                    if (CollectionUtils.isEmpty(remindUsers) && CollectionUtils.isEmpty(reservedRemindUsers)) {
                        remindLayout.setVisibility(View.GONE);
                    } else {
                        remindLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    UiHelper.showToast(self,
                            self.getResources().getString(R.string.reminds_cannont_remove));
                }
            }
        });

        // Photo taps and add requests are ignored while submit is disabled, so pictures cannot
        // change while uploads index into the list.
        photoWall.setPhotoActionListener(new PhotoWall2.PhotoActionListener() {
            @Override
            public void onPhotoItemClick(PictureUnit unit, int position) {
                if (titleRightButton.isEnabled()) {
                    photoWall.openPhoto(unit, position);
                }
            }

            @Override
            public void onAddPhoto() {
                if (titleRightButton.isEnabled()) {
                    photoWall.choosePhotos(selectedPhotoCount);
                }
            }
        });

        tagAdapter.setTagSelectListener(this);

        // Touching or clicking any app field closes the tag and language panels through onTouch
        // and onClick.
        appTitleEdit.setOnTouchListener(this);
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
        // Each watcher restores its label's normal color once the field has text, undoing the
        // error color from validation.
        appTitleEdit.addTextChangedListener(new TextColorWatcher(appTitleLabel));
        appVersionEdit.addTextChangedListener(new TextColorWatcher(appVersionLabel));
        appSizeEdit.addTextChangedListener(new TextColorWatcher(appSizeLabel));
        appSystemEdit.addTextChangedListener(new TextColorWatcher(appSystemLabel));
        appLinkEdit.addTextChangedListener(new TextColorWatcher(appLinkLabel));
        appIntroEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Resets the hint color set by validation. The remaining count uses countChars;
                // for example, an intro counting 20 units shows 1780 left, and 10 or fewer hides
                // the counter.
                if (editable.length() > 0) {
                    appIntroEdit.setHintTextColor(
                            ThemeUtils.getColor(self, R.attr.normalTextColorQuartus));
                }
                int leftCount = maxAppIntroLength - countChars(editable.toString());
                if (countChars(editable.toString()) > hintThreshold) {
                    introLeftCount.setVisibility(View.VISIBLE);
                    introLeftCount.setMiddleText(String.valueOf(leftCount));
                } else {
                    introLeftCount.setVisibility(View.GONE);
                }
            }
        });

        appSelectButton.setOnClickListener(this);
        languageButton.setOnClickListener(this);

        appLogoView.setOnClickListener(this);
    }

    /**
     * Runs after bindViews and bindListeners. The request types set here are what onSuccess later
     * dispatches on.
     */
    private void initData() {
        richEditor.setEditable(true);
        photoUploader.setRequestType(1);
        logoUploader.setRequestType(13);
        topicPublisher.setRequestType(2);

        // Tag and linked-topic state start from the topic being edited; the tag list is cast to
        // ArrayList for the adapter.
        tagId = topic.getTagID();

        tags = (ArrayList<TagInfo>) topic.getCategory().getTags();
        recommendTopics = topic.getRecommendTopics();

        // Neither the Intent nor the saved state has to carry a remind list. An empty list lets
        // the adapter, the strip click handler and submitPublish use it without null checks.
        if (remindUsers == null)
            remindUsers = new ArrayList<>();
        if (!CollectionUtils.isEmpty(reservedRemindUsers)) {
            remindUserIds = new HashSet<>();
            for (UserBaseInfo info : reservedRemindUsers) {
                remindUserIds.add(info.userID);
            }
        }

        // initUI
        setupRemindList();
        setupTagViews();
        languageGroup.setRadioButtons(chineseRadio, englishRadio, otherRadio);
        screenshotAdapter = new AppScreenshotAdapter(self);
        // The screenshot list holds at most 8 pictures, the same upper bound submitAppTopic
        // enforces.
        screenshotAdapter.setMaxCount(8);
        screenshotList.setAdapter(screenshotAdapter);

        StatusBarUtils.initStatusBar(this);
    }

    /**
     * 只在onCreate中调用一次
     */
    private void requestTopicConfig() {
        TopicModule.getInstance().requestRecommendTopicCount();
    }

    private void refreshEditorContent() {
        populateFromTopic();
    }

    /**
     * Rebuilds recommendTopics to hold exactly the topics whose post IDs appear in type-2 spans,
     * in span order. Matches are taken out of the old list as they are found, so anything left
     * over had no span and is logged. Example: topics with post IDs 7 and 9 and spans [9] give
     * [9], with 7 logged. The list is refilled in place rather than replaced.
     */
    private void pruneRemovedTopics(@NonNull List<SpEditText.SpanData> spDataList) {
        List<RecommendTopic> finalList = new ArrayList<>();
        for (SpEditText.SpanData spData : spDataList) {
            Iterator<RecommendTopic> it = this.recommendTopics.iterator();
            while (it.hasNext()) {
                RecommendTopic recommendTopic = it.next();
                if (spData.getType() == 2 &&
                        String.valueOf(recommendTopic.postID).equals(spData.getData())) {
                    finalList.add(recommendTopic);
                    it.remove();
                    break;
                }
            }
        }

        if (!CollectionUtils.isEmpty(this.recommendTopics)) {
            Logger.e(TAG, "data err , mRecommendTopics should be null");
            Logger.i(TAG, "spDataList " + spDataList + ", mRecommendTopics " + recommendTopics);
        }

        this.recommendTopics.clear();
        this.recommendTopics.addAll(finalList);
    }


    /**
     * Photo results arrive before onResume and set photoAdded, keeping the container open once.
     * Otherwise the photo container and face panel are closed whenever the activity returns. The
     * remind strip is shown only if any remind users exist.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!photoAdded)
            photoContainer.setVisibility(View.GONE);
        facePanel.setVisibility(View.GONE);
        photoAdded = false;
        if (CollectionUtils.isEmpty(remindUsers) && CollectionUtils.isEmpty(reservedRemindUsers)) {
            remindLayout.setVisibility(View.GONE);
        } else {
            remindLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupRemindList() {
        remindList.setVisibility(View.VISIBLE);
        remindList.setAdapter(remindAdapter);
    }

    /**
     * Tag buttons for both layouts appear only when the category has tags; applyEditMode later
     * hides the one for the other layout.
     */
    private void setupTagViews() {
        photoWall.setShowText(true);
        photoWall.setEditable(true);

        if (tags != null && tags.size() > 0) {
            selectTagButton.setVisibility(View.VISIBLE);
            appSelectButton.setVisibility(View.VISIBLE);
        } else {
            selectTagButton.setVisibility(View.GONE);
            appSelectButton.setVisibility(View.GONE);
        }
        tagGrid.setAdapter(tagAdapter);
    }

    /**
     * Linear search by userID. It returns null for a null list, a null user or no match.
     */
    private UserBaseInfo findMatchingUser(ArrayList<UserBaseInfo> list, UserBaseInfo info) {
        if (list == null || info == null)
            return null;
        for (UserBaseInfo user : list) {
            if (user.userID == info.userID)
                return user;
        }
        return null;
    }

    private void bindEditorListeners() {
        richEditor.setEditorCountListener(new RichTextEditor.EditorCountListener() {

            // Shows 2000 minus the rich editor's count. For example, a count of 15 shows 1985
            // left; 10 or below hides the hint.
            @Override
            public void onCountChanged(int counts) {
                if (counts > hintThreshold) {
                    hintText.setVisibility(View.VISIBLE);
                    hintText.setText("还可以输入" + String.valueOf(maxDetailLength - counts) + "个字符");
                } else {
                    hintText.setVisibility(View.GONE);
                }
            }
        });

        // Closes the face panel and tag panel when the rich editor reports it is hiding.
        richEditor.setEditorHideListener(new RichTextEditor.EditorHideListener() {
            @Override
            public void onHide() {
                facePanel.setVisibility(View.GONE);
                tagContainer.setVisibility(View.GONE);
            }
        });

        // Routes the rich editor's focus changes to updateFocusState, like the plain title field
        // below.
        richEditor.setEditorFocusListener(new RichTextEditor.EditorFocusListener() {
            @Override
            public void onFocusChanged(boolean isFocused) {
                updateFocusState(isFocused);
            }
        });

        titleLayout.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        titleEdit.setOnClickListener(this);
        titleEdit.setOnTouchListener(this);
        contentEdit.setOnClickListener(this);
        contentEdit.setOnTouchListener(this);

        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateFocusState(hasFocus);
            }
        });
        // Keeps the plain body within maxDetailLength. After each change it refreshes the
        // remaining-count hint, and when the text is too long it deletes the character before the
        // caret and puts the caret back there.
        contentEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence text;
            private int remainingCount;
            private int selectionEnd;
            private int selectionStart;

            @Override
            public void afterTextChanged(Editable s) {
                text = s;
                selectionStart = contentEdit.getSelectionStart();
                selectionEnd = contentEdit.getSelectionEnd();
                if (text.length() > maxDetailLength)
                    remainingCount = 0;
                else
                    remainingCount = maxDetailLength - text.length();
                // Above the threshold the hint shows the remaining count. Otherwise it is hidden
                // but keeps its layout space, whether or not tags exist.
                if (text.length() > hintThreshold) {
                    hintText.setText("还可以输入" + String.valueOf(remainingCount) + "个字符");
                    hintText.setVisibility(View.VISIBLE);
                } else if (tags != null && tags.size() > 0) {
                    hintText.setVisibility(View.INVISIBLE);

                } else {
                    hintText.setVisibility(View.INVISIBLE);
                }

                // Example: a 2001st character typed with the caret at 2001 deletes the range
                // 2000–2001 and puts the caret at 2000.
                if (text.length() > maxDetailLength) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    contentEdit.setTextKeepState(s);
                    contentEdit.setText(s);
                    contentEdit.setSelection(tempSelection);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }
        });
        // The three span listeners drop the linked topic whose post ID is in a deleted type-2
        // span. recommendTopics shrinks as links are erased from the plain body, the rich editor
        // or the app intro, and the cap check counts only live links.
        contentEdit.setSpanRemoveListener(new SpEditText.SpanRemoveListener() {
            @Override
            public void onSpanRemoved(SpEditText.SpanData spData) {
                if (spData.getType() == 2) {
                    for (Iterator<RecommendTopic> iterator = recommendTopics.iterator(); iterator
                            .hasNext(); ) {
                        RecommendTopic recommendTopic = iterator.next();
                        if (recommendTopic.postID == Long.valueOf(spData.getData())) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        });
        richEditor.setRichSpanRemoveListener(new RichTextEditor.RichSpanRemoveListener() {
            @Override
            public void onSpanRemoved(SpEditText.SpanData spData) {
                if (spData.getType() == 2) {
                    for (Iterator<RecommendTopic> iterator = recommendTopics.iterator(); iterator
                            .hasNext(); ) {
                        RecommendTopic recommendTopic = iterator.next();
                        if (recommendTopic.postID == Long.valueOf(spData.getData())) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        });
        appIntroEdit.setSpanRemoveListener(new SpEditText.SpanRemoveListener() {
            @Override
            public void onSpanRemoved(SpEditText.SpanData spData) {
                if (spData.getType() == 2) {
                    for (Iterator<RecommendTopic> iterator = recommendTopics.iterator(); iterator
                            .hasNext(); ) {
                        RecommendTopic recommendTopic = iterator.next();
                        if (recommendTopic.postID == Long.valueOf(spData.getData())) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        });
        // The linked-topic button of the app form works only while the intro has focus, since the
        // link is inserted into the intro.
        appIntroEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                topicResourceButton.setEnabled(hasFocus);
            }
        });
    }

    /**
     * Switches layouts for editMode and closes every pop-up panel. App mode swaps in the app form
     * and its tag button. The other two modes show the normal selector and either the rich editor
     * or the plain scroll, with the remind strip following whether any remind users exist.
     */
    protected void applyEditMode() {
        if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value() == editMode) {
            normalSelector.setVisibility(View.INVISIBLE);
            selectTagButton.setVisibility(View.GONE);
            normalTopicView.setVisibility(View.GONE);
            appSelector.setVisibility(View.VISIBLE);
            appTopicScrollView.setVisibility(View.VISIBLE);
            if (tags != null && tags.size() > 0) {
                appSelectButton.setVisibility(View.VISIBLE);
            } else {
                appSelectButton.setVisibility(View.GONE);
            }
        } else {
            normalSelector.setVisibility(View.VISIBLE);
            normalTopicView.setVisibility(View.VISIBLE);
            appSelector.setVisibility(View.GONE);
            appTopicScrollView.setVisibility(View.GONE);
            if (CollectionUtils.isEmpty(remindUsers) && CollectionUtils.isEmpty(reservedRemindUsers)) {
                remindLayout.setVisibility(View.GONE);
            } else {
                remindLayout.setVisibility(View.VISIBLE);
            }
            if (tags != null && tags.size() > 0) {
                selectTagButton.setVisibility(View.VISIBLE);
            } else {
                selectTagButton.setVisibility(View.GONE);
            }

            if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
                photoButton.setVisibility(View.VISIBLE);
                videoButton.setVisibility(View.GONE);
                richEditor.setVisibility(View.VISIBLE);
                normalEditScroll.setVisibility(View.GONE);
            } else {
                richEditor.setVisibility(View.GONE);
                normalEditScroll.setVisibility(View.VISIBLE);
                photoButton.setVisibility(View.VISIBLE);
                videoButton.setVisibility(View.GONE);
            }
        }

        facePanel.setVisibility(View.GONE);
        photoContainer.setVisibility(View.GONE);
        tagContainer.setVisibility(View.GONE);
        languageChoiceLayout.setVisibility(View.GONE);
    }

    /**
     * Dispatches submit to the validator for the current layout; each validator starts the upload
     * chain only when its checks pass.
     */
    private void submitByMode() {
        if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
            this.submitHybrid();
        } else if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value() == editMode) {
            this.submitAppTopic();
        } else {
            this.submitNormal();
        }
    }

    /**
     * Validates plain mode. The trimmed title must be 5 to 32 characters, but only when the title
     * field is shown, and the trimmed body must have at least 5. A missing required tag opens the
     * tag panel instead. Otherwise submit is disabled until a response re-enables it, and
     * uploading starts at the first photo.
     */
    protected void submitNormal() {
        String title = titleEdit.getText().toString();
        String detail = contentEdit.getText().toString();
        if (titleEdit.getVisibility() == View.VISIBLE) {
            if (title.trim().length() < 5) {
                UiHelper.showToast(this, "标题不能少于5个字符");
                return;
            }

            if (title.trim().length() > 32) {
                UiHelper.showToast(this, "标题不能多于32个字符");
                return;
            }
        }
        if (detail.trim().length() < 5) {
            UiHelper.showToast(this, "内容不能少于5个字符");
        } else if (!ensureTagSelected()) {
            titleRightButton.setEnabled(false);

            DisplayUtils.hideSoftKeyboard(contentEdit);

            uploadPhotos(0);
        }
    }

    /**
     * Checks every app field, colors each failing label and collects messages, but shows only the
     * first. Lengths use countChars, so the 16-unit name limit admits 32 ASCII letters or 16 other
     * characters.
     */
    private void submitAppTopic() {
        Pattern linksPattern = Pattern.compile(
                "(http://|ftp://|https://|www|bbs)[^\u4e00-\u9fa5\\s]*?[^\u4e00-\u9fa5\\s\\[\ud83c\udc00-\ud83c\udfff\ud83d\udc00-\ud83d\udfff\u2600-\u27ff]*");
        // The version must be digits and dots only: 1.2.10 passes, while v1.2 and an empty string
        // fail.
        Pattern versionPattern = Pattern.compile("^[0-9.]+$");

        List<String> errorTip = new ArrayList<>();
        String appName = appTitleEdit.getText().toString();
        String appVersion = appVersionEdit.getText().toString();
        String appSize = appSizeEdit.getText().toString();
        String appSystem = appSystemEdit.getText().toString();
        String appLink = appLinkEdit.getText().toString();
        String appIntroduce = appIntroEdit.getText().toString();
        if (CollectionUtils.isEmpty(appName)) {
            appTitleLabel.setTextColor(
                    ThemeUtils.getColor(self, R.attr.topic_app_empty_text_tip));
            errorTip.add("请输入应用名称");
        }
        if (countChars(appName) > 16) {
            appTitleLabel.setTextColor(
                    ThemeUtils.getColor(self, R.attr.topic_app_empty_text_tip));
            errorTip.add("应用名最多支持16个字");
        }
        if (CollectionUtils.isEmpty(appVersion)) {
            appVersionLabel.setTextColor(
                    ThemeUtils.getColor(self, R.attr.topic_app_empty_text_tip));
            errorTip.add("请输入版本号");
        }
        if (countChars(appVersion) > 20) {
            appVersionLabel.setTextColor(
                    ThemeUtils.getColor(self, R.attr.topic_app_empty_text_tip));
            errorTip.add("版本号最多支持20个字");
        }

        if (!versionPattern.matcher(appVersion).find()) {
            appVersionLabel.setTextColor(
                    ThemeUtils.getColor(self, R.attr.topic_app_empty_text_tip));
            errorTip.add("请输入正确版本格式");
        }
        if (CollectionUtils.isEmpty(appSize)) {
            appSizeLabel.setTextColor(
                    ThemeUtils.getColor(self, R.attr.topic_app_empty_text_tip));
            errorTip.add("请输入软件大小");
        }

        if (countChars(appSize) > 20) {
            appSizeLabel.setTextColor(
                    ThemeUtils.getColor(self, R.attr.topic_app_empty_text_tip));
            errorTip.add("软件大小最多支持20个字");
        }

        if (CollectionUtils.isEmpty(appSystem)) {
            appSystemLabel.setTextColor(
                    ThemeUtils.getColor(self, R.attr.topic_app_empty_text_tip));
            errorTip.add("请输入支持的最低系统");
        }

        if (countChars(appSystem) > 20) {
            appSystemLabel.setTextColor(
                    ThemeUtils.getColor(self, R.attr.topic_app_empty_text_tip));
            errorTip.add("系统最多支持20个字");
        }

        if (CollectionUtils.isEmpty(appLink)) {
            appLinkLabel.setTextColor(
                    ThemeUtils.getColor(self, R.attr.topic_app_empty_text_tip));
            errorTip.add("请输入链接");
        }
        // The link must contain one of the prefixes listed in linksPattern. find() searches
        // anywhere in the text, so the prefix need not open the link.
        if (!linksPattern.matcher(appLink).find()) {
            appLinkLabel.setTextColor(
                    ThemeUtils.getColor(self, R.attr.topic_app_empty_text_tip));
            errorTip.add("请输入正确的链接");
        }

        if (appLogoUnit == null) {
            appLogoLabel.setTextColor(
                    ThemeUtils.getColor(self, R.attr.topic_app_empty_text_tip));
            errorTip.add("请添加logo");
        }
        // Size is checked only for a logo with a local file, using the pixel size from
        // readImageSize. A logo loaded from a URL skips this check.
        if (appLogoUnit != null && LocalPathUtils.exists(appLogoUnit.localPath)
                && (appLogoUnit.width < 124 || appLogoUnit.height < 124)) {
            appLogoLabel.setTextColor(
                    ThemeUtils.getColor(self, R.attr.topic_app_empty_text_tip));
            errorTip.add("logo尺寸不符合规则");
        }
        if (CollectionUtils.isEmpty(screenshotAdapter.getPhotos())) {
            appScreenshotLabel.setTextColor(
                    ThemeUtils.getColor(self, R.attr.topic_app_empty_text_tip));
            errorTip.add("请添加截图");
        }
        // Screenshots must number 4 to 8. An empty list therefore triggers both this message and
        // the previous one, and only the first is shown.
        if (screenshotAdapter.getPhotos().size() < 4
                || screenshotAdapter.getPhotos().size() > 8) {
            appScreenshotLabel.setTextColor(
                    ThemeUtils.getColor(self, R.attr.topic_app_empty_text_tip));
            errorTip.add("截图支持4-8张");
        }
        if (screenshotAdapter.hasIllegalSize()) {
            appScreenshotLabel.setTextColor(
                    ThemeUtils.getColor(self, R.attr.topic_app_empty_text_tip));
            errorTip.add("应用截图尺寸不符合规则");
        }
        if (CollectionUtils.isEmpty(appIntroduce)) {
            appIntroEdit.setHintTextColor(
                    ThemeUtils.getColor(self, R.attr.topic_app_empty_text_tip));
            errorTip.add("请输入应用介绍");
        }

        if (countChars(appIntroduce) > maxAppIntroLength) {
            appIntroEdit.setHintTextColor(
                    ThemeUtils.getColor(self, R.attr.topic_app_empty_text_tip));
            errorTip.add("介绍不能超过1800个字");
        }
        if (languageGroup.getCheckedButton() == null) {
            languageButton.setTextColor(
                    ThemeUtils.getColor(self, R.attr.topic_app_empty_text_tip));
            errorTip.add("请选择语言");
        }
        // As in ensureTagSelected, a tag is required only when the category offers tags.
        if (tags != null && tags.size() > 0 && tagId == 0) {
            appSelectButton.setTextColor(
                    ThemeUtils.getColor(self, R.attr.topic_app_empty_text_tip));
            errorTip.add("请选择分类");
        }
        if (!CollectionUtils.isEmpty(errorTip)) {
            UiHelper.showErrorToast(self, errorTip.get(0));
            return;
        }

        // Submit stays disabled through the whole chain. A local logo is compressed (edited file
        // preferred) and uploaded first, and its type-13 response starts the screenshot uploads. A
        // server-side logo, or a failed compression, goes straight to the screenshots.
        titleRightButton.setEnabled(false);
        if (appLogoUnit != null && LocalPathUtils.exists(
                appLogoUnit.localPath)) {
            File file;
            if (LocalPathUtils.exists(appLogoUnit.editedLocalPath)) {
                file = new File(appLogoUnit.editedLocalPath);
            } else {
                file = new File(appLogoUnit.localPath);
            }

            file = FileUtils.compressImage(file, new File(AppPaths.getTempImageDir()));

            if (file != null && file.exists()) {
                logoUploader.setIndex(0);
                logoUploader.setFilePath(file.getAbsolutePath());
                logoUploader.setCallback(this);
                logoUploader.execute();
            } else {
                uploadPhotos(0);
            }
        } else {
            uploadPhotos(0);
        }
    }

    /**
     * Counts in half units: an ASCII letter adds 1 and every other character, digits and spaces
     * included, adds 2. The total is then rounded up to whole units. Examples: "ab" gives (2+1)/2
     * = 1, "abc" gives 2, "v1" gives (1+2+1)/2 = 2, two Chinese characters give 2, and empty text
     * gives 0.
     */
    private int countChars(String text) {
        Pattern linksPattern = Pattern.compile("[a-zA-Z]");
        int length = 0;
        if (!CollectionUtils.isEmpty(text)) {
            char[] textData = text.toCharArray();
            for (char data : textData) {
                if (linksPattern.matcher(String.valueOf(data)).find()) {
                    //字母
                    length += 1;
                } else {
                    //不是字母
                    length += 2;
                }
            }
            length = length + 1;
            return length / 2;
        }
        return length;
    }

    /**
     * Same title bounds as plain mode, with title and body taken from the rich editor.
     * containsTagMarkup shows its own toast, so the empty branch only stops submission. An
     * over-long body reports the excess, e.g. 2012 characters reports 12.
     */
    private void submitHybrid() {
        String title = richEditor.getTitleText();
        String detail = richEditor.getContentText();

        if (title.trim().length() < 5) {
            UiHelper.showToast(this, "标题不能少于5个字符");
        } else if (title.trim().length() > 32) {
            UiHelper.showToast(this, "标题不能多于32个字符");
        } else if (containsTagMarkup(detail)) {

        } else if (detail.trim().length() < 5) {
            UiHelper.showToast(this, "内容不能少于5个字符");
        } else if (detail.trim().length() > 2000) {
            UiHelper.showToast(this, String.format("内容已经超出%d个字符", detail.trim().length() - 2000));
        } else if (!ensureTagSelected()) {
            titleRightButton.setEnabled(false);
            DisplayUtils.hideSoftKeyboard(richEditor.getFocusedEditText());
            uploadPhotos(0);
        }
    }

    /**
     * Stores the server URL, fid and GIF fields on the picture at index. It must pick the same
     * list as uploadPhotos for the current mode, or results would land on the wrong picture.
     */
    protected void onPhotoUploaded(int index, HTUploadInfo info) {
        List<PictureUnit> photos;
        if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value() == editMode) {
            photos = screenshotAdapter.getPhotos();
        } else if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
            photos = richEditor.getPictures();
        } else {
            photos = photoWall.getPhotos();
        }
        photos.get(index).url = info.getUrl();
        photos.get(index).fid = info.getFid();
        photos.get(index).gifUrl = info.getGifUrl();
        photos.get(index).gifFid = info.getGifFid();
    }

    /**
     * Uploads pictures one at a time from index. A picture that already has a fid is skipped, and
     * so is one whose compressed file cannot be made (after logging). Each upload that starts
     * returns through onSuccess, which records the result and calls again with index + 1. Example:
     * three pictures with the second already on the server go upload 0, skip 1, upload 2, then
     * publish.
     */
    protected void uploadPhotos(int index) {
        boolean isUploadFinished = false;

        List<PictureUnit> photos;
        if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value() == editMode) {
            photos = screenshotAdapter.getPhotos();
        } else if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
            photos = this.richEditor.getPictures();
        } else {
            photos = photoWall.getPhotos();
        }

        // A null list or an index past the end means every picture has been handled, so the update
        // is sent.
        if (photos == null || index >= photos.size()) {
            isUploadFinished = true;
        } else {
            PictureUnit photo = photos.get(index);
            if (CollectionUtils.isEmpty(photo.fid)) {
                File imageFile;
                if (LocalPathUtils.exists(photo.editedLocalPath)) {
                    imageFile = new File(photo.editedLocalPath);
                } else {
                    imageFile = new File(photo.localPath);
                }

                // The edited file is preferred when it exists; the compressed copy goes to the
                // temp image directory and is what gets uploaded.
                File file = FileUtils.compressImage(imageFile, new File(AppPaths.getTempImageDir()));

                Logger.v(TAG, "upload image " + imageFile.getAbsolutePath());
                if (file != null && file.exists()) {
                    photoUploader.setIndex(index);
                    photoUploader.setFilePath(file.getAbsolutePath());
                    photoUploader.setCallback(ModifyTopicActivity.this);
                    photoUploader.execute();
                } else {
                    Logger.e(TAG, "upload image err, path " + imageFile.getAbsolutePath());
                    uploadPhotos(index + 1);
                }
            } else {
                uploadPhotos(index + 1);
            }
        }
        if (isUploadFinished) {
            this.submitPublish();
        }
    }

    protected String findEditorText() {
        return null;
    }

    /**
     * Returns true when submission must stop because the category has tags and none is chosen. It
     * also clicks the tag button so the tag panel opens for the user.
     */
    private boolean ensureTagSelected() {
        boolean blocked = false;
        if (tags != null && tags.size() > 0 && tagId == 0) {
            UiHelper.showToast(this, "请在底部选择帖子标签");
            blocked = true;
            if (selectTagButton != null) {
                selectTagButton.performClick();
            }
        }

        return blocked;
    }

    /**
     * Rejects body text containing the text or image tags the rich format uses, showing the toast
     * itself so callers only need the boolean.
     */
    private boolean containsTagMarkup(String detail) {
        if (detail.contains("<text>") || detail.contains("</text>")
                || detail.contains("<image>") || detail.contains("</image>")) {
            UiHelper.showErrorToast(this, "大哥, 输入内容不能包含<text>和<image>标签");
            return true;
        }
        return false;
    }

    /**
     * Routes picker results by request code. Request 532 with result 533 replaces the remind list.
     * Every other result is offered to the photo wall and the rich editor, then checked against
     * the codes below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 532
                && resultCode == 533) {
            // A missing list leaves the current reminds untouched.
            if (data == null || (data.<UserBaseInfo>getParcelableArrayListExtra(
                    KEY_CURRENT_SELECTED)) == null) {
                return;
            }
            if (remindUsers != null && remindAdapter != null) {
                ArrayList<UserBaseInfo> info = data.getParcelableArrayListExtra(
                        KEY_CURRENT_SELECTED);
                remindUsers.clear();
                remindUsers.addAll(info);
                remindAdapter.notifyDataSetChanged();
                if (CollectionUtils.isEmpty(remindUsers) && CollectionUtils.isEmpty(reservedRemindUsers)) {
                    remindLayout.setVisibility(View.GONE);
                } else {
                    remindLayout.setVisibility(View.VISIBLE);
                }
            }

        } else {
            // True means the photo wall consumed the result. The container stays open, and
            // photoAdded stops the following onResume from closing it.
            if (photoWall.handleActivityResult(requestCode, resultCode, data)) {
                photoContainer.setVisibility(View.VISIBLE);
                photoAdded = true;
                if (photoWall.getPhotos() != null && photoWall.getPhotos().size() > 0) {
                    photoButton.setVisibility(View.VISIBLE);
                    videoButton.setVisibility(View.GONE);
                } else {
                    photoButton.setVisibility(View.VISIBLE);
                }
            }

            richEditor.handleActivityResult(requestCode, resultCode, data);

            // Pictures for the rich editor. New ones are registered, inserted and counted. Ones
            // already present, found via PictureUnit equality, are refreshed only when an edited
            // file exists.
            if (requestCode == 534
                    && resultCode == RESULT_OK) {
                List<PictureUnit> photos = data.getParcelableArrayListExtra(
                        KEY_CURRENT_SELECTED);

                for (int i = 0; i < photos.size(); ++i) {
                    PictureUnit unit = photos.get(i);
                    if (!richEditor.getPictures().contains(unit)) {
                        this.richEditor.addPicture(unit);
                        this.richEditor.insertPicture(unit);
                        ++hybridImageCount;
                    } else if (LocalPathUtils.exists(unit.editedLocalPath)) {
                        this.richEditor.updatePicture(unit);
                    }
                }
            }

            // The logo picker allows one picture. More than one is ignored. Exactly one becomes
            // the logo, with its pixel size read for validation. None clears the logo and restores
            // the placeholder.
            if (requestCode == 536 && resultCode == RESULT_OK) {
                List<PictureUnit> photos = data.getParcelableArrayListExtra(
                        KEY_CURRENT_SELECTED);
                if (photos.size() > 1)
                    return;
                if (photos.size() == 1) {
                    appLogoUnit = photos.get(0);
                    readImageSize(appLogoUnit);
                    appLogoLabel.setTextColor(
                            ThemeUtils.getColor(self, R.attr.normalTextColorSecondary));
                    appLogoView.loadImage(ImageUrlUtils.fileToUri(new File(appLogoUnit.localPath)),
                            Config.defaultConfig(),
                            null);
                } else {
                    appLogoUnit = null;
                    appLogoView.setImageDrawable(
                            ThemeUtils.getAttrDrawable(self, R.attr.publish_topic_add_picture));
                }
            }

            // Screenshot results replace the whole screenshot list.
            if (requestCode == 537
                    && resultCode == RESULT_OK) {
                List<PictureUnit> photos = data.getParcelableArrayListExtra(
                        KEY_CURRENT_SELECTED);
                screenshotAdapter.setData(photos);
            }

            // A picked topic is added only while below the cap. It becomes a RecommendTopic with
            // hasVideo 1 when the topic has voice data. Its display text goes in as a type-2 span
            // carrying the post ID, in the intro, the focused rich block or the plain body
            // depending on the mode.
            if (requestCode == 549
                    && resultCode == RESULT_OK) {
                TopicItem topicItem = null;
                if (data.getExtras() != null) {
                    topicItem = data.getExtras().getParcelable(KEY_CURRENT_SELECTED);
                }
                if (topicItem != null) {
                    if (recommendTopics.size() >= linkTopicMaxNum) {
                        UiHelper.showToast(this, String.format(Locale.getDefault(),
                                getString(R.string.link_topic_already_max), linkTopicMaxNum));
                    } else {
                        int hasVideo;  // 如果有视频
                        if (!CollectionUtils.isEmpty(topicItem.getVoice())) {
                            hasVideo = 1;
                        } else {
                            hasVideo = 0;
                        }
                        String showContent = SpEditText.buildShowText(topicItem.getTitle(), 2);
                        RecommendTopic info = new RecommendTopic(topicItem.getPostID(),
                                hasVideo, showContent);
                        recommendTopics.add(info);
                        if (editMode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()) {
                            appIntroEdit.insertSpan(showContent, true, false,
                                    2,
                                    new ForegroundColorSpan(0xFF0083CD),
                                    String.valueOf(info.postID)
                            );
                        } else if (editMode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
                            SpEditText spEditText = (SpEditText) richEditor.getFocusedEditText();
                            spEditText.insertSpan(showContent, true, false,
                                    2,
                                    new ForegroundColorSpan(0xFF0083CD),
                                    String.valueOf(info.postID)
                            );
                        } else {
                            contentEdit.insertSpan(showContent, true, false, 2,
                                    new ForegroundColorSpan(0xFF0083CD),
                                    String.valueOf(info.postID)
                            );
                        }

                    }

                }
            }
        }
    }

    /**
     * Decodes only the image header, preferring the edited file, and stores pixel width and height
     * on the unit. A failed decode reports -1 for both, which fails the logo size check.
     */
    protected void readImageSize(PictureUnit unit) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (LocalPathUtils.exists(
                unit.editedLocalPath)) {
            BitmapFactory.decodeFile(unit.editedLocalPath, options);
        } else {
            BitmapFactory.decodeFile(unit.localPath, options);
        }
        unit.width = options.outWidth;
        unit.height = options.outHeight;
    }

    /**
     * Writes current edits into the topic before parcelling it, so onRestoreInstanceState rebuilds
     * the editor from them. Caret positions are saved only in hybrid mode, so other modes restore
     * -1.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(KEY_CURRENT_SELECTED, remindUsers);
        outState.putParcelableArrayList(KEY_RESERVED_SELECTED, reservedRemindUsers);
        outState.putInt(KEY_LINK_TOPIC_MAX_NUM, linkTopicMaxNum);

        this.saveFieldsToTopic();
        if (this.editMode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
            outState.putInt(KEY_EDIT_MODE_LAST_FOCUS_INDEX, this.richEditor.getLastFocusIndex());
            outState.putInt(KEY_EDIT_MODE_LAST_FOCUS_POSITION, this.richEditor.getLastFocusPosition());
        }
        outState.putParcelable(KEY_PARA_TOPIC, topic);
        outState.putParcelable(KEY_PUBLISH_POST_AUTHOR, postAuthor);
        super.onSaveInstanceState(outState);
    }

    /**
     * Copies the active layout's fields into topic and trims recommendTopics to the spans still
     * present. For the logo a network URL beats the local path; for screenshots an existing local
     * file beats the URL. populateFromTopic tells these forms apart again.
     */
    private void saveFieldsToTopic() {
        if (this.editMode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()) {
            this.topic.setTitle(this.appTitleEdit.getText().toString());
            this.topic.setAppVersion(this.appVersionEdit.getText().toString());
            this.topic.setAppSize(this.appSizeEdit.getText().toString());
            this.topic.setAppSystem(this.appSystemEdit.getText().toString());
            this.topic.setAppUrl(this.appLinkEdit.getText().toString());
            if (appLogoUnit == null) {
                this.topic.setAppLogo(null);
            } else if (ImageUrlUtils.isNetworkUri(
                    ImageUrlUtils.parseUri(appLogoUnit.url))) {
                this.topic.setAppLogo(appLogoUnit.url);
            } else {
                this.topic.setAppLogo(appLogoUnit.localPath);
            }

            // screenshots
            List<PictureUnit> screenshots = this.screenshotAdapter.getPhotos();
            List<String> list = new ArrayList<>();
            for (int i = 0; i < CollectionUtils.size(screenshots); i++) {
                PictureUnit unit = screenshots.get(i);
                if (LocalPathUtils.exists(unit.localPath)) {
                    list.add(unit.localPath);
                } else {
                    list.add(unit.url);
                }
            }
            this.topic.setScreenshots(list);
            this.topic.setAppIntroduce(this.appIntroEdit.getText().toString());
            // No language may be chosen yet when the state is saved.
            this.topic.setAppLanguage(this.languageGroup.getCheckedButton() == null ? null
                    : ((RadioButton) this.languageGroup.getCheckedButton()).getText().toString());

            // Pruning runs against the spans in the editor that holds the links for this layout,
            // before the list is stored on the topic below.
            pruneRemovedTopics(this.appIntroEdit.getSpDataList(2));
        } else if (this.editMode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
            this.topic.setTitle(this.richEditor.getTitleText());
            this.topic.setDetail(this.richEditor.getRichContent());
            pruneRemovedTopics(this.richEditor.getSpDataList(2));
        } else {
            this.topic.setTitle(this.titleEdit.getText().toString());
            this.topic.setDetail(this.contentEdit.getText().toString());
            pruneRemovedTopics(this.contentEdit.getSpDataList(2));
        }

        this.topic.setRecommendTopics(this.recommendTopics);
        this.topic.setTagID(this.tagId);
    }

    /**
     * Chooses editMode from the topic, with the app flag checked before the rich flag. It applies
     * the layout and then fills only that layout's fields; tag labels and remind visibility follow
     * for every layout.
     */
    private void populateFromTopic() {
        if (this.topic.getAppPost() == 1) {
            this.editMode = UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value();
        } else if (this.topic.getRich() == 1) {
            this.editMode = UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value();
        } else {
            this.editMode = UtilsMenu.MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value();
        }

        applyEditMode();

        if (this.topic.getAppPost() == 1) {
            this.appTitleEdit.setText(this.topic.getTitle());
            this.appVersionEdit.setText(this.topic.getAppVersion());
            String appSize = this.topic.getAppSize();
            // Every M is removed from the stored size before it is shown in the size field.
            appSize = appSize.replace("M", "");
            this.appSizeEdit.setText(appSize);
            this.appSystemEdit.setText(this.topic.getAppSystem());
            this.appLinkEdit.setText(this.topic.getAppUrl());
            setDetailWithEmoji(this.appIntroEdit, this.topic.getAppIntroduce());
            this.screenshotAdapter.setOrientation(this.topic.getAppOrientation());
            if (!CollectionUtils.isEmpty(this.topic.getAppLogo())) {
                appLogoUnit = new PictureUnit();
                Uri uri;
                // For a network logo the fid is the URL path without its leading slash: path
                // /a/b.png gives a/b.png. A malformed URL only logs and leaves fid unset. Any
                // other value is treated as a local file path.
                if (ImageUrlUtils.isNetworkUri(
                        ImageUrlUtils.parseUri(topic.getAppLogo()))) {
                    this.appLogoUnit.url = topic.getAppLogo();
                    try {
                        URL url = new URL(topic.getAppLogo());
                        String path = url.getPath();
                        if (path != null && path.length() > 1 && path.startsWith("/"))
                            path = path.substring(1);
                        Logger.v(TAG, "initUI fid(%s) szUrl(%s)", path, topic.getAppLogo());
                        appLogoUnit.fid = path;
                    } catch (MalformedURLException e) {
                        Logger.e(TAG,
                                "have a MalformedURLException " + e);
                    }
                    uri = ImageUrlUtils.parseUri(
                            appLogoUnit.url);
                } else {
                    appLogoUnit.localPath = topic.getAppLogo();
                    uri = ImageUrlUtils.fileToUri(new File(appLogoUnit.localPath));
                }

                appLogoView.loadImage(uri, Config.defaultConfig(), null);
            }

            // Screenshots are rebuilt the same way as the logo, so those already on the server
            // carry a fid and are skipped by uploadPhotos.
            ArrayList<PictureUnit> screenshots = new ArrayList<>();
            if (!CollectionUtils.isEmpty(this.topic.getScreenshots())) {
                for (String sUrl : this.topic.getScreenshots()) {
                    PictureUnit unit = new PictureUnit();
                    if (ImageUrlUtils.isNetworkUri(ImageUrlUtils.parseUri(
                            sUrl))) {
                        unit.url = sUrl;
                        try {
                            URL url = new URL(sUrl);
                            String path = url.getPath();
                            if (path != null && path.length() > 1 && path.startsWith("/")) {
                                path = path.substring(1);
                            }
                            unit.fid = path;
                        } catch (MalformedURLException e) {
                            Logger.e(TAG,
                                    "have a MalformedURLException " + e);
                        }
                    } else {
                        unit.localPath = sUrl;
                    }

                    screenshots.add(unit);
                }
            }
            this.screenshotAdapter.setData(screenshots);

            // The language button looks chosen only when the stored language matches one radio
            // label.
            if (this.languageGroup.checkByText(this.topic.getAppLanguage())) {
                this.languageButton
                        .setBackgroundDrawable(
                                ThemeUtils.getAttrDrawable(self, R.attr.backgroundButtonTag));
                this.languageButton.setTextColor(
                        ThemeUtils.getColor(self, R.attr.publish_topic_language_selected));
            }
        } else if (this.topic.getRich() == 1) {
            // Restores the saved caret block and offset. The offset is applied only when it fits
            // within the focused block's text, and -1 skips it.
            populateHybridContent();
            this.richEditor.focusEditTextAt(lastFocusIndex);
            if (lastFocusPosition >= 0 &&
                    CollectionUtils.textLength(this.richEditor.getFocusedEditText().getText()) >= lastFocusPosition) {
                this.richEditor.getFocusedEditText().setSelection(lastFocusPosition);
            }
            // Lowers hybridImageCount when a picture is deleted, keeping the chooser limit of 9
            // minus the count accurate.
            this.richEditor.setOnImageDeleteListener(new RichTextEditor.OnImageDeleteListener() {
                @Override
                public void onImageDeleted() {
                    --hybridImageCount;
                }
            });
        } else {
            this.titleEdit.setText(this.topic.getTitle());
            setDetailWithEmoji(this.contentEdit, this.topic.getDetail());

            // Each stored image URL becomes a picture whose fid is the URL path without its
            // leading slash, so uploadPhotos does not upload it again.
            if (!CollectionUtils.isEmpty(this.topic.getImages())) {
                for (String szUrl : this.topic.getImages()) {
                    PictureUnit pn = new PictureUnit();
                    pn.url = szUrl;
                    try {
                        URL url = new URL(szUrl);
                        String path = url.getPath();
                        if (path != null && path.length() > 1 && path.startsWith("/")) {
                            path = path.substring(1);
                        }
                        Logger.v(TAG, "initUI fid(%s) szUrl(%s)", path, szUrl);
                        pn.fid = path;
                    } catch (MalformedURLException e1) {
                        e1.printStackTrace();
                    }
                    this.photoWall.setPhotos(Collections.singletonList(pn), false);
                }
            }
            this.photoButton.setVisibility(View.VISIBLE);
            this.videoButton.setVisibility(View.GONE);
            // A topic whose voice field has a video URL shows the video button instead of the
            // photo button; tapping it only explains that videos cannot be changed.
            this.videoInfo = VideoInfo.convertFromString(this.topic.getVoice());
            if (videoInfo != null && videoInfo.videourl != null) {
                this.photoButton.setVisibility(View.GONE);
                this.videoButton.setVisibility(View.VISIBLE);
            }
        }
        // Removes tags whose ID is 0 and labels both tag buttons with the current tag's name when
        // it is found.
        if (tags != null && tags.size() > 0) {
            String tagName = null;

            for (Iterator<TagInfo> iterator = tags.iterator(); iterator.hasNext(); ) {
                TagInfo tag = iterator.next();
                if (0 == tag.getID()) {
                    iterator.remove();
                } else {
                    if (tagId == tag.getID()) {
                        tagName = tag.getName();
                    }
                }
            }
            if (tagName != null) {
                selectTagButton.setText(tagName);
                appSelectButton.setText(tagName);
            }
        }
        // When the author is known and is someone other than the signed-in user, reminds cannot be
        // edited, so the strip and the button are hidden.
        if (this.postAuthor != null && this.postAuthor.userID != AccountManager.getInstance().getUserid()) {
            this.remindLayout.setVisibility(View.GONE);
            this.remindButton.setVisibility(View.GONE);
        }
    }

    /**
     * Turns emoji codes into 22dp images, then re-marks each linked topic's display text found in
     * the body as a type-2 span. Empty text is set as it is, with no spans applied.
     */
    private void setDetailWithEmoji(SpEditText editText, String detail) {
        if (CollectionUtils.isNotEmpty(detail)) {
            editText.setText(EmojiManager.getInstance()
                            .parseEmotions(this, detail, DisplayUtils.dipToPx(this, 22), 0)
            );
            if (!CollectionUtils.isEmpty(recommendTopics)) {
                for (RecommendTopic recommendTopic : recommendTopics) {
                    editText.applySpData(recommendTopic.showContent, 2,
                            new ForegroundColorSpan(0xFF0083CD), String.valueOf(recommendTopic.postID));
                }
            }
        } else {
            editText.setText(detail);
        }
    }

    /**
     * Rebuilds the rich editor from the parsed detail. Picture items become counted pictures and
     * text items become editable blocks. A working copy of the linked topics is consumed as spans
     * are applied, so each topic is marked only in the first block holding its text.
     */
    private void populateHybridContent() {
        List<RichItem> richList = RichTextParser.parse(this.topic.getDetail());
        this.richEditor.setTitle(this.topic.getTitle());
        this.richEditor.clearContent();
        List<RecommendTopic> copyList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(recommendTopics)) {
            copyList.addAll(recommendTopics);
        }
        for (int i = 0; i < richList.size(); ++i) {
            RichItem item = richList.get(i);
            if (item.getImageInfo() != null) {
                ++this.hybridImageCount;
                PictureUnit unit = RichTextParser.toPictureUnit(item.getImageInfo());
                this.richEditor.addPicture(unit);
                this.richEditor.appendPicture(unit);
            } else {
                String detail = item.getText();
                SpEditText spEditText = this.richEditor.appendEditText();
                if (CollectionUtils.isNotEmpty(detail)) {
                    spEditText.setText(EmojiManager.getInstance()
                                    .parseEmotions(this, detail, DisplayUtils.dipToPx(this, 22), 0)
                    );
                    Iterator<RecommendTopic> iterator = copyList.iterator();
                    while (iterator.hasNext()) {
                        RecommendTopic next = iterator.next();
                        boolean apply = spEditText.applySpData(next.showContent, 2,
                                new ForegroundColorSpan(0xFF0083CD), String.valueOf(next.postID));
                        if (apply) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (facePanel != null) {
            facePanel.onDestroy();
        }
        EventNotifyCenter.remove(eventHandler);
    }

    public void hideKeyboards() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
            imm.hideSoftInputFromWindow(richEditor.getFocusedEditText().getWindowToken(), 0);
        }
    }

    /**
     * Runs once every picture has been handled. Linked topics travel as JSON, or as an empty
     * string if there are none or conversion fails. App posts go through TopicModule with the logo
     * fid and the fids of the screenshots; screenshots still lacking a fid are left out. Other
     * posts go through topicPublisher.
     */
    public void submitPublish() {
        this.topicPublisher.getImages().clear();
        String recommendTopicStr = "";
        if (CollectionUtils.isNotEmpty(recommendTopics)) {
            try {
                recommendTopicStr = JsonParser.toJson(this.recommendTopics);
            } catch (Exception e) {
                Logger.e(TAG,
                        "recommendTopic convert err , postID " + this.topic.getPostID() + " error " + e.getMessage());
            }
        }
        if (this.topic.getAppPost() == 1) {
            String appTitle = this.appTitleEdit.getText().toString();
            String appVersion = this.appVersionEdit.getText().toString();
            String appSize = this.appSizeEdit.getText().toString();
            String appSystem = this.appSystemEdit.getText().toString();
            String appLink = this.appLinkEdit.getText().toString();
            // submitAppTopic has already ensured a logo and a checked language before the chain
            // reaches this point.
            String appLogo = appLogoUnit.fid;
            int appOrientation = this.screenshotAdapter.getOrientation();
            String appIntroduce = this.appIntroEdit.getText().toString();
            String appLanguage = ((RadioButton) this.languageGroup.getCheckedButton()).getText().toString();
            List<String> screenshots = new ArrayList<>();
            for (PictureUnit photo : this.screenshotAdapter.getPhotos()) {
                if (photo.fid != null) {
                    screenshots.add(photo.fid);
                }
            }
            TopicModule.getInstance().requestAppPostUpdate(topic.getPostID(), appTitle,
                    appVersion, appSize, appSystem, appLink,
                    appLogo, appOrientation, screenshots,
                    appIntroduce, appLanguage, tagId, topic.getAppPost(),
                    recommendTopicStr
            );
        } else {
            String title, detail;
            // The branch uses the topic's rich flag, the same flag from which populateFromTopic
            // set editMode, so it agrees with the uploaded list.
            if (this.topic.getRich() == 1) {
                title = this.richEditor.getTitleText();
                detail = this.richEditor.getRichContent();
            } else {
                title = this.titleEdit.getText().toString();
                detail = this.contentEdit.getText().toString();

                List<PictureUnit> photos = this.photoWall.getPhotos();
                for (PictureUnit photo : photos) {
                    if (photo.fid != null) {
                        this.topicPublisher.getImages().add(photo.fid);
                        Logger.v(TAG, "fid(%s)", photo.fid);
                    }
                }
            }

            // Only newly added reminds are sent. For remindUsers 1, 2, 3 and reserved 2, the
            // request carries 1 and 3 in HashSet order.
            HashSet<Long> addRemindUserSet = new HashSet<>();
            if (CollectionUtils.isNotEmpty(remindUsers)) {
                for (UserBaseInfo info : remindUsers) {
                    addRemindUserSet.add(info.userID);
                }
            }
            if (CollectionUtils.isNotEmpty(reservedRemindUsers)) {
                for (UserBaseInfo info : reservedRemindUsers) {
                    addRemindUserSet.remove(info.userID);
                }
            }
            topicPublisher.getRemindUsers().clear();
            for (long id : addRemindUserSet) {
                topicPublisher.getRemindUsers().add(String.valueOf(id));
            }

            // Every field is set afresh on the reused request, since its images and remind lists
            // were cleared above.
            topicPublisher.setRecommendTopics(recommendTopicStr);
            topicPublisher.setPostId(this.topic.getPostID());
            topicPublisher.setTagId(tagId);
            topicPublisher.setTitle(title);
            topicPublisher.setDetail(detail);
            topicPublisher.setCallback(this);
            topicPublisher.execute();
        }
    }

    /**
     * Shared by all three requests. The message is the mapped error text, else the server message,
     * else a generic network error. Re-enabling submit allows a retry, which restarts at index 0
     * and skips pictures that already got a fid.
     */
    @Override
    public void onFailure(HttpResponse response) {
        showProgress(false);
        String errorTip = ErrorMessageUtils.getErrorMessage(response.getErrorCode(),
                response.getMsg());
        if (!CollectionUtils.isEmpty(errorTip)) {
            UiHelper.showErrorToast(this, errorTip);
        } else if (!CollectionUtils.isEmpty(response.getMsg())) {
            UiHelper.showErrorToast(this, response.getMsg());
        } else {
            UiHelper.showErrorToast(this, "提交失败，网络错误");
        }
        titleRightButton.setEnabled(true);
    }

    @Override
    public void onSuccess(HttpResponse response) {

        // Type 2 is the topic update; types 1 and 13 continue the upload chain for a picture or
        // the logo.
        if (response.getRequestType() == 2) {
            titleRightButton.setEnabled(true);

            if (response.getStatus() == 1) {
                // Within status 1, error code 202 shows the server text in a dialog and keeps
                // editing open; any other code closes with RESULT_OK.
                if (response.getErrorCode() == 202) {
                    showResultDialog((String) response.getData(), false);
                } else {
                    UiHelper.showSuccessToast(this, (String) response.getData());
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                UiHelper.showErrorToast(this, ErrorMessageUtils.getErrorMessage(response.getErrorCode(),
                        response.getMsg()));
            }
        } else if (response.getRequestType() == 1) {
            // photoUploader still holds the index it was started with, which both places the
            // result and picks the next picture.
            onPhotoUploaded(photoUploader.getIndex(), (HTUploadInfo) response.getData());
            uploadPhotos(photoUploader.getIndex() + 1);
        } else if (response.getRequestType() == 13) {
            // The logo response stores fid and URL on the logo, then starts the screenshots from
            // index 0.
            HTUploadInfo info = (HTUploadInfo) response.getData();
            appLogoUnit.fid = info.getFid();
            appLogoUnit.url = info.getUrl();
            uploadPhotos(0);
        }
    }

    /**
     * Dialog that back and outside taps cannot dismiss. Confirm dismisses it and closes the
     * activity only when finish is true. Nothing is shown if the activity is already finishing.
     */
    protected void showResultDialog(String szMessage, final boolean finish) {
        final Dialog dialog = new Dialog(this, ThemeUtils.getDialogTheme());
        View layout = LayoutInflater.from(this).inflate(R.layout.include_dialog_one, null);

        TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
        tv_msg.setText(szMessage);

        dialog.setCancelable(false);
        dialog.setContentView(layout);
        if (!isFinishing()) {
            dialog.show();
        }

        layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                if (finish) {
                    self.finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.img_photo) {
            // In hybrid mode pictures go into the rich editor, but not while the title has focus.
            // The chooser is limited to 9 minus the pictures present, so 3 present allows 6 more.
            if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
                if (richEditor.isTitleFocused()) {
                    return;
                }
                UiHelper.openPictureChooser(this, 534,
                        9 - hybridImageCount, null, selectedPhotoCount, false, true);
            } else {
                // Plain mode toggles the photo panel. With no photos yet and no submit in flight,
                // the first tap opens the chooser directly.
                if (photoContainer.getVisibility() == View.GONE) {
                    if (photoWall.getPhotoCount() <= 0 && titleRightButton.isEnabled()) {
                        photoWall.choosePhotos(selectedPhotoCount);
                    } else {
                        photoContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    photoContainer.setVisibility(View.GONE);
                }
            }
            facePanel.setVisibility(View.GONE);
            tagContainer.setVisibility(View.GONE);
            hideKeyboards();
        } else if (id == R.id.img_emotion) {
            if (facePanel.getVisibility() == View.VISIBLE) {
                facePanel.setVisibility(View.GONE);
            } else {
                // Shown 150 ms later, after hideKeyboards below has asked the keyboard to close.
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
            tagContainer.setVisibility(View.GONE);
            hideKeyboards();
        } else if (id == R.id.img_video) {
            UiHelper.showToast(self, "视频内容不支持修改");
        } else if (id == R.id.img_remind) {
            UiHelper.startRemindUserPicker(this, AccountManager.getInstance().getUserid(),
                    remindUsers, reservedRemindUsers);
        } else if (id == R.id.img_topic) {
            // Both link buttons open the topic picker only while fewer than linkTopicMaxNum topics
            // are linked; otherwise a toast gives the cap.
            if (recommendTopics.size() >= linkTopicMaxNum) {
                UiHelper.showToast(this, String.format(Locale.getDefault(), getString(R.string.link_topic_already_max), linkTopicMaxNum));
            } else {
                UiHelper.startTopicPicker(this);
            }
        } else if (id == R.id.img_topic_resource) {
            if (recommendTopics.size() >= linkTopicMaxNum) {
                UiHelper.showToast(this, String.format(Locale.getDefault(), getString(R.string.link_topic_already_max), linkTopicMaxNum));
            } else {
                UiHelper.startTopicPicker(this);
            }
        } else if (id == R.id.title_Text || id == R.id.content_text
                || id == R.id.tv_patch || id == R.id.ly_title
                || id == R.id.rly_content || id == R.id.rly_patcha) {
            facePanel.setVisibility(View.GONE);
            photoContainer.setVisibility(View.GONE);
            tagContainer.setVisibility(View.GONE);
        } else if (id == R.id.btn_select) {
            // Toggles the tag panel, closing the other panels, and reloads the grid from tags on
            // every tap.
            tagContainer.setVisibility(
                    tagContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            photoContainer.setVisibility(View.GONE);
            facePanel.setVisibility(View.GONE);
            tagAdapter.setData(tags);

            hideKeyboards();
        } else if (id == R.id.btn_app_select) {
            // App-form tag button: toggles the same tag panel and closes the language choices.
            tagContainer.setVisibility(
                    tagContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            languageChoiceLayout.setVisibility(View.GONE);
            tagAdapter.setData(tags);

            hideKeyboards();
        } else if (id == R.id.btn_app_language) {
            // Toggles the language choices and closes the tag panel, hiding keyboards so the
            // choices are not covered.
            languageChoiceLayout.setVisibility(
                    languageChoiceLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            tagContainer.setVisibility(View.GONE);

            hideKeyboards();
        } else if (id == R.id.edt_app_title
                || id == R.id.edt_app_version
                || id == R.id.edt_app_size
                || id == R.id.edt_app_system
                || id == R.id.edt_app_link
                || id == R.id.edt_app_introduce) {
            tagContainer.setVisibility(View.GONE);
            languageChoiceLayout.setVisibility(View.GONE);
        } else if (id == R.id.img_app_logo) {
            // Opens a one-picture chooser under request 536, preselecting the current logo only
            // when it is a local file.
            ArrayList<PictureUnit> logo = new ArrayList<>();
            if (appLogoUnit != null
                    && LocalPathUtils.exists(
                    appLogoUnit.localPath)) {
                logo.add(appLogoUnit);
            }
            UiHelper.openPictureChooser(self, 536, 1, logo,
                    selectedPhotoCount);
        }
    }

    /**
     * On finger lift over a text field, closes pop-up panels. It returns false so the field still
     * handles the touch for focus and caret placement.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        int id = v.getId();
        if (id == R.id.tv_patch||id == R.id.content_text||id == R.id.title_Text) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_UP:
                    photoContainer.setVisibility(View.GONE);
                    facePanel.setVisibility(View.GONE);
                    tagContainer.setVisibility(View.GONE);
                    break;
            }
        } else if (id == R.id.edt_app_title
                || id == R.id.edt_app_version
                || id == R.id.edt_app_size
                || id == R.id.edt_app_system
                || id == R.id.edt_app_link
                || id == R.id.edt_app_introduce) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_UP:
                    tagContainer.setVisibility(View.GONE);
                    languageChoiceLayout.setVisibility(View.GONE);
                    break;
            }
        }
        return false;
    }

    @Override
    public void onFaceSelected(FaceItem item) {
        // The delete face removes a whole linked-topic span when deleteSpData finds one; otherwise
        // a single DEL key is sent to the active field.
        if (!"[删除]".equals(item.text)) {
            String text;
            if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
                text = this.richEditor.getContentText() + item.text;
            } else {
                text = this.contentEdit.getText().toString() + item.text;
            }
            // The emoji count includes the new face: 13 present plus 1 makes 14 and is inserted,
            // while 14 plus 1 makes 15 and is refused. Plain mode also refuses faces that would
            // push the body past 2000 characters. Hybrid mode inserts nothing while the title is
            // focused.
            int expressCount = EmojiManager.getInstance().countEmotions(text);
            Logger.d("[Emoji Click]", item.text);
            if (expressCount < 15) {
                if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
                    SpEditText curEditText = (SpEditText) richEditor.getFocusedEditText();
                    if (!richEditor.isTitleFocused()) {
                        curEditText.insertText(item.text, false, 0, null);
                    }
                } else {
                    if (text.length() <= maxDetailLength) {
                        contentEdit.insertText(item.text, false, 0, null);
                    } else {
                        UiHelper.showToast(this, "输入该表情将超出字数范围");
                    }
                }
            } else {
                UiHelper.showToast(this, "一次最多发送15个表情噢～");
            }
        } else {
            KeyEvent delEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL);
            if (UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value() == editMode) {
                boolean isDeleteSpData = ((SpEditText) this.richEditor.getFocusedEditText()).deleteSpData();
                if (!isDeleteSpData) {
                    this.richEditor.getFocusedEditText().onKeyDown(KeyEvent.KEYCODE_DEL,
                            delEvent);
                }
            } else {
                boolean isDeleteSpData = contentEdit.deleteSpData();
                if (!isDeleteSpData) {
                    this.contentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, delEvent);
                }
            }
        }
    }

    /**
     * Stores the chosen tag and restyles both tag buttons, since either layout may be showing.
     * setBackground exists only from API 16, so builds at or below that level use
     * setBackgroundDrawable.
     */
    @Override
    public void onTagSelected(long id, String name) {
        selectTagButton.setText(name);
        appSelectButton.setText(name);
        tagId = id;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            selectTagButton
                    .setBackground(ThemeUtils.getAttrDrawable(self, R.attr.backgroundButtonTag));
            appSelectButton
                    .setBackground(ThemeUtils.getAttrDrawable(self, R.attr.backgroundButtonTag));
        } else {
            selectTagButton
                    .setBackgroundDrawable(
                            ThemeUtils.getAttrDrawable(self, R.attr.backgroundButtonTag));
            appSelectButton
                    .setBackgroundDrawable(
                            ThemeUtils.getAttrDrawable(self, R.attr.backgroundButtonTag));
        }
        selectTagButton.setTextColor(
                ThemeUtils.getColor(self, android.R.attr.textColorPrimaryInverse));
        appSelectButton.setTextColor(
                ThemeUtils.getColor(self, android.R.attr.textColorPrimaryInverse));
    }

    /**
     * Adds brightness to each of the red, green and blue channels and leaves alpha unchanged. With
     * 20, a red of 100 becomes 120; results are clamped to 0–255.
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
     * While focus is held, the emotion and topic buttons are disabled, and in hybrid mode the
     * photo button as well. Losing focus re-enables all three.
     */
    private void updateFocusState(boolean hasFocus) {
        if (hasFocus) {
            emotionButton.setEnabled(false);
            topicButton.setEnabled(false);
            if (editMode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
                photoButton.setEnabled(false);
            }
        } else {
            photoButton.setEnabled(true);
            emotionButton.setEnabled(true);
            topicButton.setEnabled(true);
        }
    }

    /**
     * Shows remindUsers' avatars in the remind strip. Brightness and mask color are theme
     * attributes read once at construction, so a theme change needs a new adapter.
     */
    protected class PicturePreviewAdapter extends BaseAdapter {
        private Context mContext;
        private int brightness = 0;
        private int maskColor = 0;

        public PicturePreviewAdapter(Context context) {
            mContext = context;
            brightness = ThemeUtils.getAttrInt(context, R.attr.valBrightness);
            maskColor = ThemeUtils.getColor(mContext, R.attr.bgColorMask);
        }

        @Override
        public int getCount() {
            return remindUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return remindUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the style and image below are reapplied on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_pic_preview, parent, false);
            }
            PaintView imageView = (PaintView) convertView;
            imageView.radius(UiHelper.dipToPx(mContext, 3)).border(
                    ThemeUtils.getColor(mContext, R.attr.backgroundDim5),
                    UiHelper.dipToPx(mContext, 1)).placeHolder(
                    ThemeUtils.isDayMode() ? R.drawable.place_holder_normal
                            : R.drawable.place_holder_night_normal);

            UserBaseInfo info = (UserBaseInfo) getItem(position);

            // Already-reminded users get the mask color filter and new ones the brightness filter,
            // so the two groups look different.
            if (!CollectionUtils.isEmpty(remindUserIds) && remindUserIds.contains(info.userID)) {
                imageView.setUri(null).load();
                imageView.setUri(info.avatar,
                        Config.NetFormat.FORMAT_160).load();
                imageView.setColorFilter(maskColor);
            } else {
                imageView.setUri(null).load();
                imageView.setUri(info.avatar,
                        Config.NetFormat.FORMAT_160).load();
                applyBrightness(imageView, brightness);
            }

            return convertView;
        }
    }

    /**
     * Restores a label's normal color once its field has text, clearing the error color that
     * submitAppTopic set. Emptying the field does not recolor the label.
     */
    protected class TextColorWatcher implements TextWatcher {

        private TextView targetView;

        public TextColorWatcher(TextView textView) {
            targetView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                targetView.setTextColor(
                        ThemeUtils.getColor(self, R.attr.normalTextColorSecondary));
            }
        }
    }
}
