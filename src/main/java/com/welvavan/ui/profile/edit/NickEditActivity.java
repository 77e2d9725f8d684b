/*
 * Pre-fills a text field with the nick passed in. The title-bar button returns the trimmed text to
 * the caller and closes.
 */
package com.welvavan.ui.profile.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;

/**
 * Edits the nick (extra "nick"); 确定 returns the text under "RESULT_STRING" with RESULT_OK.
 */
public class NickEditActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_edit);
        setTitleText("修改昵称");
        final EditText nickEdit = (EditText) findViewById(R.id.edt_nick);
        nickEdit.setText(getIntent().getStringExtra("nick"));
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText("确定");
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Trimmed, so surrounding spaces never reach the caller. A field holding only
                // spaces comes back as an empty string.
                data.putExtra("RESULT_STRING", nickEdit.getText().toString().trim());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
