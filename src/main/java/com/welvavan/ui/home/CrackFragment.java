/*
 * Shows a tab page that consists only of a single text view inflated from the tab layout and set
 * to a fixed label; it has no state, data or callbacks.
 */
package com.welvavan.ui.home;

import com.welvavan.bbs.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.ui.base.BaseFragment;

public class CrackFragment extends BaseFragment {

    public static CrackFragment newInstance() {
        return new CrackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView crackTest = (TextView) inflater.inflate(R.layout.tab_textview, container, false);
        crackTest.setText("破解");

        return crackTest;
    }

}
