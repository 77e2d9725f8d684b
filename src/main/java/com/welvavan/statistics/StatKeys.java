/*
 * String keys for custom analytics events across the app: sections, search, sharing, game detail,
 * forums, push messages, emulator launches, file transfer, payment and per-screen buttons and
 * tabs. Most keys follow one pattern: a camelCase field holding the same words in snake_case,
 * grouped by a shared prefix for each screen or feature. The recorded name is the string value,
 * not the field name, so renaming a field leaves the event unchanged, while editing a value starts
 * a new event name. Keys up to itemGameGiftList are final constants; the rest are plain static
 * fields.
 */
package com.welvavan.statistics;

/**
 * 其他自定义事件相关主键
 */
public class StatKeys {
    /**
     * The first keys name top-level sections. Each value matches its field name, the pattern that
     * most keys below follow.
     */
    public static final String home = "home";

    public static final String recommend = "recommend";// 推荐

    public static final String movie = "movie";// 电影

    public static final String resource = "resource";// 资源

    public static final String game = "game";// 游戏

    public static final String emulator = "emulator";// 模拟器

    public static final String topic = "topic";// 话题

    public static final String search = "search";// 搜索

    public static final String searchEmpty = "search_empty";// 搜索空结果

    public static final String relevant = "relevant";// 相关攻略

    public static final String collection = "collection";// 收藏

    public static final String mlRecommend = "ml_recommend";// 猜你喜欢

    /**
     * Unlike most keys here, the values of these three are Chinese words rather than lowercase
     * ASCII identifiers, so any match must use exactly this text.
     */
    public static final String freshArrivals = "新鲜出炉"; // 新鲜出炉

    public static final String appCollection = "应用集";

    public static final String recommendWall = "安利墙";

    public static final String tool = "tool";

    /**
     * Share keys take the form share_<content>_to_<target>. The news and topic groups list the
     * same four targets (qq, qqzone, wechat, wechatmoment), so the two groups line up one to one.
     */
    public static final String shareNewsToQq = "share_news_to_qq";// 分享百科到QQ

    public static final String shareNewsToQqzone = "share_news_to_qqzone";// 分享百科到QQ空间

    public static final String shareNewsToWechat = "share_news_to_wechat";// 分享百科到微信

    public static final String shareNewsToWechatmoment = "share_news_to_wechatmoment";// 分享百科到微信朋友圈

    public static final String shareTopicToQq = "share_topic_to_qq";// 分享话题到QQ

    public static final String shareTopicToQqzone = "share_topic_to_qqzone";// 分享话题到QQ空间

    public static final String obtainGameGift = "obtain_game_gift";//一键领取游戏礼包

    public static final String copyGameGiftVericode = "copy_game_gift_vericode";//复制游戏礼包序列号

    public static final String shareTopicToWechat = "share_topic_to_wechat";// 分享话题到微信

    public static final String shareTopicToWechatmoment = "share_topic_to_wechatmoment";// 分享话题到微信朋友圈

    /**
     * Values must be unique across this class, because two fields with the same text would record
     * as one event. For example, smart and smartDown differ only by the _down suffix.
     */
    public static final String smartDown = "smart_down";// 下载

    public static final String mob = "mob";// 数据模式

    public static final String smart = "smart";// 智能模式

    public static final String wifi = "wifi";// 无线网络模式

    /**
     * Three forum-rule keys, one for each step, from the rule entry to showing it and then reading
     * it.
     */
    public static final String bbsRegulation = "bbs_regulation";// 论坛规则

    public static final String showBbsRegulation = "show_bbs_regulation"; //显示论坛规则

    public static final String readBbsRegulation = "read_bbs_regulation"; //阅读论坛规则

    /**
     * gameSearch opens the search keys. The three search_key_ keys split a submitted keyword by
     * outcome: no match, never downloaded, or downloaded before.
     */
    public static final String gameSearch = "game_search"; //游戏搜索

    public static final String searchKeyNoMatching = "search_key_no_matching"; //提交搜索关键词没有匹配搜索结果

    public static final String searchKeyNoDownload = "search_key_no_download"; //查找没下载过的搜索关键词

    public static final String searchKeyHaveDownload = "search_key_have_download"; //查找下载过的搜索关键词

    public static final String gameArea = "game_area"; //游戏专区

    /**
     * Every cms_ key shares one prefix. cmsPictureDownload extends cmsPicture's value with
     * _download, naming a sub-action of that view.
     */
    public static final String cmsTheme = "cms_theme";//游戏详情-专区

    public static final String cmsHotKey = "cms_hot_key";//游戏详情-热点关键字

    public static final String cmsInfo = "cms_info";//游戏详情-资讯

    public static final String cmsVideo = "cms_video";//游戏详情-视频

    public static final String cmsPicture = "cms_picture";//游戏详情-图鉴

    public static final String cmsExchange = "cms_exchange";//游戏详情-交换

    public static final String cmsPictureDownload = "cms_picture_download";//游戏详情-图鉴-下载

    public static final String cmsTopicPraise = "cms_topic_praise"; //专区帖子点赞

    public static final String cmsTopicComment = "cms_topic_comment"; //专区帖子评论

    public static final String cmsTopicRecommend = "cms_topic_recommend"; //专区帖子推荐

    public static final String cmsEnterGameArea = "cms_enter_game_area"; //跳转游戏专区

    public static final String itemGameGiftList = "item_game_gift_list"; //游戏礼包列表

    /**
     * From here on the fields are not final. Any code can reassign them at run time, and none of
     * them is a constant expression, so they cannot be case labels in a switch.
     */
    public static String toolStart = "tool_start"; //启动工具

    public static String testOpenFollowing = "test_open_following"; //是否打开悬浮条

    public static String rootStart = "root_start";  //需要root权限，提示是否开启

    public static String rootRun = "root_run"; //使用需要root权限功能

    public static String rootError = "root_error"; //Root权限出错

    public static String qzoneSet = "qzone_set"; //Qzone设置

    public static String qzongRec = "qzong_rec"; //Qzong录像

    public static String screenCap = "screen_cap"; //截屏

    public static String screenShd = "screen_shd";

    public static String locationSet = "location_set"; //定位设置

    public static String timeSpeed = "time_speed"; //运行速度

    public static String searchValue = "search_value"; //搜索值

    public static String pluginBbattack = "plugin_bbattack"; //使用bbattack插件

    public static String pluginBbartifact = "plugin_bbartifact"; //使用bbartifact插件

    public static String appComp2300 = "app_comp_2300";

    public static String appComp2304 = "app_comp_2304";

    public static String appComp2317 = "app_comp_2317";

    public static String scriptRecord = "script_record"; //脚本录制

    public static String scriptPlayback = "script_playback"; //脚本回放

    /**
     * modifier_ keys name menu actions. modifierScriptrecord's value (modifier_scriptrecord)
     * differs from scriptRecord's (script_record), so the two record as separate events.
     */
    public static String modifierBacktohome = "modifier_backtohome"; //返回主页

    public static String modifierChangemodel = "modifier_changemodel"; //切换模式

    public static String modifierScriptrecord = "modifier_scriptrecord"; //脚本录制

    public static String modifierDownloadmanager = "modifier_downloadmanager"; //下载管理

    public static String modifierScreenshotbrowser = "modifier_screenshotbrowser"; //截图浏览

    public static String modifierFeedback = "modifier_feedback"; //反馈

    public static String modifierExit = "modifier_exit"; //退出

    public static String bannerClick = "banner_click_"; //banner位点击

    public static String tagClick = "tag_click"; //推荐tag点击

    public static String resourceFine = "resource_fine"; //资源精品

    public static String resourceNew = "resource_new"; //资源最新

    public static String resourceCate = "resource_cate"; //资源分类

    public static String resourceTopic = "resource_topic"; //资源话题

    public static String resourceRank = "resource_rank"; //资源排行

    public static String bbsEnterclass = "bbs_enterclass"; //论坛进入版块

    public static String bbsHtml5 = "bbs_html5"; //论坛html5

    public static String bbsOpentopic = "bbs_opentopic"; //打开帖子

    public static String bbsRecommend = "bbs_recommend"; //论坛推荐帖子

    public static String errAppzero = "err_appzero";

    public static String errChecksumInconsistent = "err_checksum_inconsistent"; //下载校验不一致

    public static String bootTool = "boot_tool"; //直接启动工具

    public static String bootFloor = "boot_floor"; //启动悬浮窗口

    /**
     * Push receipt keys form a grid of four channels by four message kinds (game, topic, update,
     * news), in the form push_<channel>_<kind>, 16 keys in all.
     */
    public static String pushBaiduGame = "push_baidu_game"; //接收游戏推送, 各推送渠道收到具体游戏推送消息

    public static String pushXiaomiGame = "push_xiaomi_game";

    public static String pushHuaweiGame = "push_huawei_game";

    public static String pushTencentGame = "push_tencent_game";

    public static String pushBaiduTopic = "push_baidu_topic"; //接收话题推送, 各推送渠道收到具体话题推送消息

    public static String pushXiaomiTopic = "push_xiaomi_topic";

    public static String pushHuaweiTopic = "push_huawei_topic";

    public static String pushTencentTopic = "push_tencent_topic";

    public static String pushBaiduUpdate = "push_baidu_update"; //接收游戏更新推送, 各推送渠道收到具体游戏推送消息

    public static String pushXiaomiUpdate = "push_xiaomi_update";

    public static String pushHuaweiUpdate = "push_huawei_update";

    public static String pushTencentUpdate = "push_tencent_update";

    public static String pushBaiduNews = "push_baidu_news"; //接收通知推送, 各推送渠道收到具体通知推送消息

    public static String pushXiaomiNews = "push_xiaomi_news";

    public static String pushHuaweiNews = "push_huawei_news";

    public static String pushTencentNews = "push_tencent_news";

    /**
     * The click_ keys mirror the push_ grid with the same channels and kinds, 16 keys, so each
     * receipt key has a matching tap key.
     */
    public static String clickBaiduGame = "click_baidu_game"; //点击游戏推送, 各推送渠道具体游戏推送消息

    public static String clickXiaomiGame = "click_xiaomi_game";

    public static String clickHuaweiGame = "click_huawei_game";

    public static String clickTencentGame = "click_tencent_game";

    public static String clickBaiduTopic = "click_baidu_topic"; //点击话题推送, 各推送渠道具体话题推送消息

    public static String clickXiaomiTopic = "click_xiaomi_topic";

    public static String clickHuaweiTopic = "click_huawei_topic";

    public static String clickTencentTopic = "click_tencent_topic";

    public static String clickBaiduUpdate = "click_baidu_update"; //点击更新推送, 各推送渠道具体游戏推送消息

    public static String clickXiaomiUpdate = "click_xiaomi_update";

    public static String clickHuaweiUpdate = "click_huawei_update";

    public static String clickTencentUpdate = "click_tencent_update";

    public static String clickBaiduNews = "click_baidu_news"; //点击通知推送, 各推送渠道具体通知推送消息

    public static String clickXiaomiNews = "click_xiaomi_news";

    public static String clickHuaweiNews = "click_huawei_news";

    public static String clickTencentNews = "click_tencent_news";

    /**
     * One launch key for each emulator platform, in the form open_<platform>_game. These platform
     * codes are not the same strings as the emulator category suffixes in GameTabStat's keys, so
     * one set cannot be built from the other by text.
     */
    public static String openPspGame = "open_psp_game"; // 启动游戏次数

    public static String openGbaGame = "open_gba_game";

    public static String openGbcGame = "open_gbc_game";

    public static String openNdsGame = "open_nds_game";

    public static String openNesGame = "open_nes_game";

    public static String openSfcGame = "open_sfc_game";

    public static String openJjiGame = "open_jji_game";

    public static String openSmdGame = "open_smd_game";

    public static String openN64Game = "open_n64_game";

    public static String openNgpGame = "open_ngp_game";

    public static String openPsGame = "open_ps_game";

    public static String openMameGame = "open_mame_game";

    public static String rebootDownload = "reboot_download"; //重启下载队列

    public static String discoveryH5Game = "discovery_h5_game"; // 发现H5游戏

    /**
     * transfer_ keys mark entry into the transfer screens, while the receive_ keys below record
     * outcomes.
     */
    public static String transferFile = "transfer_file"; // 传输文件

    public static String transferMain = "transfer_main"; // 传输主页

    public static String transferApk = "transfer_apk"; // 安装包传输

    public static String transferVideo = "transfer_video"; // 录屏传输

    public static String transferPicture = "transfer_picture"; // 截图传输

    /**
     * Receive outcomes use receive_<kind>_<outcome> for four kinds (file, apk, video, picture).
     * Each kind has one success key and two failure keys, split by which side cancelled, 12 keys
     * in all.
     */
    public static String receiveFileSucc = "receive_file_succ"; // 接收文件成功

    public static String receiveFileFailWhenClientCancel = "receive_file_fail_when_client_cancel"; // 客户端取消接收文件

    public static String receiveFileFailWhenServerCancel = "receive_file_fail_when_server_cancel"; // 服务端取消发送文件，导致接收文件失败

    public static String receiveApkSucc = "receive_apk_succ"; // 接收安装包成功

    public static String receiveApkFailWhenClientCancel = "receive_apk_fail_when_client_cancel"; // 客户端取消接收安装包

    public static String receiveApkFailWhenServerCancel = "receive_apk_fail_when_server_cancel"; // 服务端取消发送安装包，导致接收安装包失败

    public static String receiveVideoSucc = "receive_video_succ"; // 接收录屏成功

    public static String receiveVideoFailWhenClientCancel = "receive_video_fail_when_client_cancel"; // 客户端取消接收录屏

    public static String receiveVideoFailWhenServerCancel = "receive_video_fail_when_server_cancel"; // 服务端取消发送录屏，导致接收录屏失败

    public static String receivePictureSucc = "receive_picture_succ"; // 接收截图成功

    public static String receivePictureFailWhenClientCancel = "receive_picture_fail_when_client_cancel"; // 客户端取消接收截图

    public static String receivePictureFailWhenServerCancel = "receive_picture_fail_when_server_cancel"; // 服务端取消发送截图，导致接收截图失败

    public static String useSpaceStyle = "use_space_style"; //使用空间装扮

    public static String buySpaceStyle = "buy_space_style"; //购买一个装扮

    public static String updateSpaceModel = "update_space_model"; //更新空间模型

    /**
     * These keys share the push_ prefix with the receipt keys above, but go on with fail_ and a
     * failing area (init, device, user) instead of a channel name.
     */
    public static String pushFailInit = "push_fail_init"; //推送SDK初始化失败

    public static String pushFailDevice = "push_fail_device"; //推送服务器device相关错误

    public static String pushFailUser = "push_fail_user"; //推送服务器user相关错误

    public static String requestResourceListCount = "request_resource_list_count"; //资源列表请求

    public static String requestBbsListCount = "request_bbs_list_count"; //论坛列表请求

    public static String reportServerDataError = "report_server_data_error"; //客户端接收服务端的异常数据上报

    public static String reportNetworkNodeError = "report_network_node_error"; //接口访问失败上报

    public static String payResult = "pay_result"; //支付结果

    public static String payPerform = "pay_perform"; //执行支付

    public static String clickPage = "clickpage"; //页面点击事件合集

    public static String updateCenter = "update_center"; //更新中心

    public static String isuseUpdate = "isuse_update"; //使用升级中心

    public static String signStat = "sign_stat"; //签到事件统计

    public static String download = "download"; //资源文件下载

    public static String praiseStat = "praise_stat"; //帖子点赞统计

    public static String shareStat = "share_stat"; //帖子分享统计

    public static String appStat = "app_stat"; //应用统计

    /**
     * From here to the end, keys follow <screen>_<element>_<type>. The screen prefixes are home,
     * film, game, res, wish and gdetail; the last part is tab or btn, or an action such as send,
     * get or commit.
     */
    public static String homeResTab = "home_res_tab"; // 首页资源

    public static String homeBbsTab = "home_bbs_tab"; // 首页社区

    public static String homeDiscoverTab = "home_discover_tab"; //首页发现

    public static String homeSpaceTab = "home_space_tab"; //首页空间

    public static String homeSearchBtn = "home_search_btn"; //首页搜索按钮

    public static String homeDownloadBtn = "home_download_btn"; //首页下载按钮

    public static String homeMsgBtn = "home_msg_btn"; //首页消息按钮

    public static String homeFilmBtn = "home_film_btn"; //首页影视入口按钮

    public static String homeGameBtn = "home_game_btn"; //首页游戏入口按钮

    public static String homeResBtn = "home_res_btn"; //首页资源入口按钮

    public static String searchRes = "search_res"; //搜索资源

    public static String clearSearchRes = "clear_search_res"; //清空资源搜索

    public static String searchWord = "search_word"; //搜索关键词

    public static String filmSearchBtn = "film_search_btn"; //影视搜索按钮

    public static String filmDownloadBtn = "film_download_btn"; //影视下载按钮

    public static String filmMsgBtn = "film_msg_btn"; //影视消息按钮

    public static String filmNewTab = "film_new_tab"; //影视最新tab

    public static String filmClassicTab = "film_classic_tab"; //影视经典tab

    public static String filmHdTab = "film_hd_tab"; //影视高清tab

    public static String filmRankTab = "film_rank_tab"; //影视排行tab

    public static String gameSearchBtn = "game_search_btn"; //游戏搜索按钮

    public static String gameDownloadBtn = "game_download_btn"; //游戏下载按钮

    public static String gameMsgBtn = "game_msg_btn"; //游戏消息按钮

    /**
     * These tab keys are separate strings from the click_game_page_tab_ literals that GameTabStat
     * sends on filter changes, which are not fields of this class.
     */
    public static String gameGameTab = "game_game_tab"; //游戏游戏tab

    public static String gameEmulatorTab = "game_emulator_tab"; //游戏模拟器tab

    public static String gameSubjectTab = "game_subject_tab"; //游戏专题tab

    public static String gameGameClass = "game_game_class"; //游戏游戏分类按钮

    public static String gameGameLabel = "game_game_label"; //游戏游戏分类标签按钮

    public static String gameGameNew = "game_game_new"; //游戏游戏最新tab

    public static String gameGameHot = "game_game_hot"; //游戏游戏最热tab

    public static String gameEmulatorNew = "game_emulator_new"; //游戏模拟器最新tab

    public static String gameEmulatorHot = "game_emulator_hot"; //游戏模拟器最热tab

    public static String gameSubjectDetail = "game_subject_detail"; //游戏专题详情

    public static String resSearchBtn = "res_search_btn"; //资源搜索按钮

    public static String resDownloadBtn = "res_download_btn"; //资源下载按钮

    public static String resMsgBtn = "res_msg_btn"; //资源消息按钮

    public static String resToolTab = "res_tool_tab"; //资源工具tab

    /**
     * These res_ring_ keys are separate strings from RingStatistics' page tags (RING_LIB,
     * RING_CALL and so on) and from the ring_ names in RingEvents.
     */
    public static String resRingTab = "res_ring_tab"; //资源铃声tab

    public static String resToolNew = "res_tool_new"; //资源工具最新tab

    public static String resToolHot = "res_tool_hot"; //资源工具最热tab

    public static String resRingLib = "res_ring_lib"; //资源铃声资源库tab

    public static String resRingCall = "res_ring_call"; //资源铃声来电tab

    public static String resRingSms = "res_ring_sms"; //资源铃声短信tab

    public static String resRingBell = "res_ring_bell"; //资源铃声闹钟tab

    /**
     * Each wish target pairs a _btn key with a _send key, for film, crack and cartoon alike.
     */
    public static String wishFilmBtn = "wish_film_btn"; //许愿影视按钮

    public static String wishFilmSend = "wish_film_send"; //许愿影视资源

    public static String wishCrackBtn = "wish_crack_btn"; //许愿破解游戏按钮

    public static String wishCrackSend = "wish_crack_send"; //许愿破解游戏资源

    public static String wishCartoonBtn = "wish_cartoon_btn"; //许愿动漫按钮

    public static String wishCartoonSend = "wish_cartoon_send"; //许愿动漫资源

    /**
     * gdetail_ keys cover the game detail screen, grouped by its detail, gift and comment tabs.
     * Its share keys list the same four targets as the share_news and share_topic groups, under
     * shorter suffixes (wx, wxquan, qq, qzone).
     */
    public static String gdetailDownloadBtn = "gdetail_download_btn"; //游戏详情下载/开始游戏按钮

    public static String gdetailDetailTab = "gdetail_detail_tab"; //游戏详情游戏详情tab

    public static String gdetailGiftTab = "gdetail_gift_tab"; //游戏详情游戏礼包tab

    public static String gdetailCommentTab = "gdetail_comment_tab"; //游戏详情游戏评论tab

    public static String gdetailDetailPic = "gdetail_detail_pic"; //游戏详情游戏截图

    public static String gdetailDetailArrow = "gdetail_detail_arrow"; //游戏详情查看更多游戏详情箭头

    public static String gdetailFavorBtn = "gdetail_favor_btn"; //游戏详情游戏收藏按钮

    public static String gdetailShareBtn = "gdetail_share_btn"; //游戏详情游戏分享按钮

    public static String gdetailShareWx = "gdetail_share_wx"; //游戏详情分享到微信

    public static String gdetailShareWxquan = "gdetail_share_wxquan"; //游戏详情分享到微信圈

    public static String gdetailShareQq = "gdetail_share_qq"; //游戏详情分享到QQ

    public static String gdetailShareQzone = "gdetail_share_qzone"; //游戏详情分享到QQ空间

    public static String gdetailRelativeGame = "gdetail_relative_game"; //游戏详情相关游戏列表

    public static String gdetailGiftGet = "gdetail_gift_get"; //游戏详情游戏礼包点击

    public static String gdetailCommentGame = "gdetail_comment_game"; //游戏详情游戏评论列表

    public static String gdetailCommentOther = "gdetail_comment_other"; //游戏详情其他设备类型评论切换

    public static String gdetailCommentCommit = "gdetail_comment_commit"; //游戏详情游戏评论提交

}
