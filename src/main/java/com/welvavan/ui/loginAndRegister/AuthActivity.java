/*
 * Hosts AuthFragment, passes it the name extra, and returns the authorization result to the
 * caller. The right title button asks the fragment to move to the next page or close. The fragment
 * calls setLeftButton and selectPage to adjust the header as pages change. finishWithResult ends
 * the screen with RESULT_OK and the openid and token extras.
 */
package com.welvavan.ui.loginAndRegister;

import com.welvavan.bbs.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvavan.ui.base.HTBaseActivity;

public class AuthActivity extends HTBaseActivity {

    public static final String NAME_KEY = "name";

    private AuthFragment authFragment;
    private AuthActivity selfActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfActivity = this;

        setContentView(R.layout.activity_auth);
        headerActionView.setVisibility(View.GONE);
        headerMenuView.setVisibility(View.GONE);

        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText("切换账号");
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                authFragment.nextOrFinish();
            }
        });

        String name = getIntent().getStringExtra(NAME_KEY);
        Bundle bundle = new Bundle();
        // A missing extra becomes an empty string, so the first step shows no name instead of
        // "null".
        bundle.putString(NAME_KEY, (name == null ? "" : name));
        authFragment = AuthFragment.newInstance();
        authFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the transaction go through even if state was already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, authFragment).commitAllowingStateLoss();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Type 0 shows the right button and makes back close the screen, ignoring leftClick; any other
     * type hides the right button and uses leftClick.
     */
    public void setLeftButton(int type, final View.OnClickListener leftClick) {
        if (type == 0) {
            titleRightButton.setVisibility(View.VISIBLE);
            headerLeftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            titleRightButton.setVisibility(View.GONE);
            headerLeftView.setOnClickListener(leftClick);
        }
    }

    public void selectPage(int position){
        if (authFragment != null){
            authFragment.setPage(position);
        }
    }

    /**
     * The openid is sent as a decimal string; for example, 123 becomes "123".
     */
    public void finishWithResult(long openid, String token){
        Intent intent = new Intent();
        intent.putExtra("openid", String.valueOf(openid));
        intent.putExtra("token", token);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
