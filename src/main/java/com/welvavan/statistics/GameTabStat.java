/*
 * Turns a change on the game page's filter bar into click events. The caller passes the previous
 * and new integer codes for each filter: category, tag and list order on the game tab, and
 * category and order on the emulator tab. Each filter is checked on its own, and its new code is
 * mapped to a fixed key string that is sent through the shared EventTracker instance. One call
 * therefore sends between zero and three events on the game tab, and between zero and two on the
 * emulator tab. A filter whose code did not change, or whose new code matches none of the
 * constants, sends nothing.
 */
package com.welvavan.statistics;

import com.welvavan.EventTracker;

public class GameTabStat {

	//sort
    public static final int sortLatest = 1;
    public static final int sortHot = 2;
    /**
     * Also serves as the "all categories" code: a category change to 0 sends the
     * click_game_page_tab_game_category_all key.
     */
    public static final int defaultValue = 0;

	//游戏分类
    public static final int cateActionAdventure = 18;
    public static final int cateCasualPuzzle = 7;
    public static final int cateRolePlay = 12;
    public static final int cateJellyDefence = 13;
    public static final int cateShootingAerialCombat = 49;
    public static final int cateFightingRollback = 8;
    public static final int cateSimulationOperation = 6;
    public static final int cateRacingCompetition = 11;
    public static final int cateParkourEmigrated = 48;

    //游戏标签
    public static final int tagAll = 0;
    public static final int tagLarge = 2;
    public static final int tagDigest = 3;
    public static final int tagBt = 11;
    public static final int tagTencent = 12;

    //游戏排序
    public static final int orderLatest = 1;
    public static final int orderNewest = 4;
    public static final int orderRankingHot = 2;
    public static final int orderRankingNew = 3;

	//统计分类和排序
	public static void trackGameTabChange(final int preCate, final int cate,
										  final int preTag, final int tag,
										  final int preOrder, final int order) {
		// Checking against the previous value keeps a re-selected category, or a call where only
		// the tag or order changed, from counting as a category click. Example: preCate 7, cate 7,
		// preTag 0, tag 3 sends only click_game_page_tab_game_tag_digest.
		if (preCate != cate) {
			if (cate == cateActionAdventure) {
				final String key = "click_game_page_tab_game_category_action_adventure";
				EventTracker.getInstance().trackEvent(key);
			}
            else if (cate == cateCasualPuzzle) {
                final String key = "click_game_page_tab_game_category_casual_puzzle";
                EventTracker.getInstance().trackEvent(key);
            }
            else if (cate == cateRolePlay) {
                final String key = "click_game_page_tab_game_category_role_play";
                EventTracker.getInstance().trackEvent(key);
            }
            else if (cate == cateJellyDefence) {
                final String key = "click_game_page_tab_game_category_Jelly_defence";
                EventTracker.getInstance().trackEvent(key);
            }
            else if (cate == cateShootingAerialCombat) {
                final String key = "click_game_page_tab_game_category_shooting_aerial_combat";
                EventTracker.getInstance().trackEvent(key);
            }
            else if (cate == cateFightingRollback) {
                final String key = "click_game_page_tab_game_category_fighting_rollback";
                EventTracker.getInstance().trackEvent(key);
            }
            else if (cate == cateSimulationOperation) {
                final String key = "click_game_page_tab_game_category_simulation_operation";
                EventTracker.getInstance().trackEvent(key);
            }
            else if (cate == cateRacingCompetition) {
                final String key = "click_game_page_tab_game_category_racing_competition";
                EventTracker.getInstance().trackEvent(key);
            }
            else if (cate == cateParkourEmigrated) {
                final String key = "click_game_page_tab_game_category_parkour_emigrated";
                EventTracker.getInstance().trackEvent(key);
            }
			else if (cate == defaultValue) {
				final String key = "click_game_page_tab_game_category_all";
				EventTracker.getInstance().trackEvent(key);
			}
		}
		// Tag is tested independently of category, so switching category and tag in one step sends
		// two events. Example: preCate 0, cate 18, preTag 2, tag 11 sends the action_adventure key
		// and then the BT key.
		if (preTag != tag) {
			if (tag == tagLarge) {
				final String key = "click_game_page_tab_game_tag_large";
				EventTracker.getInstance().trackEvent(key);
			}
			else if (tag == tagDigest) {
				final String key = "click_game_page_tab_game_tag_digest";
				EventTracker.getInstance().trackEvent(key);
			}
			else if (tag == tagBt) {
				final String key = "click_game_page_tab_game_tag_BT";
				EventTracker.getInstance().trackEvent(key);
			}
			else if (tag == tagTencent) {
				final String key = "click_game_page_tab_game_tag_tencent";
				EventTracker.getInstance().trackEvent(key);
			}
			else if (tag == tagAll) {
				final String key = "click_game_page_tab_game_tag_all";
				EventTracker.getInstance().trackEvent(key);
			}
		}
		// The order event is sent last, after any category and tag events in the same call.
		if (preOrder != order) {
			if (order == orderLatest) {
				final String key = "click_game_page_tab_game_list_latest";
				EventTracker.getInstance().trackEvent(key);
			}
			else if (order == orderNewest) {
				final String key = "click_game_page_tab_game_list_newest";
				EventTracker.getInstance().trackEvent(key);
			}
			else if (order == orderRankingHot) {
				final String key = "click_game_page_tab_game_list_ranking_hot";
				EventTracker.getInstance().trackEvent(key);
			}
			else if (order == orderRankingNew) {
				final String key = "click_game_page_tab_game_list_ranking_new";
				EventTracker.getInstance().trackEvent(key);
			}
		}
	}

    /**
     * Emulator category codes form their own set, separate from the game categories above. Here 0
     * means handpick, so on this tab a category change to 0 sends the handpick key, not an "all"
     * key.
     */
    public static final int emuCatePsp = 69;
    public static final int emuCateHandpick = 0;
    public static final int emuCateGba = 94;
    public static final int emuCateFc = 96;
    public static final int emuCateDns = 97;
    public static final int emuCateMd = 100;
    public static final int emuCateN64 = 101;
    public static final int emuCateSfc = 102;
    public static final int emuCateGbc = 103;
    public static final int emuOrderLatest = 1;
    public static final int emuOrderHottest = 2;

    /**
     * Uses the same change detection as trackGameTabChange, but with only category and order and
     * with emulator codes and keys. Example: preCate 0, cate 94, preOrder 1, order 1 sends only
     * click_game_page_tab_emulator_category_gba.
     */
    public static void trackEmulatorTabChange(final int preCate, final int cate,
                                              final int preOrder, final int order) {
        if (preCate != cate) {
            if (cate == emuCateHandpick) {
                final String key = "click_game_page_tab_emulator_category_handpick";
                EventTracker.getInstance().trackEvent(key);
            }
            else if (cate == emuCateDns) {
                final String key = "click_game_page_tab_emulator_category_dns";
                EventTracker.getInstance().trackEvent(key);
            }
            else if (cate == emuCatePsp) {
                final String key = "click_game_page_tab_emulator_category_psp";
                EventTracker.getInstance().trackEvent(key);
            }
            else if (cate == emuCateGba) {
                final String key = "click_game_page_tab_emulator_category_gba";
                EventTracker.getInstance().trackEvent(key);
            }
            else if (cate == emuCateFc) {
                final String key = "click_game_page_tab_emulator_category_fc";
                EventTracker.getInstance().trackEvent(key);
            }
            else if (cate == emuCateMd) {
                final String key = "click_game_page_tab_emulator_category_md";
                EventTracker.getInstance().trackEvent(key);
            }
            else if (cate == emuCateN64) {
                final String key = "click_game_page_tab_emulator_category_n64";
                EventTracker.getInstance().trackEvent(key);
            }
            else if (cate == emuCateSfc) {
                final String key = "click_game_page_tab_emulator_category_sfc";
                EventTracker.getInstance().trackEvent(key);
            }
            else if (cate == emuCateGbc) {
                final String key = "click_game_page_tab_emulator_category_gbc";
                EventTracker.getInstance().trackEvent(key);
            }
        }
        // Only codes 1 and 2 are recognised here. A value of 3 or 4, both valid game-tab orders,
        // sends nothing on this tab.
        if (preOrder != order) {
            if (order == emuOrderLatest) {
                final String key = "click_game_page_tab_emulator_list_latest";
                EventTracker.getInstance().trackEvent(key);
            }
            else if (order == emuOrderHottest) {
                final String key = "click_game_page_tab_emulator_list_hottest";
                EventTracker.getInstance().trackEvent(key);
            }
        }
    }
}
