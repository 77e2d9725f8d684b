/*
 * Opens the feedback screen from settings and submits twice: whitespace only, which is refused
 * with a toast while the screen stays open, then a text plus contact that must finish the screen
 * and arrive in the stub server's feedback array. Entries added by the test are removed afterwards
 * so the shared array keeps its size.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.ui.settings.FeedbackActivity;
import com.welvavan.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Feedback from the settings screen: an empty text is refused, a text lands on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class FeedbackTest {

    @Test
    public void anEmptyTextIsRefusedAndASentTextLandsOnTheStandIn() {
        SettingsActivity settings = SettingsTest.openSettings(AppRunner.startHome().get()).get();
        settings.findViewById(R.id.tv_feedback).performClick();
        Intent intent = LoginTest.nextStarted(FeedbackActivity.class);
        assertNotNull("settings open the feedback screen", intent);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().visible().get();
        // The live array from the server's store, so its size reflects the submission without
        // reading the store again.
        JsonArray stored = TestApp.server().store.getAsJsonArray("feedback");
        int before = stored.size();

        ((EditText) feedback.findViewById(R.id.et_feedback_text)).setText("  ");
        clickSubmit(feedback);
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.et_feedback_text)).setText("下载页的进度条不动了");
        ((EditText) feedback.findViewById(R.id.et_feedback_contact)).setText("12345");
        clickSubmit(feedback);
        try {
            assertTrue(AppRunner.waitFor(feedback::isFinishing, 10000));
            assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
            // Exactly one new entry is expected, and the last one must carry the text and contact
            // fields as typed.
            assertEquals(before + 1, stored.size());
            JsonObject item = stored.get(stored.size() - 1).getAsJsonObject();
            assertEquals("下载页的进度条不动了", item.get("text").getAsString());
            assertEquals("12345", item.get("contact").getAsString());
        } finally {
            // Trimming back to the earlier size undoes the submission even when an assertion above
            // fails.
            while (stored.size() > before) {
                stored.remove(stored.size() - 1);
            }
        }
    }

    /**
     * Scans the touchable views for a Button labelled 提交 and clicks it. The last match wins if
     * there are several, and the test fails when none exists.
     */
    private static void clickSubmit(FeedbackActivity feedback) {
        android.view.View submit = null;
        for (android.view.View v : feedback.getWindow().getDecorView().getTouchables()) {
            if (v instanceof android.widget.Button && "提交".equals(((android.widget.Button) v).getText().toString())) {
                submit = v;
            }
        }
        assertNotNull(submit);
        submit.performClick();
    }
}
