/*
 * Shows a date picker seeded from the BornTime passed in, or 1 January 1995 when none is passed.
 * The title-bar button packs the picked date into a new BornTime, returns it to the caller and
 * closes.
 */
package com.welvavan.ui.profile.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.welvavan.bbs.R;
import com.welvavan.data.profile.edit.BornTime;
import com.welvavan.ui.base.HTBaseActivity;

/**
 * Picks the birthday, starting from BORN_TIME (or 1995-1-1); 确定 returns it under BORN_TIME
 * with RESULT_OK.
 */
public class BirthdayChooseActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday_choose);
        setTitleText(getIntent().getStringExtra("title"));
        final DatePicker picker = (DatePicker) findViewById(R.id.date_picker);
        BornTime bornTime = getIntent().getParcelableExtra("BORN_TIME");
        if (bornTime != null) {
            // BornTime months count from 1 and DatePicker's from 0, so a stored month of 3 (March)
            // is set on the picker as 2.
            picker.updateDate(bornTime.getYear(), bornTime.getMonth() - 1, bornTime.getDay());
        } else {
            // With no BornTime passed, the picker opens on month 0, which the picker reads as
            // January.
            picker.updateDate(1995, 0, 1);
        }
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText("确定");
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BornTime chosen = new BornTime();
                chosen.setYear(picker.getYear());
                // Shifts back to BornTime's 1-based month, so picker month 11 is stored as 12.
                chosen.setMonth(picker.getMonth() + 1);
                chosen.setDay(picker.getDayOfMonth());
                Intent data = new Intent();
                data.putExtra("BORN_TIME", chosen);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
