/*
 * Edits a school name and an entry year in two text fields, seeded from the School passed in. The
 * title-bar button returns a new School built from the trimmed fields.
 */
package com.welvavan.ui.profile.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welvavan.bbs.R;
import com.welvavan.data.profile.edit.School;
import com.welvavan.ui.base.HTBaseActivity;

/**
 * Enters the school and the year the user entered it, starting from ATTEND_SCHOOL; 确定 returns
 * the School under ATTEND_SCHOOL with RESULT_OK.
 */
public class SchoolChooseActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_choose);
        setTitleText("学校");
        final EditText nameEdit = (EditText) findViewById(R.id.edt_school_name);
        final EditText yearEdit = (EditText) findViewById(R.id.edt_school_year);
        School school = getIntent().getParcelableExtra("ATTEND_SCHOOL");
        if (school != null) {
            nameEdit.setText(school.getName());
            // A year of 0 or less is shown as an empty field rather than as "0".
            yearEdit.setText(school.getTime() > 0 ? String.valueOf(school.getTime()) : "");
        }
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText("确定");
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                School chosen = new School();
                // Trimmed, so a name of only spaces is returned as an empty string.
                chosen.name = nameEdit.getText().toString().trim();
                String year = yearEdit.getText().toString().trim();
                // An empty year field becomes 0, the value the seeding step shows as empty, so an
                // unset year survives the round trip. A field holding "2012" becomes 2012.
                chosen.time = year.isEmpty() ? 0 : Integer.parseInt(year);
                Intent data = new Intent();
                data.putExtra("ATTEND_SCHOOL", chosen);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
