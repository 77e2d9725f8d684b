/*
 * Lets the signed-in user edit their profile: nickname, gender, birthday, signature, hometown,
 * career, school, places visited, tags and a photo wall of up to 8 photos. The profile comes from
 * saved state or from a ProfileManager request whose answer arrives through eventCallback. Each
 * field row opens a chooser screen, and the chooser's answer comes back through onActivityResult
 * or an event handler. Saving runs in order: an optional nickname change confirmed on the server,
 * then submitProfileEdit fills profileRequest, then uploadPhoto uploads local photos one at a
 * time, then the profile request runs. The fields, photos and profileInfo are shared across all
 * these steps.
 */
package com.welvavan.ui.profile;

import com.welvavan.bbs.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.AppPaths;
import com.welvavan.data.AccountManager;
import com.welvavan.data.HTUploadInfo;
import com.welvavan.data.profile.PhotoInfo;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.data.profile.edit.BornTime;
import com.welvavan.data.profile.edit.Hometown;
import com.welvavan.data.profile.edit.PersonCareer;
import com.welvavan.data.profile.edit.School;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.LocalPathUtils;
import com.welvavan.framework.base.widget.dialog.CommonMenuDialog;
import com.welvavan.framework.base.widget.dialog.DialogManager;
import com.welvavan.http.base.HttpCallback;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.other.ImageUploadRequest;
import com.welvavan.http.profile.ProfileUpdate;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.profile.NickChangeNumInfo;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.module.profile.UserTagItem;
import com.welvavan.service.BroadcastRegistry;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.StringUtils;
import com.welvavan.utils.profile.ProfileDataUtils;
import com.welvavan.widget.Constants;
import com.welvavan.widget.dialog.standard.ChoiceDialog;
import com.welvavan.widget.profile.DraggableGridView;
import com.welvavan.widget.swipebacklayout.SwipeBackLayout;
import com.welvavan.widget.textview.EmojiTextView;
import com.simple.colorful.ThemeUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for every field row and as the HTTP callback for both photoUploader
 * and profileRequest. The callbacks tell the two requests apart by request type: 1 for a photo
 * upload and 2 for the profile update.
 */
public class ProfileEditActivity extends HTBaseActivity implements View.OnClickListener, HttpCallback {
    private static final String TAG = "ProfileEditActivity";

    /**
     * Bundle key under which onSaveInstanceState stores profileInfo and onCreate reads it back.
     */
    public final static String EXTRA_PROFILE_INFO = "PROFILE_INFO";
    /**
     * Intent extra key that the chooser screens use to return plain text results.
     */
    public final static String EXTRA_RESULT_STRING = "RESULT_STRING";

    private ProfileInfo profileInfo;

    private Context mContext;
    private DialogManager unsavedDialog;
    /**
     * A single uploader is reused for every photo. It records the index it is uploading so
     * onSuccess knows which entry of photos to update.
     */
    private ImageUploadRequest photoUploader = new ImageUploadRequest();
    /**
     * The same request object gathers fields across save attempts. A field skipped in one
     * submitProfileEdit call keeps whatever an earlier call set on it.
     */
    private ProfileUpdate profileRequest = new ProfileUpdate();
    /**
     * Used both to show the birthday and to parse the shown text back into milliseconds when
     * saving or checking for changes, so the two must use the same pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Backs the photo wall in display order. refreshPhotoWall replaces it with
     * profileInfo.getPhotos() when that list is non-empty. Drag, delete and crop edits act on this
     * list.
     */
    private List<PhotoInfo> photos = new ArrayList<>();
    /**
     * Set by the nickname dialog choices and read only in onSuccess to pick the success toast
     * text.
     */
    private int updateType = 0;// 修改昵称类型标志位:0 不涉及昵称的修改，1 涉及昵称的修改

    private EmojiTextView nickText;
    private EmojiTextView signatureText;
    private TextView genderText;
    private TextView birthdayText;
    private TextView hometownText;
    private TextView careerText;
    private TextView schoolText;

    /**
     * Output path for the crop screen. It is set when a picture is picked and cleared once the
     * cropped file has been added to the wall.
     */
    private String cameraPicPath;
    private TextView beenPlacesText;
    private BaseLoadingLayout loadingLayout;
    private TextView labelText;
    private View loadingView;
    private TextView progressText;

    /**
     * Filled in by the free-nick-change event. It stays false until that answer arrives or if the
     * request fails.
     */
    private boolean nickChangeFree;
    private PersonCareer personCareer;
    private Hometown hometown;
    private School school;
    private BornTime bornTime;
    /**
     * Any reorder, delete or added photo sets this flag. hasUnsavedChanges then reports changes
     * without comparing any other field.
     */
    private boolean photosChanged;

    /**
     * Replaced both when the profile loads and when the places chooser sends its event. Save and
     * the change check both read it.
     */
    private ArrayList<String> beenLocations;
    private DraggableGridView photoWall;
    private TextView photoCountText;
    private CommonMenuDialog photoMenuDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit_new);

        // profileInfo is restored here only from saved state. On a fresh start it stays null, so
        // initViews shows the loading view and requests the profile.
        if (savedInstanceState != null) {
            profileInfo = savedInstanceState.getParcelable(ProfileEditActivity.EXTRA_PROFILE_INFO);
        }
        mContext = this;
        unsavedDialog = new DialogManager(mContext);
        // Registered before the nick and profile requests go out so their answer events are
        // caught. onDestroy removes it.
        EventNotifyCenter.add(ModuleEvents.class, eventCallback);
        // Type 2 marks the profile update in onRequestStart, onFailure and onSuccess.
        profileRequest.setRequestType(2);
        profileRequest.setCallback(this);
        // The answer arrives at onRecvFreeNickChangeNum and sets nickChangeFree, which decides the
        // dialog text and whether the nick row can be opened.
        ProfileManager.getInstance().requestFreeNickChangeNum();
        initTitleBar();
        initViews();

        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
            }

            @Override
            public void onScrollOverThreshold() {
            }

            @Override
            public void onEdgeTouch(int edgeFlag) {
                // Only edge flag 1 is handled. Swipe-back is turned off and the same exit decision
                // as the back button is made: ask about unsaved changes, or close.
                if (edgeFlag == 1) {
                    setSwipeBackEnable(false);
                    if (hasUnsavedChanges()) {
                        showUnsavedDialog();
                    } else {
                        finish();
                    }
                    EventTracker.getInstance().trackEvent("click_profile_edit_back");
                }
            }
        });
    }

    // 初始化标题栏
    private void initTitleBar() {
        headerExtraView.setVisibility(View.GONE);
        headerMenuView.setVisibility(View.GONE);
        setTitleText("编辑资料");

        // Back arrow in the header: asks to save when something changed, otherwise closes.
        headerLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasUnsavedChanges()) {
                    showUnsavedDialog();
                } else {
                    finish();
                }
                EventTracker.getInstance().trackEvent("click_profile_edit_back");
            }
        });
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText(R.string.save);
        // The save button does not finish the activity itself. The finish happens in onSuccess
        // once the profile request answers.
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
                EventTracker.getInstance().trackEvent("click_profile_edit_save");
            }
        });
    }

    /**
     * Opens the nickname dialog only when the shown nick is non-empty, does not end in "..", and
     * differs from the stored nick. Otherwise it submits straight away with the stored nick. A
     * text ending in ".." never opens the dialog.
     */
    private void saveProfile() {
        if (profileInfo != null
                && profileInfo.getNick() != null
                && !CollectionUtils.isEmpty(nickText.getText().toString())
                && !nickText.getText().toString().endsWith("..")
                && !profileInfo.getNick().equals(nickText.getText().toString())) {
            showNickChangeDialog(nickChangeFree, nickText.getText().toString());
        } else {
            submitProfileEdit();
        }
    }

    // 初始化视图
    private void initViews() {
        photoCountText = (TextView) findViewById(R.id.text_selection);
        nickText = (EmojiTextView) findViewById(R.id.nick);
        genderText = (TextView) findViewById(R.id.gender);
        birthdayText = (TextView) findViewById(R.id.birthday);
        signatureText = (EmojiTextView) findViewById(R.id.signature);
        hometownText = (TextView) findViewById(R.id.hometown);
        careerText = (TextView) findViewById(R.id.career);
        schoolText = (TextView) findViewById(R.id.school);
        beenPlacesText = (TextView) findViewById(R.id.places_have_bean);
        labelText = (TextView) findViewById(R.id.label);


        // All field rows route to onClick, which chooses the chooser screen by view id.
        findViewById(R.id.rly_nick).setOnClickListener(this);
        findViewById(R.id.rly_gender).setOnClickListener(this);
        findViewById(R.id.rly_birthday).setOnClickListener(this);
        findViewById(R.id.rly_signature).setOnClickListener(this);
        findViewById(R.id.rly_hometown).setOnClickListener(this);
        findViewById(R.id.rly_career).setOnClickListener(this);
        findViewById(R.id.rly_school).setOnClickListener(this);
        findViewById(R.id.rly_places).setOnClickListener(this);
        findViewById(R.id.rly_label).setOnClickListener(this);

        loadingLayout = (BaseLoadingLayout) findViewById(R.id.loading_layout);
        // Retry from the error view sends the profile request again. Its answer comes back through
        // the profile-info event.
        loadingLayout.setReloadListener(new BaseLoadingLayout.ReloadListener() {
            @Override
            public void onReload(View view) {
                reload();
            }
        });

        photoWall = (DraggableGridView) findViewById(R.id.photoWall);
        // Keeps photos in the same order as the dragged views, so the fids sent on save follow the
        // new order. The entry is removed and then inserted at newIndex. Example: [A,B,C] moved
        // 0→2 gives [B,C,A], and moved 2→0 gives [C,A,B].
        photoWall.setOnRearrangeListener(new DraggableGridView.OnRearrangeListener() {
            @Override
            public void onRearrange(int oldIndex, int newIndex) {
                photosChanged = true;

                PhotoInfo photoInfo = photos.remove(oldIndex);
                if (oldIndex < newIndex) {
                    photos.add(newIndex, photoInfo);
                } else {
                    photos.add(newIndex, photoInfo);
                }
            }
        });
        photoWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add button sits after the last photo. A tap on its position is not below
                // photos.size(), so no photo menu opens.
                if (photos != null && position < photos.size()) {
                    PhotoInfo photoInfo = photos.get(position);
                    showPhotoMenu(photoInfo, position);
                }
            }
        });

        // Starts hidden. The add-photo button refuses to open the picker while this view is
        // visible.
        loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        progressText = (TextView) findViewById(R.id.progressTxt);

        // With a restored profile the views fill at once. Otherwise the content waits for the
        // profile-info event.
        if (profileInfo != null) {
            refreshPhotoWall();
            fillProfileViews();
        } else {
            loadingLayout.showLoadingView();
            reload();
        }
    }

    /**
     * Does nothing when no user is signed in, and then the loading view stays. The request is
     * tagged with TAG so only this screen's handler accepts the reply.
     */
    private void reload() {
        if (AccountManager.getInstance().isLogin()) {
            ProfileManager.getInstance().requestProfile(TAG, AccountManager.getInstance().getUserid());
        }
    }

    private void fillProfileViews() {
        if (profileInfo != null) {
            // The shown nick is cut to 8 characters. This is why saveProfile and hasUnsavedChanges
            // treat a text ending in ".." as the unchanged stored nick.
            nickText.setText(StringUtils.ellipsize(profileInfo.getNick(), 8));

            // Only gender 1 shows "女" and every other value shows "男". submitProfileEdit maps back
            // "女"→1 and anything else→2, so a stored 0 is sent as 2.
            genderText.setText(profileInfo.getGender() == 1 ? "女" : "男");

            // A birthday of 0 counts as unset: the text keeps its layout default and bornTime
            // stays as it was. Otherwise the formatted text is split into year, month and day for
            // the birthday chooser, so a month part "05" becomes 5.
            if (profileInfo.getBirthday() != 0) {
                String birthday = dateFormat.format(profileInfo.getBirthday());
                birthdayText.setText(birthday);

                String[] year_month_day = birthday.split("-");
                if (year_month_day != null && year_month_day.length == 3) {
                    if(bornTime == null){
                        bornTime = new BornTime();
                    }
                    bornTime.setYear(Integer.valueOf(year_month_day[0]));
                    bornTime.setMonth(Integer.valueOf(year_month_day[1]));
                    bornTime.setDay(Integer.valueOf(year_month_day[2]));
                }
            }

            school = profileInfo.getSchool();
            // The school is shown only with a positive time. A four-digit time keeps its last two
            // digits, so 1234 shows as "<name> 34级", and any other length shows just "级". The
            // school field is still taken from the profile when it is not shown.
            if (school != null && school.getTime() > 0){
                final String schoolTime = String.valueOf(school.getTime());
                schoolText.setText(String.format("%s %s", school.getName(), String.format("%s级", 4 == schoolTime.length() ? schoolTime.substring(2, schoolTime.length()) : "")));
                schoolText.setTextColor(ThemeUtils.getColor(this, android.R.attr.textColorSecondary));
            }

            // The hometown text changes only when both province and city are non-empty, otherwise
            // the layout hint stays.
            hometown = profileInfo.hometown;
            if (hometown != null && !CollectionUtils.isEmpty(hometown.getProvince()) && !CollectionUtils.isEmpty(hometown.getCity())){
                hometownText.setText(String.format("%s %s", hometown.getProvince(), hometown.getCity()));
                hometownText.setTextColor(ThemeUtils.getColor(this, android.R.attr.textColorSecondary));
            }
            if (!CollectionUtils.isEmpty(profileInfo.getSignature())){
                signatureText.setText(profileInfo.getSignature());
                signatureText.setTextColor(ThemeUtils.getColor(this, android.R.attr.textColorSecondary));
            }

            if (profileInfo.getProfession() != null){
                personCareer = profileInfo.getProfession();
                refreshCareer();
            }

            // Tag titles are joined with a comma after every index except the last one, and null
            // items are skipped.
            if (!CollectionUtils.isEmpty(profileInfo.getTags())) {
                StringBuilder tagNameBuilder = new StringBuilder();
                int size = profileInfo.getTags().size();

                for (int idx = 0; idx < profileInfo.getTags().size(); idx++) {
                    UserTagItem tagItem = profileInfo.getTags().get(idx);
                    if (tagItem == null) {
                        continue;
                    }
                    tagNameBuilder.append(tagItem.title);
                    if (idx != size - 1) {
                        tagNameBuilder.append(",");
                    }
                }
                labelText.setText(tagNameBuilder.toString());
                labelText.setTextColor(ThemeUtils.getColor(this, android.R.attr.textColorSecondary));
            }

            // Shares the profile's list. refreshBeenPlaces shows the joined names, or the hint
            // when the list is empty.
            beenLocations = profileInfo.beenLocations;
            refreshBeenPlaces();
        }
    }

    /**
     * Rebuilds the whole wall from scratch: it clears all views, sets the height listener, adds
     * one rounded image per photo, and adds the add button. A remote url is preferred over a local
     * path, and a photo with neither still takes an empty cell.
     */
    private void refreshPhotoWall() {
        if (profileInfo != null) {
            //clear data all
            photoWall.removeAllViews();
            setupPhotoWallLayout();

            if (!CollectionUtils.isEmpty(profileInfo.getPhotos())) {
                // photos is replaced only when the profile list is non-empty. With an empty
                // profile list, photos keeps its previous contents and the count text is not
                // updated.
                photos = profileInfo.getPhotos();
                //add real data
                photoCountText.setText(String.format("%d/8", photos.size()));
                for (int i = 0; i < profileInfo.getPhotos().size(); i++) {
                    PhotoInfo photo = photos.get(i);
                  PaintView roundedImageView =new PaintView(this);
                    if (!CollectionUtils.isEmpty(photo.getUrl())) {
                        roundedImageView.uri(ImageUrlUtils.toUri(photo.getUrl()))
                                .placeHolder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                                .scaleType(ImageView.ScaleType.CENTER_CROP)
                                .radius(DisplayUtils.dipToPx(this,3))
                                .load();
                    } else if (!CollectionUtils.isEmpty(photo.getLocalPath())) {
                        roundedImageView.uri(ImageUrlUtils.fileToUri(new File(photo.getLocalPath())))
                                .placeHolder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                                .scaleType(ImageView.ScaleType.CENTER_CROP)
                                .radius(DisplayUtils.dipToPx(this,3))
                                .load();
                    }
                    photoWall.addView(roundedImageView);
                }
                // The add button appears only while fewer than 8 photos exist. At 8, only the
                // photos are shown.
                if(photos.size()<=7){
                    addAddPhotoButton();
                }
            } else {
                addAddPhotoButton();
            }
        }
    }

    private void setupPhotoWallLayout() {
        // The height is set after layout, when the photo wall's layout params exist. The listener
        // is added again on every refresh and removes itself after its first run.
        photoWall.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        final int padding = DisplayUtils.dipToPx(ProfileEditActivity.this, 5);
                        final int ctnWidth = DisplayUtils.getScreenWidth(ProfileEditActivity.this);
                        ViewGroup.LayoutParams params = photoWall.getLayoutParams();
                        // 设置photoWall的高度
                        if (!CollectionUtils.isEmpty(photos)) {
                            if (photos.size() <= 3) {
                                params.height = ctnWidth / 4;
                            } else if (photos.size() <= 8) {
                                params.height = ctnWidth / 2 - padding;
                            } else {
                                params.height = ctnWidth * 3 / 4 - padding * 2;
                            }
                        }
                        photoWall.setLayoutParams(params);

                        // JELLY_BEAN renamed the remove method, so older devices use the earlier
                        // name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            photoWall.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            photoWall.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
    }

    private void addAddPhotoButton() {
        PaintView morePhotoBtn = new PaintView(this);
        morePhotoBtn.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableProfileAddPic));
        morePhotoBtn.radius(3);
        morePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks again at tap time, because photos can reach 8 after the button was built.
                if (photos.size() >= 8) {
                    UiHelper.showToast(ProfileEditActivity.this, getResources().getString(R.string.album_photo_count_max, 8));
                } else {
                    if (loadingView.getVisibility() != View.VISIBLE) {
                        // The picker's answer returns to onActivityResult under the same request
                        // code 541, where the first picture is sent to the crop screen.
                        UiHelper.openPictureChooser(ProfileEditActivity.this, 541, true);
                    }
                }
            }
        });
        photoWall.addView(morePhotoBtn);
    }

    private void refreshBeenPlaces() {
        // An empty or null list shows the hint string in the tertiary color. hasUnsavedChanges
        // compares against that hint text.
        if (CollectionUtils.isEmpty(beenLocations)) {
            beenPlacesText.setText(getResources().getString(R.string.places_have_bean));
            beenPlacesText.setTextColor(ThemeUtils.getColor(this, android.R.attr.textColorTertiary));
        } else {
            String beenLocationsStr = joinLocations(beenLocations);
            beenPlacesText.setText(beenLocationsStr);
            beenPlacesText.setTextColor(ThemeUtils.getColor(this, android.R.attr.textColorSecondary));
        }
    }

    /**
     * Joins names with commas, for example ["A","B"] becomes "A,B". It returns null for an empty
     * or null list, so callers check for emptiness before using the result.
     */
    private String joinLocations(ArrayList<String> beenLocations) {
        String beenLocationsStr = null;
        if (!CollectionUtils.isEmpty(beenLocations)) {
            StringBuilder beenLocationsBuilder = new StringBuilder();
            for (int idx = 0; idx < beenLocations.size(); idx++) {
                if (idx == 0) {
                    beenLocationsBuilder.append(beenLocations.get(idx));
                } else {
                    beenLocationsBuilder.append(",");
                    beenLocationsBuilder.append(beenLocations.get(idx));
                }
            }
            beenLocationsStr = beenLocationsBuilder.toString();
        }
        return beenLocationsStr;
    }

    /**
     * Builds a two-item menu: index 0 opens the picture viewer and index 1 deletes the photo. The
     * dialog is dismissed after either choice.
     */
    private void showPhotoMenu(final PhotoInfo info, final int position) {
        ArrayList<CommonMenuDialog.CommonMenuDialogAdapter.MenuItem> values = new ArrayList<>();
        values.add(new CommonMenuDialog.CommonMenuDialogAdapter.MenuItem("查看原图", 0, R.color.download_normal_color));
        values.add(new CommonMenuDialog.CommonMenuDialogAdapter.MenuItem("删除", 1, R.color.download_normal_color));
        photoMenuDialog = new CommonMenuDialog(this, values, new CommonMenuDialog.CommonMenuDialogAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int index, Object object) {
                if (index == 0) {
                    // The viewer list comes from profileInfo.getPhotos(), each photo using its url
                    // or else its local path. Photos with neither are left out, and position is
                    // passed on unchanged.
                    final ArrayList<String> ids = new ArrayList<>();
                    for (PhotoInfo photoInfo : profileInfo.getPhotos()) {
                        if (!CollectionUtils.isEmpty(photoInfo.url)) {
                            ids.add(photoInfo.url);
                        } else if (!CollectionUtils.isEmpty(photoInfo.localPath)) {
                            ids.add(photoInfo.localPath);
                        }
                    }
                    UiHelper.startPictureViewer(ProfileEditActivity.this, ids, position, "");
                } else if (index == 1) {
                    // A single remaining photo cannot be deleted. Otherwise the entry is removed
                    // by object, written back into profileInfo, and the wall is rebuilt.
                    if (photos != null && photos.size() == 1) {
                        UiHelper.showErrorToast(ProfileEditActivity.this, "最后一张头像不能删除");
                    } else {
                        photosChanged = true;
                        photos.remove(info);
                        profileInfo.setPhoto(photos);
                        refreshPhotoWall();
                    }
                }
                photoMenuDialog.dismiss();
            }
        });
        photoMenuDialog.show(null, null);
    }

    @Override
    public void onBackPressed() {
        // The back event is tracked before the decision, and then the same exit path as the header
        // arrow runs.
        EventTracker.getInstance().trackEvent("click_profile_edit_back");
        if (hasUnsavedChanges()) {
            showUnsavedDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int clickViewId = v.getId();
        if (clickViewId == R.id.rly_nick) {
            // The nick row opens only with at least 100 credits or a free change. The start text
            // is the shown nick, which may be the cut text, with the stored nick used only when
            // the view is empty.
            if ((profileInfo != null && profileInfo.getCredits() >= 100) || nickChangeFree){
                    UiHelper.startNickEdit(
                            this,
                            !CollectionUtils.isEmpty(nickText.getText()) ? nickText.getText().toString() : profileInfo != null ? profileInfo.getNick() : "",
                            Constants.ProfileEditType.Nick.Value());
                EventTracker.getInstance().trackEvent("click_profile_edit_nickname");
            } else {
                UiHelper.showToast(this, "您的葫芦不够修改昵称");
            }

        } else if (clickViewId == R.id.rly_gender) {
            // The current gender text is passed as the preselected choice. The answer can come
            // back through onActivityResult or the gender option event.
            UiHelper.startOptionChoose(this, ProfileDataUtils.getGenderList(), genderText.getText().toString(), "性别", Constants.ProfileEditType.Gender.Value());
            EventTracker.getInstance().trackEvent("click_profile_edit_gender");
        } else if (clickViewId == R.id.rly_birthday) {
            // bornTime is null here when the profile had no birthday.
            UiHelper.startBirthdayChoose(this, "出生日期", bornTime, Constants.ProfileEditType.Birthday.Value());
            EventTracker.getInstance().trackEvent("click_profile_edit_birthday");
        } else if (clickViewId == R.id.rly_signature) { // 个性签名
            // The current text is passed even when it is the placeholder. Input is limited to 50
            // characters.
            UiHelper.startTextEdit(this, "个性签名", signatureText.getText().toString(),
                    getResources().getString(R.string.personalized_signature_hint), 50,
                    Constants.ProfileEditType.Signature.Value());
            EventTracker.getInstance().trackEvent("click_profile_edit_signature");
        } else if (clickViewId == R.id.rly_hometown) { // 家乡
            UiHelper.startHometownChoose(this, "家乡", hometown, Constants.ProfileEditType.Hometown.Value());
            EventTracker.getInstance().trackEvent("click_profile_edit_homtown");
        } else if (clickViewId == R.id.rly_career) { // 职业
            UiHelper.startCareerChoose(this, Constants.ProfileEditType.Career.Value(), personCareer);
            EventTracker.getInstance().trackEvent("click_profile_edit_career");
        } else if (clickViewId == R.id.rly_school) { // 上学
            UiHelper.startSchoolChoose(this, schoolText.getText().toString(), school, Constants.ProfileEditType.School.Value());
            EventTracker.getInstance().trackEvent("click_profile_edit_school");
        } else if (clickViewId == R.id.rly_places) { // 去过的地方
            // No request code is passed. The chosen places come back through the save-city event,
            // not through onActivityResult.
            UiHelper.startBeenPlacesChoose(this, beenLocations);
            EventTracker.getInstance().trackEvent("click_profile_edit_been_places");
        } else if (clickViewId == R.id.rly_label) { // 标签
            UiHelper.startTagChoose(this, Constants.ProfileEditType.Label.Value());
            EventTracker.getInstance().trackEvent("click_profile_edit_tags");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // The crop screen answers with its own result code 546.
        if (resultCode == Activity.RESULT_OK || resultCode == 546) {
            // Takes the first selected picture and starts a square crop under request code 542.
            // Its output goes to cameraPicPath, which the check below picks up.
            if (requestCode == 541 && data != null) {

                List<PictureUnit> pictures = data.getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
                if (!CollectionUtils.isEmpty(pictures)) {
                    // 获取裁剪后图片的保存路径
                    cameraPicPath = AppPaths.getCropImagePath();
                    String localPath = pictures.get(0).localPath;
                    UiHelper.startCrop(this, 542, Uri.fromFile(new File(localPath)), Uri
                            .fromFile(new File(cameraPicPath)), 1.0f, 1.0f);
                }
            }
            // This check runs for every result, not just the crop's. The first result that
            // finds a file at cameraPicPath adds it as a local photo. Clearing the path afterwards
            // keeps the same file from being added twice.
            if (LocalPathUtils.exists(cameraPicPath)) {
                // 裁剪后的图片已生成，加入照片墙
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.setLocalPath(cameraPicPath);
                photos.add(photoInfo);
                profileInfo.setPhoto(photos);
                refreshPhotoWall();
                cameraPicPath = null;
                photosChanged = true;
            } else if (data != null) {
                String result = data.getStringExtra(EXTRA_RESULT_STRING);

                if (requestCode == Constants.ProfileEditType.Nick.Value()) {
                    // The returned nick is shown in full, without cutting it to 8 characters.
                    // saveProfile later compares it with the stored nick to decide on the nickname
                    // dialog.
                    nickText.setText(result);
                    nickText.setTextColor(ThemeUtils.getColor(this, android.R.attr.textColorSecondary));
                } else if (requestCode == Constants.ProfileEditType.Gender.Value()) {
                    // The current text serves as the hint, so an empty result keeps the gender
                    // shown before.
                    setOptionalText(genderText, genderText.getText().toString(), result);
                } else if (requestCode == Constants.ProfileEditType.Birthday.Value()) {
                    bornTime = data.getParcelableExtra("BORN_TIME");
                    if(bornTime != null){
                        // Parts are joined without zero padding, so month 5 appears as "-5-"
                        // instead of "-05-". The same text is later parsed with dateFormat.
                        birthdayText.setText(String.format("%s-%s-%s",bornTime.getYear(), bornTime.getMonth(), bornTime.getDay()));
                    }

                } else if (requestCode == Constants.ProfileEditType.Signature.Value()) {
                    // An empty signature shows the placeholder string. submitProfileEdit and
                    // hasUnsavedChanges treat that placeholder as no signature.
                    if (CollectionUtils.isEmpty(result)) {
                        signatureText.setText(getResources().getString(R.string.personalized_signature));
                        signatureText.setTextColor(ThemeUtils.getColor(this, android.R.attr.textColorTertiary));
                    } else {
                        signatureText.setText(result);
                        signatureText.setTextColor(ThemeUtils.getColor(this, android.R.attr.textColorSecondary));
                    }
                } else if (requestCode == Constants.ProfileEditType.Hometown.Value()) {
                    // A null result leaves the text alone but clears hometown, so the next save
                    // sends no city id. A hometown missing its province or city shows the hint.
                    hometown = data.getParcelableExtra("USER_HOMETOWN");
                    if (hometown != null){
                        if (!CollectionUtils.isEmpty(hometown.getProvince()) && !CollectionUtils.isEmpty(hometown.getCity())){
                            result = String.format("%s %s", hometown.getProvince(), hometown.getCity());
                            setOptionalText(hometownText, getResources().getString(R.string.choose_hometown), result);
                        } else {
                            setOptionalText(hometownText, getResources().getString(R.string.choose_hometown), "");
                        }
                    }

                } else if (requestCode == Constants.ProfileEditType.Career.Value()) {
                    personCareer = data.getParcelableExtra("PERSON_CAREER_CHOOSE");
                    refreshCareer();

                } else if (requestCode == Constants.ProfileEditType.School.Value()) {
                    // school is replaced by whatever came back. The text changes only when the
                    // name is non-empty and the time is positive, using the same two-digit rule as
                    // fillProfileViews.
                    school = data.getParcelableExtra("ATTEND_SCHOOL");
                    if (school != null && !CollectionUtils.isEmpty(school.getName()) && school.getTime() > 0){
                        final String schoolTime = String.valueOf(school.getTime());
                        schoolText.setText(String.format("%s %s", school.getName(), String.format("%s级", 4 == schoolTime.length() ? schoolTime.substring(2, schoolTime.length()) : "")));
                        schoolText.setTextColor(ThemeUtils.getColor(this, android.R.attr.textColorSecondary));
                    }

                } else if (requestCode == Constants.ProfileEditType.Label.Value()) {
                    setOptionalText(labelText, getResources().getString(R.string.choose_label), result);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only profileInfo goes into the bundle. It is enough for onCreate to skip the reload and
        // redraw from it.
        outState.putParcelable(ProfileEditActivity.EXTRA_PROFILE_INFO, profileInfo);
    }

    /**
     * An empty text shows the hint in the tertiary color. Other text shows in the secondary color
     * that the loaded fields use.
     */
    private void setOptionalText(TextView textView, String hint, String text) {
        if (CollectionUtils.isEmpty(text)) {
            textView.setText(hint);
            textView.setTextColor(ThemeUtils.getColor(this, android.R.attr.textColorTertiary));
        } else {
            textView.setText(text);
            textView.setTextColor(ThemeUtils.getColor(this, android.R.attr.textColorSecondary));
        }
    }


    /**
     * Both request types show progress. Only an upload also sets the progress label.
     */
    public void onRequestStart(HttpResponse response) {
        if (response.getRequestType() == 1) {
            setProgressText("上传图片");
        }
        showProgress(true);
    }

    @Override
    public void onFailure(HttpResponse response) {
        // The server message is preferred, with a fixed network-error text as fallback. The
        // activity stays open. A failed upload stops the chain, so the profile request is not
        // sent.
        if (response.getRequestType() == 1) {
            UiHelper.showErrorToast(this, !CollectionUtils.isEmpty(response.getMsg()) ? response.getMsg() : "上传图片失败\n网络错误");
        } else if (response.getRequestType() == 2) {
            UiHelper.showErrorToast(this, !CollectionUtils.isEmpty(response.getMsg()) ? response.getMsg() : "修改个人信息失败\n网络错误");
        }
        showProgress(false);
    }

    @Override
    public void onSuccess(HttpResponse response) {
        if (response.getRequestType() == 1) {
            // Stores the server url and fid on the photo at the uploader's index, then continues
            // the chain from the next index.
            setPhotoUploadResult(photoUploader.getIndex(), (HTUploadInfo) response.getData());
            uploadPhoto(photoUploader.getIndex() + 1);
        } else if (response.getRequestType() == 2) {
            showProgress(false);
            // Status 1 shows the server message if there is one. Otherwise the toast text depends
            // on updateType, and the rest of the app is told the profile changed. Any other status
            // shows a mapped error, or the raw message when no mapping exists.
            if (response.getStatus() == 1) {
                if(!CollectionUtils.isEmpty(response.getMsg()))  {
                    UiHelper.showToast(this,response.getMsg());
                }
                else {
                    if (updateType == 0){
                        UiHelper.showSuccessToast(this,"修改个人信息成功，本次修改不涉及昵称，不扣葫芦");
                    }
                    else {
                        UiHelper.showSuccessToast(this,"修改个人信息成功");
                    }
                }
                BroadcastRegistry.notifyProfileUpdated();
            } else {
                String errorMessage = ErrorMessageUtils.getErrorMessage(response.getErrorCode(), response.getMsg());
                if(CollectionUtils.isEmpty(errorMessage)){
                    errorMessage = response.getMsg();
                }
                UiHelper.showErrorToast(this, errorMessage);
            }
            // The screen closes after every profile update answer, whether the status says success
            // or failure.
            finish();
        }
    }


    /**
     * Fills profileRequest from the edited fields and starts the upload chain. The request itself
     * runs only after every local photo has uploaded. The nick comes from profileInfo, not the
     * text view, so a new nick is sent only after onRecvUpdateNick has stored it there. It returns
     * false only when no profile is loaded.
     */
    private boolean submitProfileEdit() {
        if (profileInfo == null) {
            return false;
        }
        profileRequest.setNick(profileInfo.getNick());
        profileRequest.setGender("女".equals(genderText.getText().toString()) ? 1 : 2);
        if (hometown != null){
            profileRequest.setHometownCityId(hometown.getCityId());
        }

        if (personCareer != null) {
            profileRequest.setWorkIndustry(personCareer.getProfessionAspect());
            profileRequest.setWorkIndustryDetail(personCareer.getProfessionDetail());
            profileRequest.setWorkCompany(personCareer.getCompany());
            profileRequest.setWorkPosition(personCareer.getPosition());
        }
        if(school != null){
            profileRequest.setSchoolName(school.getName());
            profileRequest.setSchoolEnteryear(String.valueOf(school.getTime()));
        }

        // An empty string is sent when no places are chosen, so clearing the list also goes to the
        // server.
        if(CollectionUtils.isEmpty(beenLocations)){
            profileRequest.setBeenLocation("");
        } else {
            profileRequest.setBeenLocation(joinLocations(beenLocations));
        }

        // A birthday text that does not parse, such as the layout default, is logged. The request
        // then keeps any birthday set by an earlier call.
        try {
            Date birthDate = dateFormat.parse(birthdayText.getText().toString());
            profileRequest.setBirthday(birthDate.getTime());
        } catch (ParseException e) {
            Logger.e(TAG, "Couldn't parse date, save birthday error: ", e);
        }

        String signature = signatureText.getText().toString();
        // The signature is set only when it is non-empty and not the placeholder, so clearing the
        // signature adds nothing to the request.
        if (!CollectionUtils.isEmpty(signature) && !getResources().getString(R.string.personalized_signature).equals(signature)) {
            profileRequest.setSignature(signature);
        }
        uploadPhoto(0);
        return true;
    }

    private void collectPhotoFids() {
        // Joins each photo's fid with commas in wall order, for example "a,b,c". With no photos
        // the images field is not set.
        if (!CollectionUtils.isEmpty(photos)) {
            StringBuilder fids = new StringBuilder();
            for (int idx = 0; idx < photos.size(); idx++) {
                PhotoInfo photoInfo = photos.get(idx);
                fids.append(String.valueOf(photoInfo.getFid()));
                if (idx != photos.size() - 1) {
                    fids.append(",");
                }
            }
            profileRequest.setImages(fids.toString());
        }
    }

    /**
     * Walks photos from index onward. It uploads only an entry with id other than -1, no url, no
     * fid and an existing local file, and it returns to wait for onSuccess. Other entries are
     * skipped by recursion. Example: [remote, local, remote] uploads index 1 only. When index
     * reaches the size, the fids are joined and the profile request runs.
     */
    protected void uploadPhoto(int index) {
        if (index < photos.size()) {
            PhotoInfo photo = photos.get(index);
            if (photo.id != -1 && CollectionUtils.isEmpty(photo.url)
                    && CollectionUtils.isEmpty(photo.fid) && LocalPathUtils.exists(photo.localPath)) {
                photoUploader.setRequestType(1);
                photoUploader.setIndex(index);
                photoUploader.setFilePath(photo.localPath);
                photoUploader.setCallback(this);
                photoUploader.execute();
            } else {
                uploadPhoto(index + 1);
            }
        } else {
            collectPhotoFids();
            profileRequest.execute();
        }
    }


    /**
     * Writes into the entry at the index the upload started with, so photos must not be reordered
     * or shrunk while an upload is running.
     */
    private void setPhotoUploadResult(int uploadingID, HTUploadInfo result) {
        photos.get(uploadingID).url = result.getUrl();
        photos.get(uploadingID).fid = result.getFid();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The dialog is dismissed and eventCallback is unregistered so no handler runs against a
        // destroyed activity.
        if (unsavedDialog != null) {
            unsavedDialog.dismiss();
        }
        photoWall.removeCallbacks();
        EventNotifyCenter.remove(eventCallback);
    }

    /**
     * Handlers are matched to events by the message numbers in their annotations.
     */
    private CallbackHandler eventCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 563)
        public void onRecvProfileInfo(String tag, boolean status, ProfileInfo info, long uid) {
            // Accepts only replies tagged for this screen and for the signed-in user's id, so
            // profile loads made elsewhere are ignored.
            if (TAG.equals(tag) && AccountManager.getInstance().isLogin() && AccountManager.getInstance().getUserid() == uid) {
                showProgress(false);
                // On success, photos, fields and edit state are rebuilt from the new profile.
                if (status && info != null) {
                    loadingLayout.showContentView();
                    profileInfo = info;
                    refreshPhotoWall();
                    fillProfileViews();
                } else {
                    // Current state 0 shows the full error view with retry. Any other state keeps
                    // the content and only shows a toast.
                    if (loadingLayout.getCurrentState() == 0){
                        loadingLayout.showErrorView();
                    } else {
                        UiHelper.showErrorToast(ProfileEditActivity.this, getResources().getString(R.string.refresh_profile_failed));
                    }
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 561)
        public void onRecvFreeNickChangeNum(boolean status, NickChangeNumInfo info) {
            if (status){
                // On failure nickChangeFree keeps its previous value, false if never set.
                nickChangeFree = info.isFree();
            } else {
                UiHelper.showErrorToast(ProfileEditActivity.this, "检查改名失败\n网络问题");
            }
        }

        @EventNotifyCenter.MessageHandler(message = 562)
        public void onRecvUpdateNick(boolean success, String nickName, String message) {
            // Hides the progress shown when the nickname change was confirmed.
            showProgress(false);
            if (!success) {
                UiHelper.showErrorToast(ProfileEditActivity.this, message);
            } else {
                // The nick is changed on the server first. Only after that succeeds is the rest of
                // the profile saved with the new nick. On failure the save stops and an error toast is shown.
                profileInfo.nick = nickName;
                submitProfileEdit();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1284)
        public void onRecvProfileOption(String optionValue, int optionType) {
            if (optionType == Constants.ProfileEditType.Gender.Value()) {
                // Like the result path, the current text is the fallback, so an empty value keeps
                // the shown gender.
                setOptionalText(genderText, genderText.getText().toString(), optionValue);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1293)
        public void onRecvSaveCity(ArrayList<String> beenLocations) {
            // Replaces the list and redraws the text. hasUnsavedChanges finds the change by
            // comparing that text with the stored list.
            ProfileEditActivity.this.beenLocations = beenLocations;
            refreshBeenPlaces();
        }

    };

    /**
     * Copies each photo's url and fid into a new PictureUnit in wall order. A null photo list
     * gives an empty result.
     */
    private List<PictureUnit> buildPictureUnits() {
        List<PictureUnit> pictureUnitList = new ArrayList<>();
        if (photos != null) {
            for (PhotoInfo photoInfo : photos) {
                PictureUnit pictureUnit = new PictureUnit();
                pictureUnit.url = photoInfo.getUrl();
                pictureUnit.fid = String.valueOf(photoInfo.getFid());
                pictureUnitList.add(pictureUnit);
            }
        }
        return pictureUnitList;
    }

    /**
     * Shows the career only when a profession detail exists. Detail alone shows the detail; detail
     * and position give "detail-position"; detail and company give "detail-company"; company and
     * position together give company followed by position with no detail. With no detail, the hint
     * shows in the tertiary color and the icon is removed.
     */
    private void refreshCareer(){
        String careerStr = getResources().getString(R.string.choose_career);
        Drawable drawable;
        if (personCareer != null && !CollectionUtils.isEmpty(personCareer.getProfessionDetail())) {
            String company = personCareer.getCompany();
            String position = personCareer.getPosition();
            if (CollectionUtils.isEmpty(company) && CollectionUtils.isEmpty(position)) {
                careerStr = personCareer.getProfessionDetail();
            } else if (CollectionUtils.isEmpty(company) && !CollectionUtils.isEmpty(position)) {
                careerStr = personCareer.getProfessionDetail() + "-" + position;
            } else if (!CollectionUtils.isEmpty(company) && CollectionUtils.isEmpty(position)) {
                careerStr = personCareer.getProfessionDetail() + "-" + company;
            } else {
                careerStr = company + position;
            }
            careerText.setText(careerStr);
            careerText.setTextColor(ThemeUtils.getColor(this, android.R.attr.textColorSecondary));
            drawable = ProfileDataUtils.getProfessionIcon(this, personCareer.getProfessionAspect());
            careerText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            careerText.setText(careerStr);
            careerText.setTextColor(ThemeUtils.getColor(this, android.R.attr.textColorTertiary));
            careerText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Each field is checked in turn, and the first one that differs returns true. A field counts
     * as unchanged when its shown value is empty, is the placeholder or cut text, or equals the
     * stored value. With no loaded profile it reports no changes.
     */
    private boolean hasUnsavedChanges() {
        if (profileInfo == null) {
            return false;
        }

        if (!photosChanged) {
            if (CollectionUtils.isEmpty(nickText.getText().toString())
                    || nickText.getText().toString().endsWith("..")
                    || nickText.getText().toString().equals(profileInfo.getNick())) {
                if (CollectionUtils.isEmpty(genderText.getText().toString())
                        || ("女".equals(genderText.getText().toString()) ? 1 : 2) == profileInfo
                        .getGender()) {
                    // An unparsable birthday text counts as unchanged. A parsed value is compared
                    // with the stored milliseconds, so a stored 0 with a chosen date counts as a
                    // change.
                    if (!CollectionUtils.isEmpty(birthdayText.getText().toString())) {
                        try {
                            Date birthday = dateFormat.parse(birthdayText.getText().toString());
                            if (birthday.getTime() != profileInfo.getBirthday()) {
                                return true;
                            }
                        } catch (ParseException e) {
                            Logger.e(TAG, "Couldn't parse date, save birthday error: ", e);
                        }
                    }

                    if (CollectionUtils.isEmpty(signatureText.getText().toString()) || signatureText.getText().toString().equals(getResources().getString(R.string.personalized_signature))
                            || signatureText.getText().toString().equals(profileInfo.getSignature())) {
                        // A missing hometown on either side counts as unchanged, and so does an
                        // empty province or city on the edited side.
                        if (hometown == null || profileInfo.getHometown() == null
                                || ((CollectionUtils.isEmpty(hometown.getProvince()) || hometown.getProvince().equals(profileInfo.getHometown().getProvince())) && (CollectionUtils.isEmpty(hometown.getCity()) || hometown.getCity().equals(profileInfo.getHometown().getCity())))) {

                            // For each of aspect, detail, company and position, the pair counts as
                            // unchanged only when both are empty, or both are set and equal.
                            // Because && binds tighter than ||, this whole chain applies only when
                            // both career objects exist.
                            if (personCareer == null || profileInfo.getProfession() == null
                                    || (!CollectionUtils.isEmpty(personCareer.getProfessionAspect()) || CollectionUtils.isEmpty(profileInfo.getProfession().getProfessionAspect()))
                                    && (CollectionUtils.isEmpty(personCareer.getProfessionAspect()) || !CollectionUtils.isEmpty(profileInfo.getProfession().getProfessionAspect()))
                                    && (CollectionUtils.isEmpty(personCareer.getProfessionAspect()) || CollectionUtils.isEmpty(profileInfo.getProfession().getProfessionAspect()) || personCareer.getProfessionAspect().equals(profileInfo.getProfession().getProfessionAspect()))
                                    && (!CollectionUtils.isEmpty(personCareer.getProfessionDetail()) || CollectionUtils.isEmpty(profileInfo.getProfession().getProfessionDetail()))
                                    && (CollectionUtils.isEmpty(personCareer.getProfessionDetail()) || !CollectionUtils.isEmpty(profileInfo.getProfession().getProfessionDetail()))
                                    && (CollectionUtils.isEmpty(personCareer.getProfessionDetail()) || CollectionUtils.isEmpty(profileInfo.getProfession().getProfessionDetail()) || personCareer.getProfessionDetail().equals(profileInfo.getProfession().getProfessionDetail()))
                                    && (!CollectionUtils.isEmpty(personCareer.getCompany()) || CollectionUtils.isEmpty(profileInfo.getProfession().getCompany()))
                                    && (CollectionUtils.isEmpty(personCareer.getCompany()) || !CollectionUtils.isEmpty(profileInfo.getProfession().getCompany()))
                                    && (CollectionUtils.isEmpty(personCareer.getCompany()) || CollectionUtils.isEmpty(profileInfo.getProfession().getCompany()) || personCareer.getCompany().equals(profileInfo.getProfession().getCompany()))
                                    && (!CollectionUtils.isEmpty(personCareer.getPosition()) || CollectionUtils.isEmpty(profileInfo.getProfession().getPosition()))
                                    && (CollectionUtils.isEmpty(personCareer.getPosition()) || !CollectionUtils.isEmpty(profileInfo.getProfession().getPosition()))
                                    && (CollectionUtils.isEmpty(personCareer.getPosition()) || CollectionUtils.isEmpty(profileInfo.getProfession().getPosition()) || personCareer.getPosition().equals(profileInfo.getProfession().getPosition()))) {

                                // The school counts as unchanged when either side is missing, or
                                // when the names match (or the edited name is empty) and the times
                                // are equal.
                                if (school == null || profileInfo.getSchool() == null
                                        || ((CollectionUtils.isEmpty(school.getName()) || school.getName().equals(profileInfo.getSchool().getName())) && school.getTime() == profileInfo.getSchool().getTime())) {

                                    String beenLocationStr = joinLocations(profileInfo.getBeenLocations());
                                    String hintStr = getResources().getString(R.string.places_have_bean);
                                    String beenPlacesTextStr = beenPlacesText.getText().toString();
                                    // Places are compared through the shown text. With no stored
                                    // places the text must still be the hint, and otherwise it
                                    // must equal the stored list joined with commas.
                                    if ((CollectionUtils.isEmpty(beenLocationStr) && !beenPlacesTextStr.equals(hintStr))
                                            || (!CollectionUtils.isEmpty(beenLocationStr) && !beenPlacesTextStr.equals(beenLocationStr))) {
                                        return true;
                                    }
                                } else return true;
                            } else return true;
                        } else return true;
                    } else return true;
                } else return true;
            } else return true;
        } else return true;

        return false;
    }

    private void showUnsavedDialog() {
        final int color = ThemeUtils.getColor(this, R.attr.textColorGreen);

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_type_secondary, null);

        final TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText("温馨提示");
        title.setTextColor(color);

        TextView msg = (TextView) view.findViewById(R.id.tv_msg);
        msg.setText("你的资料已经修改，退出前要保存吗？");

        TextView btnLeft = (TextView) view.findViewById(R.id.tv_left_choice);
        btnLeft.setText("不保存");
        btnLeft.setTextColor(color);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving. Edits to profileInfo, such as deleted or added photos,
                // are not sent.
                unsavedDialog.dismiss();
                finish();
                EventTracker.getInstance().trackEvent("click_profile_edit_quit_dialog_not_save");
            }
        });

        TextView btnRight = (TextView) view.findViewById(R.id.tv_right_choice);
        btnRight.setText("保存");
        btnRight.setTextColor(color);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unsavedDialog.dismiss();
                // Saving may still open the nickname dialog first. The activity closes later from
                // onSuccess.
                saveProfile();
                EventTracker.getInstance().trackEvent("click_profile_edit_quit_dialog_save");
            }
        });

        unsavedDialog.show(view);
    }

    /**
     * The message depends on whether the change is free. The right button starts the server nick
     * change, and its answer event submits the profile. The left button submits right away with
     * the stored nick, so the typed nick is dropped.
     */
    private void showNickChangeDialog(boolean isFree, final String newNick) {
        String msg = null;

        if (isFree){
            msg = getResources().getString(R.string.dialog_msg_nick_change_free);
        } else {
            msg = getResources().getString(R.string.dialog_msg_nick_change_nofree);
        }

        final ChoiceDialog dialog = new ChoiceDialog(mContext);
        dialog.setTitleVisible(false);
        dialog.setMessage(msg);
        dialog.setLeftChoiceText("不改昵称");
        dialog.setRightChoiceText("改昵称");
        dialog.setRightChoiceColor(ThemeUtils.getColor(mContext, R.attr.textColorGreen));

        dialog.setCallback(new ChoiceDialog.ChoiceListener() {
            @Override
            public void onLeftChoice() {
                dialog.dismiss();
                updateType = 0;
                submitProfileEdit();
                EventTracker.getInstance().trackEvent("click_profile_edit_nickname_dialog_not_modify");
            }

            @Override
            public void onRightChoice() {
                dialog.dismiss();
                // Progress stays up until onRecvUpdateNick hides it. updateType 1 makes the later
                // success toast leave out the note that no credits were used.
                showProgress(true);
                updateType = 1;
                ProfileManager.getInstance().updateNick(newNick);
                EventTracker.getInstance().trackEvent("click_profile_edit_nickname_dialog_modify");
            }

            @Override
            public void onCenterChoice() {

            }
        });
        dialog.showDialog();
    }
}
