/*
 * Shows one software category: a topic list fragment fills the content of a right-side overlay
 * drawer, and a tag menu fragment sits in the drawer's menu. The category id comes from the launch
 * intent, or from saved state after recreation, and both fragments are built with it. The list
 * fragment reaches the activity through SidebarController; its calls are forwarded to the menu
 * fragment or open the drawer. The menu fragment reports tag choices through MenuListener, which
 * closes the drawer and passes the tag to the list fragment.
 */
package com.welvavan.ui.bbs;

import com.welvavan.bbs.R;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.welvavan.EventTracker;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.bbs.softwarecate.SoftwareCategoryFragment;
import com.welvavan.widget.StatusBarHelper;
import com.welvavan.widget.menudrawer.MenuDrawer;
import com.welvavan.widget.menudrawer.Position;
import com.simple.colorful.builder.ThemeBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 带有topic menu、填充topic内容的activity
public class SoftwareCategoryActivity extends HTBaseThemeActivity implements
        TopicListMenuFragment.MenuListener, SoftwareCategoryFragment.SidebarController {
    /**
     * Read from the intent on first creation and from the saved instance state afterwards,
     * defaulting to 0 in both.
     */
    public static final String CATEGORY_EXTRA_KEY = "EXTRA_CATEGORY_ID";
    /** The tag whose tab the board opens on; 0 for the first tab. */
    public static final String TAG_EXTRA_KEY = "EXTRA_TAG_ID";

    public static final String TOPIC_LIST_TAG = "topic-list";
    public static final String TOPIC_MENU_TAG = "topic-menu";

    public Map<Long, BbsTopic> topicsById = new HashMap<>();

    private long categoryId;
    private TopicListMenuFragment topicMenuFragment;
    private SoftwareCategoryFragment topicListFragment;

    private MenuDrawer menuDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        if(savedInstanceState == null)
            categoryId = getIntent().getLongExtra(CATEGORY_EXTRA_KEY, 0);
        else
            categoryId = savedInstanceState.getLong(CATEGORY_EXTRA_KEY, 0);

        EventTracker.getInstance().trackCategory(categoryId);

        menuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.RIGHT);
        menuDrawer.setMenuView(R.layout.layout_place_holder);
        // The drawer width is 6/11 of the screen width with integer division. Example: 1080 px
        // gives 6480 / 11 = 589 px.
        menuDrawer.setMenuSize(DisplayUtils.getScreenWidth(this) * 6 / 11);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // After recreation the fragment manager may still hold the fragment under its tag; it is
        // then reused and reattached if detached. Otherwise a new one is created for categoryId.
        topicMenuFragment =
                (TopicListMenuFragment) getSupportFragmentManager().findFragmentByTag(TOPIC_MENU_TAG);
        if(topicMenuFragment != null && topicMenuFragment.isAdded()){
            if(topicMenuFragment.isDetached())
                ft.attach(topicMenuFragment);

        }else{
            topicMenuFragment = TopicListMenuFragment.newInstance(categoryId);
            ft.replace(R.id.holder_container, topicMenuFragment, TOPIC_MENU_TAG);
        }

        topicListFragment =
                (SoftwareCategoryFragment) getSupportFragmentManager().findFragmentByTag(TOPIC_LIST_TAG);
        if(topicListFragment != null && topicListFragment.isAdded()){
            if(topicListFragment.isDetached())
                ft.attach(topicListFragment);

        }else{
            // The starting tag is always read from the intent, even when categoryId came from
            // saved state.
            topicListFragment = SoftwareCategoryFragment.newInstance(categoryId,
                    getIntent().getLongExtra(TAG_EXTRA_KEY, 0));
            // The list fragment goes into the drawer's content container; the menu holds the tag menu.
            ft.replace(menuDrawer.getContentContainer().getId(), topicListFragment, TOPIC_LIST_TAG);
        }

        // Committing while allowing state loss means no exception is thrown if the state has
        // already been saved.
        ft.commitAllowingStateLoss();
        menuDrawer.closeMenu(false);

        StatusBarHelper.setupStatusBar(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        outState.putLong(CATEGORY_EXTRA_KEY, categoryId);
    }

    /**
     * These SidebarController calls use the menu fragment assigned in onCreate, so they must come
     * after onCreate has run.
     */
    @Override
    public void setModerators(List<Long> filterIds, List<String> filterTitles){
        topicMenuFragment.setFilter(filterIds, filterTitles);
    }

    @Override
    public void setSearchLevel(int searchLevel){
        topicMenuFragment.setSearchLevel(searchLevel);
    }

    @Override
    public void openSidebar(){
        menuDrawer.openMenu();
    }

    @Override
    public void onTopicTagSelected(long tagId){
        // Selecting a tag closes the drawer and shows that tag in the list fragment.
        menuDrawer.closeMenu();
        topicListFragment.setCurrentTag(tagId);
    }

    @Override
    public void onBackPressed(){
        int drawerState = menuDrawer.getDrawerState();
        // Back closes the drawer when its state is 8 or 4. In every other state it finishes the
        // activity.
        if(drawerState == 8 || drawerState == 4)
            menuDrawer.closeMenu();
        else
            finish();
    }

    @Override
    protected void onStop(){
        super.onStop();

        // The same drawer-state check runs on stop, so the drawer is closed when the activity
        // leaves the foreground.
        int drawerState = menuDrawer.getDrawerState();
        if(drawerState == 8 || drawerState == 4)
            menuDrawer.closeMenu();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void applyTheme(ThemeBuilder builder){
        super.applyTheme(builder);
    }
}
