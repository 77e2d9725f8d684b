/*
 * Hosts PictureChooserFragment and passes it the intent extras as its arguments. It hears the
 * fragment's selection changes and keeps the count on the done button current. The done button and
 * the back key both defer to the fragment: the button reads its selection, and back first lets it
 * close an open preview.
 */
package com.welvavan.ui.picture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.welvavan.bbs.R;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.ui.base.HTBaseActivity;

/**
 * The picture chooser screen: the header's button ends the choice and sends the checked pictures
 * back under EXTRA_CURRENT_SELECTED with RESULT_OK.
 */
public class PictureChooserActivity extends HTBaseActivity implements PictureChooserFragment.SelectionListener {
    private PictureChooserFragment fragment;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_chooser);
        setTitleText(getString(R.string.picture_chooser_title));
        headerActionView.setVisibility(View.GONE);
        headerMenuView.setVisibility(View.GONE);
        // Used only for the button text; the fragment reads the same limit from the same extras.
        maxCount = getIntent().getIntExtra("EXTRA_MAX_COUNT", 1);
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The selection is sent as it stands; an empty one still returns RESULT_OK.
                data.putParcelableArrayListExtra("EXTRA_CURRENT_SELECTED", fragment.getSelection());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // After a recreation the fragment manager already holds the fragment, so no second one is
        // added.
        fragment = (PictureChooserFragment) getSupportFragmentManager().findFragmentById(R.id.picture_chooser_container);
        if (fragment == null) {
            fragment = new PictureChooserFragment();
            fragment.setArguments(getIntent().getExtras());
            // commitNow runs the fragment's onCreate at once, so its selection exists before
            // updateDoneButton reads it.
            getSupportFragmentManager().beginTransaction().add(R.id.picture_chooser_container, fragment).commitNow();
        }
        updateDoneButton();
    }

    private void updateDoneButton() {
        // Shows the number checked against the limit, for example 2 of 9.
        titleRightButton.setText(getString(R.string.picture_chooser_done, fragment.getSelection().size(), maxCount));
    }

    @Override
    public void onSelected(PictureUnit unit) {
        updateDoneButton();
    }

    @Override
    public void onUnselected(PictureUnit unit) {
        updateDoneButton();
    }

    @Override
    public void onSelectionLimitReached(int maxSelection) {
        Toast.makeText(this, getString(R.string.picture_chooser_limit, maxSelection), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open preview; only a press with no preview open leaves the screen.
        if (!fragment.closePreview()) {
            super.onBackPressed();
        }
    }
}
