/*
 * Hosts the space background screen by placing a SpaceCategoryFragment into the fragment
 * container.
 */
package com.welvavan.ui.profile;

import android.os.Bundle;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;

/**
 * The user's space background: the style categories (SpaceCategoryFragment).
 */
public class SpaceSettingActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_setting);
        setTitleText("空间背景");
        // On recreation the fragment manager restores the fragment itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new SpaceCategoryFragment()).commit();
        }
    }
}
