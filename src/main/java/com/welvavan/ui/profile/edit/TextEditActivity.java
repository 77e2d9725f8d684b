/*
 * A general text editor whose title, hint, starting text and length limit all come from the
 * launching intent. The title-bar button returns the trimmed text and closes.
 */
package com.welvavan.ui.profile.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;

/**
 * Edits a text such as the signature (extras title, text, hint, max_length); 确定 returns it
 * under "RESULT_STRING" with RESULT_OK.
 */
public class TextEditActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_edit);
        setTitleText(getIntent().getStringExtra("title"));
        final EditText edit = (EditText) findViewById(R.id.edt_text);
        // Caps input at max_length characters, or 50 when the extra is absent. The filter is
        // installed before the starting text is set, so an over-long starting text is cut to the
        // limit as well.
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getIntent().getIntExtra("max_length", 50))});
        edit.setHint(getIntent().getStringExtra("hint"));
        edit.setText(getIntent().getStringExtra("text"));
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText("确定");
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Trimmed, so a text of only spaces comes back as an empty string.
                data.putExtra("RESULT_STRING", edit.getText().toString().trim());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
