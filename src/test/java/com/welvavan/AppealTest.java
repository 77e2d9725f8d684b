/*
 * Drives the account appeal form through its one test. UiHelper starts UserAppealActivity, and the
 * test waits until the screen's provinceList is set. It then fills nick, job and reason, picks the
 * first cause from the menu dialog and submits twice. The first submit has no city, so it must
 * raise a toast and leave the server's "appeals" array at its old size. After a city is chosen in
 * the wheel area picker, the second submit must add exactly one record holding city, nick and
 * cause, and must finish the screen. The private find helpers walk a dialog's view tree to reach
 * its list.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.widget.dialog.CommonMenuDialog;
import com.welvavan.ui.other.UserAppealActivity;
import com.welvavan.widget.wheelpicker.widgets.WheelAreaPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The appeal form: a missing city is refused with the code's message; with a picked city it reaches the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AppealTest {

    @Test
    public void emptyCityIsRefusedAndThePickedCityIsStoredOnTheStandIn() {
        // This is the live array inside the server's store, so its size later shows records the
        // server appended while handling the submit.
        JsonArray appeals = TestApp.server().store.getAsJsonArray("appeals");
        // Baseline count: the first submit must leave the size at this value, and the second must
        // raise it by exactly one.
        int before = appeals.size();
        UiHelper.startAccountAppeal(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserAppealActivity.class.getName(), intent.getComponent().getClassName());
        UserAppealActivity screen = Robolectric.buildActivity(UserAppealActivity.class, intent).setup().visible().get();
        // Reads the private provinceList field through reflection, because the city picker is only
        // opened later and the test waits for this field to become non-null first.
        assertTrue("the provinces are loaded", AppRunner.waitFor(
                () -> ReflectionHelpers.getField(screen, "provinceList") != null, 10000));

        ((EditText) screen.findViewById(R.id.edt_nick)).setText("小葫芦");
        ((EditText) screen.findViewById(R.id.edt_job)).setText("学生");
        ((EditText) screen.findViewById(R.id.edt_reason)).setText("账号被别人盗用了，请帮我找回账号");
        screen.findViewById(R.id.et_exception_reason).performClick();
        // The cause menu is taken as the most recent dialog, so no other dialog may open between
        // the click above and this line.
        CommonMenuDialog menu = (CommonMenuDialog) ShadowDialog.getLatestDialog();
        ListView causes = (ListView) find(menu, ListView.class);
        // Position 0 picks the first entry; the assertion below expects that entry to be the
        // appeal_account_stolen string.
        causes.performItemClick(null, 0, 0);
        assertEquals(screen.getString(R.string.appeal_account_stolen),
                ((EditText) screen.findViewById(R.id.et_exception_reason)).getText().toString());

        // The submit control is reached through the private titleRightButton field rather than by
        // view id.
        View submit = ReflectionHelpers.getField(screen, "titleRightButton");
        submit.performClick();
        assertEquals("城市不能为空", ShadowToast.getTextOfLatestToast());
        // The empty city is refused before any request: the array still has the baseline size.
        assertEquals(before, appeals.size());

        screen.findViewById(R.id.et_city).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelAreaPicker area = picker.findViewById(R.id.wheel_picker_area);
        ((NumberPicker) area.getChildAt(1)).setValue(1);
        picker.findViewById(R.id.tv_confirm).performClick();
        assertEquals("广东-深圳", ((EditText) screen.findViewById(R.id.et_city)).getText().toString());

        submit.performClick();
        // Both parts must hold: the new record proves the request was handled, and isFinishing
        // shows the screen closed afterwards.
        assertTrue("the appeal reaches the stand-in", AppRunner.waitFor(
                () -> appeals.size() == before + 1 && screen.isFinishing(), 10000));
        // New records are appended, so the one added by this submit sits at index before.
        JsonObject appeal = appeals.get(before).getAsJsonObject();
        assertEquals("广东-深圳", appeal.get("city").getAsString());
        assertEquals("小葫芦", appeal.get("nick").getAsString());
        assertEquals(screen.getString(R.string.appeal_account_stolen), appeal.get("cause").getAsString());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    private static View find(Dialog dialog, Class<? extends View> type) {
        return find(dialog.getWindow().getDecorView(), type);
    }

    /**
     * Depth-first, pre-order search that returns the first view of the given type, or null when
     * the subtree has none.
     */
    private static View find(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
