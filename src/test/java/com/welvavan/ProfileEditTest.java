/*
 * Exercises ProfileEditActivity under Robolectric against the test server. Each test opens the own
 * profile, goes to the edit screen, drives one or more chooser screens and hands their results
 * back to the edit screen by hand, because Robolectric does not pass results between activities by
 * itself. It then saves and reads user 1 back from the server store. Around each test, user 1 and
 * the nickFree array are copied and then put back, and the account is logged out, so saved changes
 * do not reach the next test.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.ui.profile.ProfileDetailActivity;
import com.welvavan.ui.profile.ProfileEditActivity;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.ui.picture.CropImageActivity;
import com.welvavan.ui.profile.edit.BeenPlaceActivity;
import com.welvavan.ui.profile.edit.BirthdayChooseActivity;
import com.welvavan.ui.profile.edit.HometownChooseActivity;
import com.welvavan.ui.profile.edit.SchoolChooseActivity;
import com.welvavan.ui.profile.edit.TagChooseActivity;
import com.welvavan.ui.profile.edit.TextEditActivity;
import com.welvavan.ui.profile.edit.BeenPlaceSearchActivity;
import com.welvavan.ui.profile.edit.NickEditActivity;
import com.welvavan.ui.profile.edit.ProfessionChooseActivity;
import com.welvavan.ui.profile.edit.ProfileOptionMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Editing the own profile from its page: choosers, the unsaved warning, saving everything at once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ProfileEditTest {
    /**
     * Snapshot of user 1 from before the test. restore puts it back, and tests compare against it
     * for fields that must stay unchanged, such as the nick and the credits.
     */
    private JsonObject saved;
    /**
     * Snapshot of the server's nickFree array. The nick test expects its first entry's num to drop
     * to 0, and restore replaces the whole array with this copy.
     */
    private JsonArray savedNickFree;

    @Before
    public void keepUser() {
        // A deep copy keeps the snapshot apart from the store object that saves may change.
        saved = LoginTest.user(1).deepCopy();
        savedNickFree = TestApp.server().store.getAsJsonArray("nickFree").deepCopy();
    }

    @After
    public void restore() {
        AccountManager.getInstance().logout();
        LoginTest.putBack(saved);
        TestApp.server().store.add("nickFree", savedNickFree);
    }

    /** The own profile's edit button opens the edit screen, loaded with the stand-in's profile. */
    static ProfileEditActivity openEdit(ProfileDetailActivity page) {
        // Waiting for the hometown line makes sure the profile has loaded before the edit button
        // is pressed. The edit screen shows the same hometown with a space in place of " - ".
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(page).contains("广东 - 深圳"), 10000));
        page.findViewById(R.id.sys_header_flright_img).performClick();
        ProfileEditActivity edit = ProfileTest.open(ProfileEditActivity.class);
        // Seeing the hometown on the edit screen means its profile request has been answered,
        // which the saves in later steps depend on.
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(edit).contains("广东 深圳"), 10000));
        return edit;
    }

    /** Starts the chooser the edit screen asked for, and hands its result back. */
    static <T extends Activity> T chooser(Class<T> screen) {
        // Takes the next intent started for this class. setup().visible() runs create, start and
        // resume and attaches the window, so byText can find views that are shown.
        Intent intent = LoginTest.nextStarted(screen);
        assertNotNull(screen.getSimpleName() + " started", intent);
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    /**
     * Passes the chooser's result code and result intent to the edit screen as the answer to
     * request. request must be the intent peeked when the edit screen started that chooser, so the
     * reply matches its request.
     */
    static void answer(ProfileEditActivity edit, Activity chooser, Intent request) {
        shadowOf(edit).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void genderChangeWarnsOnLeavingAndIsSavedFromTheWarning() {
        ProfileDetailActivity page = ProfileTest.openOwnProfile();
        ProfileEditActivity edit = openEdit(page);
        TextView gender = (TextView) edit.findViewById(R.id.gender);
        // User 1 starts as 女. Row 0 of the option list switches this to 男, which the server stores
        // as gender 2.
        assertEquals("女", gender.getText().toString());

        edit.findViewById(R.id.rly_gender).performClick();
        // The intent is only peeked, which leaves it in place for chooser to take with
        // nextStarted.
        Intent request = shadowOf(edit).peekNextStartedActivityForResult().intent;
        ProfileOptionMenuActivity options = chooser(ProfileOptionMenuActivity.class);
        ListView list = (ListView) options.findViewById(R.id.options_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        options.onBackPressed();
        answer(edit, options, request);
        assertEquals("男", gender.getText().toString());

        // Leaving with a change asks first; its save button sends the profile.
        edit.onBackPressed();
        // getLatestDialog returns the last dialog shown, here the unsaved-change warning raised by
        // the back press.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertTrue(AppRunner.texts(warning.getWindow().getDecorView()).contains("你的资料已经修改，退出前要保存吗？"));
        // The right-hand choice saves. The screen finishes once the update has gone out, so the
        // test waits for isFinishing before it reads the store.
        warning.findViewById(R.id.tv_right_choice).performClick();
        assertTrue(AppRunner.waitFor(edit::isFinishing, 10000));
        assertEquals(2, LoginTest.user(1).get("gender").getAsInt());
        // Saving from the warning sends the whole profile, so fields that were not edited, such as
        // the nick, must come back unchanged.
        assertEquals("the nick is kept", saved.get("nick").getAsString(), LoginTest.user(1).get("nick").getAsString());
    }

    @Test
    public void saveTappedBeforeTheProfileArrivesSendsNothingAndTheScreenStays() {
        ProfileDetailActivity page = ProfileTest.openOwnProfile();
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(page).contains("广东 - 深圳"), 10000));
        String path = "/floor/user/info/ANDROID/2.1";
        String update = "/floor/user/info/update/ANDROID/2.1";
        // The number of update requests logged before the tap is the baseline, and the last check
        // compares against it rather than against zero.
        int updates = java.util.Collections.frequency(TestApp.server().requests, update);
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        // With a latch under the info path in held, that request stays open until countDown, so
        // the edit screen has no profile yet when save is tapped.
        TestApp.server().held.put(path, hold);
        ProfileEditActivity edit;
        try {
            page.findViewById(R.id.sys_header_flright_img).performClick();
            edit = ProfileTest.open(ProfileEditActivity.class);
            byText(edit.getWindow().getDecorView(), "保存").performClick();
            assertFalse("the screen stays", edit.isFinishing());
        } finally {
            TestApp.server().held.remove(path);
            hold.countDown();
        }
        // After the release the profile arrives and the screen is still open, and the update count
        // has not moved, so the early tap was dropped rather than queued.
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(edit).contains("广东 深圳"), 10000));
        assertFalse(edit.isFinishing());
        assertEquals("nothing was sent", updates, java.util.Collections.frequency(TestApp.server().requests, update));
    }

    @Test
    public void careerIsChosenSavedAndShownOnTheProfile() {
        ProfileDetailActivity page = ProfileTest.openOwnProfile();
        ProfileEditActivity edit = openEdit(page);
        assertTrue(AppRunner.texts(edit).contains("葫芦工作室开发"));

        edit.findViewById(R.id.rly_career).performClick();
        Intent request = shadowOf(edit).peekNextStartedActivityForResult().intent;
        ProfessionChooseActivity career = chooser(ProfessionChooseActivity.class);
        // The stored career opens on its form; going back to the lists picks another one.
        career.findViewById(R.id.rly_selected_profession).performClick();
        ListView aspects = (ListView) career.findViewById(R.id.lv_career_directory);
        // Row 5 of the aspect list must be the aspect whose detail list has 编辑 at row 1. The
        // assert on item 1 and the chosen-text check below guard these positions.
        aspects.performItemClick(aspects.getAdapter().getView(5, null, aspects), 5, 5);
        ListView details = (ListView) career.findViewById(R.id.lv_career_subdirectory);
        assertEquals("编辑", details.getAdapter().getItem(1));
        details.performItemClick(details.getAdapter().getView(1, null, details), 1, 1);
        assertTrue(AppRunner.texts(career).contains("你已选择\"文化传媒|编辑\""));
        ((EditText) career.findViewById(R.id.edt_input_company)).setText("葫芦日报");
        ((EditText) career.findViewById(R.id.edt_input_position)).setText("主编");
        // Saving the form sets the chooser's result. The edit screen then shows company and
        // position run together, while the profile page later joins them with " - ".
        byText(career.getWindow().getDecorView(), "保存").performClick();
        answer(edit, career, request);
        assertTrue(AppRunner.texts(edit).contains("葫芦日报主编"));

        byText(edit.getWindow().getDecorView(), "保存").performClick();
        assertTrue(AppRunner.waitFor(edit::isFinishing, 10000));
        // This local hides the saved field and holds the stored profession object.
        JsonObject saved = LoginTest.user(1).getAsJsonObject("profession");
        assertEquals("文化传媒", saved.get("professionAspect").getAsString());
        assertEquals("编辑", saved.get("professionDetail").getAsString());
        // Back on the profile, it shows the new career.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(page).contains("葫芦日报 - 主编"), 10000));
    }

    @Test
    public void aNewNickIsChangedWithTheFreeChangeAndKeptByTheSave() {
        ProfileDetailActivity page = ProfileTest.openOwnProfile();
        ProfileEditActivity edit = openEdit(page);
        // The stand-in's count of free changes has arrived.
        assertTrue(AppRunner.waitFor(() -> {
            try {
                java.lang.reflect.Field free = ProfileEditActivity.class.getDeclaredField("nickChangeFree");
                free.setAccessible(true);
                return free.getBoolean(edit);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }, 10000));
        edit.findViewById(R.id.rly_nick).performClick();
        Intent request = shadowOf(edit).peekNextStartedActivityForResult().intent;
        NickEditActivity nick = chooser(NickEditActivity.class);
        ((EditText) nick.findViewById(R.id.edt_nick)).setText("葫芦新人");
        byText(nick.getWindow().getDecorView(), "确定").performClick();
        answer(edit, nick, request);

        // With a changed nick and the free flag set, save first shows a dialog asking whether to
        // use the free change, instead of sending at once.
        byText(edit.getWindow().getDecorView(), "保存").performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue("the free change is offered",
                AppRunner.texts(ask.getWindow().getDecorView()).contains("你还有免费修改昵称的机会，确定修改昵称吗？"));
        byText(ask.getWindow().getDecorView(), "改昵称").performClick();
        assertTrue(AppRunner.waitFor(edit::isFinishing, 10000));
        // The save after the change sends the new nick, not a fixed one; no credits are taken.
        assertEquals("葫芦新人", LoginTest.user(1).get("nick").getAsString());
        // Credits equal to the snapshot and a num of 0 in the first nickFree entry show that the
        // change used the free one and was not paid for.
        assertEquals(saved.get("credits").getAsLong(), LoginTest.user(1).get("credits").getAsLong());
        assertEquals(0, TestApp.server().store.getAsJsonArray("nickFree").get(0).getAsJsonObject().get("num").getAsInt());
    }

    @Test
    public void placesAreSearchedAddedSwipedAwayAndSaved() {
        ProfileDetailActivity page = ProfileTest.openOwnProfile();
        ProfileEditActivity edit = openEdit(page);
        edit.findViewById(R.id.rly_places).performClick();
        // The controller is kept so the places screen can be run through pause, stop and destroy
        // after back. The edit screen is checked for the kept place only after those steps.
        ActivityController<BeenPlaceActivity> placesScreen = Robolectric.buildActivity(BeenPlaceActivity.class,
                LoginTest.nextStarted(BeenPlaceActivity.class)).setup().visible();
        BeenPlaceActivity places = placesScreen.get();
        addPlace(places, "深圳");
        addPlace(places, "上海");
        // Two added places make the counter read 2.
        assertTrue(AppRunner.texts(places).contains("去过的地方( 2 )"));

        // Swiping the first row to the left shows its delete button.
        ListView list = (ListView) places.findViewById(R.id.list);
        View row = list.getChildAt(0);
        // y is the vertical centre of the first row. The swipe runs from 20 px inside the right
        // edge through the middle to 20 px from the left, in steps 50 ms apart, so the list sees a
        // move to the left.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, y, 0));
        // Measuring and laying out again at the same size places the delete button the swipe
        // revealed, which byText needs because it matches only shown views.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Deletes the first row, the first place added, which leaves only the second place for the
        // save to store.
        byText(list, "删除").performClick();
        assertTrue(AppRunner.texts(places).contains("去过的地方( 1 )"));

        places.onBackPressed();
        placesScreen.pause().stop().destroy();
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(edit).contains("上海"), 10000));
        byText(edit.getWindow().getDecorView(), "保存").performClick();
        assertTrue(AppRunner.waitFor(edit::isFinishing, 10000));
        JsonArray saved = LoginTest.user(1).getAsJsonArray("beenLocations");
        assertEquals(1, saved.size());
        assertEquals("上海", saved.get(0).getAsString());
    }

    /** 添加 opens the city search; the first city found for the keyword is added. */
    private static void addPlace(BeenPlaceActivity places, String keyword) {
        // Opens the search screen, types the keyword and waits for the fuzzy list. Tapping row 0
        // must finish the search, and the places screen must then show that row's city name.
        byText(places.getWindow().getDecorView(), "添加").performClick();
        BeenPlaceSearchActivity search = ProfileTest.open(BeenPlaceSearchActivity.class);
        ((EditText) search.findViewById(R.id.edtSearch)).setText(keyword);
        ListView found = (ListView) search.findViewById(R.id.lv_fuzzy_list);
        // Results arrive asynchronously, so the adapter count is polled rather than read once.
        assertTrue(AppRunner.waitFor(() -> found.getAdapter().getCount() > 0, 10000));
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertTrue(search.isFinishing());
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(places).contains(
                found.getAdapter().getItem(0) == null ? "" : ((com.welvavan.data.profile.edit.BeenPlace.CityItem)
                        found.getAdapter().getItem(0)).name), 10000));
    }

    @Test
    public void signatureBirthdayHometownSchoolAndTagsAreSavedAndShownOnTheProfile() throws Exception {
        ProfileDetailActivity page = ProfileTest.openOwnProfile();
        ProfileEditActivity edit = openEdit(page);

        edit.findViewById(R.id.rly_signature).performClick();
        Intent request = shadowOf(edit).peekNextStartedActivityForResult().intent;
        TextEditActivity signature = chooser(TextEditActivity.class);
        ((EditText) signature.findViewById(R.id.edt_text)).setText("今天也在打游戏");
        byText(signature.getWindow().getDecorView(), "确定").performClick();
        answer(edit, signature, request);

        edit.findViewById(R.id.rly_birthday).performClick();
        request = shadowOf(edit).peekNextStartedActivityForResult().intent;
        BirthdayChooseActivity birthday = chooser(BirthdayChooseActivity.class);
        ((DatePicker) birthday.findViewById(R.id.date_picker)).updateDate(1998, 2, 5);
        byText(birthday.getWindow().getDecorView(), "确定").performClick();
        answer(edit, birthday, request);
        assertTrue(AppRunner.texts(edit).contains("1998-3-5"));

        edit.findViewById(R.id.rly_hometown).performClick();
        request = shadowOf(edit).peekNextStartedActivityForResult().intent;
        HometownChooseActivity hometown = chooser(HometownChooseActivity.class);
        ((EditText) hometown.findViewById(R.id.edt_city)).setText("上海");
        ListView cities = (ListView) hometown.findViewById(R.id.list);
        // The city search answers asynchronously. Row 0 for 上海 gives the province and city pair
        // that the edit screen shows with a space between them.
        assertTrue(AppRunner.waitFor(() -> cities.getAdapter().getCount() > 0, 10000));
        cities.performItemClick(cities.getAdapter().getView(0, null, cities), 0, 0);
        answer(edit, hometown, request);
        assertTrue(AppRunner.texts(edit).contains("上海 上海"));

        edit.findViewById(R.id.rly_school).performClick();
        request = shadowOf(edit).peekNextStartedActivityForResult().intent;
        SchoolChooseActivity school = chooser(SchoolChooseActivity.class);
        // The school form opens filled with the stored school.
        assertEquals("葫芦大学", ((EditText) school.findViewById(R.id.edt_school_name)).getText().toString());
        ((EditText) school.findViewById(R.id.edt_school_name)).setText("葫芦学院");
        ((EditText) school.findViewById(R.id.edt_school_year)).setText("2018");
        byText(school.getWindow().getDecorView(), "确定").performClick();
        answer(edit, school, request);
        // The year 2018 is shown as its last two digits followed by 级.
        assertTrue(AppRunner.texts(edit).contains("葫芦学院 18级"));

        // Tags are saved by their own screen.
        edit.findViewById(R.id.rly_label).performClick();
        request = shadowOf(edit).peekNextStartedActivityForResult().intent;
        TagChooseActivity tags = chooser(TagChooseActivity.class);
        ListView tagList = (ListView) tags.findViewById(R.id.list);
        // The tag list is filled from the server. Waiting for exactly five rows makes the checked
        // positions 2 and 4 point at known tags, shown joined with a comma.
        assertTrue(AppRunner.waitFor(() -> tagList.getAdapter() != null && tagList.getAdapter().getCount() == 5, 10000));
        tagList.setItemChecked(2, true);
        tagList.setItemChecked(4, true);
        byText(tags.getWindow().getDecorView(), "确定").performClick();
        // The tag screen sends the tags itself, so user 1 already holds two tags before the edit
        // screen saves. Waiting for it to finish covers that request.
        assertTrue(AppRunner.waitFor(tags::isFinishing, 10000));
        answer(edit, tags, request);
        assertTrue(AppRunner.texts(edit).contains("独立游戏,策略"));
        assertEquals(2, LoginTest.user(1).getAsJsonArray("tags").size());

        byText(edit.getWindow().getDecorView(), "保存").performClick();
        assertTrue(AppRunner.waitFor(edit::isFinishing, 10000));
        // parse uses the default time zone, so the expected value is local midnight of the chosen
        // day in epoch milliseconds.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("1998-03-05").getTime(),
                LoginTest.user(1).get("birthday").getAsLong());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(page).contains("葫芦学院 - 18级")
                && AppRunner.texts(page).contains("上海 - 上海")
                && AppRunner.texts(page).contains("独立游戏")
                && AppRunner.texts(page).contains("今天也在打游戏"), 10000));
    }

    @Test
    public void photosAreDeletedAddedWithACropReorderedAndSaved() throws Exception {
        ProfileDetailActivity page = ProfileTest.openOwnProfile();
        ProfileEditActivity edit = openEdit(page);
        com.welvavan.widget.profile.DraggableGridView wall =
                (com.welvavan.widget.profile.DraggableGridView) edit.findViewById(R.id.photoWall);
        // The counter shows photos out of a limit of 8, and user 1 starts with 2.
        assertTrue(AppRunner.texts(edit).contains("2/8"));

        // A tap on the first photo offers to delete it.
        touch(wall, 0, MotionEvent.ACTION_DOWN);
        touch(wall, 0, MotionEvent.ACTION_UP);
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = ProfileTest.findList(menu.getWindow().getDecorView());
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        assertTrue(AppRunner.texts(edit).contains("1/8"));

        // The add button picks a picture, which is cropped square and added.
        wall.getChildAt(1).performClick();
        Intent pick = shadowOf(edit).peekNextStartedActivityForResult().intent;
        // The picker screen is taken from the queue but never built. Its result is faked below
        // with one PictureUnit pointing at a 40 by 30 PNG in the cache directory.
        assertNotNull(LoginTest.nextStarted(com.welvavan.ui.picture.PictureChooserActivity.class));
        java.io.File picture = new java.io.File(edit.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PictureUnit unit = new PictureUnit();
        unit.localPath = picture.getPath();
        java.util.ArrayList<PictureUnit> picked = new java.util.ArrayList<>();
        picked.add(unit);
        // The picked list goes under EXTRA_CURRENT_SELECTED. The edit screen answers by starting
        // the crop screen, whose intent is peeked next.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("EXTRA_CURRENT_SELECTED", picked));
        Intent cropRequest = shadowOf(edit).peekNextStartedActivityForResult().intent;
        CropImageActivity crop = chooser(CropImageActivity.class);
        // crop_done is looked up through the crop screen's resources, so the button is found by
        // the text it shows.
        byText(crop.getWindow().getDecorView(), crop.getString(R.string.crop_done)).performClick();
        answer(edit, crop, cropRequest);
        assertTrue(AppRunner.texts(edit).contains("2/8"));

        // Dragging the new photo onto the first place moves it there.
        AppRunner.waitFor(() -> wall.getChildAt(1).getWidth() > 0, 2000);
        touch(wall, 1, MotionEvent.ACTION_DOWN);
        // Idling the main looper for a second keeps the press held long enough to start a drag
        // before the move.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        touch(wall, 0, MotionEvent.ACTION_MOVE);
        touch(wall, 0, MotionEvent.ACTION_UP);

        // A photo dragged above the wall and dropped there stays where it was.
        View first = wall.getChildAt(0);
        touch(wall, 0, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        long t = SystemClock.uptimeMillis();
        // Two cell heights above the top gives a negative y, outside the wall.
        float above = -2f * first.getHeight();
        wall.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, first.getLeft() + 5, above, 0));
        wall.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, first.getLeft() + 5, above, 0));
        // The same child object at index 0 means the drop outside the wall left the order as it
        // was.
        assertEquals("nothing moves", first, wall.getChildAt(0));

        byText(edit.getWindow().getDecorView(), "保存").performClick();
        assertTrue(AppRunner.waitFor(edit::isFinishing, 10000));
        JsonArray photos = LoginTest.user(1).getAsJsonArray("photos");
        assertEquals(2, photos.size());
        // The uploaded photo's fid is "up" followed by the number of uploads so far, and after the
        // drag it comes first. The kept photo, fid 12, follows it.
        assertEquals("the uploaded photo first", "up" + TestApp.server().store.getAsJsonArray("photoUploads").size(),
                photos.get(0).getAsJsonObject().get("fid").getAsString());
        assertEquals("12", photos.get(1).getAsJsonObject().get("fid").getAsString());
    }

    /** Sends one touch event at the centre of the wall's cell. */
    private static void touch(View wall, int cell, int action) {
        // Coordinates are relative to the wall, as the child's left and top are, so the event
        // lands at the centre of that cell.
        View child = ((ViewGroup) wall).getChildAt(cell);
        long t = SystemClock.uptimeMillis();
        wall.dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f, 0));
    }

    /**
     * Depth-first search for the first shown TextView whose text equals text exactly. Buttons
     * match too, since they extend TextView. It returns null when nothing matches, so the callers'
     * performClick then throws a NullPointerException.
     */
    static View byText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
