package com.welvavan.ui.game.subarea;

/**
 * The video topics of a recommend post list (UiHelper.openVideoList): the topic list whose rows
 * open as videos.
 */
public class RecommendVideoListActivity extends RecommendTopicListActivity {

    @Override
    protected boolean isVideo() {
        return true;
    }
}
