/*
 * Drives the log-in flow under Robolectric: UiHelper starts the log-in screen, the captured
 * LoginActivity intent is built into a screen, its policy link is clicked, and the PolicyActivity
 * intent that click started is built and its title and body text are checked. Each screen is
 * created from the intent the one before it started, so the checks follow the app's own navigation
 * order.
 */
package com.welvavan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.ui.loginAndRegister.LoginActivity;
import com.welvavan.ui.loginAndRegister.PolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The log-in screen's link opens the terms of use and privacy policy, which shows its text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PolicyTest {

    @Test
    public void policyShowsItsText() {
        UiHelper.startLogin(RuntimeEnvironment.getApplication());
        // nextStarted gives the intent started for that class, and the null check stops the test
        // before a screen is built from nothing.
        Intent login = LoginTest.nextStarted(LoginActivity.class);
        assertNotNull(login);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        screen.findViewById(R.id.tv_policy_link).performClick();
        Intent policy = LoginTest.nextStarted(PolicyActivity.class);
        assertNotNull("the link opens the policy", policy);

        PolicyActivity page = Robolectric.buildActivity(PolicyActivity.class, policy).setup().get();
        assertTrue(AppRunner.texts(page).contains("使用条款和隐私政策"));
        String text = ((TextView) page.findViewById(R.id.tv_policy)).getText().toString();
        assertTrue(text.startsWith("本协议是您（用户）与云帆网站之间的协议"));
        assertTrue(text.contains("附：版权保护投诉指引"));
    }
}
