package com.welvavan.ui.area.news;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.BaseActivity;
import com.welvavan.ui.home.DiscoveryFragment;

/** More news, opened from a news detail's footer: the news feed of the discovery tab on its own screen. */
public class MoreNewsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.board_fragment_container);
        setContentView(content);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.board_fragment_container, DiscoveryFragment.newInstance()).commit();
        }
    }
}
