package com.welvavan.ui.bbs;

import android.os.Bundle;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;

/** What a board's rankings (CategoryDarenActivity) are and how to get on them, opened by its 介绍. */
public class DarenIntroductionActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daren_introduction);
        setTitleText(getString(R.string.daren_introduction));
    }
}
