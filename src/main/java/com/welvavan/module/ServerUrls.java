/*
 * Keeps the app's server endpoints as mutable static strings, each one a base host joined to a
 * fixed path. Five bases can be switched: game, bbs, news, secure bbs and search. Each has a
 * setter that assigns the new base, saves it to Preferences under its own key and rebuilds that
 * group's URLs, and loadSavedHosts restores all five at start-up. Most URL fields stay null until
 * a build method has run, so loadSavedHosts or a setter must run before they are read. The game
 * and bbs builders also copy their base into HttpConfig.HOST and HttpRequestConfig.HOST, and the
 * *HostOptions methods supply label-to-host maps for choosing a base.
 */
package com.welvavan.module;

import com.welvavan.HTApplication;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.http.base.HttpConfig;
import com.welvavan.http.base.HttpRequestConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so a single set of hosts and URLs is shared by the whole process, and a
 * host switch is seen at once by every reader of these fields.
 */
public class ServerUrls {
    /**
     * Fixed host choices that never change; the mutable base fields further down start from some
     * of them. None ends in a slash, and that matters because every path is appended with a
     * leading slash.
     */
    public final static String ToolsHost = "http://tools.portal.example";
    public final static String TestToolsHost = "http://test.tools.portal-dev.example";
    public final static String ServiceToolsHost = "http://service.tools.portal-dev.example";
    public final static String FloorHost = "http://floor.portal.example";
    /**
     * The https counterpart of FloorHost, and the starting value of SecureBbsHost as well as the
     * fallback loadSavedHosts uses when no secure host is saved.
     */
    public static final String SecureFloorHost = "https://floor.portal.example";
    public static final String GrayFloorHost = "https://gray.floor.portal.example";
    public final static String BbsServiceHost = "http://service.bbs.portal.example";
    public final static String TestFloorHost = "http://test.floor.portal.example";
    public final static String TestBbsHostOne = "http://test.bbs.portal-dev.example";
    public final static String TestBbsHostTwo = "http://test.bbs.portal-dev.example";
    public final static String TestBbsHostThree = "http://test2.bbs.portal-dev.example";
    public final static String StToolsHost = "http://st.tools.portal-dev.example";
    public final static String NewsServerHost = "http://server.news.portal.example";
    public static final String TestNewsServerHost = "http://test.server.news.portal-dev.example";
    public static final String WebsiteHost = "http://www.portal.example";

    /**
     * These fields have no initializer, so each is null until its builder runs. StartupImageUrl
     * and StartupRecordUrl are set by buildBbsUrls, while the Area* fields and GameDetailUrl are
     * set by buildGameUrls.
     */
    public static String StartupImageUrl;
    public static String StartupRecordUrl;
    public static String AreaListUrl;
    public static String AreaIndexUrl;
    public static String AreaCategoryListUrl;
    public static String AreaTopicListUrl;
    public static String AreaTopicDetailUrl;
    public static String AreaTopicArticleUrl;
    public static String AreaTopicTagUrl;
    public static String AreaCategoryDetailUrl;
    public static String GameDetailUrl;

    /**
     * The current bases read by the build methods. They start at production defaults and are
     * replaced by loadSavedHosts or the setters. Each must be assigned before its builder runs,
     * because the builder reads the field and takes no parameter.
     */
    public static String GameHost = ToolsHost;
    public static String BbsHost = FloorHost;
    public static String NewsHost = NewsServerHost;
    public static String SecureBbsHost = SecureFloorHost;

    /**
     * Non-final, so it is set by an ordinary static initializer running in textual order. It sits
     * above the chat URL fields, so it already holds its value when they are concatenated; if it
     * came later they would begin with the text "null". It has no setter and no saved key.
     */
    private static String ChatServerHost = "http://server.chat.portal.example";
    /**
     * Default API base. loadSavedHosts replaces it only when the "last-api-host" preference holds
     * a non-empty value. No URL in this class is built from it.
     */
    public static String ApiHost = "http://api.g.portal.example/get/v1";

    /**
     * Kept in step with UploadHost only by loadSavedHosts, which rewrites it as the saved upload
     * host plus "/upload/token". Assigning UploadHost any other way leaves this URL on the old
     * host.
     */
    public static String UploadTokenUrl = "http://upload.portal.example/upload/token";
    public static String UploadHost = "http://upload.portal.example";
    /** The cloud drive whose share links games offer (GameInfo.DownloadType.BAIDU_CLOUD). */
    public static String PanHost = "http://pan.baidu.com";

    public static String GameArchiveListUrl;

    public static String GameVirtualSwitchUrl;

    public static String ShareCheckUrl;

    public static String UpdateAutomaticSwitchUrl;

    public static String CmsPostListUrl;

    public static String CmsPostRecommendUrl;

    public static String CmsImageListUrl;

    public static String CmsPageUrl;

    public static String RingRecommendIndexUrl;

    public static String RingHotListUrl;

    public static String RingNewsListUrl;

    public static String RingFavoriteListUrl;

    public static String RingListUrl;

    public static String RingCountUrl;

    public static String RingFavoriteAddUrl;

    public static String RingFavoriteDelUrl;

    public static String RingListSearchUrl;

    public static String GiftListUrl;

    public static String GiftCodeGetUrl;

    public static String GameTabEmulatorUrl;

    public static String GameTabGameUrl;

    public static String GameTabToolUrl;

    public static String GameTabMovieUrl;

    public static String GameTabQualityUrl;

    public static String SearchSuggestUrl;

    public static String GameFilterConditionsUrl;

    public static String GameRecommendUrl;

    public static String HomeRecommendUrl;


    public static String GameRecommendMenuUrl;

    public static String GameTabSlideUrl;

    public static String GameNavigatorUrl;

    public static String GameNavigatorV37Url;

    public static String GameFavoriteCheckUrl;

    public static String GameFavoriteCreateUrl;

    public static String GameFavoriteDestroyUrl;

    public static String GameAddedUrl;

    public static String GameRankUrl;

    public static String AdRecommendIndexUrl;

    public static String AdRecommendMenuUrl;

    public static String GameCategoryListUrl;

    public static String GameToolLatestUrl;

    public static String GameToolSetUrl;

    public static String GameToolWallUrl;

    public static String GameTabCategoryUrl;

    public static String ResourceListUrl;

    public static String ResourceInfoUrl;

    public static String EmulatorCategoryUrl;

    public static String GameTopicDetailUrl;
    public static String GameFavoriteListUrl;
    public static String GameTopicListUrl;

    public static String GameDownCountUrl;

    /**
     * Final and absolute, so it stays on the production bbs host even after setBbsHost. The
     * switchable FriendshipFollowUrl is built separately in buildBbsUrls with a versioned path.
     */
    public static final String FollowUrl = "http://floor.portal.example/friendship/follow";

    /**
     * A fixed absolute URL on a host that no setter covers, so host switching never changes it.
     */
    public static final String DownloadLimitSizeUrl = "http://reg.portal.example/game/downloadlimitsize.txt";


    public static String CloudUrlWrongUrl;

    public static String SearchRecommendListUrl;

    public static String GameUpdateCheckUrl;

    public static String CdnConfigUrl;

    public static String BookListMeUrl;

    public static String BookStatusUrl;

    public static String BookSubscribedListUrl;

    /**
     * The search host constants are private; searchHostOptions exposes the production and test
     * ones as selectable values.
     */
    private static String SearchHost = "http://search.portal.example";
    private static String StSearchHost = "http://st.search.portal-dev.example";
    private static String TestSearchHost = "http://test.search.portal-dev.example";
    /**
     * The current search base. buildSearchUrls reads it, and setGameSearchHost or loadSavedHosts
     * replaces it.
     */
    public static String SearchBaseHost = SearchHost;
    private static String DevHost116 = "http://192.168.0.116";
    private static String DevHost107 = "http://192.168.0.107";
    /**
     * Unlike most URL fields, these two are usable before loadSavedHosts, because they are
     * initialized from SearchHost when the class loads. buildSearchUrls later rebuilds them from
     * SearchBaseHost with the same paths.
     */
    public static String GameSearchUrl = SearchHost + "/game/search/ANDROID/1.1";
    public static String GameSearchSuggestUrl = SearchHost + "/game/search/suggest/ANDROID/1.1";

    /**
     * The chat URLs are computed once at class initialization and no method rebuilds them, so they
     * always use the default chat base.
     */
    public static String ChatCategoryListUrl = ChatServerHost + "/chat/category/list/ANDROID/1.0";
    public static String ChatListUrl = ChatServerHost + "/chat/list/ANDROID/1.0";
    public static String ChatSearchUrl = ChatServerHost + "/chat/search/ANDROID/1.0";
    public static String ChatEnterUrl = ChatServerHost + "/chat/in/ANDROID/1.0";
    public static String ChatInfoUrl = ChatServerHost + "/chat/info/ANDROID/1.0";
    public static String ChatBlackAddUrl = ChatServerHost + "/chat/black/add/ANDROID/1.0";
    public static String ChatBlackRemoveUrl = ChatServerHost + "/chat/black/remove/ANDROID/1.0";
    public static String ChatManageAddUrl = ChatServerHost + "/chat/manage/add/ANDROID/1.0";
    public static String ChatManageRemoveUrl = ChatServerHost + "/chat/manage/remove/ANDROID/1.0";
    public static String ChatAddUrl = ChatServerHost + "/chat/add/ANDROID/1.0";
    public static String ChatUpdateUrl = ChatServerHost + "/chat/update/ANDROID/1.0";
    public static String ChatNoticeAddUrl = ChatServerHost + "/chat/notice/add/ANDROID/1.0";
    public static String ChatNoticeUpdateUrl = ChatServerHost + "/chat/notice/update/ANDROID/1.0";
    public static String ChatNoticeListUrl = ChatServerHost + "/chat/notice/list/ANDROID/1.0";
    public static String ChatDetailUrl = ChatServerHost + "/chat/detail/ANDROID/1.0";

    /**
     * Fields for the bbs base. Those assigned in buildBbsUrls stay null until setBbsHost or
     * loadSavedHosts has run.
     */
    public static String PicListUrl;
    public static String PicDetailListUrl;
    public static String CategoryListUrl;
    public static String PostListUrl;
    public static String SigninUrl;
    public static String SigninCheckUrl;
    public static String SigninDetailUrl;
    public static String SigninRuleHtmlUrl;
    public static String SigninCompleteUrl;

    public static String PostauditCreateListUrl;
    public static String AccountNickNumUrl;
    public static String AccountNickUpdateUrl;

    public static String ProductListUrl;
    public static String ProductMedalListUrl;
    public static String UserMedalSetUrl;
    public static String UserMedalUnsetUrl;
    public static String UserCashUrl;
    public static String UserCashListUrl;

    public static String UserInfoUrl;
    public static String ComplaintUrl;
    public static String AccountBindUrl;
    public static String AccountBindQqUrl;
    public static String AccountCheckStatusUrl;
    public static String AccountLoginUrl;
    public static String SessionLoginUrl;
    public static String AccountTokenCheckUrl;
    public static String AccountLogoutUrl;
    /**
     * Where a field is declared does not say which builder sets it. GameFilterUrl and the game,
     * area, book and hint fields nearby are set in buildGameUrls even though they are declared
     * among bbs fields.
     */
    public static String GameFilterUrl;
    public static String GameCategoryEmulatorUrl;
    public static String GameRecommendEmulatorUrl;
    public static String GameRecommendModifierUrl;
    public static String NewsListUrl;
    public static String GameRecommendNewsUrl;
    public static String AreaCheckUrl;
    public static String HintVirusUrl;
    public static String NewsGameUrl;
    public static String NewsCommentLastUrl;
    public static String NewsCommentListUrl;
    public static String NewsCommentCreateUrl;

    public static String NewsFavoriteCheckUrl;
    public static String NewsFavoriteCreateUrl;
    public static String NewsFavoriteDestroyUrl;
    public static String NewsFavoriteListUrl;

    public static String NewsQualityListUrl;

    public static String NewsDiscoveryListUrl;


    public static String NewsDetailAppUrl;


    public static String NewsCommentCreateListUrl;

    public static String NewsSummaryUrl;

    public static String GkeyCheckUrl;

    public static String GameCommentCreateListUrl;

    /**
     * Set only by buildSecureUrls, so it stays null until the secure base has been loaded or set.
     */
    public static String ViewLevelUrl;

    public static String ExchangeRuleHtmlUrl;

    public static String BookListUrl;

    public static String BookDetailUrl;

    public static String BookCreateUrl;

    public static String BookDestroyUrl;

    public static String PostAuthentionUrl;

    public static String PhotoUploadUrl;

    public static String UserCutstomSpaceUrl;

    public static String EmailCheckUrl;

    public static String CategoryForumListUrl;

    public static String CategoryForumListAllUrl;

    public static String CategorySubscribeUrl;

    public static String CategoryUnsubscribeUrl;

    /**
     * An absolute URL on an outside service that none of the switchable hosts affect.
     */
    public static final String QqUserInfoUrl = "https://graph.qq.com/user/get_user_info";

    public static String ShareCheckV21Url;

    public static String SysSetUrl;

    public static String SysGoodGameSetUrl;

    public static String UserNoticeUrl;

    public static String UserNoticeSetUrl;

    public static String UserHarrySetUrl;

    public static String MessageNewCountUrl;

    public static String MessageNewListUrl;

    public static String CreditsTransferUrl;

    public static String CreatePowerUrl;

    public static String RegisterVoiceverifyUrl;

    public static String PasswordForgetVoiceverifyUrl;

    public static String PasswordVerificationCodeCheckUrl;

    public static String PhoneCheckUrl;

    public static String PasswordResetUrl;

    public static String PasswordUpdateUrl;

    public static String PasswordUpdatePhoneUrl;

    public static String GlorifyUsedUrl;

    public static String GlorifyUsedNewUrl;

    public static String ActivityNewUrl;

    public static String ActivityListUrl;

    public static String ActivityRecommendUrl;

    public static String ActivityRecordClickUrl;

    public static String ActivityGetDetailUrl;

    public static String ActivityNewyearShareUrl;

    public static String GlorifyBuyUrl;

    public static String GlorifyUserSetUrl;

    public static String GlorifyTypeUrl;

    public static String GlorifyListUrl;

    public static String CommentCreateUrl;

    public static String PostCreateUrl;

    public static String PostCreateV21Url;

    public static String PostUpdateUrl;

    public static String FriendshipFollowerListUrl;

    public static String FriendshipFollowingListUrl;

    public static String UserFriendUrl;

    public static String FriendshipFollowUrl;

    public static String FriendshipUnfollowUrl;

    public static String UserFriendSearchUrl;

    public static String UserSearchUrl;

    public static String PostDetailUrl;

    public static String PostDetailFloorUrl;

    public static String PostFavoriteCreateUrl;

    public static String PostFavoriteBatchDestroyUrl;

    public static String PostFavoriteDestroyNotContainUrl;

    public static String CheckCategoryUrl;

    public static String CategoryDetailUrl;

    public static String UserExpressCheckUrl;

    public static String QqLoginUrl;

    public static String TmpLoginUrl;

    public static String TmpkeyLoginUrl;

    public static String UserExitUrl;

    public static String PostauditDetailUrl;

    public static String PostauditDestroyUrl;

    public static String OpenidCheckUrl;

    public static String PostListV21Url;

    public static String PostPraiseUrl;

    public static String PostPraiseCheckUrl;

    public static String PostIdsPraisedUrl;

    public static String CommentPraiseUrl;

    public static String PostRecommendTopicCountUrl;

    public static String PostSearchUrl;

    public static String PostFavoriteSearchUrl;

    public static String DarenListUrl;

    public static String SginListUrl;

    public static String PostCreateListUrl;

    public static String PostauditCreateListV2Url;

    public static String PostFavoriteListUrl;

    public static String SpaceListUrl;

    public static String SpaceTypeUrl;

    public static String SpaceUsedUrl;

    public static String SpaceCodeUrl;

    public static String SpaceBuyUrl;

    public static String SpaceModelUrl;

    public static String UserTagListUrl;

    public static String UserTagSetUrl;

    public static String SearchSchoolUrl;

    public static String SearchCityUrl;

    public static String UserInfoUpdateUrl;

    public static String UserHometownUrl;

    public static String UserPositionUrl;

    public static String PositionCollectUrl;

    public static String NewsShareUrl;

    public static String UserShareCallbackUrl;

    public static String GuidePhoneBrandUrl;

    public static String NotifySettingSwitchUrl;

    public static String UserAppealUrl;

    public static String UserStatusUrl;
    public static String ThemeListUrl;
    public static String ThemeBuyUrl;
    public static String ThemeUseUrl;

    public static String PostVideoArgsUrl;

    public static String PushSwitchUrl;

    public static void setGameHost(String host) {
        GameHost = host;
        saveGameHost(host);
        buildGameUrls();
    }

    /**
     * Same sequence for the bbs base. buildBbsUrls also rewrites AccountLoginUrl and the three
     * password URLs from the current SecureBbsHost, so switching the bbs base leaves those four on
     * the secure base.
     */
    public static void setBbsHost(String host) {
        BbsHost = host;
        saveBbsHost(host);
        buildBbsUrls();
    }

    /**
     * Rebuilds only the news URLs; nothing else in the class reads NewsHost.
     */
    public static void setNewsHost(String host) {
        NewsHost = host;
        saveNewsHost(host);
        buildNewsUrls();
    }

    /**
     * Saves under "last-https-host"; the other setters' keys follow their host names.
     * buildSecureUrls rewrites six URLs, and buildBbsUrls writes four of them with the same
     * expressions, so the two builders always agree on those four.
     */
    public static void setSecureBbsHost(String host) {
        SecureBbsHost = host;
        saveSecureBbsHost(host);
        buildSecureUrls();
    }

    /**
     * Moves only GameSearchUrl and GameSearchSuggestUrl. SearchSuggestUrl is built from the game
     * base and does not follow this switch.
     */
    public static void setGameSearchHost(String host) {
        SearchBaseHost = host;
        saveGameSearchHost(host);
        buildSearchUrls();
    }

    // Restores the last chosen hosts, falling back to the defaults, and rebuilds all urls.
    public static void loadSavedHosts() {
        String lastHost;
        lastHost = com.welvavan.pref.Preferences.getInstance().getString("last-game-host");
        // A missing or empty saved value, as CollectionUtils.isEmpty judges it, falls back to the
        // production constant, so a fresh install builds production URLs. The fallback is only
        // assigned and is never written back to preferences.
        if (CollectionUtils.isEmpty(lastHost)) {
            lastHost = ToolsHost;
        }
        GameHost = lastHost;
        // Builds straight after the assignment, because buildGameUrls reads GameHost and also sets
        // HttpConfig.HOST.
        buildGameUrls();

        lastHost = com.welvavan.pref.Preferences.getInstance().getString("last-bbs-host");
        if (CollectionUtils.isEmpty(lastHost)) {
            lastHost = FloorHost;
        }
        BbsHost = lastHost;
        // This runs while SecureBbsHost still holds its earlier value, so AccountLoginUrl and the
        // password URLs briefly come from it. buildSecureUrls below rewrites them once the saved
        // secure host is in place.
        buildBbsUrls();

        lastHost = com.welvavan.pref.Preferences.getInstance().getString("last-news-host");
        if (CollectionUtils.isEmpty(lastHost)) {
            lastHost = NewsServerHost;
        }
        NewsHost = lastHost;
        buildNewsUrls();

        // The key read here is the one saveSecureBbsHost writes, which differs in name from the
        // field it restores.
        lastHost = com.welvavan.pref.Preferences.getInstance().getString("last-https-host");
        if (CollectionUtils.isEmpty(lastHost)) {
            lastHost = SecureFloorHost;
        }
        SecureBbsHost = lastHost;
        buildSecureUrls();

        lastHost = com.welvavan.pref.Preferences.getInstance().getString("last-game-search-host");
        if (CollectionUtils.isEmpty(lastHost)) {
            lastHost = SearchHost;
        }
        SearchBaseHost = lastHost;
        buildSearchUrls();

        // These last three have no fallback: an empty saved value leaves the field with whatever
        // it already holds, and no URL is rebuilt from ApiHost or PanHost. No method in this class
        // writes these three keys.
        lastHost = com.welvavan.pref.Preferences.getInstance().getString("last-api-host");
        if (!CollectionUtils.isEmpty(lastHost)) {
            ApiHost = lastHost;
        }

        lastHost = com.welvavan.pref.Preferences.getInstance().getString("last-upload-host");
        if (!CollectionUtils.isEmpty(lastHost)) {
            UploadHost = lastHost;
            // The token URL is derived together with the upload host, so for a saved host H it
            // becomes H + "/upload/token".
            UploadTokenUrl = lastHost + "/upload/token";
        }

        lastHost = com.welvavan.pref.Preferences.getInstance().getString("last-pan-host");
        if (!CollectionUtils.isEmpty(lastHost)) {
            PanHost = lastHost;
        }
    }

    /**
     * Only saves the value. The in-memory host and URLs stay as they are until the matching setter
     * or loadSavedHosts runs, and the setters call these methods themselves.
     */
    public static void saveGameHost(String host) {
        com.welvavan.pref.Preferences.getInstance().putString("last-game-host", host);
    }

    public static void saveBbsHost(String host) {
        com.welvavan.pref.Preferences.getInstance().putString("last-bbs-host", host);
    }

    public static void saveNewsHost(String host) {
        com.welvavan.pref.Preferences.getInstance().putString("last-news-host", host);
    }

    public static void saveSecureBbsHost(String host) {
        com.welvavan.pref.Preferences.getInstance().putString("last-https-host", host);
    }

    public static void saveGameSearchHost(String host) {
        com.welvavan.pref.Preferences.getInstance().putString("last-game-search-host", host);
    }

    /**
     * Recomputes every game-base URL from GameHost without checking the separator. Most paths end
     * in /ANDROID/3.6, three end in 3.7, and the area, cloud and CDN paths have no version. Fields
     * not assigned here are left untouched, so a new game endpoint needs its own line here.
     */
    private static void buildGameUrls() {
        // Copies the base into the shared HTTP config, so anything that builds requests from
        // HttpConfig.HOST follows the switch as well.
        HttpConfig.HOST = GameHost;
        AreaListUrl = GameHost + "/area/list";
        AreaIndexUrl = GameHost + "/area/index";
        AreaCategoryListUrl = GameHost + "/area/category/list";
        AreaTopicListUrl = GameHost + "/area/topic/list";
        AreaTopicDetailUrl = GameHost + "/area/topic/detail";
        AreaTopicArticleUrl = GameHost + "/area/topic/acticle";
        AreaTopicTagUrl = GameHost + "/area/topic/tag";
        AreaCategoryDetailUrl = GameHost + "/area/category/detail";
        GameDetailUrl = GameHost + "/game/detail/ANDROID/3.6";
        // The path depends on the product. If HTApplication.productName equals "floor", the bbs
        // recommend path is used, otherwise the game one; with the default GameHost and product
        // "floor" the result is ToolsHost + "/bbs/recommend/ANDROID/3.6". productName must be
        // non-null, since equals is called on it.
        GameRecommendUrl = GameHost + ((HTApplication.productName.equals("floor")) ? "/bbs/recommend/ANDROID/3.6" : "/game/recommend/ANDROID/3.6");
        HomeRecommendUrl = GameHost + "/home/recommend/ANDROID/3.6";//首页
        GameRecommendMenuUrl = GameHost + "/game/recommend/menu/ANDROID/3.6";
        GameTabSlideUrl = GameHost + "/game/tab/slide/ANDROID/3.6";
        GameNavigatorUrl = GameHost + "/game/navigator/ANDROID/3.6";
        GameNavigatorV37Url = GameHost + "/game/navigator/ANDROID/3.7";
        GameFavoriteCheckUrl = GameHost + "/game/favorite/check/ANDROID/3.6";
        GameFavoriteCreateUrl = GameHost + "/game/favorite/create/ANDROID/3.6";
        GameFavoriteDestroyUrl = GameHost + "/game/favorite/destroy/ANDROID/3.6";
        GameAddedUrl = GameHost + "/game/added/ANDROID/3.6";
        GameToolLatestUrl = GameHost + "/game/tool/latest/ANDROID/3.6";
        GameToolSetUrl = GameHost + "/game/tool/set/ANDROID/3.6";
        GameToolWallUrl = GameHost + "/game/tool/wall/ANDROID/3.6";
        GameRankUrl = GameHost + "/game/rank/ANDROID/3.6";
        AdRecommendIndexUrl = GameHost + "/ad/recommend/index/ANDROID/3.6";
        AdRecommendMenuUrl = GameHost + "/ad/recommend/menu/ANDROID/3.6";
        GameCategoryListUrl = GameHost + "/game/category/list/ANDROID/3.6";
        GameTabCategoryUrl = GameHost + "/game/tab/category/ANDROID/3.6";
        ResourceListUrl = GameHost + "/resource/list/ANDROID/3.6";
        ResourceInfoUrl = GameHost + "/resource/info/ANDROID/3.6";
        EmulatorCategoryUrl = GameHost + "/emulator/category/ANDROID/3.6";
        GameTopicDetailUrl = GameHost + "/game/topic/detail/ANDROID/3.6";
        GameFavoriteListUrl = GameHost + "/game/favorite/list/ANDROID/3.6";
        GameTopicListUrl = GameHost + "/game/topic/list/ANDROID/3.6";
        GameDownCountUrl = GameHost + "/game/down/count/ANDROID/3.6";
        CloudUrlWrongUrl = GameHost + "/cloud/url/wrong";
        SearchRecommendListUrl = GameHost + "/search/recommend/list/ANDROID/3.6";
        GameUpdateCheckUrl = GameHost + "/game/update/check/ANDROID/3.6";
        CdnConfigUrl = GameHost + "/cdn/config";
        GameArchiveListUrl = GameHost + "/game/archive/list/ANDROID/3.6";
        GameVirtualSwitchUrl = GameHost + "/game/virtual/switch/ANDROID/3.6";
        ShareCheckUrl = GameHost + "/share/check/ANDROID/3.6";
        UpdateAutomaticSwitchUrl = GameHost + "/update/automatic/switch/ANDROID/3.6";
        CmsPostListUrl = GameHost + "/cms/post/list/ANDROID/3.6";
        CmsPostRecommendUrl = GameHost + "/cms/post/recommend/ANDROID/3.6";
        CmsImageListUrl = GameHost + "/cms/image/list/ANDROID/3.6";
        CmsPageUrl = GameHost + "/cms/page/ANDROID/3.6";
        BookListUrl = GameHost + "/book/list/ANDROID/3.6";
        BookListMeUrl = GameHost + "/book/list/me/ANDROID/3.6";
        BookDetailUrl = GameHost + "/book/detail/ANDROID/3.6";
        BookCreateUrl = GameHost + "/book/create/ANDROID/3.6";
        BookDestroyUrl = GameHost + "/book/destroy/ANDROID/3.6";
        BookStatusUrl = GameHost + "/book/status/ANDROID/3.6";
        BookSubscribedListUrl = GameHost + "/book/subscribed/list/ANDROID/3.6";
        RingRecommendIndexUrl = GameHost + "/ring/recommend/index/ANDROID/3.6";
        RingHotListUrl = GameHost + "/ring/hot/list/ANDROID/3.6";
        RingNewsListUrl = GameHost + "/ring/news/list/ANDROID/3.6";
        RingFavoriteListUrl = GameHost + "/ring/favorite/list/ANDROID/3.6";
        RingListUrl = GameHost + "/ring/list/ANDROID/3.6";
        RingCountUrl = GameHost + "/ring/count/ANDROID/3.7";
        RingFavoriteAddUrl = GameHost + "/ring/favorite/add/ANDROID/3.6";
        RingFavoriteDelUrl = GameHost + "/ring/favorite/del/ANDROID/3.6";
        RingListSearchUrl = GameHost + "/ring/list/search/ANDROID/3.6";
        GiftListUrl = GameHost + "/gift/list/ANDROID/3.6";
        GiftCodeGetUrl = GameHost + "/gift/code/get/ANDROID/3.6";
        GameTabEmulatorUrl = GameHost + "/game/tab/emulator/ANDROID/3.6";
        GameTabGameUrl = GameHost + "/game/tab/game/ANDROID/3.6";
        GameTabToolUrl = GameHost + "/game/tab/tool/ANDROID/3.6";
        GameTabMovieUrl = GameHost + "/game/tab/movie/ANDROID/3.7";
        GameTabQualityUrl = GameHost + "/game/tab/quality/ANDROID/3.6";
        SearchSuggestUrl = GameHost + "/search/suggest/ANDROID/3.6";
        GameFilterConditionsUrl = GameHost + "/game/filter/conditions/ANDROID/3.6";
        GkeyCheckUrl = GameHost + "/gkey/check/ANDROID/3.6";
        GameFilterUrl = GameHost + "/game/filter/ANDROID/3.6";
        GameCategoryEmulatorUrl = GameHost + "/game/category/emulator/ANDROID/3.6";
        GameRecommendEmulatorUrl = GameHost + "/game/recommend/emulator/ANDROID/3.6";
        GameRecommendModifierUrl = GameHost + "/game/recommend/modifier/ANDROID/3.6";
        GameRecommendNewsUrl = GameHost + "/game/recommend/news/ANDROID/3.6";
        AreaCheckUrl = GameHost + "/area/check/ANDROID/3.6";
        HintVirusUrl = GameHost + "/hint/virus/ANDROID/3.6";
        GameCommentCreateListUrl = GameHost + "/game/comment/create/list/ANDROID/3.6";
        GuidePhoneBrandUrl = GameHost + "/guide/phone/brand/ANDROID/3.6";
    }

    /**
     * Recomputes the news URLs from NewsHost. All end in /ANDROID/1.0 except NewsCommentCreateUrl,
     * which has no version suffix.
     */
    private static void buildNewsUrls() {
        NewsListUrl = NewsHost + "/news/list/ANDROID/1.0";
        NewsCommentLastUrl = NewsHost + "/news/comment/last/ANDROID/1.0";
        NewsCommentListUrl = NewsHost + "/news/comment/list/ANDROID/1.0";
        NewsCommentCreateUrl = NewsHost + "/news/comment/create";
        NewsFavoriteCheckUrl = NewsHost + "/news/favorite/check/ANDROID/1.0";
        NewsFavoriteCreateUrl = NewsHost + "/news/favorite/create/ANDROID/1.0";
        NewsFavoriteDestroyUrl = NewsHost + "/news/favorite/destroy/ANDROID/1.0";
        NewsFavoriteListUrl = NewsHost + "/news/favorite/list/ANDROID/1.0";
        NewsQualityListUrl = NewsHost + "/news/quality/list/ANDROID/1.0";
        NewsDiscoveryListUrl = NewsHost + "/news/discovery/list/ANDROID/1.0";
        NewsDetailAppUrl = NewsHost + "/news/detail/app/ANDROID/1.0";
        NewsGameUrl = NewsHost + "/news/game/ANDROID/1.0";
        NewsCommentCreateListUrl = NewsHost + "/news/comment/create/list/ANDROID/1.0";
        NewsSummaryUrl = NewsHost + "/news/summary/ANDROID/1.0";
    }

    /**
     * Recomputes the URLs that use the secure base. buildBbsUrls writes AccountLoginUrl and the
     * three password URLs with identical expressions, so whichever runs last they match
     * SecureBbsHost.
     */
    private static void buildSecureUrls() {
        // A format template, not a ready URL. Its placeholders take a number, a string and a
        // number for viewUserID, _key and theme in that order, and must be filled, for example
        // with String.format, before the URL is requested.
        ViewLevelUrl = SecureBbsHost + "/view/level?viewUserID=%d&_key=%s&theme=%d";
        // Also a template, with one number placeholder for theme that must be filled before use.
        ExchangeRuleHtmlUrl = SecureBbsHost + "/static/html/exchange_rule.html?theme=%d";
        AccountLoginUrl = SecureBbsHost + "/account/login/ANDROID/2.1";
        PasswordResetUrl = SecureBbsHost + "/password/reset/ANDROID/2.2";
        PasswordUpdateUrl = SecureBbsHost + "/password/update/ANDROID/2.1";
        PasswordUpdatePhoneUrl = SecureBbsHost + "/password/update/phone/ANDROID/2.2";
    }

    /**
     * Recomputes the bbs-base URLs from BbsHost. Most paths end in an /ANDROID/2.x version that
     * differs per endpoint, between 2.0 and 2.3. The pic lists, PostListUrl, NewsShareUrl and
     * ActivityNewyearShareUrl have no version suffix.
     */
    private static void buildBbsUrls() {
        StartupImageUrl = BbsHost + "/startup/img/ANDROID/2.2";
        StartupRecordUrl = BbsHost + "/startup/record/click/ANDROID/2.2";

        // Copies the bbs base into HttpRequestConfig.HOST, matching the HttpConfig.HOST assignment
        // in buildGameUrls.
        HttpRequestConfig.HOST = BbsHost;
        PicListUrl = BbsHost + "/pic/list";
        PicDetailListUrl = BbsHost + "/pic/detail/list";
        CategoryListUrl = BbsHost + "/category/list/ANDROID/2.0";
        PostListUrl = BbsHost + "/post/list";
        SigninUrl = BbsHost + "/user/signin/ANDROID/2.1";
        SigninCheckUrl = BbsHost + "/user/signin/check/ANDROID/2.1";
        SigninDetailUrl = BbsHost + "/user/signin/detail/ANDROID/2.1";
        SigninRuleHtmlUrl = BbsHost + "/sgin/rule/html/ANDROID/2.2";
        SigninCompleteUrl = BbsHost + "/user/signin/complete/ANDROID/2.1";
        PostauditCreateListUrl = BbsHost + "/postaudit/create/list/ANDROID/2.0";
        AccountNickNumUrl = BbsHost + "/account/nick/num/ANDROID/2.1";
        AccountNickUpdateUrl = BbsHost + "/account/nick/update/ANDROID/2.1";
        ProductListUrl = BbsHost + "/product/list/ANDROID/2.1";
        ProductMedalListUrl = BbsHost + "/product/medal/list/ANDROID/2.1";
        UserMedalSetUrl = BbsHost + "/user/madal/set/ANDROID/2.2";
        UserMedalUnsetUrl = BbsHost + "/user/madal/unset/ANDROID/2.2";
        UserCashUrl = BbsHost + "/user/cash/ANDROID/2.2";
        UserCashListUrl = BbsHost + "/user/cash/list/ANDROID/2.1";
        UserInfoUrl = BbsHost + "/user/info/ANDROID/2.1";
        ComplaintUrl = BbsHost + "/complaint/ANDROID/2.0";
        AccountBindUrl = BbsHost + "/account/bind/ANDROID/2.1";
        AccountBindQqUrl = BbsHost + "/account/bind/qq/ANDROID/2.1";
        AccountCheckStatusUrl = BbsHost + "/account/check/status/ANDROID/2.1";
        // Built from SecureBbsHost, not BbsHost, like the three password URLs further down;
        // buildSecureUrls writes the same four values.
        AccountLoginUrl = SecureBbsHost + "/account/login/ANDROID/2.1";
        SessionLoginUrl = BbsHost + "/sessoin/login/ANDROID/2.1";
        AccountTokenCheckUrl = BbsHost + "/account/token/check/ANDROID/2.1";
        AccountLogoutUrl = BbsHost + "/account/logout/ANDROID/2.1";
        QqLoginUrl = BbsHost + "/qq/login/ANDROID/2.1";
        TmpLoginUrl = BbsHost + "/tmp/login/ANDROID/2.2";
        TmpkeyLoginUrl = BbsHost + "/tmpkey/login/ANDROID/2.2";
        UserExitUrl = BbsHost + "/user/exit/ANDROID/2.0";
        PostauditDetailUrl = BbsHost + "/postaudit/detail/ANDROID/2.0";
        PostauditDestroyUrl = BbsHost + "/postaudit/destroy/ANDROID/2.1";
        OpenidCheckUrl = BbsHost + "/openid/check/ANDROID/2.1";
        PostPraiseUrl = BbsHost + "/post/praise/ANDROID/2.1";
        PostPraiseCheckUrl = BbsHost + "/post/praise/check/ANDROID/2.1";
        PostIdsPraisedUrl = BbsHost + "/post/ids/praised/ANDROID/2.1";
        CommentPraiseUrl = BbsHost + "/comment/praise/ANDROID/2.1";
        PostListV21Url = BbsHost + "/post/list/ANDROID/2.1";
        PostSearchUrl = BbsHost + "/post/search/ANDROID/2.1";
        PostFavoriteSearchUrl = BbsHost + "/post/favorite/search/ANDROID/2.1";
        DarenListUrl = BbsHost + "/daren/list/ANDROID/2.0";
        SginListUrl = BbsHost + "/sgin/list/ANDROID/2.2";
        PostCreateListUrl = BbsHost + "/post/create/list/ANDROID/2.0";
        PostauditCreateListV2Url = BbsHost + "/postaudit/create/list/ANDROID/2.0";
        PostFavoriteListUrl = BbsHost + "/post/favorite/list/ANDROID/2.0";
        SpaceTypeUrl = BbsHost + "/space/type/ANDROID/2.2";
        SpaceListUrl = BbsHost + "/space/list/ANDROID/2.1";
        SpaceUsedUrl = BbsHost + "/space/used/ANDROID/2.1";
        SpaceCodeUrl = BbsHost + "/space/code/ANDROID/2.1";
        SpaceBuyUrl = BbsHost + "/space/buy/ANDROID/2.1";
        SpaceModelUrl = BbsHost + "/space/model/ANDROID/2.1";
        PostAuthentionUrl = BbsHost + "/post/authention/ANDROID/2.1";
        PhotoUploadUrl = BbsHost + "/photo/upload/ANDROID/2.1";
        SysSetUrl = BbsHost + "/sys/set/ANDROID/2.1";
        EmailCheckUrl = BbsHost + "/email/check/ANDROID/2.1";
        CategoryForumListUrl = BbsHost + "/category/forum/list/ANDROID/2.0";
        CategoryForumListAllUrl = BbsHost + "/category/forum/list/all/ANDROID/2.0";
        CategorySubscribeUrl = BbsHost + "/category/subscibe/ANDROID/2.0";
        CategoryUnsubscribeUrl = BbsHost + "/category/unsubscibe/ANDROID/2.0";
        ShareCheckV21Url = BbsHost + "/share/check/ANDROID/2.1";
        PostRecommendTopicCountUrl = BbsHost + "/post/recommendtopic/count/ANDROID/2.1";
        SysGoodGameSetUrl = BbsHost + "/sys/good/game/set/ANDROID/2.1";
        UserNoticeUrl = BbsHost + "/user/notice/ANDROID/2.1";
        UserNoticeSetUrl = BbsHost + "/user/notice/set/ANDROID/2.1";
        UserHarrySetUrl = BbsHost + "/user/harry/set/ANDROID/2.1";
        MessageNewCountUrl = BbsHost + "/message/new/count/ANDROID/2.1";
        MessageNewListUrl = BbsHost + "/message/new/list/ANDROID/2.1";
        CreditsTransferUrl = BbsHost + "/credits/transfer/ANDROID/2.0";
        CreatePowerUrl = BbsHost + "/create/power/ANDROID/2.2";
        RegisterVoiceverifyUrl = BbsHost + "/register/voiceverify/ANDROID/2.2";
        PasswordForgetVoiceverifyUrl = BbsHost + "/password/forget/voiceverify/ANDROID/2.1";
        PasswordVerificationCodeCheckUrl = BbsHost + "/password/verification/code/check/ANDROID/2.2";
        PhoneCheckUrl = BbsHost + "/phone/check/ANDROID/2.1";
        // These three duplicate buildSecureUrls, so a bbs rebuild cannot move the password
        // endpoints off the secure base.
        PasswordResetUrl = SecureBbsHost + "/password/reset/ANDROID/2.2";
        PasswordUpdateUrl = SecureBbsHost + "/password/update/ANDROID/2.1";
        PasswordUpdatePhoneUrl = SecureBbsHost + "/password/update/phone/ANDROID/2.2";
        GlorifyUsedUrl = BbsHost + "/glorify/used/ANDROID/2.1";
        GlorifyUsedNewUrl = BbsHost + "/glorify/used/new/ANDROID/2.2";
        ActivityNewUrl = BbsHost + "/activity/new/ANDROID/2.1";
        ActivityListUrl = BbsHost + "/activity/list/ANDROID/2.1";
        ActivityRecommendUrl = BbsHost + "/activity/recommend/ANDROID/2.1";
        ActivityRecordClickUrl = BbsHost + "/activity/record/click/ANDROID/2.1";
        ActivityGetDetailUrl = BbsHost + "/activity/get/detail/ANDROID/2.1";
        ActivityNewyearShareUrl = BbsHost + "/view/activity/newyear/share";
        GlorifyBuyUrl = BbsHost + "/glorify/buy/ANDROID/2.1";
        GlorifyUserSetUrl = BbsHost + "/glorify/user/set/ANDROID/2.1";
        GlorifyTypeUrl = BbsHost + "/glorify/type/ANDROID/2.2";
        GlorifyListUrl = BbsHost + "/glorify/list/ANDROID/2.1";
        CommentCreateUrl = BbsHost + "/comment/create/ANDROID/2.0";
        PostCreateUrl = BbsHost + "/post/create/ANDROID/2.0";
        PostCreateV21Url = BbsHost + "/post/create/ANDROID/2.1";
        PostUpdateUrl = BbsHost + "/post/update/ANDROID/2.0";
        FriendshipFollowerListUrl = BbsHost + "/friendship/follower/list/ANDROID/2.0";
        FriendshipFollowingListUrl = BbsHost + "/friendship/following/list/ANDROID/2.0";
        UserFriendUrl = BbsHost + "/user/friend/ANDROID/2.1";
        FriendshipFollowUrl = BbsHost + "/friendship/follow/ANDROID/2.0";
        FriendshipUnfollowUrl = BbsHost + "/friendship/unfollow/ANDROID/2.0";
        UserFriendSearchUrl = BbsHost + "/user/friend/search/ANDROID/2.2";
        UserSearchUrl = BbsHost + "/user/search/ANDROID/2.2";
        PostDetailUrl = BbsHost + "/post/detail/ANDROID/2.3";
        PostDetailFloorUrl = BbsHost + "/post/detail/floor/ANDROID/2.3";
        PostFavoriteCreateUrl = BbsHost + "/post/favorite/create/ANDROID/2.1";
        PostFavoriteBatchDestroyUrl = BbsHost + "/post/favorite/batch/destroy/ANDROID/2.1";
        PostFavoriteDestroyNotContainUrl = BbsHost + "/post/favorite/destroy/NotContain/ANDROID/2.1";
        CheckCategoryUrl = BbsHost + "/check/category/ANDROID/2.1";
        CategoryDetailUrl = BbsHost + "/category/detail/ANDROID/2.0";
        UserExpressCheckUrl = BbsHost + "/user/express/check/ANDROID/2.0";
        UserTagListUrl = BbsHost + "/user/tag/list/ANDROID/2.1";
        UserTagSetUrl = BbsHost + "/user/tag/set/ANDROID/2.1";
        UserInfoUpdateUrl = BbsHost + "/user/info/update/ANDROID/2.1";
        UserHometownUrl = BbsHost + "/user/hometown/ANDROID/2.1";
        SearchSchoolUrl = BbsHost + "/search/school/ANDROID/2.1";
        SearchCityUrl = BbsHost + "/search/city/ANDROID/2.1";
        UserCutstomSpaceUrl = BbsHost + "/user/cutstom/space/ANDROID/2.1";
        UserPositionUrl = BbsHost + "/user/position/ANDROID/2.1";
        PositionCollectUrl = BbsHost + "/position/collect/ANDROID/2.1";
        NewsShareUrl = BbsHost + "/news/share";
        UserShareCallbackUrl = BbsHost + "/user/share/callback/ANDROID/2.2";
        NotifySettingSwitchUrl = BbsHost + "/notify/setting/switch/ANDROID/2.1";
        UserAppealUrl = BbsHost + "/user/appeal/ANDROID/2.1";
        UserStatusUrl = BbsHost + "/user/status/ANDROID/2.1";
        ThemeListUrl = BbsHost + "/theme/list/ANDROID/2.1";
        ThemeBuyUrl = BbsHost + "/theme/buy/ANDROID/2.1";
        ThemeUseUrl = BbsHost + "/theme/use/ANDROID/2.1";
        PostVideoArgsUrl = BbsHost + "/post/video/args/ANDROID/2.1";
        PushSwitchUrl = BbsHost + "/push/switch/ANDROID/2.2";
    }

    /**
     * Rebuilds the two search URLs from SearchBaseHost with the same paths as their field
     * initializers.
     */
    private static void buildSearchUrls() {
        GameSearchUrl = SearchBaseHost + "/game/search/ANDROID/1.1";
        GameSearchSuggestUrl = SearchBaseHost + "/game/search/suggest/ANDROID/1.1";
    }

    // Selectable hosts, keyed by their display label.
    public static Map<String, String> gameHostOptions() {
        // Returns a new HashMap on each call, keyed by display label with the host as the value.
        // Iteration order does not follow insertion order, and a repeated label would overwrite
        // the earlier entry. Each value is meant to be passed to setGameHost.
        Map<String, String> host = new HashMap<String, String>();
        host.put("正式服(http://tools.portal-dev.example)", "http://tools.portal.example");
        host.put("测试服(http://test.tools.portal-dev.example)", "http://test.tools.portal-dev.example");
        host.put("备用机房(http://service.tools.portal-dev.example)", "http://service.tools.portal-dev.example");
        return host;
    }

    /**
     * Five label-to-host entries whose values are meant for setBbsHost, written as literals rather
     * than taken from the host constants.
     */
    public static Map<String, String> bbsHostOptions() {
        Map<String, String> host = new HashMap<String, String>();
        host.put("正式服(http://floor.portal.example)", "http://floor.portal.example");
        host.put("测试服(http://test.bbs.portal-dev.example)", "http://test.bbs.portal-dev.example");
        host.put("测试服2(http://test2.bbs.portal-dev.example)", "http://test2.bbs.portal-dev.example");
        host.put("备用机房(http://service.bbs.portal.example)", "http://service.bbs.portal.example");
        host.put("灰度测试(http://test.floor.portal.example)", "http://test.floor.portal.example");
        return host;
    }

    /**
     * Two entries, production and test, whose values are meant for setNewsHost.
     */
    public static Map<String, String> newsHostOptions() {
        Map<String, String> host = new HashMap<String, String>();
        host.put("正式服(http://server.news.portal.example)", "http://server.news.portal.example");
        host.put("测试服(http://test.server.news.portal-dev.example)", "http://test.server.news.portal-dev.example");
        return host;
    }

    /**
     * Values are meant for setSecureBbsHost. One of them uses plain http, so choosing it puts the
     * login and password URLs on a non-https base.
     */
    public static Map<String, String> secureHostOptions() {
        Map<String, String> host = new HashMap<String, String>();
        host.put("正式服(https://floor.portal.example)", "https://floor.portal.example");
        host.put("灰度测试(https://gray.floor.portal.example)", "https://gray.floor.portal.example");
        host.put("测试服(http://test.bbs.portal-dev.example)", "http://test.bbs.portal-dev.example");
        return host;
    }

    /**
     * Unlike the other option maps, the values come from the private search constants, so they
     * follow SearchHost and TestSearchHost. Each value is meant for setGameSearchHost.
     */
    public static Map<String, String> searchHostOptions() {
        Map<String, String> host = new HashMap<String, String>();
        host.put("正式服(http://search.portal.example)", SearchHost);
        host.put("测试服(http://test.search.portal-dev.example)", TestSearchHost);
        return host;
    }
}
