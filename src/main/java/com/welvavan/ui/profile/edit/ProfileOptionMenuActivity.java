/*
 * Shows a single-choice list of strings passed in the launching intent and marks the entry given
 * under CURRENT_STRING_KEY. The chosen string goes back under the "RESULT_STRING" extra with
 * RESULT_OK. Tapping a row only moves the mark; the result is sent when the user leaves through
 * the header back view or the system back button, both of which call save. onStop also posts the
 * current string and the request code from the intent through EventNotifyCenter.
 */
package com.welvavan.ui.profile.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.profile.ProfileOptionMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProfileOptionMenuActivity extends HTBaseActivity {
	public static final String TITLE = "title";
	public static final String RESOURCE_DATA_KEY = "resource_data";
	public static final String REQUEST_CODE_KEY = "request_code";
	public static final String CURRENT_STRING_KEY = "current_string";

	private ListView optionsListView;
	private List<String> options = new ArrayList<String>();
	private ProfileOptionMenuAdapter optionMenuAdapter;
	private String currentString;
	/**
	 * Defaults to 0 when the intent carries no REQUEST_CODE_KEY; it is only passed along in the
	 * onStop notification.
	 */
	private int mRequestCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_option_menu);

		String title = getIntent().getStringExtra(TITLE);
		options = getIntent().getStringArrayListExtra(RESOURCE_DATA_KEY);
		currentString = getIntent().getStringExtra(CURRENT_STRING_KEY);
		mRequestCode = getIntent().getIntExtra(REQUEST_CODE_KEY, 0);

		headerExtraView.setVisibility(View.GONE);
		headerActionView.setVisibility(View.GONE);
		titleRightButton.setVisibility(View.GONE);

		setTitleText(title);

		headerLeftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		optionsListView = (ListView) findViewById(R.id.options_list);
		optionMenuAdapter = new ProfileOptionMenuAdapter(this, options);
		optionMenuAdapter.setCurrentString(currentString);
		optionsListView.setAdapter(optionMenuAdapter);
		optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter must be told to redraw so the mark moves from the old row to the
				// tapped one.
				currentString = (String)parent.getAdapter().getItem(position);
				optionMenuAdapter.setCurrentString(currentString);
				optionMenuAdapter.notifyDataSetChanged();
			}
		});
	}

	private void save() {
		Intent intent = new Intent();
		intent.putExtra("RESULT_STRING", currentString);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Back always counts as confirmation, so even an unchanged initial string is returned with
	 * RESULT_OK.
	 */
	@Override
	public void onBackPressed() {
		save();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, not only after save, so the notification is posted both when the
		// activity is merely hidden and when it finishes.
		EventNotifyCenter.notifyEvent(ModuleEvents.class, 1284, currentString, mRequestCode);
	}
}
