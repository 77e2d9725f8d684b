package com.welvavan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.simple.colorful.ThemeUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.gametools.BuildConfig;
import com.welvavan.module.GameInfo;
import com.welvavan.module.area.GameSpecInfo;
import com.welvavan.ui.home.ReadHistoryManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the app's screens, shows toasts and answers which build this is.
 * <p>
 * Every screen is named by its class name, so this class compiles before every screen is in the
 * build. Each open or start method puts the extras the screen reads. A context that is not an
 * activity starts the screen in a new task. Methods that take an Activity and a request code
 * start the screen for a result.
 */
public class UiHelper {

    private static final String TAG = "UiHelper";

    private static final String UI = "com.welvavan.ui.";

    // Extras shared by the detail screens opened from a push notification or an action cover.
    private static final String EXTRA_FROM_NOTIFICATION = "FROM_NOTIFICATION";
    private static final String EXTRA_PUSH_MODEL = "PUSH_MODEL";
    private static final String EXTRA_COVER_URL = "action_cover_url";
    private static final String EXTRA_COVER_READY = "pre_load_action_cover_finished";
    private static final String EXTRA_OPEN_ANIMATION = "open_action_animation";
    private static final String EXTRA_COVER_HEIGHT = "cover_picture_first_height";

    // ---------------------------------------------------------------- build

    /**
     * The ICC game build (flavor starting with "icc").
     */
    public static boolean isIccBuild() {
        return BuildConfig.FLAVOR.startsWith("icc");
    }

    /**
     * The tool build, published as welvavan (flavor starting with "tool", such as tool_tencent).
     */
    public static boolean isWelvavanBuild() {
        return BuildConfig.FLAVOR.startsWith("tool");
    }

    /**
     * The floor build, the only one whose home screen is HomeActivity; the others use
     * ToolHomeActivity.
     */
    public static boolean useHomeActivity() {
        return !isWelvavanBuild() && !isIccBuild();
    }

    /**
     * The tool build leaves the forum's system categories (such as 系统推荐) out of its board list.
     */
    public static boolean isSystemCategoryHidden() {
        return isWelvavanBuild();
    }

    // ---------------------------------------------------------------- toasts, sizes, images

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A plain message with an OK button.
     */
    public static void showMessageDialog(Context context, String msg) {
        new android.app.AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Tells the user that the new theme shows fully once the app is started again.
     */
    public static void showRestartTip(Activity activity) {
        showMessageDialog(activity, "主题已更换，重新启动应用后完全生效");
    }

    public static void showTipToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showSuccessToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stays a little longer than the other toasts, so an error can be read.
     */
    public static void showErrorToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static int dipToPx(Context context, float dip) {
        return DisplayUtils.dipToPx(context, dip);
    }

    /**
     * Loads the image at url into view, centre-cropped with corners of the given radius in px,
     * with the placeholder of the current day or night theme.
     */
    public static void displayImage(PaintView view, String url, float radius) {
        view.radius(radius);
        view.setUri(ImageUrlUtils.parseUrl(url))
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .placeHolder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal
                        : R.drawable.place_holder_night_normal)
                .load();
    }

    /**
     * Loads the image at url into view, centre-cropped, with the placeholder of the current day or
     * night theme.
     */
    public static void loadImage(PaintView view, String url) {
        view.setUri(ImageUrlUtils.parseUrl(url))
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .placeHolder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal
                        : R.drawable.place_holder_night_normal)
                .load();
    }

    /**
     * Same as loadImage(view, url); the picture is shown in the view's size (width and height
     * in px, 0 for the layout's own).
     */
    public static void loadImage(PaintView view, String url, int width, int height) {
        loadImage(view, url);
    }

    // ---------------------------------------------------------------- outside the app

    /**
     * Hands the installer file to the system package installer.
     */
    public static void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationHolder.getInstance().getAppContext().startActivity(intent);
    }

    /**
     * Opens the address in the device's browser; without a browser it shows a toast.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            start(context, intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no browser for " + url);
            showToast(context, "没有可打开链接的浏览器");
        }
    }

    // ---------------------------------------------------------------- home, account

    public static void startHome(Context context) {
        Intent intent = screen(context, useHomeActivity() ? UI + "home.HomeActivity" : UI + "home.ToolHomeActivity");
        intent.putExtra("currentIdx", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    public static void startLogin(Context context) {
        start(context, screen(context, UI + "loginAndRegister.LoginActivity"));
    }

    public static void startAccountAppeal(Context context) {
        start(context, screen(context, UI + "other.UserAppealActivity"));
    }

    /**
     * showAppeal: whether the screen offers the way to appeal.
     */
    public static void openBannedSay(Context context, boolean showAppeal) {
        Intent intent = screen(context, UI + "other.BannedSayActivity");
        intent.putExtra("show_appeal", showAppeal);
        start(context, intent);
    }

    public static void openAccountSecurity(Context context) {
        start(context, screen(context, UI + "loginAndRegister.AccountSafeActivity"));
    }

    public static void startSettings(Context context) {
        start(context, screen(context, UI + "settings.SettingsActivity"));
    }

    public static void openMessageManager(Context context) {
        start(context, screen(context, UI + "settings.MessageManagerActivity"));
    }

    public static void openFeedback(Context context) {
        start(context, screen(context, UI + "settings.FeedbackActivity"));
    }

    public static void openDeveloper(Context context) {
        start(context, screen(context, UI + "settings.DeveloperActivity"));
    }

    /**
     * Lets the user pick the folder downloads are saved in.
     */
    public static void chooseDownloadPath(Context context) {
        start(context, screen(context, UI + "settings.DownloadPathActivity"));
    }

    public static void startMessageCenter(Context context, MsgCounts msgCounts) {
        Intent intent = screen(context, UI + "profile.MessageHistoryActivity");
        intent.putExtra("msgCounts", (Serializable) msgCounts);
        start(context, intent);
    }

    // ---------------------------------------------------------------- games and resources

    public static void startGameDetail(Context context, long appId) {
        start(context, gameDetail(context, appId));
    }

    /**
     * From a push notification: model is the push client that delivered it.
     */
    public static void startGameDetail(Context context, long appId, int pushModel) {
        Intent intent = gameDetail(context, appId);
        intent.putExtra("TONGJI_PAGE", "game_recommend_push");
        intent.putExtra(EXTRA_FROM_NOTIFICATION, true);
        intent.putExtra(EXTRA_PUSH_MODEL, pushModel);
        start(context, intent);
    }

    /**
     * From a list: the page the list is on, where the item came from (origin, category, tag,
     * order and topic names) and the search word that found it, for the download statistics.
     */
    public static void startGameDetail(Context context, long appId, String page, String from, String cateName,
                                       String tagName, String orderName, String topicName, String searchKey) {
        Intent intent = gameDetail(context, appId);
        intent.putExtra("TONGJI_PAGE", page);
        intent.putExtra("ORIGIN_FROM", from);
        intent.putExtra("ORIGIN_CATE_NAME", cateName);
        intent.putExtra("ORIGIN_TAG_NAME", tagName);
        intent.putExtra("ORIGIN_ORDER_NAME", orderName);
        intent.putExtra("ORIGIN_TOPIC_NAME", topicName);
        intent.putExtra("SEARCH_KEY", searchKey);
        start(context, intent);
    }

    /**
     * From an action cover, which the screen grows out of: the cover's url, whether it is loaded
     * already, whether to animate, and the cover's bottom edge on screen (-1 when off screen).
     */
    public static void startGameDetail(Context context, long appId, String coverUrl, boolean coverReady,
                                       boolean openAnimation, int firstHeight, boolean fromNotification) {
        Intent intent = gameDetail(context, appId);
        putCover(intent, coverUrl, coverReady, openAnimation, firstHeight);
        intent.putExtra(EXTRA_FROM_NOTIFICATION, fromNotification);
        start(context, intent);
    }

    /**
     * The page where a game is downloaded from a cloud-disk link: the game, the link, the link's
     * name (such as 百度网盘) and whether it is opened from the game's detail page.
     */
    public static void openGameDownload(Context context, GameInfo info, String url, String location,
                                        boolean fromDetail) {
        Intent intent = screen(context, UI + "game.GameCloudDownloadActivity");
        intent.putExtra("GAME_INFO", (Parcelable) info);
        intent.putExtra("url", url);
        intent.putExtra("location", location);
        intent.putExtra("from_detail", fromDetail);
        start(context, intent);
    }

    /**
     * page: the tab to show (0 games, 1 subscriptions, 2 emulators, 3 topics).
     */
    public static void startGameHome(Context context, int page) {
        Intent intent = screen(context, UI + "game.ResourceGameActivity");
        intent.putExtra("showpage", page);
        start(context, intent);
    }

    /**
     * The tools and rings resource screen.
     */
    public static void startResourceHome(Context context) {
        start(context, screen(context, UI + "game.ResourceToolRingActivity"));
    }

    public static void startDigestHome(Context context) {
        start(context, screen(context, UI + "game.DigestHomeActivity"));
    }

    public static void startVideoHome(Context context, int page, int tabFlag) {
        Intent intent = screen(context, UI + "game.VideoHomeActivity");
        intent.putExtra("showpage", page);
        intent.putExtra("tab_flag", tabFlag);
        start(context, intent);
    }

    /**
     * The resource search, showing the suggestions in turn, starting at index.
     */
    public static void startSearch(Context context, ArrayList<String> suggestions, int index) {
        Intent intent = screen(context, UI + "game.ResourceSearchActivity");
        intent.putStringArrayListExtra("EXTRA_SEARCH_SUGGEST", suggestions);
        intent.putExtra("EXTRA_CURRENT_SUGGEST", index);
        start(context, intent);
    }

    public static void startSearch(Context context) {
        start(context, screen(context, UI + "game.ResourceSearchActivity"));
    }

    /**
     * tab: the tab to show first; upgradeOnly: open on the list of games with updates.
     */
    public static void startDownloadManager(Context context, int tab, boolean upgradeOnly) {
        Intent intent = screen(context, UI + "download.DownloadManagerActivity");
        intent.putExtra("tab_index", tab);
        intent.putExtra("upgrade_only", upgradeOnly);
        start(context, intent);
    }

    /**
     * The parallel-space game manager, under the given title.
     */
    public static void startGameManager(Context context, String title) {
        Intent intent = screen(context, UI + "parallel.ParallelGameMgrActivity");
        intent.putExtra("title", title);
        start(context, intent);
    }

    /**
     * A game category: kind 0 for game categories, 1 for emulator categories.
     */
    public static void startCategoryDetail(Context context, long kind, long categoryId, String title) {
        Intent intent = screen(context, UI + "game.CategoryDetailActivity");
        intent.putExtra("CATE_KIND", kind);
        intent.putExtra("CATE_ID", categoryId);
        intent.putExtra("CATE_TITLE", title);
        start(context, intent);
    }

    public static void startCategoryList(Context context) {
        start(context, screen(context, UI + "game.CategoryListActivity"));
    }

    /**
     * The games of a category of a game area.
     */
    public static void startCategoryActivity(Context context, int categoryId, String title) {
        Intent intent = screen(context, UI + "area.category.GameCategoryListActivity");
        intent.putExtra("CAT_ID", categoryId);
        intent.putExtra("CAT_TITLE", title);
        start(context, intent);
    }

    /**
     * An item of a game area's tool list; openModel says how the item opens (1 to 4).
     */
    public static void openToolItem(Context context, long id, String name, String desc, int openModel) {
        Intent intent = screen(context, UI + "area.detail.ToolItemActivity");
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("desc", desc);
        intent.putExtra("open_model", openModel);
        start(context, intent);
    }

    /**
     * A game zone (strategy area), titled with its name.
     */
    public static void startGameStrategy(Context context, long areaId, String areaName) {
        GameSpecInfo.GameSpecItemInfo spec = new GameSpecInfo.GameSpecItemInfo();
        spec.id = areaId;
        spec.areaName = areaName;
        Intent intent = screen(context, UI + "area.detail.GameStrategyActivity");
        intent.putExtra("game_spec", spec);
        start(context, intent);
    }

    /**
     * A web article inside the app; it counts as read from now on.
     */
    public static void startArticle(Context context, String url, String title) {
        ReadHistoryManager.getInstance().add(url);
        Intent intent = screen(context, UI + "area.ArticleActivity");
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        start(context, intent);
    }

    /**
     * A game's comment page, replying to the given comment.
     */
    public static void startCommentReply(Context context, long appId, String appTitle, Serializable comment) {
        Intent intent = screen(context, UI + "game.CommentGameActivity");
        intent.putExtra("app_id", appId);
        intent.putExtra("app_title", appTitle);
        intent.putExtra("comment", comment);
        start(context, intent);
    }

    /**
     * Sends a downloaded file to another device; record describes the file.
     */
    public static void startTransfer(Context context, Serializable record) {
        Intent intent = screen(context, UI + "download.TransferActivity");
        intent.putExtra("record", record);
        start(context, intent);
    }

    public static void startRingCategory(Context context, int typeId) {
        Intent intent = screen(context, UI + "area.ring.RingCategoryActivity");
        intent.putExtra("type_id", typeId);
        start(context, intent);
    }

    /**
     * The rings downloaded on the device.
     */
    public static void startLocalRings(Context context) {
        start(context, screen(context, UI + "area.ring.RingLocalActivity"));
    }

    /**
     * Sets the ring file at path as a contact's ringtone; ring is the RingInfo.
     */
    public static void startContactRingtone(Context context, String path, Parcelable ring) {
        Intent intent = screen(context, UI + "area.ring.ContactRingActivity");
        intent.putExtra("path", path);
        intent.putExtra("ring_info", ring);
        start(context, intent);
    }

    /**
     * Back to the theme centre, closing the screens opened above it.
     */
    public static void backToThemeCenter(Context context) {
        Intent intent = screen(context, UI + "theme.ThemeCenterActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    public static void openThemeDetail(Context context, Parcelable themeStyle) {
        Intent intent = screen(context, UI + "theme.ThemeDetailActivity");
        intent.putExtra("theme_style", themeStyle);
        start(context, intent);
    }

    /**
     * A product of the credits shop, with the user's credits.
     */
    public static void openProduct(Context context, Parcelable product, long credits) {
        Intent intent = screen(context, UI + "profile.ProductDetailActivity");
        intent.putExtra("product", product);
        intent.putExtra("credits", credits);
        start(context, intent);
    }

    // ---------------------------------------------------------------- news and actions

    public static void startNewsDetail(Context context, long newsId) {
        start(context, newsDetail(context, newsId));
    }

    public static void startNewsDetail(Context context, long newsId, int pushModel) {
        Intent intent = newsDetail(context, newsId);
        intent.putExtra(EXTRA_FROM_NOTIFICATION, true);
        intent.putExtra(EXTRA_PUSH_MODEL, pushModel);
        start(context, intent);
    }

    public static void startNewsDetail(Context context, long newsId, String coverUrl, boolean coverReady,
                                       boolean openAnimation, int firstHeight) {
        Intent intent = newsDetail(context, newsId);
        intent.putExtra("action_news_cover_url", coverUrl);
        intent.putExtra("pre_load_action_news_cover_finished", coverReady);
        intent.putExtra("open_action_news_animation", openAnimation);
        intent.putExtra("cover_picture_first_height", firstHeight);
        start(context, intent);
    }

    public static void startMoreNews(Context context, long newsId) {
        Intent intent = screen(context, UI + "area.news.MoreNewsActivity");
        intent.putExtra("NEWS_ID", newsId);
        start(context, intent);
    }

    public static void startNewsComment(Context context, long newsId) {
        Intent intent = screen(context, UI + "area.news.NewsCommentListActivity");
        intent.putExtra("NEWS_ID", newsId);
        start(context, intent);
    }

    /**
     * The forum's actions (events).
     */
    public static void startActionList(Context context) {
        start(context, screen(context, UI + "action.ActionListActivity"));
    }

    public static void startActionDetail(Context context, long actionId, boolean fromNotification) {
        Intent intent = actionDetail(context, actionId);
        intent.putExtra(EXTRA_FROM_NOTIFICATION, fromNotification);
        start(context, intent);
    }

    public static void startActionDetail(Context context, long actionId, String coverUrl, int firstHeight,
                                         boolean coverReady, boolean openAnimation, boolean fromNotification) {
        Intent intent = actionDetail(context, actionId);
        putCover(intent, coverUrl, coverReady, openAnimation, firstHeight);
        intent.putExtra(EXTRA_FROM_NOTIFICATION, fromNotification);
        start(context, intent);
    }

    // ---------------------------------------------------------------- forum

    public static void startTopicDetail(Context context, long postId, boolean isVideo) {
        Intent intent = topicDetail(context, postId);
        intent.putExtra("isVideo", isVideo);
        start(context, intent);
    }

    public static void startTopicDetail(Context context, long postId, int pushModel) {
        Intent intent = topicDetail(context, postId);
        intent.putExtra(EXTRA_FROM_NOTIFICATION, true);
        intent.putExtra(EXTRA_PUSH_MODEL, pushModel);
        start(context, intent);
    }

    public static void startTopicDetail(Context context, long postId, String coverUrl, boolean coverReady,
                                        boolean openAnimation, int firstHeight, boolean isVideo) {
        Intent intent = topicDetail(context, postId);
        putCover(intent, coverUrl, coverReady, openAnimation, firstHeight);
        intent.putExtra("isVideo", isVideo);
        start(context, intent);
    }

    /**
     * A topic of a recommended post list of a game's sub-area.
     */
    public static void startTopicDetail(Context context, long postId, long postListId, boolean isVideo,
                                        String subAreaName, String gameId) {
        Intent intent = topicDetail(context, postId);
        intent.putExtra("isVideo", isVideo);
        intent.putExtra("postListId", postListId);
        intent.putExtra("subAreaName", subAreaName);
        intent.putExtra("gameId", gameId);
        start(context, intent);
    }

    /**
     * One of the user's own topics still under review, with its audit status.
     */
    public static void startAuditTopicDetail(Context context, long postId, int status) {
        Intent intent = topicDetail(context, postId);
        intent.putExtra("status", status);
        start(context, intent);
    }

    /**
     * A game topic (专题) of the resource pages, not a forum post.
     */
    public static void startTopicDetail(Context context, long topicId, String title) {
        Intent intent = screen(context, UI + "game.ResourceTopicDetailActivity");
        intent.putExtra("topic_id", topicId);
        intent.putExtra("topic_title", title);
        start(context, intent);
    }

    /**
     * The board of a category, with its tag menu; 64 is the wish (resource request) board.
     */
    public static void startCategory(Context context, long categoryId) {
        Intent intent = screen(context, UI + "bbs.SoftwareCategoryActivity");
        intent.putExtra("EXTRA_CATEGORY_ID", categoryId);
        start(context, intent);
    }

    /**
     * The board of a category, on one of its tags.
     */
    public static void startCategory(Context context, long categoryId, long tagId) {
        Intent intent = screen(context, UI + "bbs.SoftwareCategoryActivity");
        intent.putExtra("EXTRA_CATEGORY_ID", categoryId);
        intent.putExtra("EXTRA_TAG_ID", tagId);
        start(context, intent);
    }

    /**
     * The plain topic list of a category, without the tag menu.
     */
    public static void startTopicCategory(Context context, long categoryId) {
        Intent intent = screen(context, UI + "bbs.TopicListActivity");
        intent.putExtra("cat_id", categoryId);
        start(context, intent);
    }

    public static void startAddBoard(Context context) {
        start(context, screen(context, UI + "bbs.AddBoardActivity"));
    }

    public static void startCategoryRules(Context context, long categoryId) {
        Intent intent = screen(context, UI + "bbs.CategoryRulesActivity");
        intent.putExtra("cat_id", categoryId);
        start(context, intent);
    }

    public static void startDarenCenter(Context context, long categoryId) {
        Intent intent = screen(context, UI + "bbs.CategoryDarenActivity");
        intent.putExtra("cat_id", categoryId);
        start(context, intent);
    }

    /**
     * The make-up sign-in: the missed days, their cost and the sign-in rules.
     */
    public static void startSignInRule(Context context) {
        start(context, screen(context, UI + "bbs.SignInRuleActivity"));
    }

    public static void startDarenIntroduction(Context context) {
        start(context, screen(context, UI + "bbs.DarenIntroductionActivity"));
    }

    public static void startPublishTopic(Context context, long categoryId) {
        Intent intent = screen(context, UI + "bbs.PublishTopicActivity");
        intent.putExtra("cat_id", categoryId);
        start(context, intent);
    }

    public static void startTopicSearch(Context context, long categoryId) {
        Intent intent = screen(context, UI + "bbs.TopicSearchActivity");
        intent.putExtra("cat_id", categoryId);
        start(context, intent);
    }

    /**
     * Searches the category's topics for key at once; inCategory limits the search to the
     * category.
     */
    public static void startTopicSearch(Context context, long categoryId, boolean inCategory, String key) {
        Intent intent = screen(context, UI + "bbs.TopicSearchActivity");
        intent.putExtra("cat_id", categoryId);
        intent.putExtra("in_category", inCategory);
        intent.putExtra("key", key);
        start(context, intent);
    }

    /**
     * Picks users to mention (request 532); selected are checked already, reserved cannot be
     * unchecked.
     */
    public static void startRemindUserPicker(Activity activity, long userId, ArrayList<? extends Parcelable> selected,
                                             ArrayList<? extends Parcelable> reserved) {
        Intent intent = screen(activity, UI + "bbs.RemindUserActivity");
        intent.putExtra("USER_ID", userId);
        intent.putParcelableArrayListExtra("EXTRA_CURRENT_SELECTED", selected);
        intent.putParcelableArrayListExtra("EXTRA_RESERVED_SELECTED", reserved);
        activity.startActivityForResult(intent, 532);
    }

    /**
     * Edits one of the user's topics; the author is the topic's. The screen answers RESULT_OK once
     * the edit is saved.
     */
    public static void startModifyTopic(Activity activity, Parcelable topic, Parcelable author, int requestCode) {
        Intent intent = screen(activity, UI + "bbs.ModifyTopicActivity");
        intent.putExtra("PARA_TOPIC", topic);
        intent.putExtra("PUBLISH_POST_AUTHOR", author);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Picks a topic to link (request 549); the picked topic comes back under
     * EXTRA_CURRENT_SELECTED.
     */
    public static void startTopicPicker(Activity activity) {
        activity.startActivityForResult(screen(activity, UI + "bbs.TopicPickerActivity"), 549);
    }

    public static void openTopicList(Context context, long postListId, String title, String subAreaName,
                                     String gameId) {
        start(context, subAreaList(context, UI + "game.subarea.RecommendTopicListActivity", postListId, title,
                subAreaName, gameId));
    }

    public static void openVideoList(Context context, long postListId, String title, String subAreaName,
                                     String gameId) {
        start(context, subAreaList(context, UI + "game.subarea.RecommendVideoListActivity", postListId, title,
                subAreaName, gameId));
    }

    public static void openImageList(Context context, long moduleId, String title, String subAreaName,
                                     String gameId) {
        start(context, subAreaList(context, UI + "game.subarea.RecommendImageListActivity", moduleId, title,
                subAreaName, gameId));
    }

    // ---------------------------------------------------------------- pictures and videos

    /**
     * Picks pictures; they come back under EXTRA_CURRENT_SELECTED.
     */
    public static void openPictureChooser(Activity activity, int requestCode, boolean showCamera) {
        Intent intent = screen(activity, UI + "picture.PictureChooserActivity");
        intent.putExtra("EXTRA_MAX_COUNT", 1);
        intent.putExtra("EXTRA_SHOW_CAMERA", showCamera);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Picks up to maxCount pictures, selected being checked already.
     */
    public static void openPictureChooser(Activity activity, int requestCode, int maxCount,
                                          List<? extends Parcelable> selected, int selectedCount) {
        activity.startActivityForResult(pictureChooser(activity, maxCount, selected, selectedCount), requestCode);
    }

    public static void openPictureChooser(Activity activity, int requestCode, int maxCount,
                                          List<? extends Parcelable> selected, int selectedCount,
                                          boolean showCamera, boolean showPreview) {
        Intent intent = pictureChooser(activity, maxCount, selected, selectedCount);
        intent.putExtra("EXTRA_SHOW_CAMERA", showCamera);
        intent.putExtra("EXTRA_SHOW_PREVIEW", showPreview);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Crops input to the aspect ratio aspectX:aspectY; the cropped file's path comes back under
     * EXTRA_PARAM_PATH.
     */
    public static void startCrop(Activity activity, int requestCode, Uri input, Uri output, float aspectX,
                                 float aspectY) {
        activity.startActivityForResult(crop(activity, input, output, aspectX, aspectY), requestCode);
    }

    public static void startCrop(Activity activity, int requestCode, Uri input, Uri output, boolean circle,
                                 float aspectX, float aspectY) {
        Intent intent = crop(activity, input, output, aspectX, aspectY);
        intent.putExtra("EXTRA_CIRCLE", circle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shows the pictures (urls or local paths), starting at position.
     */
    public static void startPictureViewer(Context context, ArrayList<String> pictures, int position, String title) {
        Intent intent = screen(context, UI + "picture.PictureViewerActivity");
        intent.putStringArrayListExtra("EXTRA_PICTURES", pictures);
        intent.putExtra("EXTRA_INDEX", position);
        intent.putExtra("EXTRA_TITLE", title);
        start(context, intent);
    }

    /**
     * Lets the user pick an app to play the video file with; the type is the file's extension
     * (mp4 gives video/mp4).
     */
    public static void openVideoPlayer(Context context, String path) {
        Intent intent = screen(context, UI + "game.PlayVideoActivity");
        intent.putExtra("path", path);
        intent.putExtra("type", android.webkit.MimeTypeMap.getFileExtensionFromUrl(path));
        start(context, intent);
    }

    /**
     * From an activity the preview is started for request 266; its "完成" answers 267 with the
     * path and length.
     */
    public static void openVideoPreview(Context context, String path) {
        Intent intent = screen(context, UI + "recorder.VideoPreviewActivity");
        intent.putExtra("VIDEO_PATH", path);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 266);
        } else {
            start(context, intent);
        }
    }

    /**
     * Records a video (request 520); its path, length, width, height and size come back.
     */
    public static void openVideoRecorder(Activity activity) {
        activity.startActivityForResult(screen(activity, UI + "recorder.VideoRecorderActivity"), 520);
    }

    // ---------------------------------------------------------------- profile

    public static void startProfile(Context context, long userId) {
        start(context, profile(context, userId));
    }

    public static void startProfile(Context context, long userId, Parcelable profileInfo) {
        Intent intent = profile(context, userId);
        intent.putExtra("PROFILE_INFO", profileInfo);
        start(context, intent);
    }

    public static void startProfileEdit(Context context) {
        start(context, screen(context, UI + "profile.ProfileEditActivity"));
    }

    public static void startUserTopics(Context context, long userId) {
        start(context, userScreen(context, UI + "profile.ProfileTopicListActivity", userId));
    }

    public static void startUserComments(Context context, long userId) {
        start(context, userScreen(context, UI + "profile.ProfileCommentListActivity", userId));
    }

    public static void startUserFavorites(Context context, long userId) {
        start(context, userScreen(context, UI + "profile.ProfileFavorActivity", userId));
    }

    public static void startFollowers(Context context, long userId) {
        start(context, userScreen(context, UI + "profile.FollowListActivity", userId));
    }

    public static void startFollowing(Context context, long userId) {
        Intent intent = userScreen(context, UI + "profile.FollowListActivity", userId);
        intent.putExtra("following", true);
        start(context, intent);
    }

    public static void startLevelPage(Context context, long userId) {
        start(context, userScreen(context, UI + "profile.ProfileLevelActivity", userId));
    }

    public static void startBrowsingHistory(Context context) {
        start(context, screen(context, UI + "profile.BrowsingHistoryActivity"));
    }

    /**
     * page: the medal page's tab to show.
     */
    public static void startMedalPage(Context context, int page) {
        Intent intent = screen(context, UI + "profile.MedalActivity");
        intent.putExtra("page", page);
        start(context, intent);
    }

    /**
     * The user's credits (ProfileScoreActivity.TYPE_INTEGRAL) or gourds (TYPE_HULU).
     */
    public static void startProfileScore(Context context, Parcelable profileInfo, int type) {
        Intent intent = screen(context, UI + "profile.ProfileScoreActivity");
        intent.putExtra("PROFILE_INFO", profileInfo);
        intent.putExtra("type", type);
        start(context, intent);
    }

    public static void startSpaceSetting(Context context, Parcelable profileInfo) {
        Intent intent = screen(context, UI + "profile.SpaceSettingActivity");
        intent.putExtra("PROFILE_INFO", profileInfo);
        start(context, intent);
    }

    /**
     * Back to the signed-in user's own space (profile page), closing the screens opened above it.
     */
    public static void backToSpace(Context context) {
        Intent intent = profile(context, AccountManager.getInstance().getUserid());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    /**
     * Previews the space styles starting at position.
     */
    public static void startSpacePreview(Context context, int position, ArrayList<? extends Parcelable> styles) {
        startSpacePreview(context, position, styles, false);
    }

    /**
     * backToThemeCenter: when a style is chosen, go back to the theme centre rather than the
     * user's space.
     */
    public static void startSpacePreview(Context context, int position, ArrayList<? extends Parcelable> styles,
                                         boolean backToThemeCenter) {
        Intent intent = screen(context, UI + "profile.SpaceStylePreviewActivity");
        intent.putExtra("EXTRA_INDEX", position);
        intent.putParcelableArrayListExtra("EXTRA_SPACE_STYLE_LIST", styles);
        intent.putExtra("EXTRA_BACK_THEME_CENTER_ACTIVITY", backToThemeCenter);
        start(context, intent);
    }

    // ---------------------------------------------------------------- profile edit choosers
    // Each chooser answers the profile edit screen under its request code.

    public static void startNickEdit(Activity activity, String nick, int requestCode) {
        Intent intent = screen(activity, UI + "profile.edit.NickEditActivity");
        intent.putExtra("nick", nick);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startOptionChoose(Activity activity, ArrayList<String> options, String current, String title,
                                         int requestCode) {
        Intent intent = screen(activity, UI + "profile.edit.ProfileOptionMenuActivity");
        intent.putStringArrayListExtra("resource_data", options);
        intent.putExtra("current_string", current);
        intent.putExtra("title", title);
        intent.putExtra("request_code", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startBirthdayChoose(Activity activity, String title, Parcelable bornTime, int requestCode) {
        Intent intent = screen(activity, UI + "profile.edit.BirthdayChooseActivity");
        intent.putExtra("title", title);
        intent.putExtra("BORN_TIME", bornTime);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startTextEdit(Activity activity, String title, String text, String hint, int maxLength,
                                     int requestCode) {
        Intent intent = screen(activity, UI + "profile.edit.TextEditActivity");
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("hint", hint);
        intent.putExtra("max_length", maxLength);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startHometownChoose(Activity activity, String title, Parcelable hometown, int requestCode) {
        Intent intent = screen(activity, UI + "profile.edit.HometownChooseActivity");
        intent.putExtra("title", title);
        intent.putExtra("USER_HOMETOWN", hometown);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startCareerChoose(Activity activity, int requestCode, Parcelable career) {
        Intent intent = screen(activity, UI + "profile.edit.ProfessionChooseActivity");
        intent.putExtra("PERSON_CAREER_CHOOSE", career);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startSchoolChoose(Activity activity, String schoolName, Parcelable school, int requestCode) {
        Intent intent = screen(activity, UI + "profile.edit.SchoolChooseActivity");
        intent.putExtra("school_name", schoolName);
        intent.putExtra("ATTEND_SCHOOL", school);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startTagChoose(Activity activity, int requestCode) {
        activity.startActivityForResult(screen(activity, UI + "profile.edit.TagChooseActivity"), requestCode);
    }

    /**
     * The places the user has been; the screen saves them itself.
     */
    public static void startBeenPlacesChoose(Context context, ArrayList<String> places) {
        Intent intent = screen(context, UI + "profile.edit.BeenPlaceActivity");
        intent.putStringArrayListExtra("BEEN_LOCATION", places);
        start(context, intent);
    }

    public static void openAddBeenPlace(Context context) {
        start(context, screen(context, UI + "profile.edit.BeenPlaceSearchActivity"));
    }

    // ---------------------------------------------------------------- intents

    private static Intent screen(Context context, String className) {
        return new Intent().setClassName(context, className);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void putCover(Intent intent, String coverUrl, boolean coverReady, boolean openAnimation,
                                 int firstHeight) {
        intent.putExtra(EXTRA_COVER_URL, coverUrl);
        intent.putExtra(EXTRA_COVER_READY, coverReady);
        intent.putExtra(EXTRA_OPEN_ANIMATION, openAnimation);
        intent.putExtra(EXTRA_COVER_HEIGHT, firstHeight);
    }

    private static Intent gameDetail(Context context, long appId) {
        Intent intent = screen(context, UI + "game.ResourceCuzAcitivity");
        intent.putExtra("GAME_ID", appId);
        return intent;
    }

    private static Intent topicDetail(Context context, long postId) {
        Intent intent = screen(context, UI + "bbs.TopicDetailActivity");
        intent.putExtra("postID", postId);
        return intent;
    }

    private static Intent newsDetail(Context context, long newsId) {
        Intent intent = screen(context, UI + "area.news.NewsDetailActivity");
        intent.putExtra("NEWS_ID", newsId);
        return intent;
    }

    /**
     * The X5 page when the X5 web core is ready, the plain web view page otherwise.
     */
    private static Intent actionDetail(Context context, long actionId) {
        Intent intent = screen(context, QbSdk.isTbsCoreInited() ? UI + "action.ActionDetailActivity"
                : UI + "action.CompatActionDetailActivity");
        intent.putExtra("action_id", (int) actionId);
        return intent;
    }

    private static Intent profile(Context context, long userId) {
        Intent intent = screen(context, UI + "profile.ProfileDetailActivity");
        intent.putExtra("USER_ID", userId);
        intent.putExtra("PROFILE_IS_OTHER", userId != AccountManager.getInstance().getUserid());
        return intent;
    }

    private static Intent userScreen(Context context, String className, long userId) {
        Intent intent = screen(context, className);
        intent.putExtra("userid", userId);
        return intent;
    }

    private static Intent subAreaList(Context context, String className, long id, String title,
                                      String subAreaName, String gameId) {
        Intent intent = screen(context, className);
        intent.putExtra("EXTRA_MODULE_ID", id);
        intent.putExtra("EXTRA_BACK_TITLE", title);
        intent.putExtra("EXTRA_SUBAREA_NAME", subAreaName);
        intent.putExtra("EXTRA_GAME_ID", gameId);
        return intent;
    }

    private static Intent pictureChooser(Context context, int maxCount, List<? extends Parcelable> selected,
                                         int selectedCount) {
        Intent intent = screen(context, UI + "picture.PictureChooserActivity");
        intent.putExtra("EXTRA_MAX_COUNT", maxCount);
        if (selected != null) {
            intent.putParcelableArrayListExtra("EXTRA_CURRENT_SELECTED", new ArrayList<Parcelable>(selected));
        }
        intent.putExtra("EXTRA_SELECTED_COUNT", selectedCount);
        return intent;
    }

    private static Intent crop(Context context, Uri input, Uri output, float aspectX, float aspectY) {
        Intent intent = screen(context, UI + "picture.CropImageActivity");
        intent.putExtra("EXTRA_INPUT_URI", input);
        intent.putExtra("EXTRA_OUTPUT_URI", output);
        intent.putExtra("EXTRA_ASPECT_X", aspectX);
        intent.putExtra("EXTRA_ASPECT_Y", aspectY);
        return intent;
    }
}
