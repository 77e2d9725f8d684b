/*
 * Shows a user's profile page, either the signed-in user's own or another user's. The page is
 * filled from a ProfileInfo passed in the launching Intent or loaded through ProfileManager, whose
 * reply comes back through the event handler and is filtered by this screen's TAG and user id.
 * bindProfile is the one path that pushes the current profileInfo into the views: it first
 * arranges the layout for one of two display models, then fills names, counts, medals, text
 * details and tags. For another user's profile, a friendship check sets the follow label, and the
 * follow button either follows at once or asks for confirmation before unfollowing; both paths are
 * refused while the signed-in account's cached state is LOCK, ACCOUNT_APPEALING or BANNED_SAY.
 * onSuccess and onFailure serve every HttpCallback here and branch on the request type, while a
 * profile report goes through ProfileManager and returns on its own event.
 */
package com.welvavan.ui.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.data.Medal;
import com.welvavan.data.other.UserStatus;
import com.welvavan.data.profile.PhotoInfo;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.framework.base.widget.dialog.CommonMenuDialog;
import com.welvavan.framework.base.widget.dialog.CommonMenuDialog.CommonMenuDialogAdapter;
import com.welvavan.http.base.HttpCallback;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.profile.FriendshipCheck;
import com.welvavan.http.profile.FriendshipFollow;
import com.welvavan.image.drawee.controller.BaseControllerListener;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.utils.CategoryColors;
import com.welvavan.utils.RoleUtils;
import com.welvavan.utils.SkinUtils;
import com.welvavan.utils.StringUtils;
import com.welvavan.utils.TimeUtils;
import com.welvavan.widget.Constants;
import com.welvavan.widget.PhotoWallGridView;
import com.welvavan.widget.ZoomScrollView;
import com.welvavan.widget.profile.TagBottomView;
import com.welvavan.widget.textview.EmojiTextView;
import com.simple.colorful.ThemeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//查看个人资料
public class ProfileDetailActivity extends HTBaseLoadingActivity implements View.OnClickListener, HttpCallback {

    /**
     * Tag passed with every ProfileManager request from this screen. The profile and report
     * handlers drop events whose tag differs. Every instance of this activity shares the same tag,
     * which is why the profile handler also compares user ids.
     */
    private static final String TAG = "ProfileDetailActivity";

    /**
     * Intent extra keys read in onCreate: the user id (a long, defaulting to 0), an optional
     * already-loaded ProfileInfo parcelable, and whether the profile belongs to someone other than
     * the signed-in user (false when the extra is missing).
     */
    public static final String EXTRA_USER_ID = "USER_ID";
    public static final String EXTRA_PROFILE_INFO = "PROFILE_INFO";
    public static final String EXTRA_PROFILE_IS_OTHER = "PROFILE_IS_OTHER";

    /**
     * Values of ProfileInfo.model. MODEL_DEFAULT shows the photo-wall background with zoom and an
     * opaque title bar. MODEL_PHOTO_WALL shows the space background, pulls the page up under the
     * title bar and fades the title bar in on scroll. Any other value arranges nothing and loads
     * no background.
     */
    public static final int MODEL_DEFAULT = 0;
    public static final int MODEL_PHOTO_WALL = 1;

    /**
     * Container whose top margin updateLayoutForModel sets: zero in the default model, and minus
     * the title bar height in the photo-wall model.
     */
    private ViewGroup pageRoot;

    /**
     * Profile currently on screen. It is null until it arrives through the Intent or the profile
     * event; bindProfile and onClick do nothing while it is null, and the update helpers assume it
     * is set.
     */
    private ProfileInfo profileInfo;
    private long userId;
    /**
     * Whether the profile belongs to another user. The initializer is overwritten in onCreate
     * whenever an Intent exists, where a missing extra yields false. It controls the follow bar,
     * the last-login and location lines, the edit menu, and whether taps open space settings.
     */
    private boolean isOther = true;
    /**
     * Set when the Intent already carried a profile, so that the onResume following onCreate does
     * not fetch it again. It is cleared on that first resume, so every later resume refreshes.
     */
    private boolean skipNextResume;
    private Context mContext;

    private View topicLayout;
    private View commentLayout;
    private View favoriteLayout;
    private View medalLayout;
    private View gradientsView;
    /**
     * Medal image slots, added in initViews in reverse id order, so medal index 0 lands in
     * iv_medal6. The list size caps how many medals updateMedals can show.
     */
    private List<PaintView> mPaintViews;

    private PipelineView spaceBackground;
    private TextView topicCountText;
    private TextView commentCountText;
    private TextView favoriteCountText;
    private EmojiTextView signText;
    private TextView hometownText;
    private EmojiTextView jobText;
    private TextView schoolText;
    private TagBottomView tagBottomView;
    /**
     * Background shown in MODEL_DEFAULT; spaceBackground above is the one shown in
     * MODEL_PHOTO_WALL. Both load the same space image url.
     */
    private PipelineView photoWallBackground;
    private PhotoWallGridView photoWallGrid;

    private ZoomScrollView scrollView;
    private RelativeLayout wallpaperLayout;
    private RelativeLayout nickRoot;
    private LinearLayout profileContent;
    private LinearLayout otherFollowLayout;
    private RelativeLayout followButton;
    private RelativeLayout complaintButton;
    private View bottomSplit;
    private View blockOne;
    private View blockTwo;
    private View blockThree;
    private View splitVertical1;
    private View splitVertical2;

    private EmojiTextView nickText;
    private TextView followingText;
    private TextView followerText;
    private TextView distanceText;
    private TextView timeText;
    private TextView levelText;
    private TextView genderText;
    private TextView identityTitleText;
    private TextView integralText;
    private TextView huluText;
    private TextView followText;

    private FriendshipCheck profileRequest = new FriendshipCheck();//检查关注状态的request
    private FriendshipFollow followRequest = new FriendshipFollow();//关注状态的request
    /**
     * Whether the signed-in user follows this profile. It is set from the friendship check, then
     * flipped locally after each successful follow request rather than queried again.
     */
    private boolean isFollowing = false;
    /**
     * Friendship code that picks the follow label in updateFollowText. It starts at 3, is replaced
     * by the friendship check's value, and onSuccess steps it after each follow change.
     */
    private int followState = 3;
    /**
     * Number of photo-wall pages last built, so updatePhotoWall adds or removes only the
     * difference.
     */
    private int photoPageCount = 0;
    /**
     * Model the layout was last arranged for. -1 matches no model, so the first bindProfile always
     * runs updateLayoutForModel.
     */
    private int lastModel = -1;
    /**
     * Status of the signed-in account from event 1798. While it is null, both follow paths treat
     * the account as NORMAL.
     */
    private UserStatus userStatus;
    /**
     * Unfollow confirmation menu, kept in a field so its own item listener can dismiss it.
     */
    private CommonMenuDialog menuDialog;

    /**
     * The handler is registered before any request is issued, so no reply can arrive unheard. Then
     * the extras are read, and either the next resume is marked redundant (profile supplied) or
     * the loading state is shown. setupTitleBar and initViews must run before bindProfile, which
     * uses the found views. With no supplied profile, bindProfile does nothing here and content
     * arrives from the onResume request. The signed-in user's status is requested last, for the
     * follow checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_detail);
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);
        mContext = this;
        Intent intent = getIntent();
        if(intent != null) {
            userId = intent.getLongExtra(EXTRA_USER_ID, 0);
            profileInfo = intent.getParcelableExtra(EXTRA_PROFILE_INFO);
            isOther = intent.getBooleanExtra(EXTRA_PROFILE_IS_OTHER, false);
        }
        if(profileInfo != null) {
            skipNextResume = true;
        } else {
            showLoading();
        }
        // Only another user's profile needs a friendship check; loadProfile also prepares the
        // follow request used later.
        if(isOther) {
            loadProfile();
        }
        setupTitleBar();
        initViews();
        bindProfile();
        ProfileManager.getInstance().requestUserStatus(AccountManager.getInstance().getUserid());
    }

    /**
     * Retry path of the loading layout. It asks ProfileManager for the profile again and, for
     * another user, repeats the friendship check with the request already configured in
     * loadProfile.
     */
    @Override
    protected void onReload() {
        super.onReload();
        ProfileManager.getInstance().requestProfile(TAG, userId);
        if (isOther) {
            profileRequest.execute();//如果是他人主页，刷新的时候获取关注状态
        }
    }

    /**
     * Configures both requests but executes only the friendship check (type 1). The follow request
     * (type 2) runs later from toggleFollow or the unfollow menu. onSuccess and
     * onFailure tell them apart by request type.
     */
    private void loadProfile() {
        followRequest.setUserId(userId);
        followRequest.setRequestType(2);
        followRequest.setCallback(this);//follow
        profileRequest.setUserId(userId);
        profileRequest.setRequestType(1);
        profileRequest.setCallback(this);
        profileRequest.execute();
    }

    /**
     * Every resume except the one skipped after onCreate fetches the profile again, so changes
     * made on screens opened from here appear on return. The reply arrives in onRecvProfileInfo.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(skipNextResume) {
            skipNextResume = false;
        } else {
            ProfileManager.getInstance().requestProfile(TAG, userId);
        }
    }

    /**
     * Receives ModuleEvents messages between registration in onCreate and removal in onDestroy.
     * Each method is routed by the message number in its annotation.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {
        // Handles a profile reply. It is ignored unless the tag is this screen's, a user is logged
        // in, the id matches the one from the Intent and the activity is not finishing. A good
        // reply hides the loading view, replaces profileInfo and rebinds the whole page.
        @EventNotifyCenter.MessageHandler(message = 563)
        public void onRecvProfileInfo(String tag, boolean succ, ProfileInfo info, long userId) {
            if (!TAG.equals(tag)) return;
            if (!AccountManager.getInstance().isLogin()) return;
            if (ProfileDetailActivity.this.userId != userId) return;

            if (isFinishing()) return;
            if (succ && info != null) {
                showContent();//隐藏加载提示标志
                profileInfo = info;
                bindProfile();
            } else {
                // A failed reply may still carry a ProfileInfo; its msg is then shown as an error
                // toast.
                if(info != null) {
                    UiHelper.showErrorToast(mContext, info.msg);
                }
                // On failure the load-failed view is shown only while getLoadingState() returns
                // STATE_LOADING. Otherwise the content already on screen stays.
                if( getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                    showLoadFailed();
                    return;
                }
            }
        }
        // Result of the reportProfile call made from showReportDialog. It hides the progress shown
        // on confirm and toasts the server message, as success or as error.
        @EventNotifyCenter.MessageHandler(message = 600)
        public void onCompliant(String tag, boolean succ, String msg) {
            if (!TAG.equals(tag)) {
                return;
            }
            showProgress(false);
            if(succ) {
                UiHelper.showSuccessToast(mContext, msg);
            } else {
                UiHelper.showErrorToast(mContext, msg);
            }
        }

        // Stores the signed-in user's status requested in onCreate. Replies for other ids, or
        // unsuccessful ones, leave the previous value in place, which may still be null.
        @EventNotifyCenter.MessageHandler(message = 1798)
        public void onRecvUserInfo(long userid, boolean succ, UserStatus info) {
            if (!AccountManager.getInstance().isLogin()) {
                return;
            }
            if (userid != AccountManager.getInstance().getUserid()) {
                return;
            }
            if (succ && info != null && info.isSucc()) {
                userStatus = info;
            }
        }
    };

    /**
     * updateLayoutForModel runs first, so per-model visibility, sizes and colors are in place
     * before data is filled in. Only the background matching the current model is loaded; a model
     * matching neither loads none.
     */
    private void bindProfile() {
        if (profileInfo != null) {
            updateLayoutForModel();
            updateFollowVisibility();
            updatePhotoWall();
            updateTitleBar();
            if (profileInfo.model == MODEL_DEFAULT) {
                loadWallBackground();
            }
            if (profileInfo.model == MODEL_PHOTO_WALL) {
                loadSpaceBackground();
            }
            updateUserInfo();
            updateCounts();
            updateMedals();
            updateDetailTexts();
            updateTags();//显示他的标签
        }
    }

    /**
     * Without an active skin and outside the photo-wall model, the menu and back buttons take
     * icons and backgrounds from theme attributes. Otherwise they use the fixed title-bar button
     * background, with the skin's icon or tint applied on top.
     */
    private void updateTitleBar() {
        if(!SkinUtils.isThemeEnabled() && profileInfo.model != MODEL_PHOTO_WALL) {
            ((ImageView) headerMenuView).setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitlePost));
            headerMenuView.setBackgroundResource(ThemeUtils.getAttrResId(this, R.attr.backgroundTitleBarButton));
            ((ImageView) headerLeftView).setImageDrawable(ThemeUtils.getAttrDrawable(this,
                    R.attr.drawableTitleBack));
            headerLeftView.setBackgroundResource(ThemeUtils.getAttrResId(this, R.attr.backgroundTitleBarButton));
        } else {
            ((ImageView) headerMenuView).setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitlePost));
            headerMenuView.setBackgroundResource(R.drawable.sl_title_bar_button);
            SkinUtils.applySkinIcon(this, (ImageView) headerMenuView, R.drawable.ic_post);
            headerLeftView.setBackgroundResource(R.drawable.sl_title_bar_button);
            ((ImageView) headerLeftView).setImageDrawable(getResources().getDrawable(R.drawable.ic_nav_back));
            SkinUtils.applySkinDrawable(this, ((ImageView) headerLeftView).getDrawable());
        }
    }

    private void updateTags() {
        tagBottomView.setProfileInfo(profileInfo);
    }

    /**
     * The follow and report bar, together with its divider, appears only on another user's
     * profile.
     */
    private void updateFollowVisibility() {
        if (!isOther) {
            bottomSplit.setVisibility(View.GONE);
            otherFollowLayout.setVisibility(View.GONE);
        } else {
            bottomSplit.setVisibility(View.VISIBLE);
            otherFollowLayout.setVisibility(View.VISIBLE);
            otherFollowLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Background for MODEL_PHOTO_WALL. With no space data it shows the local bg_profile image.
     * Otherwise it loads space.imgurl, showing bg_profile while loading and white on error.
     */
    private void loadSpaceBackground() {
        if (profileInfo.space == null){
            spaceBackground.setImageResource(R.drawable.bg_profile);
        } else {
            Config config = Config.defaultConfig();
            config.placeHolder = R.drawable.bg_profile;
            config.errorHolder = R.color.white;
            spaceBackground.loadImage(ImageUrlUtils.toUri(profileInfo.space.imgurl), config, null);
        }
    }

    /**
     * Counts are shown as plain numbers without formatting.
     */
    private void updateCounts() {
        topicCountText.setText(String.valueOf(profileInfo.postCount));
        commentCountText.setText(String.valueOf(profileInfo.commentCount));
        favoriteCountText.setText(String.valueOf(profileInfo.favoriteCount));
    }


    /**
     * The nick is shortened with StringUtils.ellipsize to 8, both for the title cleared in
     * setupTitleBar and for the nick line.
     */
    private void updateUserInfo() {
        setTitleText(StringUtils.ellipsize(profileInfo.getNick(), 8));
        nickText.setText(StringUtils.ellipsize(profileInfo.getNick(), 8));

        // Last-login time appears only for another user with a non-zero time. It must be set
        // before the location line, which reads its visibility.
        if (profileInfo.lastLoginTime != 0 && isOther) {
            timeText.setText(TimeUtils.formatTime(profileInfo.lastLoginTime));
            timeText.setVisibility(View.VISIBLE);
        } else {
            timeText.setVisibility(View.GONE);
        }

        // Location shows only for another user. When the time line is also visible, " · " is
        // appended as a separator; otherwise the location stands alone.
        if (profileInfo.location != null && isOther) {
            distanceText.setVisibility(View.VISIBLE);
            distanceText.setText(timeText.getVisibility() == View.VISIBLE ? profileInfo.location + " \u00b7 " : profileInfo.location);//这里分隔符小点
        } else {
            distanceText.setVisibility(View.GONE);
        }

        levelText.setText(getString(R.string.profile_level, profileInfo.getLevel()));
        // The gender line shows the age as text, with a gender icon on the left and a
        // gender-specific background.
        genderText.setText(String.valueOf(profileInfo.getAge()));
        genderText.setCompoundDrawablesWithIntrinsicBounds(RoleUtils.getGenderDrawable(mContext, profileInfo.getGender()), null, null, null);
        genderText.setBackgroundDrawable(RoleUtils.getGenderBackground(this, profileInfo.getGender()));

        // The integral label prefers the integralNick string. When that is empty, it falls back to
        // the numeric integral clamped at zero, so -5 shows as 0 and 120 as 120.
        String integralNick;
        if (CollectionUtils.isEmpty(profileInfo.integralNick)) {
            integralNick = String.valueOf(profileInfo.getIntegral() < 0 ? 0 : profileInfo.getIntegral());
        } else {
            integralNick = profileInfo.integralNick;
        }
        if (CollectionUtils.isEmpty(profileInfo.getIdentityTitle())){//身份称号
            identityTitleText.setVisibility(View.GONE);
        } else {
            identityTitleText.setVisibility(View.VISIBLE);
            identityTitleText.setText(profileInfo.getIdentityTitle());

            // The identity color is narrowed with an int cast before the label background is built
            // from it.
            Drawable drawable = CategoryColors.createLabelDrawable(mContext, (int) profileInfo.getIdentityColor(), 2);
            CategoryColors.setLabelBackground(identityTitleText, drawable);
        }

        integralText.setText(integralNick);
        huluText.setText(getResources().getString(R.string.format_hulu_count, profileInfo.getCredits()));

        // Both counts pass through StringUtils.formatCount and are put after a fixed prefix,
        // formatted with the default locale.
        followingText.setText(String.format(Locale.getDefault(), "\u5173\u6ce8 %s", StringUtils.formatCount(profileInfo.getFollowingCount())));//关注人数
        followerText.setText(String.format(Locale.getDefault(), "\u7c89\u4e1d %s", StringUtils.formatCount(profileInfo.getFollowerCount())));//粉丝人数
    }

    /**
     * Rearranges views for the profile's model only when it differs from lastModel, so repeated
     * rebinds of the same model skip all of this. lastModel is updated even for an unknown model,
     * which then changes nothing.
     */
    private void updateLayoutForModel() {
        if (lastModel == profileInfo.model) {
            return;
        } else {
            lastModel = profileInfo.model;
        }
        if (profileInfo.model == MODEL_DEFAULT) {
            // Default model: zoomable header, photo-wall background and gradient visible, 29dp
            // dividers, no top offset, and theme colors for blocks, selectors and texts.
            scrollView.setZoomEnabled(true);

            photoWallBackground.setVisibility(View.VISIBLE);
            spaceBackground.setVisibility(View.INVISIBLE);
            gradientsView.setVisibility(View.VISIBLE);

            ViewGroup .LayoutParams splitParams1 = splitVertical1.getLayoutParams();
            ViewGroup .LayoutParams splitParams2 = splitVertical2.getLayoutParams();
            splitParams1.height = UiHelper.dipToPx(mContext, 29);
            splitParams2.height = UiHelper.dipToPx(mContext, 29);
            splitVertical1.setLayoutParams(splitParams1);
            splitVertical2.setLayoutParams(splitParams2);
            splitVertical1.setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.splitColor));
            splitVertical2.setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.splitColor));

            ViewGroup.MarginLayoutParams pageRootParams = (ViewGroup.MarginLayoutParams) pageRoot.getLayoutParams();
            pageRootParams.topMargin = 0;

            // With a skin active, the title bar gets the skin's tab background image loaded from
            // its file path instead of a theme color.
            if(!SkinUtils.isThemeEnabled()) {
                titleBar.setBackgroundColor(ThemeUtils.getColor(this, R.attr.backgroundTitleBar));
            } else {
                HlxTheme hlxTheme = SkinUtils.getCurrentTheme();
                titleBar.setBackgroundDrawable(Drawable.createFromPath(SkinUtils.getTabBackgroundPath(hlxTheme)));
            }

            nickRoot.setBackgroundColor(Color.TRANSPARENT);
            profileContent.setBackgroundColor(Color.TRANSPARENT);
            tagBottomView.setBackgroundColor(Color.TRANSPARENT);

            blockOne.setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.splitColorDim));
            blockTwo.setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.splitColorDim));
            blockThree.setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.splitColorDim));

            followingText.setTextColor(ThemeUtils.getColor(mContext, R.attr.zoneSubcategoryHotColor));
            followerText.setTextColor(ThemeUtils.getColor(mContext, R.attr.zoneSubcategoryHotColor));
            distanceText.setTextColor(ThemeUtils.getColor(mContext, R.attr.zoneSubcategoryHotColor));
            timeText.setTextColor(ThemeUtils.getColor(mContext, R.attr.zoneSubcategoryHotColor));

            topicLayout.setBackgroundDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.listSelector));
            commentLayout.setBackgroundDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.listSelector));
            favoriteLayout.setBackgroundDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.listSelector));

            topicCountText.setTextColor(ThemeUtils.getColor(mContext, R.attr.zoneSubcategoryHotColor));
            commentCountText.setTextColor(ThemeUtils.getColor(mContext, R.attr.zoneSubcategoryHotColor));
            favoriteCountText.setTextColor(ThemeUtils.getColor(mContext, R.attr.zoneSubcategoryHotColor));

            signText.setTextColor(ThemeUtils.getColor(mContext, R.attr.zoneSubcategoryHotColor));
            hometownText.setTextColor(ThemeUtils.getColor(mContext, R.attr.zoneSubcategoryHotColor));
            schoolText.setTextColor(ThemeUtils.getColor(mContext, R.attr.zoneSubcategoryHotColor));
            jobText.setTextColor(ThemeUtils.getColor(mContext, R.attr.zoneSubcategoryHotColor));

            // mutate gives the title bar background its own state, so changing its alpha does not
            // touch other users of the same drawable. Full alpha undoes the fade of the photo-wall
            // model.
            Drawable titleDraw = titleBar.getBackground().mutate();
            titleDraw.setAlpha(255);

            // Removes the fade listener a previous photo-wall arrangement may have installed.
            scrollView.setOnScrollListener(null);
        } else if (profileInfo.model == MODEL_PHOTO_WALL) {
            // Photo-wall model: zoom is off and the title bar starts fully transparent.
            scrollView.setZoomEnabled(false);
            final Drawable titleDraw = titleBar.getBackground().mutate();
            titleDraw.setAlpha(0);
            // Header height follows the same rule as updatePhotoWall: 420dp with five or more
            // photos, 360dp otherwise. It is captured when the listener is installed, and the
            // listener is only replaced when the model changes.
            final int rootHeight;
            if (profileInfo.getPhotos().size() >= 5) {
                rootHeight = UiHelper.dipToPx(mContext, 420);
            } else {
                rootHeight = UiHelper.dipToPx(mContext, 360);
            }
            // Fades the title bar in over a scroll distance equal to the header height minus 44dp
            // minus the counted grid height. At density 1, with a 420dp header and a 200px grid,
            // distance is 420 − 44 − 200 = 176. t = 88 then gives alpha 127, and any t of 176 or
            // more gives 255.
            scrollView.setOnScrollListener(new ZoomScrollView.OnScrollListener() {
                @Override
                public void onScrollChanged(View v, int l, int t, int oldl, int oldt) {

                    int mPhotoWallHeight;
                    // With fewer than five photos, only half the grid's height is counted.
                    if (profileInfo.getPhotos().size() >= 5) {
                        mPhotoWallHeight = photoWallGrid.getHeight();
                    } else {
                        mPhotoWallHeight = photoWallGrid.getHeight() / 2;
                    }

                    int distance = rootHeight - UiHelper.dipToPx(mContext, 44) - mPhotoWallHeight;
                    if (t < distance) {
                        float percent = t / (float)distance;
                        titleDraw.setAlpha((int)(255 * percent));
                    } else {
                        titleDraw.setAlpha(255);
                    }
                }
            });


            // The space background replaces the photo-wall background, and the gradient overlay is
            // removed.
            photoWallBackground.setVisibility(View.INVISIBLE);
            spaceBackground.setVisibility(View.VISIBLE);
            gradientsView.setVisibility(View.GONE);

            ViewGroup .LayoutParams splitParams = splitVertical1.getLayoutParams();
            ViewGroup .LayoutParams splitParams2 = splitVertical2.getLayoutParams();
            // Dividers stretch to the full row height and take a translucent color.
            splitParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            splitParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
            splitVertical1.setLayoutParams(splitParams);
            splitVertical2.setLayoutParams(splitParams2);
            splitVertical1.setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.splitColorProfileTranslucent));
            splitVertical2.setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.splitColorProfileTranslucent));

            ViewGroup.MarginLayoutParams pageRootParams = (ViewGroup.MarginLayoutParams) pageRoot.getLayoutParams();
            // A negative top margin equal to the title bar height pulls the page up under the
            // transparent title bar.
            pageRootParams.topMargin = -(int) getResources().getDimension(R.dimen.title_bar_height);

            // Content areas take the bg_profile color and blocks take bg_profile_block; texts and
            // counts use the platform secondary text color.
            nickRoot.setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.bg_profile));
            profileContent.setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.bg_profile));
            tagBottomView.setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.bg_profile));

            blockOne.setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.bg_profile_block));
            blockTwo.setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.bg_profile_block));
            blockThree.setBackgroundColor(ThemeUtils.getColor(mContext, R.attr.bg_profile_block));

            followingText.setTextColor(ThemeUtils.getColor(mContext, android.R.attr.textColorSecondary));
            followerText.setTextColor(ThemeUtils.getColor(mContext, android.R.attr.textColorSecondary));
            distanceText.setTextColor(ThemeUtils.getColor(mContext, android.R.attr.textColorSecondary));
            timeText.setTextColor(ThemeUtils.getColor(mContext, android.R.attr.textColorSecondary));

            topicLayout.setBackgroundDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.listSelectorProfileTranslucent));
            commentLayout.setBackgroundDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.listSelectorProfileTranslucent));
            favoriteLayout.setBackgroundDrawable(ThemeUtils.getAttrDrawable(mContext, R.attr.listSelectorProfileTranslucent));

            topicCountText.setTextColor(ThemeUtils.getColor(mContext, android.R.attr.textColorSecondary));
            commentCountText.setTextColor(ThemeUtils.getColor(mContext, android.R.attr.textColorSecondary));
            favoriteCountText.setTextColor(ThemeUtils.getColor(mContext, android.R.attr.textColorSecondary));

            signText.setTextColor(ThemeUtils.getColor(mContext, android.R.attr.textColorSecondary));
            hometownText.setTextColor(ThemeUtils.getColor(mContext, android.R.attr.textColorSecondary));
            schoolText.setTextColor(ThemeUtils.getColor(mContext, android.R.attr.textColorSecondary));
            jobText.setTextColor(ThemeUtils.getColor(mContext, android.R.attr.textColorSecondary));
        }
    }

    /**
     * Unregisters the handler added in onCreate, so events stop reaching a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }

    /**
     * Fills signature, hometown, job and school, each falling back to a fixed placeholder string
     * when its data is empty. Missing hometown, profession or school objects are treated as empty
     * strings, or 0 for the year.
     */
    private void updateDetailTexts() {
        String city = profileInfo.hometown == null ? "" : profileInfo.hometown.getCity();
        String province = profileInfo.hometown == null ? "" : profileInfo.hometown.getProvince();

        String company = profileInfo.getProfession() == null ? "" : profileInfo.getProfession().getCompany();
        String position = profileInfo.getProfession() == null ? "" : profileInfo.getProfession().getPosition();
        String industry = profileInfo.getProfession() == null ? "" : profileInfo.getProfession().getProfessionAspect();
        String industryDetail = profileInfo.getProfession() == null ? "" : profileInfo.getProfession().getProfessionDetail();

        String schoolName = profileInfo.schoolInfo == null ? "" : profileInfo.schoolInfo.getName();
        int schoolTime = profileInfo.schoolInfo == null ? 0 : profileInfo.schoolInfo.getTime();

        signText.setText(!CollectionUtils.isEmpty(profileInfo.signature) ? profileInfo.signature : "\u56e0\u4e3a\u4e2a\u6027\u6240\u4ee5\u6ca1\u7b7e\u540d");
        if (CollectionUtils.isEmpty(city) && CollectionUtils.isEmpty(province)) {
            hometownText.setText("\u846b\u82a6\u5c71");
        } else {
            // A non-empty city is shown as "province - city"; with no city, only the province is
            // shown.
            hometownText.setText(CollectionUtils.isEmpty(city) ? province : province + " - " + city);
        }
        if (CollectionUtils.isEmpty(company) && CollectionUtils.isEmpty(position) && CollectionUtils.isEmpty(industry) && CollectionUtils.isEmpty(industryDetail)) {
            jobText.setText("\u6253\u9171\u6cb9\u7684");
        } else {
            // Job text rules: company and position together give "company - position". With
            // neither, the industry detail alone is shown. With just one of them, the industry
            // detail goes in front, so "IT", "" and "dev" give "IT - dev".
            if (!CollectionUtils.isEmpty(company) && !CollectionUtils.isEmpty(position)) {
                jobText.setText(String.format("%s - %s",  company, position));//公司
            } else {
                if (CollectionUtils.isEmpty(company) && CollectionUtils.isEmpty(position)) {
                    jobText.setText(industryDetail);
                } else {
                    jobText.setText(String.format("%s - %s%s", industryDetail, company, position));
                }
            }
        }
        if (CollectionUtils.isEmpty(schoolName) && schoolTime == 0) {
            schoolText.setText("\u586b\u5199\u5b66\u6821\uff0c\u53d1\u73b0\u6821\u53cb");
        } else {
            // Only the last two digits of the school year are shown, zero-padded: 2015 gives "15"
            // and 2007 gives "07". A school name with year 0 gives "00".
            int time = schoolTime % 100;
            String grade = String.valueOf(time >= 10 ? time : "0" + time);
            schoolText.setText(String.format("%s - %s\u7ea7", schoolName, grade));
        }
    }

    /**
     * Collects photo urls in order and sizes the zoomable header: 420dp for five or more photos,
     * 360dp otherwise. The grid's page count is kept at ceil(n / 8), so 0 photos give 0 pages, 8
     * give 1 and 9 give 2.
     */
    private void updatePhotoWall() {
        ArrayList<String> mPhotoUrls = new ArrayList<>();
        for (PhotoInfo photos : profileInfo.getPhotos()) {
            mPhotoUrls.add(photos.getUrl());
        }
        if (mPhotoUrls.size() >= 5) {
            wallpaperLayout.getLayoutParams().height = UiHelper.dipToPx(mContext, 420);
            scrollView.setZoomView(wallpaperLayout, UiHelper.dipToPx(mContext, 420));
        } else {
            wallpaperLayout.getLayoutParams().height = UiHelper.dipToPx(mContext, 360);
            scrollView.setZoomView(wallpaperLayout, UiHelper.dipToPx(mContext, 360));
        }
        int pagerCount = (int) Math.ceil(mPhotoUrls.size() * 1.0 / 8);
        // The grid receives the new and old page counts to add or remove the difference.
        // photoPageCount then records the new count for the next bind, before the urls are handed
        // over.
        if (pagerCount > photoPageCount) {
            photoWallGrid.addPages(pagerCount, photoPageCount);
        } else if (pagerCount < photoPageCount) {
            photoWallGrid.removePages(pagerCount, photoPageCount);
        }

        photoPageCount = pagerCount;
        photoWallGrid.setPhotoUrls(mPhotoUrls);
    }

    /**
     * Same loading rules as loadSpaceBackground, but into the MODEL_DEFAULT background view.
     */
    private void loadWallBackground() {
        if (profileInfo.space == null) {
            photoWallBackground.setImageResource(R.drawable.bg_profile);
        } else {
            Config config = Config.defaultConfig();
            config.placeHolder = R.drawable.bg_profile;
            config.errorHolder = R.color.white;
            photoWallBackground.loadImage(ImageUrlUtils.toUri(profileInfo.space.imgurl), config, null);
        }
    }


    /**
     * Looks up every view once and wires the shared onClick; bindProfile depends on these fields
     * being set first. The photo grid gets 2 rows, and the header starts at the 420dp zoom height
     * until updatePhotoWall resizes it.
     */
    private void initViews() {
        pageRoot = (ViewGroup) findViewById(R.id.childPage);
        spaceBackground = (PipelineView) findViewById(R.id.iv_space_background);
        topicCountText = (TextView) findViewById(R.id.tv_topic_count);
        commentCountText = (TextView) findViewById(R.id.tv_comment_count);
        favoriteCountText = (TextView) findViewById(R.id.tv_favorite_count);
        signText = (EmojiTextView) findViewById(R.id.tv_sign);
        hometownText = (TextView) findViewById(R.id.tv_hometown);
        jobText = (EmojiTextView) findViewById(R.id.tv_job);
        schoolText = (TextView) findViewById(R.id.tv_school);
        tagBottomView = (TagBottomView) findViewById(R.id.bottom_tags);
        followerText = (TextView) findViewById(R.id.tv_follower);
        followingText = (TextView) findViewById(R.id.tv_following);
        distanceText = (TextView) findViewById(R.id.tv_distance);
        timeText = (TextView) findViewById(R.id.tv_time);
        levelText = (TextView) findViewById(R.id.tv_lv);
        genderText = (TextView) findViewById(R.id.tv_gender);
        identityTitleText = (TextView) findViewById(R.id.tv_identity_title);
        integralText = (TextView) findViewById(R.id.tv_integral_title);
        huluText = (TextView) findViewById(R.id.tv_hulu);
        nickText = (EmojiTextView) findViewById(R.id.tv_profile_nick);
        photoWallBackground = (PipelineView) findViewById(R.id.iv_photo_wall_bg);

        photoWallGrid = (PhotoWallGridView) findViewById(R.id.photo_wall_grid_view);
        otherFollowLayout = (LinearLayout) findViewById(R.id.ll_other_follow);
        bottomSplit = findViewById(R.id.bottom_split);

        topicLayout = findViewById(R.id.ll_topic);
        commentLayout = findViewById(R.id.ll_comment);
        favoriteLayout = findViewById(R.id.ll_favorite);
        medalLayout = findViewById(R.id.ll_medal);

        wallpaperLayout = (RelativeLayout) findViewById(R.id.rly_wallpaer);
        scrollView = (ZoomScrollView) findViewById(R.id.scroll_view);
        nickRoot = (RelativeLayout) findViewById(R.id.rly_root_nick);
        profileContent = (LinearLayout) findViewById(R.id.ll_profile_content);
        followButton = (RelativeLayout) findViewById(R.id.rly_follow);
        complaintButton = (RelativeLayout) findViewById(R.id.rly_complaint);
        gradientsView = findViewById(R.id.grid_view_gradients);
        blockOne = findViewById(R.id.block_1);
        blockTwo = findViewById(R.id.block_2);
        blockThree = findViewById(R.id.block_3);
        splitVertical1 = findViewById(R.id.split_vertical_1);
        splitVertical2 = findViewById(R.id.split_vertical_2);

        followText = (TextView) findViewById(R.id.tv_follow);

        topicLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        medalLayout.setOnClickListener(this);
        followingText.setOnClickListener(this);
        followerText.setOnClickListener(this);
        integralText.setOnClickListener(this);
        huluText.setOnClickListener(this);
        photoWallBackground.setOnClickListener(this);
        wallpaperLayout.setOnClickListener(this);
        followButton.setOnClickListener(this);
        complaintButton.setOnClickListener(this);
        levelText.setOnClickListener(this);

        mPaintViews = new ArrayList<>();
        mPaintViews.add((PaintView) findViewById(R.id.iv_medal6));
        mPaintViews.add((PaintView) findViewById(R.id.iv_medal5));
        mPaintViews.add((PaintView) findViewById(R.id.iv_medal4));
        mPaintViews.add((PaintView) findViewById(R.id.iv_medal3));
        mPaintViews.add((PaintView) findViewById(R.id.iv_medal2));
        mPaintViews.add((PaintView) findViewById(R.id.iv_medal1));

        photoWallGrid.setRowCount(2);
        // Tapping a photo opens space settings only on the user's own profile, and only once it is
        // loaded.
        photoWallGrid.setOnPhotoClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (profileInfo != null) {
                    if (!isOther) {
                        UiHelper.startSpaceSetting(mContext, profileInfo);
                    }
                }
            }
        });
        scrollView.setZoomView(wallpaperLayout, UiHelper.dipToPx(this, 420));
    }

    /**
     * Hides the extra header view and clears the title until the nick is known. Only the owner's
     * page shows the menu button, which onClick treats as edit profile.
     */
    private void setupTitleBar() {
        headerExtraView.setVisibility(View.GONE);
        setTitleText("");

        if (!isOther) {
            headerMenuView.setVisibility(View.VISIBLE);
            headerMenuView.setOnClickListener(this);
        }
    }

    //显示勋章
    private void updateMedals() {
        // Hides the medal row when there are no medals. Otherwise medals fill the six slots in
        // mPaintViews order, and unused slots become INVISIBLE so they keep their space. Medals
        // past the sixth are not shown.
        if (profileInfo == null || CollectionUtils.isEmpty(profileInfo.getMedalList())){
            medalLayout.setVisibility(View.GONE);
            return;
        }

        medalLayout.setVisibility(View.VISIBLE);

        final List<Medal> medals = profileInfo.getMedalList();
        for (int i = 0; i < mPaintViews.size(); i++) {
            final PaintView medalView = mPaintViews.get(i);
            if (i < medals.size()) {
                medalView.setVisibility(View.VISIBLE);
                medalView.uri(ImageUrlUtils.toUri(medals.get(i).getUrl()))
                        .scaleType(ImageView.ScaleType.CENTER_CROP)
                        .radius(0).listener(new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        medalView.setBrightness(ThemeUtils.getAttrInt(mContext, R.attr.valBrightness));
                    }
                })
                        .load();
            } else {
                medalView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Every tap does nothing until profileInfo is loaded. Navigation uses the id from profileInfo,
     * while the report uses the userId taken from the Intent.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (profileInfo != null) {
            long userID = profileInfo.getUserID();
            if (id == R.id.sys_header_flright_img) {// 编辑资料
                UiHelper.startProfileEdit(this);
                EventTracker.getInstance().trackEvent("click_profile_detail_edit_button");
            } else if (id == R.id.ll_topic) {// 查看主题
                UiHelper.startUserTopics(mContext, userID);
                EventTracker.getInstance().trackEvent("click_profile_detail_topic");
            } else if (id == R.id.ll_comment) {// 查看评论
                UiHelper.startUserComments(mContext, userID);
                EventTracker.getInstance().trackEvent("click_profile_detail_comment");
            } else if (id == R.id.ll_favorite) {// 查看收藏
                UiHelper.startUserFavorites(mContext, userID);
                EventTracker.getInstance().trackEvent("click_profile_detail_favorite");
            } else if (id == R.id.ll_medal) {// 查看勋章
                UiHelper.startMedalPage(mContext, 1);
                EventTracker.getInstance().trackEvent("click_profile_detail_identity");
            } else if (id == R.id.tv_following) {// 关注
                UiHelper.startFollowing(mContext, userID);
                EventTracker.getInstance().trackEvent("click_profile_detail_following");
            } else if (id == R.id.tv_follower) {// 粉丝
                UiHelper.startFollowers(mContext, userID);
                EventTracker.getInstance().trackEvent("click_profile_detail_follower");
            } else if (id == R.id.tv_lv) {
                UiHelper.startLevelPage(mContext, userID);
                EventTracker.getInstance().trackEvent("click_profile_detail_level");
            } else if (id == R.id.tv_integral_title) {
                UiHelper.startProfileScore(mContext, profileInfo, ProfileScoreActivity.TYPE_INTEGRAL);
                EventTracker.getInstance().trackEvent("click_profile_detail_integral");
            } else if (id == R.id.tv_hulu) {
                UiHelper.startProfileScore(mContext, profileInfo, ProfileScoreActivity.TYPE_HULU);
                EventTracker.getInstance().trackEvent("click_profile_detail_hulu");
            } else if (id == R.id.iv_photo_wall_bg || id == R.id.rly_wallpaer) {
                if (!isOther) {
                    UiHelper.startSpaceSetting(mContext, profileInfo);
                    EventTracker.getInstance().trackEvent("click_profile_detail_background");
                }
            } else if (id == R.id.rly_follow) {
                toggleFollow();
                EventTracker.getInstance().trackEvent("click_profile_detail_follow");
            } else if (id == R.id.rly_complaint) {//举报按钮
                showReportDialog(userId);
                EventTracker.getInstance().trackEvent("click_profile_detail_report");
            }
        }
    }

    /**
     * A follow is sent at once; an unfollow goes through showUnfollowMenu. A follow is refused
     * with a toast while the cached account state is LOCK, ACCOUNT_APPEALING or BANNED_SAY; with
     * no status yet, the state counts as NORMAL.
     */
    private void toggleFollow() {
        if (followRequest != null) {
            boolean newFollow = !isFollowing;
            if(newFollow) {
                int userState = Constants.UserState.NORMAL.Value();
                if (userStatus != null) {
                    userState = userStatus.state;
                }
                if (userState != Constants.UserState.LOCK.Value()
                        && userState != Constants.UserState.ACCOUNT_APPEALING.Value()
                        && userState != Constants.UserState.BANNED_SAY.Value()) {
                    // The button stays disabled until onSuccess or onFailure handles request type
                    // 2 and enables it again, which blocks a second tap while the request runs.
                    followButton.setEnabled(false);
                    followRequest.setFollow(newFollow);
                    followRequest.execute();
                } else {
                    UiHelper.showErrorToast(mContext, mContext.getString(R.string.user_account_locked_refuse_operation));
                }
            } else {
                showUnfollowMenu();
            }
        }
    }

    //取消关注的二次确认菜单
    private void showUnfollowMenu() {
        // Builds a one-item menu whose red color depends on day or night mode. Choosing item 0
        // repeats the account-state check from toggleFollow before sending; any other index is
        // only tracked.
        ArrayList<CommonMenuDialogAdapter.MenuItem> mMenuItemArrayList = new ArrayList<>();
        String msg1 = "取消关注";
        CommonMenuDialogAdapter.MenuItem menuItem1 = new CommonMenuDialogAdapter.MenuItem(
                msg1,
                0,
                ThemeUtils.isDayMode() ? R.color.locmgr_menu_res_red_color_day : R.color.locmgr_menu_res_red_color_night);

        mMenuItemArrayList.add(menuItem1);
        CommonMenuDialogAdapter.ItemClickListener mMapMenuListener = new CommonMenuDialogAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int inIndex, Object object) {
                switch (inIndex) {
                    case 0:
                        int userState = Constants.UserState.NORMAL.Value();
                        if (userStatus != null) {
                            userState = userStatus.state;
                        }
                        if (userState != Constants.UserState.LOCK.Value()
                                && userState != Constants.UserState.ACCOUNT_APPEALING.Value()
                                && userState != Constants.UserState.BANNED_SAY.Value()) {
                            EventTracker.getInstance().trackEvent("click_profile_detail_follow_dialog_cancel_following");
                            //setEnabled为false实现并发控制
                            followButton.setEnabled(false);
                            // The menu is opened only while isFollowing is true, so this normally
                            // sends false.
                            followRequest.setFollow(isFollowing ? false : true);
                            followRequest.execute();
                            // The progress shown here is hidden by the type 2 branches of
                            // onSuccess and onFailure.
                            showProgress(true);

                            menuDialog.dismiss();
                        } else {
                            UiHelper.showErrorToast(mContext, mContext.getString(R.string.user_account_locked_refuse_operation));
                            menuDialog.dismiss();
                        }
                        break;
                    default:
                        EventTracker.getInstance().trackEvent("click_profile_detail_follow_dialog_cancel");
                        break;
                }

            }

        };
        menuDialog = new CommonMenuDialog(mContext, mMenuItemArrayList, mMapMenuListener);
        menuDialog.show(null, null);
    }

    /**
     * Network failure of any request sharing this callback. Type 2 enables the follow button again
     * and picks its message from isFollowing, which still holds the state before the attempt. Type
     * 3 hides progress and toasts. Type 1 failures are silent, so the label keeps its last value.
     */
    @Override
    public void onFailure(HttpResponse response) {
        switch (response.getRequestType()) {
            case 2:
                showProgress(false);
                followButton.setEnabled(true);
                if (isFollowing) {
                    UiHelper.showErrorToast(mContext, "取消关注失败，请稍后重试");
                } else {
                    UiHelper.showErrorToast(mContext, "关注失败，请稍后重试");
                }
                break;
            case 3:
                showProgress(false);
                UiHelper.showErrorToast(mContext, "举报失败，请稍后重试");
                break;
            default:
                break;
        }
    }

    /**
     * Status 1 counts as success. Any other status hides progress, enables the follow button again
     * for type 2, and shows the server message.
     */
    @Override
    public void onSuccess(HttpResponse response) {
        if (response.getStatus() == 1) {
            switch (response.getRequestType()) {
                case 1:
                    // Type 1 is the friendship check; both follow fields are read from the request
                    // object after it completes.
                    isFollowing = profileRequest.isFriend();
                    followState = profileRequest.getFriendship();
                    updateFollowText();
                    break;
                case 2:
                    showProgress(false);
                    // Type 2 changed the follow state, so it is flipped locally instead of being
                    // checked again.
                    isFollowing = !isFollowing;
                    //点击关注立马更新本地的followState
                    if (followState == 0) {
                        followState = 2;
                    } else if (3 == followState) {
                        followState = 1;
                    } else if (1 == followState) {
                        followState = 3;
                    } else {//取消关注
                        followState = 0;
                    }
                    followButton.setEnabled(true);
                    if (isFollowing) {
                        UiHelper.showSuccessToast(mContext, "关注成功");
                        // Other listeners learn of the change through ModuleEvents 636 after a
                        // follow and 637 after an unfollow, both carrying the Intent's user id.
                        EventNotifyCenter.notifyEvent(ModuleEvents.class, 636, userId);
                    } else {
                        UiHelper.showSuccessToast(mContext, "取消关注成功");
                        EventNotifyCenter.notifyEvent(ModuleEvents.class, 637, userId);
                    }
                    updateFollowText();
                    break;
                case 3:
                    showProgress(false);
                    UiHelper.showSuccessToast(mContext, "举报成功，等待处理");
                    break;
                default:
                    break;
            }
        } else {
            showProgress(false);
            if (response.getRequestType() == 2) {
                followButton.setEnabled(true);
            }
            UiHelper.showErrorToast(mContext, response.getMsg());
        }
    }

    /**
     * Picks the label from followState: 1 gives followed, 2 gives mutual_follow, and every other
     * value gives by_followed.
     */
    private void updateFollowText() {
        if (1 == followState) {//我关注的人
            followText.setText(R.string.followed);
        } else if (2 == followState) {//互相关注
            followText.setText(R.string.mutual_follow);
        } else {
            followText.setText(R.string.by_followed);
        }
    }

    //举报个人资料弹出框
    private void showReportDialog(final long userId) {
        // Non-cancelable two-button dialog, shown only while the activity is not finishing, since
        // mContext is this activity. Confirm dismisses it, calls reportProfile with this screen's
        // TAG and shows progress, which onCompliant hides when the result arrives. Cancel only
        // dismisses and tracks.
        String msg = "是否举报用户资料";
        final Dialog dialog = new Dialog(mContext, ThemeUtils.getDialogTheme());
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.include_dialog_two, null);
        TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
        tv_msg.setText(msg);
        dialog.setCancelable(false);
        dialog.setContentView(layout);

        if (mContext instanceof Activity) {
            if (!((Activity) mContext).isFinishing()) {
                dialog.show();
            }
        } else {
            dialog.show();
        }

        TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                EventTracker.getInstance().trackEvent("click_profile_detail_report_dialog_cancel");
            }
        });

        TextView tv_confirm = (TextView) layout.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                ProfileManager.getInstance().reportProfile(TAG, userId);
                showProgress(true);
                EventTracker.getInstance().trackEvent("click_profile_detail_report_dialog_confirm");
            }
        });
    }
}
