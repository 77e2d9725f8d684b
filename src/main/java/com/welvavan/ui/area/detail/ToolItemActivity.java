package com.welvavan.ui.area.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.ui.area.spec.SpecialZoneThreeFragment;
import com.welvavan.ui.area.spec.SpecialZoneTwoFragment;
import com.welvavan.ui.base.BaseActivity;
import com.welvavan.ui.base.BaseFragment;

/**
 * A zone's special topic, opened through UiHelper.openToolItem: open_model 3 shows it with one tab
 * per sub-topic, any other model as a grid of its articles. The fragment sets header_title to the
 * topic's name once it has loaded.
 */
public class ToolItemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_zone);
        int id = (int) getIntent().getLongExtra("id", 0);
        String name = getIntent().getStringExtra("name");
        String desc = getIntent().getStringExtra("desc");

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayout(R.layout.layout_title_game_spec);
        ((TextView) titleBar.findViewById(R.id.header_title)).setText(name);
        titleBar.findViewById(R.id.rl_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (savedInstanceState == null) {
            BaseFragment fragment = getIntent().getIntExtra("open_model", 0) == 3
                    ? SpecialZoneThreeFragment.newInstance(id, name, desc)
                    : SpecialZoneTwoFragment.newInstance(id, name, desc);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
    }
}
