/*
 * Defines the analytics event identifiers that the app's screens pass as event names, as one flat
 * set of public static final String constants with no methods and no shared mutable state. Each
 * value is the constant's name in lowercase snake_case. Values follow the view_action pattern in
 * the class comment: click_ marks taps, enter_ marks page entry, and show_ or open_ marks dialogs
 * being displayed. These are compile-time constants, so Java copies their values into every
 * calling class when it is compiled. Changing a value therefore only reaches callers that are
 * recompiled, and two constants holding the same string would be indistinguishable once reported.
 */
package com.welvavan.statistics;

/**
 * 统计事件 by定义一个统计事件常量，在代码中调用一次的简单化统计 <br/>
 * 统计事件命名规则 通用事件命名规则为 :view_to_go/todo_what，如 : click_btn_url <br/>
 */
public class StatEvents {

    /** 点击首页 游戏 按钮 */
    public static final String HOME_GAME_BUTTON_CLICK = "home_game_button_click";

    /** 点击首页 资源 */
    public static final String HOME_RESOURCE_BUTTON_CLICK = "home_resource_button_click";

    /** 点击首页 精华 按钮 */
    public static final String HOME_DIGEST_BUTTON_CLICK = "home_digest_button_click";

    /** 点击首页 电视 按钮 */
    public static final String HOME_TELEVISION_BUTTON_CLICK = "home_television_button_click";

    /** 点击首页 影档 按钮 */
    public static final String HOME_MOVIE_BUTTON_CLICK = "home_movie_button_click";

    /** 点击首页 专题 按钮 */
    public static final String HOME_SPECIAL_BUTTON_CLICK = "home_special_button_click";

    /** 点击首页 许愿 按钮 */
    public static final String HOME_WISH_BUTTON_CLICK = "home_wish_button_click";

    /** 点击首页 影档 tab: 是 */
    public static final String HOME_MOVIE_TAB_YES = "home_movie_tab_yes";

    /** 点击首页 影档 tab: 否 */
    public static final String HOME_MOVIE_TAB_NO = "home_movie_tab_no";

    /** 进入登录页面 */
    public static final String ENTER_LOGIN_PAGE = "enter_login_page";

    /** 点击登录按钮，触发登录事件 */
    public static final String CLICK_LOGIN_BUTTON = "click_login_button";

    /** 点击注册新账号，进入注册页面 */
    public static final String CLICK_REGISTER_NEW_ACCOUNT = "click_register_new_account";

    /** 点击忘记密码，进入找回密码页面 */
    public static final String CLICK_FORGET_PASSWORD = "click_forget_password";

    /** 点击qq登录按钮，触发qq 授权 */
    public static final String CLICK_QQ_LOGIN = "click_qq_login";
    /** 点击小米登录按钮，触发小米 授权 */
    public static final String CLICK_XIAOMI_LOGIN = "click_xiaomi_login";
    /** 点击小米机第一次登录，进入绑定或注册dialog */
    public static final String CLICK_XIAOMI_LOGIN_ENTER_BINDING_REGISTER_PAGE = "click_xiaomi_login_enter_binding_register_page";
    /** 点击退出小米登录绑定页 */
    public static final String CLICK_XIAOMI_LOGIN_BINDING_REGISTER_PAGE_BACK = "click_xiaomi_login_binding_register_page_back";
    /** 点击绑定页按钮，生成本地帐号 */
    public static final String CLICK_XIAOMI_LOGIN_BINDING_REGISTER_PAGE_GENERATE_ACCOUNT = "click_xiaomi_login_binding_register_page_generate_account";
    /** 点击绑定页按钮，绑定账号 */
    public static final String CLICK_XIAOMI_LOGIN_BINDING_REGISTER_PAGE_BINDING_ACCOUNT = "click_xiaomi_login_binding_register_page_binding_account";
    /** 进入第三方登录绑定页面 */
    public static final String ENTER_REGISTER_VERIFY_PAGE = "enter_register_verify_page";

    /** 点击弹窗的取消 */
    public static final String CLICK_QQ_ASSOCIATED_DIALOG_CANCEL = "click_qq_associated_dialog_cancel";

    /** 点击弹窗的确定 */
    public static final String CLICK_QQ_ASSOCIATED_DIALOG_OK = "click_qq_associated_dialog_ok";

    /** 点击 注册页面 注册页面 的获取验证码按钮，触发获取短信验证码事件 */
    public static final String CLICK_ACQUIRE_VERIFICATION_CODE = "click_acquire_verification_code";

    /** 点击立即注册按钮，触发注册事件 */
    public static final String CLICK_REGISTER_IMMEDIATELY = "click_register_immediately";

    /** 取消取关弹窗点click profile_detail_follow_dialog_cancel */
    public static final String CLICK_PROFILE_DETAIL_FOLLOW_DIALOG_CANCEL = "click_profile_detail_follow_dialog_cancel";

    /** 点击个人资料详情中的举报，可进入举报弹窗 */
    public static final String CLICK_PROFILE_DETAIL_REPORT = "click_profile_detail_report";

    /** 举报hint dialog确定按钮 */
    public static final String CLICK_PROFILE_DETAIL_REPORT_DIALOG_CONFIRM = "click_profile_detail_report_dialog_confirm";

    /** 举报hint dialog cancel */
    public static final String CLICK_PROFILE_DETAIL_REPORT_DIALOG_CANCEL = "click_profile_detail_report_dialog_cancel";

    /** 个人中心 个人背景修改 页面点击返回 */
    public static final String CLICK_PROFILE_BACKGROUND_BACK = "click_profile_background_back";

    /** 点击拍照 */
    public static final String CLICK_PROFILE_BACKGROUND_TAKE_PHOTO = "click_profile_background_take_photo";

    /** 点击我的相册 */
    public static final String CLICK_PROFILE_BACKGROUND_PICK_PICTURE_FROM_ALBUM = "click_profile_background_pick_picture_from_album";

    /**
     * Event sent on entering the profile background preview page. It sits between the
     * background-picking events above (back, take photo, pick from album) and that page's own
     * back, save and buy-dialog events below. It uses the enter_ prefix because it records
     * reaching a page, not a tap.
     */
    public static final String ENTER_PROFILE_BACKGROUND_PREVIEW_PAGE = "enter_profile_background_preview_page";

    /** 点击顶部的返回按钮 */
    public static final String CLICK_BACKGROUND_PREVIEW_BACK = "click_background_preview_back";

    /** 点击保存按钮 */
    public static final String CLICK_BACKGROUND_PREVIEW_SAVE = "click_background_preview_save";

    /** 点击保存按钮且不是拍照模式的情况下且未拥有该背景下，展示购买弹窗 */
    public static final String CLICK_BACKGROUND_PREVIEW_SHOW_BUY_DIALOG = "click_background_preview_show_buy_dialog";

    /** 点击购买弹出框的取消按钮 */
    public static final String CLICK_BACKGROUND_PREVIEW_BUG_DIALOG_CANCEL = "click_background_preview_bug_dialog_cancel";

    /** 点击购买弹出框的确定按钮 */
    public static final String CLICK_BACKGROUND_PREVIEW_BUG_DIALOG_CONFIRM = "click_background_preview_bug_dialog_confirm";

    /** 点击葫芦余额tip */
    public static final String CLICK_BACKGROUND_PREVIEW_BUG_DIALOG_CONFIRM_HULU_TIP = "click_background_preview_bug_dialog_confirm_hulu_tip";

    /** 进入个人资料编辑页面，点击头部返回按钮 */
    public static final String CLICK_PROFILE_EDIT_BACK = "click_profile_edit_back";

    /** 点击返回按钮时弹出的dialog，点击保存 */
    public static final String CLICK_PROFILE_EDIT_QUIT_DIALOG_SAVE = "click_profile_edit_quit_dialog_save";

    /** 点击返回按钮时弹出的dialog，不保存 */
    public static final String CLICK_PROFILE_EDIT_QUIT_DIALOG_NOT_SAVE = "click_profile_edit_quit_dialog_not_save";

    /** 点击右上角的保存按钮 */
    public static final String CLICK_PROFILE_EDIT_SAVE = "click_profile_edit_save";

    /** 点击了修改昵称后的弹出框中的不再修改 */
    public static final String CLICK_PROFILE_EDIT_NICKNAME_DIALOG_NOT_MODIFY = "click_profile_edit_nickname_dialog_not_modify";

    /** 点击了修改昵称后的弹出框中的修改 */
    public static final String CLICK_PROFILE_EDIT_NICKNAME_DIALOG_MODIFY = "click_profile_edit_nickname_dialog_modify";

    /** 点击昵称进入编辑昵称页面 */
    public static final String CLICK_PROFILE_EDIT_NICKNAME = "click_profile_edit_nickname";

    /** 点击了昵称的保存按钮 */
    public static final String CLICK_NICKNAME_EDIT_SAVE = "click_nickname_edit_save";

    /** 点击了昵称的返回按钮 */
    public static final String CLICK_NICKNAME_EDIT_BACK = "click_nickname_edit_back";

    /** 点击了性别 */
    public static final String CLICK_PROFILE_EDIT_GENDER = "click_profile_edit_gender";

    /** 点击了生日 */
    public static final String CLICK_PROFILE_EDIT_BIRTHDAY  = "click_profile_edit_birthday";

    /** 点击了签名 */
    public static final String CLICK_PROFILE_EDIT_SIGNATURE = "click_profile_edit_signature";

    /** 点击返回按钮，回到登录页面 click_register_back */
    public static final String CLICK_REGISTER_BACK = "click_register_back";

    /** 点击头像 */
    public static final String CLICK_REGISTER_AVATAR = "click_register_avatar";

    /** 点击了设置性别 */
    public static final String CLICK_REGISTER_GENDER_MODIFY = "click_register_gender_modify";

    /** 点击了设置生日 */
    public static final String CLICK_REGISTER_BIRTHDAY_MODIFY = "click_register_birthday_modify";

    /** 点击上一步 进入上一个填写个人信息界面 */
    public static final String CLICK_REGISTER_PRE_STEP = "click_register_pre_step";

    /** 点击提交个人信息 */
    public static final String CLICK_REGISTER_SUBMIT = "click_register_submit";

    /** 点击下一步，发送验证短信，进入下一步页面 */
    public static final String CLICK_FIND_PASSWORD_NEXT_STEP = "click_find_password_next_step";

    /** 点击返回按钮，回到登录页面 */
    public static final String CLICK_FIND_PASSWORD_BACK = "click_find_password_back";

    /** 点击立即验证按钮，进入修改密码页面 */
    public static final String CLICK_FIND_PASSWORD_VALIDATE_NOW = "click_find_password_validate_now";

    /** 点击暂不验证按钮，进入修改密码页面 */
    public static final String CLICK_FIND_PASSWORD_NOT_VALIDATE = "click_find_password_not_validate";

    /** 点击上一步，回到验证页面 */
    public static final String CLICK_RESET_PASSWORD_PRE_STEP = "click_reset_password_pre_step";

    /** 点击保存，修改密码，回到登录页面 */
    public static final String CLICK_RESET_PASSWORD_SAVE = "click_reset_password_save";

    /** 进入了个人资料详情页面 */
    public static final String ENTER_PROFILE_DETAIL_PAGE = "enter_profile_detail_page";

    /** 点击了用户详情页的等级 */
    public static final String CLICK_PROFILE_DETAIL_LEVEL = "click_profile_detail_level";

    /** 点击了用户详情页的积分*/

    public static final String CLICK_PROFILE_DETAIL_INTEGRAL = "click_profile_detail_integral";

    /** 点击了用户详情页的葫芦*/

    public static final String CLICK_PROFILE_DETAIL_HULU = "click_profile_detail_hulu";

    /** 点击了用户详情页的身份*/

    public static final String CLICK_PROFILE_DETAIL_IDENTITY = "click_profile_detail_identity";

    /** 点击了用户详情页的关注*/

    public static final String CLICK_PROFILE_DETAIL_FOLLOWING = "click_profile_detail_following";

    /** 点击了用户详情页的粉丝*/

    public static final String CLICK_PROFILE_DETAIL_FOLLOWER = "click_profile_detail_follower";

    /** 点击了用户详情页的话题*/

    public static final String CLICK_PROFILE_DETAIL_TOPIC = "click_profile_detail_topic";

    /** 点击了用户详情页的评论*/

    public static final String CLICK_PROFILE_DETAIL_COMMENT = "click_profile_detail_comment";

    /** 点击了用户详情页的收藏*/

    public static final String CLICK_PROFILE_DETAIL_FAVORITE = "click_profile_detail_favorite";

    /** 点击了用户详情页的背景*/

    public static final String CLICK_PROFILE_DETAIL_BACKGROUND = "click_profile_detail_background";

    /** 点击了用户详情页的编辑按钮*/

    public static final String CLICK_PROFILE_DETAIL_EDIT_BUTTON = "click_profile_detail_edit_button";

    /** 点击了用户详情页的关注按钮*/

    public static final String CLICK_PROFILE_DETAIL_FOLLOW = "click_profile_detail_follow";

    /** 点击了取消关注弹窗的取消关注按钮*/

    public static final String CLICK_PROFILE_DETAIL_FOLLOW_DIALOG_CANCEL_FOLLOWING = "click_profile_detail_follow_dialog_cancel_following";

    /** 点击游戏管理列表*/
    public static final String CLICK_PROFILE_FRAGMENT_GAME_MANAGER = "click_profile_fragment_game_manager";

    /** 点击夜间模式 */
    public static final String CLICK_PROFILE_FRAGMENT_NIGHT_MODE = "click_profile_fragment_night_mode";

    /** 点击设置 */
    public static final String CLICK_PROFILE_FRAGMENT_SETTINGS = "click_profile_fragment_settings";

    /** 点击个人中心页面头像 (登录状态)*/
    public static final String CLICK_HOME_BOTTOM_BAR_PROFILE_LOGIN = "click_home_bottom_bar_profile_login";

    /** 点击个人中心页面头像 (未登录状态)*/
    public static final String CLICK_HOME_BOTTOM_BAR_PROFILE_NOT_LOGIN = "click_home_bottom_bar_profile_not_login";

    /**
     * 点击了设置页面的消息管理
     */
    public static final String CLICK_SETTINGS_MESSAGE_MANAGER = "click_settings_message_manager";

    /**
     *点击了消息管理中的消息提醒
     */
    public static final String CLICK_MESSAGE_NOTIFY = "click_message_notify";

    /** 点击了消息管理中的声音提醒 */
    public static final String CLICK_MESSAGE_VOICE = "click_message_voice";

    /** 点击了消息管理中的震动提醒 */
    public static final String CLICK_MESSAGE_VIBRATION = "click_message_vibration";

    /** 点击了消息管理中的夜间免打扰模式 */
    public static final String CLICK_MESSAGE_NIGHT_FORBIDDEN_MODE = "click_message_night_forbidden_mode";

    /** 点击非wifi情况下 展示图片缩略图 */
    public static final String CLICK_SETTINGS_TOPIC_LIST_PICTURE_THUMBNAIL = "click_settings_topic_list_picture_thumbnail";

    /** 点击非wifi情况下 展示图片缩略图的对话框中的所有网络状态下都显示*/
    public static final String CLICK_SHOW_PICTURE_THUMBNAIL_ALL_NETWORK = "click_show_picture_thumbnail_all_network";

    /** 点击非wifi情况下 展示图片缩略图的对话框中的仅在WI-FI状态下显示*/
    public static final String CLICK_SHOW_PICTURE_THUMBNAIL_ONLY_WIFI = "click_show_picture_thumbnail_only_wifi";

    /** 点击非wifi情况下 展示图片缩略图的对话框中的不显示缩略图*/
    public static final String CLICK_SHOW_PICTURE_THUMBNAIL_CLOSE = "click_show_picture_thumbnail_close";

    /** 点击非wifi情况下 展示图片缩略图的对话框中的取消*/
    public static final String CLICK_SHOW_PICTURE_THUMBNAIL_CANCEL = "click_show_picture_thumbnail_cancel";

    /** 点击了清理缓存 */
    public static final String CLICK_SETTINGS_CLEAR_CACHES = "click_settings_clear_caches";

    /** 点击了自动删除安装包的开关为 打开 */
    public static final String DELETE_APK_OPEN = "delete_apk_open";

    /** 点击了自动删除安装包的开关为 关闭 */
    public static final String DELETE_APK_CLOSE = "delete_apk_close";

    /** 点击了 使用浏览器下载 按钮 */
    public static final String CLICK_SETTINGS_DOWNLOAD_BY_BROWSER = "click_settings_download_by_browser";

    /** 点击了 安装包存储目录 */
    public static final String CLICK_SETTINGS_CURRENT_PATH = "click_settings_current_path";

    /** 点击了 检查新版本 */
    public static final String CLICK_SETTINGS_CHECK_UPDATE = "click_settings_check_update";

    /** 点击了 意见反馈 */
    public static final String CLICK_SETTINGS_FEEDBACK = "click_settings_feedback";

    /** 点击了 账号与安全 */
    public static final String CLICK_SETTINGS_ACCOUNT_SECURITY = "click_settings_account_security";

    /** 点击了 退出登录 */
    public static final String CLICK_SETTINGS_LOGOUT = "click_settings_logout";

    /** 打开锁屏自动升级开关 */
    public static final String OPEN_LOCK_SCREEN_AUTO_UPDATE = "open_lock_screen_auto_update";

    /** 关闭锁屏自动升级的提示 */
    public static final String CLOSE_LOCK_SCREEN_AUTO_UPGRADE_TIP = "close_lock_screen_auto_upgrade_tip";

    /** 点击签名编辑界面的保存 */
    public static final String CLICK_SIGNATURE_EDIT_SAVE = "click_signature_edit_save";

    /** 点击签名编辑界面的返回 */
    public static final String CLICK_SIGNATURE_EDIT_BACK = "click_signature_edit_back";

    /** 点击了编辑资料中的所在地条目 */
    public static final String CLICK_PROFILE_EDIT_HOMTOWN  = "click_profile_edit_homtown";

    /** 点击了所在地编辑页的保存 */
    public static final String CLICK_HOMETOWN_EDIT_SAVE = "click_hometown_edit_save";

    /** 点击了所在地编辑页的返回 */
    public static final String CLICK_HOMETOWN_EDIT_BACK = "click_hometown_edit_back";

    /** 点击了编辑资料中的职业 */
    public static final String CLICK_PROFILE_EDIT_CAREER = "click_profile_edit_career";

    /** 点击了 职业编辑页的保存 */
    public static final String CLICK_CAREER_EDIT_SAVE = "click_career_edit_save";

    /** 点击了 职业编辑页的返回 */
    public static final String CLICK_CAREER_EDIT_BACK = "click_career_edit_back";

    /** 点击了编辑资料中的学校 */
    public static final String CLICK_PROFILE_EDIT_SCHOOL = "click_profile_edit_school";

    /** 点击了 学校编辑页的保存 */
    public static final String CLICK_SCHOOL_EDIT_SAVE = "click_school_edit_save";

    /** 点击了学校编辑页的返回 */
    public static final String CLICK_SCHOOL_EDIT_BACK = "click_school_edit_back";

    /** 点击了编辑资料中的去过的地方 */
    public static final String CLICK_PROFILE_EDIT_BEEN_PLACES = "click_profile_edit_been_places";

    /** 点击了 去过的地方编辑页的添加 */
    public static final String CLICK_BEEN_PLACES_EDIT_ADD = "click_been_places_edit_add";

    /** 点击了 去过的地方编辑页的返回 */
    public static final String CLICK_BEEN_PLACES_EDIT_BACK = "click_been_places_edit_back";

    /** 点击了编辑资料中的个性标签 */
    public static final String CLICK_PROFILE_EDIT_TAGS = "click_profile_edit_tags";

    /** 点击了个性标签编辑页的自定义标签 */
    public static final String CLICK_TAGS_EIDT_CUSTOMIZE = "click_tags_eidt_customize";

    /** 点击了个性标签编辑页的保存 */
    public static final String CLICK_TAGS_EDIT_SAVE = "click_tags_edit_save";

    /** 点击了个性标签编辑页的返回 */
    public static final String CLICK_TAGS_EDIT_BACK = "click_tags_edit_back";

    /** 点击了个人中心页面的头像 */
    public static final String CLICK_PROFILE_FRAGMENT_AVATAR = "click_profile_fragment_avatar";

    /** 点击了个人中心页面的关注 */
    public static final String CLICK_PROFILE_FRAGMENT_FOLLOWING = "click_profile_fragment_following";

    /** 点击了个人中心页面的粉丝 */
    public static final String CLICK_PROFILE_FRAGMENT_FOLLOWER = "click_profile_fragment_follower";

    /** 点击了个人中心页面的话题 */
    public static final String CLICK_PROFILE_FRAGMENT_TOPIC = "click_profile_fragment_topic";

    /** 点击了个人中心页面的评论 */
    public static final String CLICK_PROFILE_FRAGMENT_COMMENT = "click_profile_fragment_comment";

    /** 点击了个人中心页面的我的收藏 */
    public static final String CLICK_PROFILE_FRAGMENT_FAVORITE = "click_profile_fragment_favorite";

    /** 点击了个人中心页面的浏览历史 */
    public static final String CLICK_PROFILE_FRAGMENT_BROWSING_HISTORY = "click_profile_fragment_browsing_history";

    /** 点击了个人中心页面的下载管理*/
    public static final String CLICK_PROFILE_FRAGMENT_DOWNLOAD_MANAGER = "click_profile_fragment_download_manager";

    /** 点击铃声tab 更多 item */
    public static final String CLICK_PERSONAL_FAVOR_TAB_RING_ITEM_MORE = "click_personal_favor_tab_ring_item_more";

    /** 点击铃声tab 分享 item */
    public static final String CLICK_PERSONAL_FAVOR_TAB_RING_ITEM_SHARE = "click_personal_favor_tab_ring_item_share";

    /** 点击铃声tab 下载 item */
    public static final String CLICK_PERSONAL_FAVOR_TAB_RING_ITEM_DOWNLOAD = "click_personal_favor_tab_ring_item_download";

    /** 点击铃声tab 联系人 item */
    public static final String CLICK_PERSONAL_FAVOR_TAB_RING_ITEM_CONTACTS = "click_personal_favor_tab_ring_item_contacts";

    /** 点击铃声tab 取消 item */
    public static final String CLICK_PERSONAL_FAVOR_TAB_RING_ITEM_CANCEL = "click_personal_favor_tab_ring_item_cancel";

    /** 进入个人中心页面的搜索页面*/
    public static final String ENTER_TOPIC_FAVORITE_SEARCH_PAGE = "enter_topic_favorite_search_page";

    /** 点击搜索按钮*/
    public static final String CLICK_SEARCH_TOPIC_FAVORITE_SEARCH_PAGE = "click_search_topic_favorite_search_page";

    /** 搜索结果为0*/
    public static final String SEARCH_EMPTY_RESULT_TOPIC_FAVORITE_SEARCH_PAGE = "search_empty_result_topic_favorite_search_page";

    /** 搜索话题item进入话题详情*/
    public static final String ENTER_TOPIC_DETAIL_TOPIC_FAVORITE_SEARCH_PAGE = "enter_topic_detail_topic_favorite_search_page";

    /** 点击 清空 */
    public static final String CLICK_BROWSING_HISTORY_CLEAR = "click_browsing_history_clear";

    /** 点击 话题item 进入话题详情 */
    public static final String CLICK_BROWSING_HISTORY_TOPIC_ITEM = "click_browsing_history_topic_item";

    /** 进入了下载管理 */
    public static final String ENTER_DOWNLOAD_MANAGER_PAGE = "enter_download_manager_page";

    /** 点击了下载管理的游戏tab */
    public static final String CLICK_DOWNLOAD_MANAGER_TAB_GAME = "click_download_manager_tab_game";

    /** 点击了下载管理的更新tab */
    public static final String CLICK_DOWNLOAD_MANAGER_TAB_UPDATE = "click_download_manager_tab_update";

    /** 点击了下载管理的开始探索*/
    public static final String CLICK_DOWNLOAD_MANAGER_BEGIN_EXPLORE = "click_download_manager_begin_explore";

    /** 点击了游戏tab的游戏条目的下载按钮*/
    public static final String CLICK_DOWNLOAD_MANAGER_GAME_ITEM_DOWNLOAD = "click_download_manager_game_item_download";

    /** 点击了游戏tab的游戏条目的暂停按钮*/
    public static final String CLICK_DOWNLOAD_MANAGER_GAME_ITEM_PAUSE = "click_download_manager_game_item_pause";

    /** 点击了游戏tab的游戏条目的安装按钮*/
    public static final String CLICK_DOWNLOAD_MANAGER_GAME_ITEM_INSTALL = "click_download_manager_game_item_install";

    /** 点击了游戏tab的游戏条目*/
    public static final String CLICK_DOWNLOAD_MANAGER_GAME_ITEM_DETAIL = "click_download_manager_game_item_detail";

    /** 点击了游戏tab的游戏条目的重新下载按钮*/
    public static final String CLICK_DOWNLOAD_MANAGER_GAME_ITEM_AFRESH_DOWNLOAD = "click_download_manager_game_item_afresh_download";

    /** 点击了游戏tab的游戏条目的删除按钮 */
    public static final String CLICK_DOWNLOAD_MANAGER_GAME_ITEM_DELETE = "click_download_manager_game_item_delete";

    /** 点击了游戏tab的游戏条目的更新按钮 */
    public static final String CLICK_DOWNLOAD_MANAGER_GAME_ITEM_UPDATE = "click_download_manager_game_item_update";

    /** 点击了游戏tab的全部更新 */
    public static final String CLICK_DOWNLOAD_MANAGER_GAME_UPDATE_ALL = "click_download_manager_game_update_all";

    /** 点击了更新tab的游戏条目的打开按钮 */
    public static final String CLICK_DOWNLOAD_MANAGER_GAME_ITEM_OPEN = "click_download_manager_game_item_open";

    /** 点击了游戏tab的游戏条目的忽略更新 */
    public static final String CLICK_DOWNLOAD_MANAGER_GAME_ITEM_IGNORE_UPDATE = "click_download_manager_game_item_ignore_update";

    /** 点击了下载管理的铃声tab */
    public static final String CLICK_DOWNLOAD_MANAGER_TAB_RING = "click_download_manager_tab_ring";

    /** 从URI进入一个活动 */
    public static final String CLICK_ENTER_LINK_PAGE = "click_enter_link_page";

    /** 从URI进入一个活动 ，由浏览器打开*/
    public static final String CLICK_OPEN_LINK_BY_BROWSER = "click_open_link_by_browser";

    /** 从URI进入一个活动 ，由默认浏览器打开*/
    public static final String CLICK_OPEN_LINK_BY_DEFAULT = "click_open_link_by_default";

    /** 点击了bbs_main 我关注的话题 */
    public static final String CLICK_BBS_MY_FOLLOWING_TOPIC = "click_bbs_my_following_topic";

    /**  点击了personal topic tab_passed*/
    public static final String CLICK_PERSONAL_TOPIC_TAB_PASSED = "click_personal_topic_tab_passed";

    /** 点击了personal topic tab_under_audit*/
    public static final String CLICK_PERSONAL_TOPIC_TAB_UNDER_AUDIT = "click_personal_topic_tab_under_audit";

    /** 点击了personal topic item*/
    public static final String CLICK_PERSONAL_TOPIC_ITEM = "click_personal_topic_item";

    /** 点击了personal comment_tab_topic*/
    public static final String CLICK_PERSONAL_COMMENT_TAB_TOPIC = "click_personal_comment_tab_topic";

    /** 点击了personal comment_tab topic_item*/
    public static final String CLICK_PERSONAL_COMMENT_TAB_TOPIC_ITEM = "click_personal_comment_tab_topic_item";

    /** 点击了personal comment_tab_game*/
    public static final String CLICK_PERSONAL_COMMENT_TAB_GAME = "click_personal_comment_tab_game";

    /** 点击了personal comment_tab game_item */
    public static final String CLICK_PERSONAL_COMMENT_TAB_GAME_ITEM = "click_personal_comment_tab_game_item";

    /** 点击了personal comment_tab_news*/
    public static final String CLICK_PERSONAL_COMMENT_TAB_NEWS = "click_personal_comment_tab_news";

    /** 点击了personal comment_tab news_item*/
    public static final String CLICK_PERSONAL_COMMENT_TAB_NEWS_ITEM = "click_personal_comment_tab_news_item";

    /** 点击了favor_tab_topic */
    public static final String CLICK_PERSONAL_FAVOR_TAB_TOPIC = "click_personal_favor_tab_topic";

    /** 点击了favor_tab topic_item */
    public static final String CLICK_PERSONAL_FAVOR_TAB_TOPIC_ITEM = "click_personal_favor_tab_topic_item";

    /** 点击了favor_tab_news */
    public static final String CLICK_PERSONAL_FAVOR_TAB_NEWS = "click_personal_favor_tab_news";

    /** 点击了favor_tab news_item*/
    public static final String CLICK_PERSONAL_FAVOR_TAB_NEWS_ITEM = "click_personal_favor_tab_news_item";

    /** 点击了favor_tab game*/
    public static final String CLICK_PERSONAL_FAVOR_TAB_GAME = "click_personal_favor_tab_game";

    /** 点击了favor_tab game_item*/
    public static final String CLICK_PERSONAL_FAVOR_TAB_GAME_ITEM = "click_personal_favor_tab_game_item";

    /** 点击了favor_tab game_download*/
    public static final String CLICK_PERSONAL_FAVOR_TAB_GAME_DOWNLOAD = "click_personal_favor_tab_game_download";

    /** 点击了favor_tab ring*/
    public static final String CLICK_PERSONAL_FAVOR_TAB_RING = "click_personal_favor_tab_ring";

    /** 点击了favor_tab ring_item*/
    public static final String CLICK_PERSONAL_FAVOR_TAB_RING_ITEM = "click_personal_favor_tab_ring_item";

    /** 点击铃声条目的呼叫 item */
    public static final String CLICK_PERSONAL_FAVOR_TAB_RING_ITEM_CALL = "click_personal_favor_tab_ring_item_call";

    /** 点击铃声条目的信息 item */
    public static final String CLICK_PERSONAL_FAVOR_TAB_RING_ITEM_SMS = "click_personal_favor_tab_ring_item_sms";

    /** 点击铃声条目的闹钟 item */
    public static final String CLICK_PERSONAL_FAVOR_TAB_RING_ITEM_ALARM = "click_personal_favor_tab_ring_item_alarm";

    /** 点击铃声条目的收藏 item */
    public static final String CLICK_PERSONAL_FAVOR_TAB_RING_ITEM_FAVOR = "click_personal_favor_tab_ring_item_favor";

    /** 点击了周边主题购买dialog上的取消 */
    public static final String CLICK_THEME_BUY_DIALOG_CANCEL = "click_theme_buy_dialog_cancel";

    /** 点击了周边中左上方的主题装扮 */
    public static final String CLICK_THEME_DRESS_PAGE = "click_theme_dress_page";

    /**点击周边界面的右上角的圆形盘旋转，转至空间推荐页面*/
    public static final String CLICK_SPACE_RECOMMEND_PAGE = "click_space_recommend_page";

    /** 点击卡片游戏的我的记录 */
    public static final String CLICK_CARD_GAME_MY_RECORD = "click_card_game_my_record";

    /** 点击卡片游戏的今日记录 */
    public static final String CLICK_CARD_GAME_TODAY_RECORD = "click_card_game_today_record";

    /** 点击卡片游戏的如何获得葫芦 */
    public static final String CLICK_CARD_GAME_HOW_TO_GET_HULU = "click_card_game_how_to_get_hulu";

    /** 点击了积分兑换大厅的葫芦tab */
    public static final String CLICK_EXCHANGE_CENTER_TAB_HULU = "click_exchange_center_tab_hulu";

    /** 点击了积分兑换大厅的积分tab */
    public static final String CLICK_EXCHANGE_CENTER_TAB_CREDIT = "click_exchange_center_tab_credit";

    /** 点击了积分兑换大厅的规则 */
    public static final String CLICK_EXCHANGE_CENTER_TAB_RULE = "click_exchange_center_tab_rule";

    /** 点击了积分兑换大厅的兑换记录 */
    public static final String CLICK_EXCHANGE_CENTER_EXCHAGE_RECORD = "click_exchange_center_exchage_record";

    /** 点击了bbs页面的导航列表 */
    public static final String CLICK_BBS_NAVIGATION = "click_bbs_navigation";

    /** 点击了bbs页面的推荐话题 */
    public static final String CLICK_BBS_RECOMMEND_TOPIC = "click_bbs_recommend_topic";

    /** 点击了bbs页面的圈子条目 */
    public static final String CLICK_BBS_BOARD_ITEM = "click_bbs_board_item";

    /** 点击了bbs页面的圈子+ */
    public static final String CLICK_BBS_BOARD_ADD = "click_bbs_board_add";

    /** 点击了状态栏中的按时间排序 */
    public static final String CLICK_TOPIC_LIST_FILTER_COMMENT_TIME = "click_topic_list_filter_comment_time";

    /**  点击了状态栏中的精选*/
    public static final String CLICK_TOPIC_LIST_FILTER_DIGEST = "click_topic_list_filter_digest";

    /** 点击了状态栏中的按照发布时间排序 */
    public static final String CLICK_TOPIC_LIST_FILTER_PUBLISH_TIME = "click_topic_list_filter_publish_time";

    /** 点击了话题列表界面中的发帖 */
    public static final String CLICK_TOPIC_LIST_PUBLISH_TOPIC = "click_topic_list_publish_topic";

    /** 点击了话题列表界面中的规则 */
    public static final String CLICK_TOPIC_LIST_RULE_PAGE= "click_topic_list_rule_page";

    /** 点击了话题列表界面中的关注版块 */
    public static final String CLICK_TOPIC_LIST_FOLLOW_BOARD = "click_topic_list_follow_board";

    /** 点击了话题列表界面中的达人中心 */
    public static final String CLICK_TOPIC_LIST_DAREN_CENTER = "click_topic_list_daren_center";

    /** 点击了话题列表界面中的签到处 */
    public static final String CLICK_TOPIC_LIST_SIGN = "click_topic_list_sign";

    /** 点击了话题列表界面中的搜索  */
    public static final String CLICK_TOPIC_LIST_SEARCH = "click_topic_list_search";

    /** 点击了话题列表界面中的顶部公告 */
    public static final String CLICK_TOPIC_LIST_NOTICE_ITEM = "click_topic_list_notice_item";

    /** 点击了话题列表界面中的置顶的话题 */
    public static final String CLICK_TOPIC_LIST_STICKIED_ITEM = "click_topic_list_stickied_item";

    /** 点击了话题列表界面中的普通话题 */
    public static final String CLICK_TOPIC_LIST_COMMON_ITEM = "click_topic_list_common_item";

    /** 点击了下载管理 铃声tab 的铃声item */
    public static final String CLICK_DOWNLOAD_MANAGER_RING_ITEM = "click_download_manager_ring_item";

    /** 点击了下载管理 铃声tab 的呼叫 item */
    public static final String CLICK_DOWNLOAD_MANAGER_RING_ITEM_CALL = "click_download_manager_ring_item_call";

    /** 点击了下载管理 铃声tab 的信息 item */
    public static final String CLICK_DOWNLOAD_MANAGER_RING_ITEM_SMS = "click_download_manager_ring_item_sms";

    /** 点击了下载管理 铃声tab 的闹钟 item */
    public static final String CLICK_DOWNLOAD_MANAGER_RING_ITEM_ALARM = "click_download_manager_ring_item_alarm";

    /** 点击了下载管理 铃声tab 的收藏 item */
    public static final String CLICK_DOWNLOAD_MANAGER_RING_ITEM_FAVOR = "click_download_manager_ring_item_favor";

    /** 点击了下载管理 铃声tab 的更多 item */
    public static final String CLICK_DOWNLOAD_MANAGER_RING_ITEM_MORE = "click_download_manager_ring_item_more";

    /** 点击了下载管理 铃声tab 的分享 item */
    public static final String CLICK_DOWNLOAD_MANAGER_RING_ITEM_SHARE = "click_download_manager_ring_item_share";

    /** 点击了下载管理 铃声tab 的下载 item */
    public static final String CLICK_DOWNLOAD_MANAGER_RING_ITEM_DOWNLOAD = "click_download_manager_ring_item_download";

    /** 点击了下载管理 铃声tab 的联系人 item */
    public static final String CLICK_DOWNLOAD_MANAGER_RING_ITEM_CONTACTS = "click_download_manager_ring_item_contacts";

    /** 点击了下载管理 铃声tab 的取消 item */
    public static final String CLICK_DOWNLOAD_MANAGER_RING_ITEM_CANCEL = "click_download_manager_ring_item_cancel";

    /** 点击了意见反馈-客服联系方式里的qq */
    public static final String CLICK_FEEDBACK_CENTER_CONTACT_QQ = "click_feedback_center_contact_qq";

    /** 点击了意见反馈-客服联系方式里的phone */
    public static final String CLICK_FEEDBACK_CENTER_CONTACT_PHONE = "click_feedback_center_contact_phone";

    /** 意见反馈-提交意见成功 */
    public static final String CLICK_FEEDBACK_CENTER_SUBMIT_SUCCESS = "click_feedback_center_submit_success";

    /** 意见反馈-提交意见失败 */
    public static final String CLICK_FEEDBACK_CENTER_SUBMIT_FAILED = "click_feedback_center_submit_failed";

    /** 意见反馈-提交意见失败,部分选填必选是空时toast */
    public static final String CLICK_FEEDBACK_CENTER_SUBMIT_FAILED_NO_SELECT_PROBLEM = "click_feedback_center_submit_failed_no_select_problem";

    /** 意见反馈-提交意见失败,反馈内容为空时toast */
    public static final String CLICK_FEEDBACK_CENTER_SUBMIT_FAILED_NO_WRITE_CONTENT = "click_feedback_center_submit_failed_no_write_content";

    /** 意见反馈-提交意见失败,且选填联系方式为空时toast */
    public static final String CLICK_FEEDBACK_CENTER_SUBMIT_FAILED_NO_LEFT_CONTACT = "click_feedback_center_submit_failed_no_left_contact";

    /** 进入发现页面 */
    public static final String ENTER_DISCOVER_PAGE = "enter_discover_page";

    /** 点击了发现页面的开始游戏的按钮 */
    public static final String CLICK_PLAY_CARD_GAME= "click_play_card_game";

    /** 点击了进入发现页面的动态装扮 */
    public static final String ENTER_THEME_DRESS_UP_PAGE = "enter_theme_dress_up_page";

    /** 点击了进入发现页面的礼包兑换中心 */
    public static final String CLICK_GIFT_EXCHANGE_CENTER = "click_gift_exchange_center";

    /** 进入活动大厅 */
    public static final String ENTER_ACTION_PAGE = "enter_action_page";

    /** 点击活动大厅的一个条目 */
    public static final String CLICK_ACTION_LIST_ITEM = "click_action_list_item";

    /** 展示了主题装扮一个条目的购买界面 */
    public static final String SHOW_THEME_BUY_DIALOG = "show_theme_buy_dialog";

    /** 点击了主题装扮一个条目的购买界面的立即购买按钮 */
    public static final String CLICK_THEME_BUY_DIALOG_CONFIRM = "click_theme_buy_dialog_confirm";

    /** 点击了主题装扮一个条目的购买界面的立即购买按钮的葫芦余额不足提示 */
    public static final String CLICK_THEME_BUY_DIALOG_CONFIRM_NO_ENOUGH_HULU_TIP = "click_theme_buy_dialog_confirm_no_enough_hulu_tip";

    /** 点击了进入消息中心的系统消息 */
    public static final String  CLICK_MESSAGE_CENTER_TAB_SYSTEM_MSG = "click_message_center_tab_system_msg";

    /** 点击了消息中心用户消息条目 */
    public static final String CLICK_MESSAGE_CENTER_SHOW_OPTIONS_DIALOG = "click_message_center_show_options_dialog";

    /** 点击了消息中心用户消息条目的回复按钮 */
    public static final String CLICK_MESSAGE_CENTER_OPTIONS_REPLY = "click_message_center_options_reply";

    /** 点击了消息中心用户消息条目的打赏按钮 */
    public static final String CLICK_MESSAGE_CENTER_OPTIONS_REWARD_HULU = "click_message_center_options_reward_hulu";

    /** 点击了消息中心用户消息条目的查看话题按钮 */
    public static final String CLICK_MESSAGE_CENTER_OPTIONS_CHECK_TOPIC = "click_message_center_options_check_topic";

    /** 点击了消息中心用户消息条目的取消按钮 */
    public static final String CLICK_MESSAGE_CENTER_OPTIONS_CANCEL = "click_message_center_options_cancel";

    /** 点击了消息中心用户消息条目的用户头像 */
    public static final String CLICK_MESSAGE_CENTER_USER_AVATAR = "click_message_center_user_avatar";

    /** 进入了新圈子投票页面 */
    public static final String ENTER_NEW_BOARD_VOTE_PAGE = "enter_new_board_vote_page";

    /** 点击了新圈子投票页面上的返回按钮 */
    public static final String CLICK_NEW_BOARD_VOTE_PAGE_BACK = "click_new_board_vote_page_back";

    /** 点击了新圈子投票页面的某个条目 */
    public static final String CLICK_NEW_BOARD_VOTE_ITEM = "click_new_board_vote_item";

    /** 点击了bbs_main 添加圈子界面上的返回按钮 */
    public static final String CLICK_ADD_BOARD_PAGE_BACK = "click_add_board_page_back";

    /** 点击了bbs_main 添加圈子界面的+号按钮 */
    public static final String CLICK_ADD_BOARD_PAGE_FOLLOW_ITEM = "click_add_board_page_follow_item";

    /** 点击了bbs_main 添加圈子界面的已关注的+号按钮 */
    public static final String CLICK_ADD_BOARD_PAGE_UNFOLLOW_ITEM = "click_add_board_page_unfollow_item";

    /** 进入了bbs_main 添加圈子界面的圈子item详情页面 */
    public static final String CLICK_ADD_BOARD_PAGE_ITEM_DETAIL = "click_add_board_page_item_detail";



    /** bbs_topic detail 进入楼层选择分类 */
    public static final String ENTER_FLOOR_SELECTION_CATEGORY = "enter_floor_selection_category";

    /** bbs_topic detail 点击了 专业 门外汉 */
    public static final String CLICK_TOPIC_DETAIL_FLOOR_MOD = "click_topic_detail_floor_mod";

    /** bbs_topic detail 点击了 返回  */
    public static final String CLICK_TOPIC_DETAIL_BACK = "click_topic_detail_back";

    /** bbs_topic detail 点击了 收藏 */
    public static final String CLICK_TOPIC_DETAIL_FAVOR = "click_topic_detail_favor";

    /** bbs_topic detail 点击了取消收藏 */
    public static final String CLICK_TOPIC_DETAIL_NOT_FAVOR = "click_topic_detail_not_favor";

    /** bbs_topic detail 点击了所在标签   */
    public static final String CLICK_TOPIC_DETAIL_BBS_CLASS = "click_topic_detail_bbs_class";

    /** bbs_topic detail 点击了进入话题详情头图 */
    public static final String CLICK_TOPIC_DETAIL_PICTURE_PREVIEW = "click_topic_detail_picture_preview";

    /** bbs_topic detail 点击了保存图片  */
    public static final String CLICK_TOPIC_DETAIL_PICTURE_PREVIEW_SAVE = "click_topic_detail_picture_preview_save";

    /** bbs_topic detail 点击了用户头像 */
    public static final String CLICK_TOPIC_DETAIL_USER_AVATAR= "click_topic_detail_user_avatar";

    /** bbs_topic detail  点击了@用户 */
    public static final String CLICK_TOPIC_DETAIL_ALT_USER = "click_topic_detail_alt_user";

    /** bbs_topic detail 点击了赞 */
    public static final String CLICK_TOPIC_DETAIL_PRAISE = "click_topic_detail_praise";

    /** bbs_topic detail 点击了下层评论 */
    public static final String CLICK_TOPIC_DETAIL_BOTTOM_COMMENT = "click_topic_detail_bottom_comment";

    /** bbs_topic slide_bar 点击了滑动条 */
    public static final String CLICK_TOPIC_LIST_SLIDE_BAR_MOVE = "click_topic_list_slide_bar_move";

    /** bbs_topic slide_bar 点击了滑动栏的按钮 */
    public static final String CLICK_TOPIC_LIST_SLIDE_BAR_BUTTON = "click_topic_list_slide_bar_button";

    /** bbs_topic slide_bar 点击了右边圈子搜索 */
    public static final String CLICK_TOPIC_LIST_SLIDE_BAR_SEARCH = "click_topic_list_slide_bar_search";

    /** bbs_topic slide_bar 点击了滑动栏的某个板块 */
    public static final String CLICK_TOPIC_LIST_SLIDE_CATEGORY = "click_topic_list_slide_category";

    /** bbs_topic slide_bar 点击了夜间模式 */
    public static final String CLICK_TOPIC_LIST_SLIDE_BAR_NIGHT_MODE = "click_topic_list_slide_bar_night_mode";

    /** 点击bbs 圈子详情页面顶部回到顶部提示*/
    public static final String CLICK_TOPIC_LIST_BACK_TO_TOP = "click_topic_list_back_to_top";

    /** bbs_topic 进入圈子话题搜索  */
    public static final String ENTER_TOPIC_SEARCH_PAGE = "enter_topic_search_page";

    /** bbs_topic 点击搜索 */
    public static final String CLICK_TOPIC_SEARCH_SUBMIT = "click_topic_search_submit";

    /** bbs_topic 点击了搜索字数提示  */
    public static final String CLICK_TOPIC_SEARCH_WORD_LESS_TIP = "click_topic_search_word_less_tip";

    /** bbs_topic 点击搜索结果过快的提示 */
    public static final String CLICK_TOPIC_SEARCH_TO_FAST = "click_topic_search_to_fast";

    /** bbs_topic 搜索无结果  */
    public static final String CLICK_TOPIC_SEARCH_NO_RESULT = "click_topic_search_no_result";

    /** bbs_topic 点击搜索结果的条目进入发布页面  */
    public static final String CLICK_TOPIC_SEARCH_RESULT_ITEM = "click_topic_search_result_item";

    /** 搜索结果为0时的发布按钮*/
    public static final String CLICK_SPECIFIC_TOPIC_SEARCH_EMPTY_RESULT = "click_specific_topic_search_empty_result";

    /** 搜索结果有时发布*/
    public static final String CLICK_SPECIFIC_TOPIC_SEARCH_HAVE_RESULT = "click_specific_topic_search_have_result";

    /** 进入搜索详情页面*/
    public static final String ENTER_SPECIFIC_TOPIC_SEARCH_PAGE = "enter_specific_topic_search_page";

    /** 点击搜索详情的搜索按钮*/
    public static final String CLICK_TOPIC_SEARCH_SUBMIT_SPECIFIC_PAGE= "click_topic_search_submit_specific_page";

    /** 搜索详情的搜索结果为0*/
    public static final String SEARCH_EMPTY_RESULT_SPECIFIC_PAGE = "search_empty_result_specific_page";

    /** 从搜索中获取一个话题进入话题详情*/
    public static final String ENTER_TOPIC_DETAIL_IN_SPECIFIC_PAGE = "enter_topic_detail_in_specific_page";

    /** 从话题搜索中进入许愿大厅*/
    public static final String ENTER_WISH_CATEGORY_FROM_TOPIC_SEARCH = "enter_wish_category_from_topic_search";

    /** 从资源搜索中没有找到需要的资源，进入许愿大厅*/
    public static final String ENTER_WISH_CATEGORY_FROM_RESOURCE_SEARCH = "enter_wish_category_from_resource_search";


    /** 进入消息中心 */
    public static final String ENTER_MESSAGE_CENTER_PAGE = "enter_message_center_page";

    /** 有推送通知和小红点情况下进入消息中心  */
    public static final String ENTER_MESSAGE_CENTER_BY_NOTIFICATION_AND_RED_TIP = "enter_message_center_by_notification_and_red_tip";

    /** 无推送通知和小红点情况下进入消息中心  */
    public static final String ENTER_MESSAGE_CENTER_WITH_NO_NOTIFICATION_AND_RED_TIP = "enter_message_center_with_no_notification_and_red_tip";

    /** 点击了消息中心的用户消息  */
    public static final String CLICK_MESSAGE_CENTER_TAB_USER_MSG = "click_message_center_tab_user_msg";

    /** 触发过滤词  */
    public static final String CLICK_PUBLISH_TOPIC_TRIGGER_FILTER_WORD = "click_publish_topic_trigger_filter_word";

    /** 点击了表情按钮  */
    public static final String CLICK_PUBLISH_TOPIC_EMOTION =  "click_publish_topic_emotion";

    /** 点击了表情中的某个表情  */
    public static final String CLICK_PUBLISH_TOPIC_SELECT_EMOJI = "click_publish_topic_select_emoji";

    /** 点击了@好友列表*/
    public static final String CLICK_PUBLISH_TOPIC_SELECT_CONTACT = "click_publish_topic_select_contact";

    /** 点击了@好友列表中的确定按钮*/
    public static final String CLICK_PUBLISH_TOPIC_SELECT_CONTACT_SUBMIT = "click_publish_topic_select_contact_submit";

    /** 进入了选择图片页面 */
    public static final String CLICK_PUBLISH_TOPIC_ENTER_IMAGE_SELECT_PAGE = "click_publish_topic_enter_image_select_page";

    /** 点击了编辑图片中的所有相册 */
    public static final String CLICK_PUBLISH_TOPIC_IMAGE_SELECT_ALL_MENU = "click_publish_topic_image_select_all_menu";

    /** 点击了编辑图片中的其他相册 */
    public static final String CLICK_PUBLISH_TOPIC_IMAGE_SELECT_OTHER_ALBUM = "click_publish_topic_image_select_other_album";

    /** 点击了编辑图片中的拍照 */
    public static final String CLICK_PUBLISH_TOPIC_IMAGE_SELECT_TAKE_PHOTO = "click_publish_topic_image_select_take_photo";

    /** 点击了编辑图片中的提交按钮 */
    public static final String CLICK_PUBLISH_TOPIC_IMAGE_SELECT_SUBMIT = "click_publish_topic_image_select_submit";

    /** 点击了编辑图片中的拍照的取消按钮 */
    public static final String CLICK_PUBLISH_TOPIC_IMAGE_SELECT_TAKE_PHOTO_CANCEL = "click_publish_topic_image_select_take_photo_cancel";

    /** 点击了编辑图片中的拍照的确定按钮 */
    public static final String CLICK_PUBLISH_TOPIC_IMAGE_SELECT_TAKE_PHOTO_PICK_UP = "click_publish_topic_image_select_take_photo_pick_up";

    /** 点击了编辑图片中的拍照的确定按钮不传图片 */
    public static final String CLICK_PUBLISH_TOPIC_IMAGE_SELECT_TAKE_PHOTO_NO_PICK = "click_publish_topic_image_select_take_photo_no_pick";

    /** 点击了发布话题选择分区的顶部分区 */
    public static final String CLICK_PUBLISH_TOPIC_CATEGORY = "click_publish_topic_category";

    /** 点击了选择分区的确定按钮 */
    public static final String CLICK_PUBLISH_TOPIC_SELECT_CATEGORY= "click_publish_topic_select_category";

    /** 从发布话题进入编辑图片 */
    public static final String ENTER_PICTURE_EDIT = "enter_picture_edit";

    /** 发布图文编辑话题 */
    public static final String PUBLISH_HYBRID_EDIT_TOPIC = "publish_hybrid_edit_topic";

    /** 发布编辑话题，即原发布页面 */
    public static final String PUBLISH_APP_EDIT_TOPIC = "publish_app_edit_topic";

    /** 点击回复话题返回按钮 */
    public static final String CLICK_REPLY_TOPIC_BACK = "click_reply_topic_back";

    /** 点击回复话题表情按钮 */
    public static final String CLICK_REPLY_TOPIC_EMOTION = "click_reply_topic_emotion";

    /** 点击回复话题选择表情 */
    public static final String CLICK_REPLY_TOPIC_SELECT_EMOJI = "click_reply_topic_select_emoji";

    /** 进入回复话题选择图片菜单 */
    public static final String CLICK_REPLY_TOPIC_ENTER_SELECT_IMAGE = "click_reply_topic_enter_select_image";

    /** 回复话题从拍照和所有相册中选择图片 */
    public static final String CLICK_REPLY_TOPIC_SELECT_IMAGE_TAKE_PHOTO_ALL_MENU = "click_reply_topic_select_image_take_photo_all_menu";

    /** 回复话题从拍照和其他相册中选择图片 */
    public static final String CLICK_REPLY_TOPIC_SELECT_IMAGE_TAKE_PHOTO_OTHER_ALBUM = "click_reply_topic_select_image_take_photo_other_album";

    /** 回复话题从拍照中选择图片 */
    public static final String CLICK_REPLY_TOPIC_SELECT_IMAGE_TAKE_PHOTO = "click_reply_topic_select_image_take_photo";

    /** 回复话题完成选择图片按钮 */
    public static final String CLICK_REPLY_TOPIC_SELECT_IMAGE_FINISH = "click_reply_topic_select_image_finish";

    /** 话题详情界面 点击底部上一页按钮 */
    public static final String CLICK_TOPIC_DETAIL_BOTTOM_PRE_PAGE = "click_topic_detail_bottom_pre_page";

    /**  话题详情界面 点击底部下一页按钮 */
    public static final String CLICK_TOPIC_DETAIL_BOTTOM_NEXT_PAGE = "click_topic_detail_bottom_next_page";

    /** 话题详情界面 点击翻页按钮 */
    public static final String CLICK_TOPIC_DETAIL_TURN_PAGE = "click_topic_detail_turn_page";

    /** 话题详情界面 点击自定义页数 */
    public static final String CLICK_TOPIC_DETAIL_TURN_PAGE_CUSTOMIZE = "click_topic_detail_turn_page_customize";

    /** 话题详情界面 点击翻页首页 */
    public static final String CLICK_TOPIC_DETAIL_TURN_PAGE_FIRST = "click_topic_detail_turn_page_first";

    /** 话题详情界面 点击翻页尾页 */
    public static final String CLICK_TOPIC_DETAIL_TURN_PAGE_END = "click_topic_detail_turn_page_end";

    /** 点击选项menu中的评论 */
    public static final String CLICK_TOPIC_DETAIL_OPTIONS_MENU_COMMENT = "click_topic_detail_options_menu_comment";

    /** 点击选项menu中的葫芦按钮 */
    public static final String CLICK_TOPIC_DETAIL_OPTIONS_MENU_SEND_HULU = "click_topic_detail_options_menu_send_hulu";

    /** 点击选项menu中的举报按钮 */
    public static final String CLICK_TOPIC_DETAIL_OPTIONS_MENU_REPORT = "click_topic_detail_options_menu_report";

    /** 点击选项menu中的分享按钮 */
    public static final String CLICK_TOPIC_DETAIL_OPTIONS_MENU_SHARE = "click_topic_detail_options_menu_share";

    /** 点击选项menu中的复制按钮 */
    public static final String CLICK_TOPIC_DETAIL_OPTIONS_MENU_COPY = "click_topic_detail_options_menu_copy";

    /** 点击选项menu中的取消按钮 */
    public static final String CLICK_TOPIC_DETAIL_OPTIONS_MENU_CANCEL = "click_topic_detail_options_menu_cancel";

    /** 点击举报帖子中的广告灌水 */
    public static final String CLICK_TOPIC_DETAIL_REPORT_SPAM_ADVERTISEMENT = "click_topic_detail_report_spam_advertisement";

    /** 点击举报帖子中的色情消息 */
    public static final String CLICK_TOPIC_DETAIL_REPORT_PORN_MESSAGE = "click_topic_detail_report_porn_message";

    /** 点击举报帖子中的人身攻击*/
    public static final String CLICK_TOPIC_DETAIL_REPORT_PERSONAL_ATTACK = "click_topic_detail_report_personal_attack";

    /** 点击举报帖子中的不相关内容*/
    public static final String CLICK_TOPIC_DETAIL_REPORT_IRRELEVANT_CONTENT = "click_topic_detail_report_irrelevant_content";

    /** 葫芦打赏 */
    public static final String CLICK_TOPIC_DETAIL_SEND_HULU_1 = "click_topic_detail_send_hulu_1";
    /**
     * Second of three sibling events that share the 葫芦打赏 comment above. The numeric suffix appears
     * in both the name and the value, so each variant reports as a separate event name. The
     * custom-amount option is the separate CLICK_TOPIC_DETAIL_CUSTOM_REPORT constant below.
     */
    public static final String CLICK_TOPIC_DETAIL_SEND_HULU_2 = "click_topic_detail_send_hulu_2";
    /**
     * Third variant of the same reward event. Adding another fixed variant means adding another
     * constant with its own suffix, because nothing here builds these names from a number at
     * runtime.
     */
    public static final String CLICK_TOPIC_DETAIL_SEND_HULU_5 = "click_topic_detail_send_hulu_5";

    /** 话题详情 自定义打赏*/
    public static final String CLICK_TOPIC_DETAIL_CUSTOM_REPORT = "click_topic_detail_custom_report";

    /** 发布话题提交成功*/
    public static final String CLICK_PUBLISH_TOPIC_SUBMIT_SUCCESS = "click_publish_topic_submit_success";

    /** 发布话题提交失败*/
    public static final String CLICK_PUBLISH_TOPIC_SUBMIT_FAILED = "click_publish_topic_submit_failed";

    /** 发布话题标题字数不够*/
    public static final String CLICK_PUBLISH_TOPIC_TITLE_WORD_NOT_ENOUGH = "click_publish_topic_title_word_not_enough";

    /** 发布话题内容字数不够*/
    public static final String CLICK_PUBLISH_TOPIC_CONTENT_WORD_NOT_ENOUGH = "click_publish_topic_content_word_not_enough";

    /** 发布话题没有选择分区*/
    public static final String CLICK_PUBLISH_TOPIC_NOT_SELECT_TAG = "click_publish_topic_not_select_tag";

    /** 触发敏感词*/
    public static final String CLICK_PUBLISH_TOPIC_TRIGGER_KEY_WORD = "click_publish_topic_trigger_key_word";

    /** 游戏页面 游戏tab 游戏标签全部游戏 */
    public static final String CLICK_GAME_PAGE_TAB_GAME_TAG_ALL = "click_game_page_tab_game_tag_all";

    /** 游戏页面 游戏tab 游戏标签大神游戏 */
    public static final String CLICK_GAME_PAGE_TAB_GAME_TAG_LARGE = "click_game_page_tab_game_tag_large";

    /** 游戏页面 游戏tab 游戏标签精品游戏 */
    public static final String CLICK_GAME_PAGE_TAB_GAME_TAG_DIGEST = "click_game_page_tab_game_tag_digest";

    /** 游戏页面 游戏tab 游戏标签无bt游戏 */
    public static final String CLICK_GAME_PAGE_TAB_GAME_TAG_BT = "click_game_page_tab_game_tag_BT";

    /** 游戏页面 游戏tab 游戏标签腾讯游戏 */
    public static final String CLICK_GAME_PAGE_TAB_GAME_TAG_TENCENT = "click_game_page_tab_game_tag_tencent";

    /** 游戏页面 游戏tab 游戏榜单列表最近 */
    public static final String CLICK_GAME_PAGE_TAB_GAME_LIST_LATEST = "click_game_page_tab_game_list_latest";

    /** 游戏页面 游戏tab 游戏榜单列表最新 */
    public static final String CLICK_GAME_PAGE_TAB_GAME_LIST_NEWEST = "click_game_page_tab_game_list_newest";

    /** 游戏页面 游戏tab 游戏榜单列表热门排行 */
    public static final String CLICK_GAME_PAGE_TAB_GAME_LIST_RANKING_HOT = "click_game_page_tab_game_list_ranking_hot";

    /** 游戏页面 游戏tab 游戏榜单列表新锐排行 */
    public static final String CLICK_GAME_PAGE_TAB_GAME_LIST_RANKING_NEW = "click_game_page_tab_game_list_ranking_new";

    /** 游戏页面 游戏tab 游戏榜单列表游戏item详情 */
    public static final String CLICK_GAME_PAGE_TAB_GAME_ITEM_DETAIL = "click_game_page_tab_game_item_detail";

    /** 游戏页面 游戏tab 游戏榜单列表游戏item下载 */
    public static final String CLICK_GAME_PAGE_TAB_GAME_ITEM_DOWNLOAD = "click_game_page_tab_game_item_download";

    /** 游戏页面 游戏tab 游戏榜单列表游戏item暂停 */
    public static final String CLICK_GAME_PAGE_TAB_GAME_ITEM_PAUSE = "click_game_page_tab_game_item_pause";

    /** 游戏页面 游戏tab 游戏榜单列表游戏item继续 */
    public static final String CLICK_GAME_PAGE_TAB_GAME_ITEM_CONTINUE = "click_game_page_tab_game_item_continue";

    /** 游戏页面 模拟器 */
    public static final String CLICK_GAME_PAGE_TAB_EMULATOR = "click_game_page_tab_emulator";

    /** 游戏页面 模拟器 精选 */
    public static final String CLICK_GAME_PAGE_TAB_EMULATOR_CATEGORY_HANDPICK = "click_game_page_tab_emulator_category_handpick";

    /** 游戏页面 模拟器 dns */
    public static final String CLICK_GAME_PAGE_TAB_EMULATOR_CATEGORY_DNS = "click_game_page_tab_emulator_category_dns";

    /** 游戏页面 模拟器 psp */
    public static final String CLICK_GAME_PAGE_TAB_EMULATOR_CATEGORY_PSP = "click_game_page_tab_emulator_category_psp";

    /** 游戏页面 模拟器 gba */
    public static final String CLICK_GAME_PAGE_TAB_EMULATOR_CATEGORY_GBA = "click_game_page_tab_emulator_category_gba";

    /** 游戏页面 模拟器 fc */
    public static final String CLICK_GAME_PAGE_TAB_EMULATOR_CATEGORY_FC = "click_game_page_tab_emulator_category_fc";

    /** 游戏页面 模拟器 md */
    public static final String CLICK_GAME_PAGE_TAB_EMULATOR_CATEGORY_MD = "click_game_page_tab_emulator_category_md";

    /** 游戏页面 模拟器 n64 */
    public static final String CLICK_GAME_PAGE_TAB_EMULATOR_CATEGORY_N64 = "click_game_page_tab_emulator_category_n64";

    /** 游戏页面 模拟器 sfc */
    public static final String CLICK_GAME_PAGE_TAB_EMULATOR_CATEGORY_SFC = "click_game_page_tab_emulator_category_sfc";

    /** 游戏页面 模拟器 gbc */
    public static final String CLICK_GAME_PAGE_TAB_EMULATOR_CATEGORY_GBC = "click_game_page_tab_emulator_category_gbc";

    /** 游戏页面 模拟器 列表最近 */
    public static final String CLICK_GAME_PAGE_TAB_EMULATOR_LIST_LATEST = "click_game_page_tab_emulator_list_latest";

    /** 游戏页面 模拟器 列表最热 */
    public static final String CLICK_GAME_PAGE_TAB_EMULATOR_LIST_HOTTEST = "click_game_page_tab_emulator_list_hottest";

    /** 游戏页面 模拟器 条目详情 */
    public static final String CLICK_GAME_PAGE_TAB_EMULATOR_ITEM_DETAIL = "click_game_page_tab_emulator_item_detail";

    /** 回复话题提交成功 */
    public static final String CLICK_REPLY_TOPIC_SUBMIT_SUCCESS = "click_reply_topic_submit_success";

    /** 回复话题提交失败 */
    public static final String CLICK_REPLY_TOPIC_SUBMIT_FAILED= "click_reply_topic_submit_failed";

    /** 回复话题提交失败，字数不够 */
    public static final String CLICK_REPLY_TOPIC_SUBMIT_FAILED_WORD_NOT_ENOUGH = "click_reply_topic_submit_failed_word_not_enough";

    /** 回复话题提交失败，内容触发敏感词 */
    public static final String CLICK_REPLY_TOPIC_SUBMIT_FAILED_TRIGGER_KEY_WORD= "click_reply_topic_submit_failed_trigger_key_word";

    /** 回复话题提交失败，内容触发过滤词 */
    public static final String CLICK_REPLY_TOPIC_SUBMIT_FAILED_TRIGGER_FILTER_WORD= "click_reply_topic_submit_failed_trigger_filter_word";

    /** 点击首页的许愿按钮  */
    public static final String CLICK_HOME_PAGE_WISH = "click_home_page_wish";

    /** 点击首页的搜索按钮  */
    public static final String CLICK_HOME_PAGE_SEARCH = "click_home_page_search";

    /** 点击首页的下载管理按钮  */
    public static final String CLICK_HOME_PAGE_DOWNLOAD_MANAGER = "click_home_page_download_manager";

    /** 点击首页的游戏条目详情按钮  */
    public static final String CLICK_HOME_PAGE_APP_ITEM_DETAIL = "click_home_page_app_item_detail";

    /** 点击首页的游戏条目下载按钮  */
    public static final String CLICK_HOME_PAGE_APP_DOWNLOAD = "click_home_page_app_download";

    /** 点击首页的游戏条目暂停按钮  */
    public static final String CLICK_HOME_PAGE_APP_PAUSE = "click_home_page_app_pause";

    /** 点击首页的游戏条目继续按钮 */
    public static final String CLICK_HOME_PAGE_APP_CONTINUE = "click_home_page_app_continue";

    /** 展示病毒扫描指引弹窗  */
    public static final String SHOW_ANTIVIRUS_GUIDE_DIALOG = "show_antivirus_guide_dialog";

    /** 点击了病毒扫描指引弹窗的已知晓  */
    public static final String CLICK_ANTIVIRUS_GUIDE_DIALOG_KNOWN_ALREADY = "click_antivirus_guide_dialog_known_already";

    /** 点击了病毒扫描指引弹窗的了解更多  */
    public static final String CLICK_ANTIVIRUS_GUIDE_DIALOG_LEARN_ABOUT = "click_antivirus_guide_dialog_learn_about";

    /** 点击游戏页面的游戏tab  */
    public static final String CLICK_GAME_PAGE_TAB_GAME = "click_game_page_tab_game";

    /** 点击游戏页面的游戏分类全部  */
    public static final String CLICK_GAME_PAGE_TAB_GAME_CATEGORY_ALL = "click_game_page_tab_game_category_all";

    /** 点击游戏页面的游戏分类> 动作冒险 */
    public static final String CLICK_GAME_PAGE_TAB_GAME_CATEGORY_ACTION_ADVENTURE = "click_game_page_tab_game_category_action_adventure";

    /** 点击游戏页面的游戏分类> 休闲益智  */
    public static final String CLICK_GAME_PAGE_TAB_GAME_CATEGORY_CASUAL_PUZZLE = "click_game_page_tab_game_category_casual_puzzle";

    /** 点击游戏页面的游戏分类> 角色扮演  */
    public static final String CLICK_GAME_PAGE_TAB_GAME_CATEGORY_ROLE_PLAY = "click_game_page_tab_game_category_role_play";

    /** 点击游戏页面的游戏分类> 塔防放逐  */
    public static final String CLICK_GAME_PAGE_TAB_GAME_CATEGORY_JELLY_DEFENCE = "click_game_page_tab_game_category_Jelly_defence";

    /** 点击游戏页面的游戏分类> 射击 空战  */
    public static final String CLICK_GAME_PAGE_TAB_GAME_CATEGORY_SHOOTING_AERIAL_COMBAT = "click_game_page_tab_game_category_shooting_aerial_combat";

    /** 点击游戏页面的游戏分类> 格斗 ACT  */
    public static final String CLICK_GAME_PAGE_TAB_GAME_CATEGORY_FIGHTING_ROLLBACK = "click_game_page_tab_game_category_fighting_rollback";

    /** 点击游戏页面的游戏分类> 模拟经营  */
    public static final String CLICK_GAME_PAGE_TAB_GAME_CATEGORY_SIMULATION_OPERATION = "click_game_page_tab_game_category_simulation_operation";

    /** 点击游戏页面的游戏分类> 竞速比赛  */
    public static final String CLICK_GAME_PAGE_TAB_GAME_CATEGORY_RACING_COMPETITION = "click_game_page_tab_game_category_racing_competition";

    /** 点击游戏页面的游戏分类> 跑酷移民  */
    public static final String CLICK_GAME_PAGE_TAB_GAME_CATEGORY_PARKOUR_EMIGRATED = "click_game_page_tab_game_category_parkour_emigrated";

    /** 新闻详情页 发表评论成功  */
    public static final String CLICK_NEWS_DETAIL_SEND_COMMENT_SUCCESS = "click_news_detail_send_comment_success";

    /** 新闻详情页 发表评论失败  */
    public static final String CLICK_NEWS_DETAIL_SEND_COMMENT_FAILED = "click_news_detail_send_comment_failed";

    /** 新闻详情页 点击收藏按钮  */
    public static final String CLICK_NEWS_DETAIL_FAVOR = "click_news_detail_favor";

    /** 新闻详情页 点击取消收藏按钮  */
    public static final String CLICK_NEWS_DETAIL_NOT_FAVOR = "click_news_detail_not_favor";

    /** 新闻详情页 展示保存图片弹窗  */
    public static final String CLICK_NEWS_DETAIL_SHOW_SAVE_PICTURE_DIALOG = "click_news_detail_show_save_picture_dialog";

    /** 新闻详情页 正文点击保存图片  */
    public static final String CLICK_NEWS_DETAIL_SAVE_PICTURE = "click_news_detail_save_picture";

    /** 新闻详情页 点击游戏卡片下载按钮  */
    public static final String CLICK_NEWS_DETAIL_GAME_DOWNLOAD = "click_news_detail_game_download";

    /** 新闻详情页 点击游戏卡片暂停按钮  */
    public static final String CLICK_NEWS_DETAIL_GAME_PAUSE = "click_news_detail_game_pause";

    /** 新闻详情页 点击游戏卡片继续按钮  */
    public static final String CLICK_NEWS_DETAIL_GAME_CONTINUE = "click_news_detail_game_continue";

    /** 点击进入应用详情页  */
    public static final String ENTER_APP_DETAIL_PAGE = "enter_app_detail_page";

    /** 点击了应用详情内的详情 tab  */
    public static final String CLICK_APP_DETAIL_TAB_DETAIL = "click_app_detail_tab_detail";

    /** 点击了应用详情内的评论 tab  */
    public static final String CLICK_APP_DETAIL_TAB_COMMENT = "click_app_detail_tab_comment";

    /** 应用详情点击了预览图 进入预览页面  */
    public static final String CLICK_APP_DETAIL_PICTURE_PREVIEW = "click_app_detail_picture_preview";

    /** 应用详情预览页面点击了预览图 的下载按钮  */
    public static final String CLICK_APP_DETAIL_PICTURE_PREVIEW_DOWNLOAD = "click_app_detail_picture_preview_download";

    /** 应用详情点击了详情 tab 的描述右侧箭头  */
    public static final String CLICK_APP_DETAIL_DESC_ARROW = "click_app_detail_desc_arrow";

    /** 应用详情点击了同类或相关应用条目 进入同类下的详情页面  */
    public static final String CLICK_APP_DETAIL_REFERENCE_APPS = "click_app_detail_reference_apps";

    /** 应用详情点击了收藏按钮  */
    public static final String CLICK_APP_DETAIL_FAVOR = "click_app_detail_favor";

    /** 应用详情点击了取消收藏按钮  */
    public static final String CLICK_APP_DETAIL_NOT_FAVOR = "click_app_detail_not_favor";

    /** 应用详情点击了分享按钮  */
    public static final String CLICK_APP_DETAIL_SHARE = "click_app_detail_share";

    /** 应用详情点击了下载按钮  */
    public static final String CLICK_APP_DETAIL_DOWNLOAD = "click_app_detail_download";

    /** 应用详情点击了暂停按钮  */
    public static final String CLICK_APP_DETAIL_PAUSE = "click_app_detail_pause";

    /** 应用详情点击了继续按钮  */
    public static final String CLICK_APP_DETAIL_CONTINUE = "click_app_detail_continue";

    /** 应用详情取消下载dialog确定  */
    public static final String CLICK_APP_DETAIL_CANCEL_DOWNLOAD = "click_app_detail_cancel_download";

    /** 应用详情评论条目按默认排序查看  */
    public static final String CLICK_APP_DETAIL_TAB_COMMENT_SORT_BY_DEFAULT = "click_app_detail_tab_comment_sort_by_default";

    /** 应用详情评论条目按最新排序查看  */
    public static final String CLICK_APP_DETAIL_TAB_COMMENT_SORT_BY_NEWEST = "click_app_detail_tab_comment_sort_by_newest";

    /** 应用详情点开始评论按钮  */
    public static final String CLICK_APP_DETAIL_TAB_START_COMMENT = "click_app_detail_tab_start_comment";

    /** 点击模拟器条目下载按钮  */
    public static final String CLICK_GAME_PAGE_TAB_EMULATOR_ITEM_DOWNLOAD = "click_game_page_tab_emulator_item_download";

    /** 点击模拟器条目暂停按钮  */
    public static final String CLICK_GAME_PAGE_TAB_EMULATOR_ITEM_PAUSE = "click_game_page_tab_emulator_item_pause";

    /** 点击模拟器条目继续按钮  */
    public static final String CLICK_GAME_PAGE_TAB_EMULATOR_ITEM_CONTINUE = "click_game_page_tab_emulator_item_continue";

    /** 点击游戏页面的游戏tab 的专题tab  */
    public static final String CLICK_GAME_PAGE_TAB_SPECIAL = "click_game_page_tab_special";

    /** 点击游戏页面的游戏tab 的专题tab 条目  */
    public static final String CLICK_GAME_PAGE_TAB_SPECIAL_ITEM_DETAIL = "click_game_page_tab_special_item_detail";

    /** 点击游戏页面的游戏tab 的专题tab 游戏卡片  */
    public static final String CLICK_GAME_PAGE_TAB_SPECIAL_ITEM_GAME_ITEM_DETAIL = "click_game_page_tab_special_item_game_item_detail";

    /** 点击游戏页面的游戏tab 的专题tab 游戏卡片下载按钮  */
    public static final String CLICK_GAME_PAGE_TAB_SPECIAL_ITEM_GAME_ITEM_DOWNLOAD = "click_game_page_tab_special_item_game_item_download";

    /** 点击游戏页面的游戏tab 的专题tab 游戏卡片暂停按钮  */
    public static final String CLICK_GAME_PAGE_TAB_SPECIAL_ITEM_GAME_ITEM_PAUSE = "click_game_page_tab_special_item_game_item_pause";

    /** 点击游戏页面的游戏tab 的专题tab 游戏卡片继续按钮  */
    public static final String CLICK_GAME_PAGE_TAB_SPECIAL_ITEM_GAME_ITEM_CONTINUE = "click_game_page_tab_special_item_game_item_continue";

    /** 点击资源页面的软件tab  */
    public static final String CLICK_RESOURCE_PAGE_TAB_TOOL = "click_resource_page_tab_tool";

    /** 点击资源页面的软件tab 列表最近排序  */
    public static final String CLICK_RESOURCE_PAGE_TAB_TOOL_LIST_LATEST = "click_resource_page_tab_tool_list_latest";

    /** 点击资源页面的软件tab 列表最热排序  */
    public static final String CLICK_RESOURCE_PAGE_TAB_TOOL_LIST_HOTTEST = "click_resource_page_tab_tool_list_hottest";

    /** 点击资源页面的软件tab 列表条目详情  */
    public static final String CLICK_RESOURCE_PAGE_TAB_TOOL_ITEM_DETAIL = "click_resource_page_tab_tool_item_detail";

    /** 点击资源页面的软件tab 列表条目下载  */
    public static final String CLICK_RESOURCE_PAGE_TAB_TOOL_ITEM_DOWNLOAD = "click_resource_page_tab_tool_item_download";

    /** 点击资源页面的软件tab 列表条目暂停  */
    public static final String CLICK_RESOURCE_PAGE_TAB_TOOL_ITEM_PAUSE = "click_resource_page_tab_tool_item_pause";

    /** 点击资源页面的软件tab 列表条目继续  */
    public static final String CLICK_RESOURCE_PAGE_TAB_TOOL_ITEM_CONTINUE = "click_resource_page_tab_tool_item_continue";

    /** 点击资源页面的铃声tab  */
    public static final String CLICK_RESOURCE_PAGE_TAB_RING = "click_resource_page_tab_ring";

    /** 点击资讯页面的新闻条目详情  */
    public static final String CLICK_DIGEST_PAGE_NEWS_ITEM_DETAIL = "click_digest_page_news_item_detail";

    /** 点击资讯页面的电视 tab  */
    public static final String CLICK_NEWS_PAGE_TAB_TELEVISION = "click_news_page_tab_television";

    /** 点击资讯页面的游戏 tab  */
    public static final String CLICK_NEWS_PAGE_TAB_GAME = "click_news_page_tab_game";

    /** 点击资讯页面的动漫 tab  */
    public static final String CLICK_NEWS_PAGE_TAB_CARTOON = "click_news_page_tab_cartoon";

    /** 点击资讯页面的搞笑 tab  */
    public static final String CLICK_NEWS_PAGE_TAB_FUNNY = "click_news_page_tab_funny";

    /** 点击进入新闻详情页  */
    public static final String CLICK_NEWS_PAGE_ITEM_DETAIL = "click_news_page_item_detail";

    /** 进入新闻详情页  */
    public static final String ENTER_NEWS_DETAIL_PAGE = "enter_news_detail_page";

    /** 新闻详情页点击评论人头像  */
    public static final String CLICK_NEWS_DETAIL_USER_AVATAR = "click_news_detail_user_avatar";

    /** 进入新闻评论页  */
    public static final String ENTER_NEWS_COMMENT_PAGE = "enter_news_comment_page";

    /** APP搜索页点击联想词条目进入结果页  */
    public static final String CLICK_APP_SEARCH_KEY_WORD_RESULT_ITEM = "click_app_search_key_word_result_item";

    /** APP搜索页 联想词条目 下载按钮  */
    public static final String CLICK_APP_SEARCH_KEY_WORD_RESULT_ITEM_DOWNLOAD = "click_app_search_key_word_result_item_download";

    /** APP搜索页 联想词条目 暂停按钮  */
    public static final String CLICK_APP_SEARCH_KEY_WORD_RESULT_ITEM_PAUSE = "click_app_search_key_word_result_item_pause";

    /** APP搜索页 联想词条目 继续按钮  */
    public static final String CLICK_APP_SEARCH_KEY_WORD_RESULT_ITEM_CONTINUE = "click_app_search_key_word_result_item_continue";

    /** 开启通知弹窗  */
    public static final String OPEN_NOTIFY_GUIDE_DIALOG = "open_notify_guide_dialog";

    /** 点击了开启通知弹窗的 稍后提示  */
    public static final String CLICK_NOTIFY_GUIDE_LATER_TIP = "click_notify_guide_later_tip";

    /** 点击了开启通知弹窗的 去设置  */
    public static final String CLICK_NOTIFY_GUIDE_GO_SETTING = "click_notify_guide_go_setting";

    /** 点击了开启通知BANNER的 去设置  */
    public static final String CLICK_NOTIFY_GUIDE_BANNER_GO_SETTING = "click_notify_guide_banner_go_setting";

    /** 点击了下载虚拟游戏 */
    public static final String CLICK_DOWNLOAD_VIRTUAL_GAME = "click_download_virtual_game";

    /** 安装到虚拟应用成功 */
    public static final String INSTALL_TO_VIRTUAL_APP_SUCCESS = "install_to_virtual_app_success";

    /** 安装到虚拟应用失败 */
    public static final String INSTALL_TO_VIRTUAL_APP_FAILED = "install_to_virtual_app_failed";

    /** 打开虚拟游戏成功 */
    public static final String OPEN_VIRTUAL_GAME_SUCCESS = "open_virtual_game_success";

    /** 打开虚拟游戏失败 */
    public static final String OPEN_VIRTUAL_GAME_FAILED = "open_virtual_game_failed";

    /** 应用详情点击了评论人的头像  */
    public static final String CLICK_APP_DETAIL_TAB_COMMENT_USER_AVATAR = "click_app_detail_tab_comment_user_avatar";

    /** 应用评论页面 返回  */
    public static final String CLICK_APP_COMMENT_BACK = "click_app_comment_back";

    /** 应用评论页面 提交评论  */
    public static final String CLICK_APP_COMMENT_SUBMIT = "click_app_comment_submit";

    /** 应用评论页面 提交评论成功  */
    public static final String CLICK_APP_COMMENT_SUBMIT_SUCCESS = "click_app_comment_submit_success";

    /** 应用评论页面 提交评论失败  */
    public static final String CLICK_APP_COMMENT_SUBMIT_FAILED = "click_app_comment_submit_failed";

    /** 许愿tab 点击我要破解  */
    public static final String CLICK_WISH_DIALOG_CRACK = "click_wish_dialog_crack";

    /** 许愿tab 点击我要看电影  */
    public static final String CLICK_WISH_DIALOG_MOVIE = "click_wish_dialog_movie";

    /** 许愿tab 点击我要看动漫  */
    public static final String CLICK_WISH_DIALOG_CARTOON = "click_wish_dialog_cartoon";

    /** 许愿tab 点击弹窗取消按钮  */
    public static final String CLICK_WISH_DIALOG_CANCEL = "click_wish_dialog_cancel";

    /** 许愿tab 点击弹窗编辑界面提交按钮  */
    public static final String CLICK_WISH_DIALOG_EDIT_SUBMIT = "click_wish_dialog_edit_submit";

    /** 许愿tab 点击弹窗编辑界面取消按钮  */
    public static final String CLICK_WISH_DIALOG_EDIT_CANCEL = "click_wish_dialog_edit_cancel";

    /** 许愿tab 点击弹窗编辑界面图片  */
    public static final String CLICK_WISH_DIALOG_EDIT_PICTURE = "click_wish_dialog_edit_picture";

    /** APP搜索页 点击搜索按钮  */
    public static final String CLICK_APP_SEARCH_SUBMIT = "click_app_search_submit";

    /** APP搜索页 搜索关键字  */
    public static final String CLICK_APP_SEARCH_KEY_WORD = "click_app_search_key_word";

    /** APP搜索页 有结果界面展示  */
    public static final String CLICK_APP_SEARCH_SHOW_RESULT_PAGE = "click_app_search_show_result_page";

    /** APP搜索页 结果条目-进入详情  */
    public static final String CLICK_APP_SEARCH_ITEM_DETAIL = "click_app_search_item_detail";

    /** APP搜索页 结果条目-下载  */
    public static final String CLICK_APP_SEARCH_ITEM_DOWNLOAD = "click_app_search_item_download";

    /** APP搜索页 结果条目-暂停  */
    public static final String CLICK_APP_SEARCH_ITEM_PAUSE = "click_app_search_item_pause";

    /** APP搜索页 结果条目-继续  */
    public static final String CLICK_APP_SEARCH_ITEM_CONTINUE = "click_app_search_item_continue";

    /** APP搜索页 点击关键字长度小于2的提示  */
    public static final String CLICK_APP_SEARCH_KEY_WORD_LESS_THAN_TWO_TIP = "click_app_search_key_word_less_than_two_tip";

    /** APP搜索页 无结果界面展示  */
    public static final String CLICK_APP_SEARCH_SHOW_NO_RESULT_PAGE = "click_app_search_show_no_result_page";

    /** APP搜索页 无结果界面 推荐下载条目  */
    public static final String CLICK_APP_SEARCH_NO_RESULT_RECOMMEND_APP_ITEM = "click_app_search_no_result_recommend_app_item";

    /** APP搜索页 无结果界面 推荐下载条目 下载按钮  */
    public static final String CLICK_APP_SEARCH_NO_RESULT_RECOMMEND_APP_ITEM_DOWNLOAD = "click_app_search_no_result_recommend_app_item_download";

    /** APP搜索页 无结果界面 推荐下载条目 暂停按钮  */
    public static final String CLICK_APP_SEARCH_NO_RESULT_RECOMMEND_APP_ITEM_PAUSE = "click_app_search_no_result_recommend_app_item_pause";

    /** APP搜索页 无结果界面 推荐下载条目 继续按钮  */
    public static final String CLICK_APP_SEARCH_NO_RESULT_RECOMMEND_APP_ITEM_CONTINUE = "click_app_search_no_result_recommend_app_item_continue";

    /** APP搜索页 点击关键字容器 收起键盘  */
    public static final String CLICK_APP_SEARCH_KEY_WORD_CONTAINER = "click_app_search_key_word_container";
}
