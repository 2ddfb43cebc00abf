/*
 * Drives the card screens under Robolectric as a user would, each test starting from the list that
 * AppStart.launch opens. AsyncTask work goes to a PausedExecutorService, so settle() alternates
 * running the queued background tasks with idling the main looper until nothing is queued, while
 * idle() only advances the looper 600 ms. setUp pins the zone so the local time is about 12:30 and
 * clears FileProvider's static cache. The gallery, camera and crop round trips are played through
 * receiveResult, swipes through synthetic MotionEvents, and reminders through each screen's own
 * AlarmManager shadow, with carryAlarms copying them between screens.
 */
package hidd.lab.franky;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ramotion.circlemenu.CircleMenuView;
import com.yalantis.ucrop.UCropActivity;

import hidd.lab.franky.utils.BRFileUtils;
import hidd.lab.franky.utils.BRMemoryUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Add, edit, delete with undo, gift notes and gift ideas, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardsTest {

    private Application app;
    /**
     * Background tasks wait here until settle() calls runAll, so their order against the main
     * looper is under the test's control.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private TimeZone zone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // From here on AsyncTask work runs only when the test runs this executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // A zone without summer time in which it is now about 12:30, so "later this hour" and day counts hold.
        zone = TimeZone.getDefault();
        // Minutes since midnight UTC, in 0..1439.
        long minuteOfDay = System.currentTimeMillis() / 60000 % 1440;
        // The offset is 750 minutes (12:30) minus the UTC minute, so local time is about 12:30 in
        // a fixed-offset zone; e.g. at 20:00 UTC the offset is 750 - 1200 = -450 minutes,
        // UTC-07:30, and the range -689..750 stays inside ZoneOffset's limits.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) (750 - minuteOfDay) * 60)));
        // a new process: the file provider forgets the former test's directories
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // Stops the executor so its queued tasks do not outlast the test.
        background.shutdown();
    }

    @Test
    public void addCardWithPickedPhotoShowsInList() throws Exception {
        ListMainView list = openList();
        // Button index 1 of the circle menu opens the add screen.
        AddCardView add = (AddCardView) menu(list, 1);
        pickFromGallery(add);
        // Typed in lower case; the row is expected as "Anna".
        add.name.setText("anna");
        // Ten days ahead and 28 years back, so the person is 27 now, which the row checks below
        // expect.
        pickDate(add, LocalDate.now().plusDays(10).minusYears(28));
        // One tap on the sex picker; the stored sex is expected to be 0.
        add.findViewById(R.id.sex_picker).performClick();
        add.add.performClick();
        settle();
        assertEquals(app.getString(R.string.added), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        // The list reloads its cards on resume, so the new row appears only after this.
        back(list);
        CardListAdapter.ViewHolder row = row(list, "Anna");
        assertEquals("27 years old", row.yearOldView.getText().toString());
        assertEquals("Days left: 10", row.daysToBirthdayView.getText().toString());
        // the picture kept is the cropped one: the centre square of the 300x200 picture
        Bitmap photo = ((BitmapDrawable) row.imageView.getDrawable()).getBitmap();
        // Cropping the 300x200 picture keeps its centre 200x200 square.
        assertEquals(200, photo.getWidth());
        assertEquals(200, photo.getHeight());
        assertEquals(0, list.cards.get(0).getSex());
        assertTrue(new File(list.cards.get(0).getPathToImage()).isFile());
    }

    @Test
    public void addKeepsTheCroppedPhotoWhenItCannotBeStored() throws Exception {
        AddCardView add = (AddCardView) menu(openList(), 1);
        pickFromGallery(add);
        // The cropped picture lies in the cache directory under the last path segment of the Uri
        // the screen saved.
        File cropped = new File(app.getCacheDir(), Uri.parse(add.savedValues.imgUri).getLastPathSegment());
        // the files folder cannot take the photo: a folder stands under its name
        assertTrue(new File(app.getFilesDir(), cropped.getName()).mkdir());
        add.name.setText("Anna");
        pickDate(add, LocalDate.now().minusYears(20));
        add.add.performClick();
        settle();
        assertEquals(app.getString(R.string.added), ShadowToast.getTextOfLatestToast());
        // The add still succeeds, and the cropped photo stays in the cache.
        assertTrue(cropped.isFile());
    }

    @Test
    public void addChecksWarnAndAddNothing() throws Exception {
        ListMainView list = openList();
        AddCardView add = (AddCardView) menu(list, 1);
        // With every field empty, the name is the first check to fail.
        add.add.performClick();
        settle();
        assertEquals(app.getString(R.string.warn_name_empty), ShadowToast.getTextOfLatestToast());
        add.name.setText("Eve");
        add.add.performClick();
        settle();
        assertEquals(app.getString(R.string.warn_date_empty), ShadowToast.getTextOfLatestToast());
        pickDate(add, LocalDate.now().minusYears(20));
        // Only 1000 free blocks are registered for the data directory, enough to fail the space
        // check.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 200000, 1000, 1000);
        add.add.performClick();
        settle();
        assertEquals(app.getString(R.string.warn_out_of_space), ShadowToast.getTextOfLatestToast());
        // Enough space again, so the next check reached is the size limit.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 200000, 100000, 100000);
        // the backup holds the database too: a card with 1 MB of notes beside 24 MB of photos is too much
        SQLiteDatabase db = new HelperDB(app).getWritableDatabase();
        ContentValues longNotes = new ContentValues();
        longNotes.put("name", "Old");
        longNotes.put("birth_date", "01/01/2000");
        longNotes.put("gift_list", "x".repeat(1_000_000));
        // Inserted without a photo path; it still counts as one manually added card.
        db.insert("cards", null, longNotes);
        db.close();
        try (RandomAccessFile big = new RandomAccessFile(new File(app.getFilesDir(), "big.jpeg"), "rw")) {
            big.setLength(24_000_000);
        }
        add.add.performClick();
        settle();
        assertEquals(app.getString(R.string.warn_25mb_limit), ShadowToast.getTextOfLatestToast());
        // Only the "Old" row is counted, so the warned add left nothing behind.
        assertEquals(1, count());

        // the free version keeps 8 cards: the ninth opens the offer
        new File(app.getFilesDir(), "big.jpeg").delete();
        // insertCards tops up from the current count, so with the "Old" row already there it
        // inserts 7 rows to reach 8.
        insertCards(8);
        add.add.performClick();
        settle();
        assertEquals(app.getString(R.string.warn_subscription), ShadowToast.getTextOfLatestToast());
        // Besides the toast, the add screen starts the subscription screen.
        assertEquals(ActivitySubscribe.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertEquals(8, count());
    }

    @Test
    public void paidAddStopsAt500() throws Exception {
        // Puts a purchase in the static store list so the app counts as paid.
        BillingClient.storePurchases.add(new Purchase("{\"productId\":\"birthday_planner_subscription_test\","
                + "\"purchaseToken\":\"t\",\"purchaseState\":1,\"acknowledged\":true}", ""));
        try {
            ListMainView list = openList();
            // The paid limit is reached, so this add must be refused.
            insertCards(500);
            AddCardView add = (AddCardView) menu(list, 1);
            add.name.setText("Eve");
            pickDate(add, LocalDate.now().minusYears(20));
            add.add.performClick();
            settle();
            assertEquals(app.getString(R.string.warn_quantity_limit), ShadowToast.getTextOfLatestToast());
            assertEquals(500, count());
        } finally {
            // Cleared even on failure, so later tests run unpaid.
            BillingClient.storePurchases.clear();
        }
    }

    @Test
    public void editCardChangesRowAndResetsPhoto() throws Exception {
        ListMainView list = openList();
        // Three days ahead, so the card is not a birthday today.
        addCard(list, "bob", LocalDate.now().minusYears(40).plusDays(3));
        EditCardView edit = openEdit(list, "Bob");
        // Leading and trailing spaces and lower case; the row is then found as "Robert".
        edit.name.setText("  robert ");
        takePhoto(edit);
        edit.update.performClick();
        settle();
        assertEquals(app.getString(R.string.rmd_and_cgl_toast_saved), ShadowToast.getTextOfLatestToast());
        back(list);
        Bitmap photo = ((BitmapDrawable) row(list, "Robert").imageView.getDrawable()).getBitmap();
        // The 120x160 camera photo, after cropping, is expected 120 px wide.
        assertEquals(120, photo.getWidth());

        edit = openEdit(list, "Robert");
        // Removing the photo is expected to put back the default image path.
        edit.findViewById(R.id.photo_remover).performClick();
        edit.update.performClick();
        settle();
        back(list);
        assertEquals(BRFileUtils.getDefaultImageDrawableURI(app), list.cards.get(0).getPathToImage());
        photo = ((BitmapDrawable) row(list, "Robert").imageView.getDrawable()).getBitmap();
        assertEquals(BitmapFactory.decodeFile(BRFileUtils.getDefaultImageDrawableURI(app)).getWidth(), photo.getWidth());
        // Only the default image folder remains, so the camera photo's file has been deleted.
        assertArrayEquals(new String[]{"default_muffin"}, app.getFilesDir().list());
    }

    @Test
    public void editChecksNameAndPastReminderTime() throws Exception {
        ListMainView list = openList();
        addCard(list, "Cid", LocalDate.now().minusYears(28));
        EditCardView edit = openEdit(list, "Cid");
        // A name of only a space counts as empty.
        edit.name.setText(" ");
        edit.update.performClick();
        settle();
        assertEquals(app.getString(R.string.warn_name_empty), ShadowToast.getTextOfLatestToast());
        edit.name.setText("Cid");
        edit.rmdSwitch.performClick();
        // A time 10 minutes in the past must be refused while the reminder is on.
        setTime(edit, -10);
        edit.update.performClick();
        settle();
        assertEquals(app.getString(R.string.warn_time_gt_curr), ShadowToast.getTextOfLatestToast());
        // The refused save keeps the screen open.
        assertFalse(edit.isFinishing());
        // Nothing was saved, so the card's reminder is still off.
        assertEquals(0, list.cards.get(0).isRmdUiEnabled());
    }

    @Test
    public void reminderLaterThisHourArmsAlarmAndOffCancelsIt() throws Exception {
        ListMainView list = openList();
        addCard(list, "Dora", LocalDate.now().minusYears(28));
        EditCardView edit = openEdit(list, "Dora");
        edit.rmdSwitch.performClick();
        // The format switch's checked state is expected back when the card reopens.
        edit.formatSwitch.performClick();
        // With local time near 12:30, 10 minutes ahead stays within the same hour and day.
        Calendar at = setTime(edit, 10);
        edit.update.performClick();
        settle();
        assertEquals(app.getString(R.string.rmd_toast_scheduled), ShadowToast.getTextOfLatestToast());
        // The alarm is looked up in the edit screen's own AlarmManager, the one that set it.
        ScheduledAlarm alarm = oneShot(edit, list.cards.get(0).getId());
        assertNotNull(alarm);
        // Compared to the second, since setTime zeroes seconds and milliseconds.
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs(), 1000);

        back(list);
        EditCardView again = openEdit(list, "Dora");
        assertTrue(again.rmdSwitch.isChecked());
        assertTrue(again.formatSwitch.isChecked());
        assertEquals(String.format(app.getString(R.string.rmd_scheduled),
                new SimpleDateFormat("HH:mm").format(at.getTime())), again.infoMsg.getText().toString());
        // The new edit screen has an empty AlarmManager of its own, so the alarm is copied in
        // before it is cancelled there.
        carryAlarms(edit, again);
        again.rmdSwitch.performClick();
        again.update.performClick();
        settle();
        // Switching the reminder off and saving removes the card's one-shot alarm.
        assertNull(oneShot(again, list.cards.get(0).getId()));
    }

    @Test
    public void giftIdeasForWomanOf30AppendOnTap() throws Exception {
        ListMainView list = openList();
        addCard(list, "Fay", LocalDate.now().minusYears(30));
        EditCardView edit = openEdit(list, "Fay");
        // Existing notes, so an idea is appended after them on a new line.
        edit.giftList.setText("Flowers");
        edit.findViewById(R.id.generate_gifts_btn).performClick();
        List<String> ideas = shown(edit.rvGenGifts);
        // Five ideas are shown, all from gift column 13, the one this test expects for a woman of
        // 30.
        assertEquals(5, ideas.size());
        assertTrue(giftsOfColumn(13).containsAll(ideas));
        edit.rvGenGifts.getChildAt(0).performClick();
        idle();
        assertEquals("Flowers\n" + ideas.get(0), edit.giftList.getText().toString());
        // The chosen idea disappears from the suggestions.
        assertFalse(shown(edit.rvGenGifts).contains(ideas.get(0)));
    }

    @Test
    public void swipeRightDeletesRowPhotoAlarmWithUndoFor3s() throws Exception {
        ListMainView list = openList();
        addCard(list, "Gus", LocalDate.now().minusYears(28));
        EditCardView edit = openEdit(list, "Gus");
        // A photo and a reminder, so the deletion has a file and an alarm to remove.
        takePhoto(edit);
        edit.rmdSwitch.performClick();
        setTime(edit, 10);
        edit.update.performClick();
        settle();
        back(list);
        // The list screen must hold the alarm for its deletion to be observed there.
        carryAlarms(edit, list);
        int id = list.cards.get(0).getId();
        File photo = new File(list.cards.get(0).getPathToImage());
        assertTrue(photo.isFile());

        swipeRight(list, "Gus");
        // The swipe deletes the row, the database row, the photo file and the alarm at once.
        assertEquals(0, list.adapter.getItemCount());
        assertEquals(0, count());
        assertFalse(photo.exists());
        assertNull(oneShot(list, id));
        // Undo brings back the row, the database row, the photo and the alarm.
        list.findViewById(R.id.undo_button).performClick();
        idle();
        assertEquals(1, list.adapter.getItemCount());
        assertEquals(1, count());
        assertTrue(photo.isFile());
        assertNotNull(oneShot(list, id));

        swipeRight(list, "Gus");
        // Four seconds pass the 3 s undo window, so the button goes and the deletion stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(list.findViewById(R.id.undo_button));
        assertEquals(0, count());
        assertNull(oneShot(list, id));
    }

    @Test
    public void giftNotesDialog() throws Exception {
        // Contacts 1 and 2 are imported so their cards appear on the list.
        importContacts(1, 2);
        ListMainView list = openList();
        addCard(list, "Hal", LocalDate.now().minusYears(30));

        DialogGiftNotesFragment dialog = giftDialog(list, "Hal");
        // it opens wide enough for its notes field
        assertTrue(dialog.giftNotes.getWidth() >= app.getResources().getDimensionPixelSize(R.dimen.gift_popup_lined_text_min_width));
        // Tapping the sex picker on a card that is not a contact only shows a warning.
        dialog.sexPicker.performClick();
        assertEquals(app.getString(R.string.cgl_warn_sex_picker), ShadowToast.getTextOfLatestToast());
        dialog.giftNotes.setText("a scarf");
        // Cancelling the dialog still saves the notes.
        dialog.getDialog().cancel();
        idle();
        assertEquals(app.getString(R.string.rmd_and_cgl_toast_saved), ShadowToast.getTextOfLatestToast());
        back(list);
        assertEquals("a scarf", card(list, "Hal").getGiftList());

        // a contact born 20/05/1990, toggled to male: ideas of his age band; sex and notes kept
        dialog = giftDialog(list, "Anna Berg");
        // Toggles the contact's sex to male.
        dialog.sexPicker.performClick();
        dialog.genGiftsBtn.performClick();
        // Age in whole years today, so the band is 6 up to 45 and 7 above.
        int age = Period.between(LocalDate.of(1990, 5, 20), LocalDate.now()).getYears();
        assertTrue(giftsOfColumn(age <= 45 ? 6 : 7).containsAll(shown(dialog.rvGenGifts)));
        // Picking an idea adds it to the notes, so the saved notes are no longer empty.
        dialog.rvGenGifts.getChildAt(0).performClick();
        dialog.getDialog().cancel();
        idle();
        back(list);
        assertEquals(0, card(list, "Anna Berg").getSex());
        assertFalse(card(list, "Anna Berg").getGiftList().isEmpty());

        // no year: no ideas
        dialog = giftDialog(list, "Ben Carter");
        // This contact's birthday has no year, so no age and no ideas.
        dialog.genGiftsBtn.performClick();
        assertEquals(app.getString(R.string.cgl_warn_show_gifts), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactCardRefusesDeletion() throws Exception {
        importContacts(1);
        ListMainView list = openList();
        // A contact's card cannot be removed: a warning shows, the row stays and no undo is
        // offered.
        swipeRight(list, "Anna Berg");
        assertEquals(app.getString(R.string.warn_undo_contact), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.adapter.getItemCount());
        assertNull(list.findViewById(R.id.undo_button));
    }

    // ---- the user's steps

    private ListMainView openList() throws Exception {
        // Marks the first-run welcome as done before the launch.
        Helper.setSPFirstRunFile(app, "hidden.lab.franky.glitchIS_FIRST_APP_RUN_WELCOME", true);
        ListMainView list = null;
        // The last ListMainView among the opened screens is the list; null if none opened.
        for (Activity screen : AppStart.launch(app)) if (screen instanceof ListMainView) list = (ListMainView) screen;
        // Runs the background card loading so the rows exist.
        settle();
        return list;
    }

    /** Opens the circle menu and taps its button at index. */
    private Activity menu(Activity from, int index) throws Exception {
        CircleMenuView menu = from.findViewById(R.id.circle_menu);
        // The menu's last child is its toggle, which opens the menu before a button can be tapped.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        idle();
        menu.getChildAt(index).performClick();
        idle();
        // The tap only records a start, so the screen is built from it.
        return follow(from);
    }

    private Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Robolectric records started activities without creating them, so the screen is built and
        // set up from the recorded intent.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        idle();
        return screen;
    }

    /** Back on the list from a screen above it: the list is resumed. */
    private void back(ListMainView list) {
        // Pause then resume, as when returning from a screen above; resuming reloads the cards.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        settle();
    }

    private void addCard(ListMainView list, String name, LocalDate date) throws Exception {
        AddCardView add = (AddCardView) menu(list, 1);
        add.name.setText(name);
        pickDate(add, date);
        add.add.performClick();
        settle();
        back(list);
    }

    private EditCardView openEdit(ListMainView list, String name) throws Exception {
        // Tapping a row opens its edit screen.
        row(list, name).itemView.performClick();
        idle();
        return (EditCardView) follow(list);
    }

    private DialogGiftNotesFragment giftDialog(ListMainView list, String name) {
        row(list, name).itemView.findViewById(R.id.gift_list).performClick();
        idle();
        // The dialog is found by the tag it was shown with.
        return (DialogGiftNotesFragment) list.getSupportFragmentManager().findFragmentByTag(Constants.GNF_TAG);
    }

    private void pickDate(Activity screen, LocalDate date) {
        screen.findViewById(R.id.birth_date).performClick();
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so the month is lowered by one.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Sets the reminder time to now plus minutes (seconds zeroed) and returns that time. */
    private static Calendar setTime(EditCardView edit, int minutes) {
        // Read in the zone that setUp pinned.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        edit.timePicker.setHour(at.get(Calendar.HOUR_OF_DAY));
        edit.timePicker.setMinute(at.get(Calendar.MINUTE));
        return at;
    }

    /** Gallery: the permission is granted, the photo picker answers with a 300x200 picture, the crop screen crops it. */
    private void pickFromGallery(Activity screen) throws Exception {
        screen.findViewById(R.id.gallery_picker).performClick();
        idle();
        // Answers the permission request first; the picker start comes after it.
        AppStart.grantRequestedPermissions(app, screen);
        ShadowActivity.IntentForResult picker = nextForResult(screen);
        // A 300x200 PNG stands for what the user picked, written to the external cache.
        File file = new File(app.getExternalCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's answer carries the file Uri as its data.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        crop(screen);
    }

    /** Camera: the permission is granted, a camera app writes a 120x160 photo to the given Uri, the crop screen crops it. */
    private void takePhoto(Activity screen) throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A camera activity with an ACTION_IMAGE_CAPTURE filter is registered so the app finds one
        // to start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        screen.findViewById(R.id.photo_picker).performClick();
        idle();
        AppStart.grantRequestedPermissions(app, screen);
        ShadowActivity.IntentForResult capture = nextForResult(screen);
        // The app passes the Uri the photo must be written to.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Written through the content resolver, as a camera app would through the app's provider.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A camera answers with no data; the photo is already at the Uri.
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
        crop(screen);
    }

    private void crop(Activity screen) {
        ShadowActivity.IntentForResult request = nextForResult(screen);
        // The crop screen must be the next start for a result, with request code 69.
        assertEquals(69, request.requestCode);
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request.intent).setup().get();
        ArrayList<View> ok = new ArrayList<>();
        // The crop screen's OK button is found by its text.
        crop.getWindow().getDecorView().findViewsWithText(ok, crop.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        // The crop screen's own result is handed back to the screen that started it.
        shadowOf(screen).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
    }

    private void swipeRight(ListMainView list, String name) {
        RecyclerView rv = list.recyclerView;
        View row = row(list, name).itemView;
        long t = SystemClock.uptimeMillis();
        // Starts 20 px in from the row's left edge, at its vertical middle.
        float x = row.getLeft() + 20, y = row.getTop() + row.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 10 ms apart, each a tenth of the list's width further, so the finger
            // crosses the whole width.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * rv.getWidth() / 10f, y, 0));
        }
        // Ends a full list width to the right of the start.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + rv.getWidth(), y, 0));
        idle();
    }

    // ---- what the user sees

    private static CardListAdapter.ViewHolder row(ListMainView list, String name) {
        RecyclerView rv = list.recyclerView;
        for (int i = 0; i < rv.getChildCount(); i++) {
            CardListAdapter.ViewHolder holder = (CardListAdapter.ViewHolder) rv.getChildViewHolder(rv.getChildAt(i));
            // Only laid-out children are searched, so a row scrolled off screen is not found.
            if (name.contentEquals(holder.nameView.getText())) return holder;
        }
        throw new AssertionError("no row " + name);
    }

    private static Card card(ListMainView list, String name) {
        // Exact name match against the list's loaded cards.
        for (Card card : list.cards) if (card.getName().equals(name)) return card;
        throw new AssertionError("no card " + name);
    }

    /** The gift ideas a list shows, after it is laid out. */
    private static List<String> shown(RecyclerView rv) {
        idle();
        // Measured 1000 px wide and up to 3000 px tall, then laid out, so the list creates its
        // children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1000, rv.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) texts.add(((TextView) rv.getChildAt(i).findViewById(R.id.gift_text)).getText().toString());
        return texts;
    }

    /** The names of the free gifts listed for a column ("name#columns"). */
    private Set<String> giftsOfColumn(int column) {
        Set<String> names = new HashSet<>();
        for (String gift : app.getResources().getStringArray(R.array.gifts)) {
            // Each entry is "name#columns" with columns split by ':', e.g. "Scarf#6:13" lists
            // Scarf in columns 6 and 13.
            if (Arrays.asList(gift.split("#")[1].split(":")).contains(String.valueOf(column))) names.add(gift.split("#")[0]);
        }
        return names;
    }

    /** The one-shot reminder alarm of a card, as held by a screen's alarm service. */
    private static ScheduledAlarm oneShot(Activity screen, int cardId) {
        for (ScheduledAlarm alarm : shadowOf(screen.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Matches the reminder action and a card id extra equal to cardId; an intent without
            // the extra gives -1 and never matches.
            if ("hidden.lab.franky.glitchSHOW_BD_NOTIFICATION_ACTION".equals(intent.getAction())
                    && intent.getIntExtra("hidden.lab.franky.glitchBRN_ID", -1) == cardId) return alarm;
        }
        return null;
    }

    /** The device has one alarm service; Robolectric keeps one a screen, so the pending alarms are carried over. */
    private static void carryAlarms(Activity from, Activity to) {
        for (ScheduledAlarm alarm : shadowOf(from.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Re-set on the target with the same type, time and PendingIntent.
            to.getSystemService(AlarmManager.class).setAndAllowWhileIdle(alarm.getType(), alarm.getTriggerAtMs(), alarm.operation);
        }
    }

    /** Contacts imported before, with the contacts permissions that the import asked for. */
    private void importContacts(Integer... rawIds) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Records the raw ids as already imported, so their cards load with the list.
        ContactImportViewStartScreen.updateMappingIds(app, new ArrayList<>(Arrays.asList(rawIds)));
    }

    private int count() {
        return BRMemoryUtils.getManuallyAddedProfilesCount(app);
    }

    /** Cards saved before (a former session). */
    private void insertCards(int n) {
        SQLiteDatabase db = new HelperDB(app).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", "Old");
        values.put("birth_date", "01/01/2000");
        values.put("path_to_image", BRFileUtils.getDefaultImageDrawableURI(app));
        // Counts from the current count to n, so nothing is added when n is already reached.
        for (int i = count(); i < n; i++) db.insert("cards", null, values);
        db.close();
    }

    /** The next screen started for a result (past permission dialogs and plain starts). */
    private static ShadowActivity.IntentForResult nextForResult(Activity screen) {
        ShadowActivity.IntentForResult next;
        do next = shadowOf(screen).getNextStartedActivityForResult();
        while (next != null && (next.requestCode == -1 || "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())));
        return next;
    }

    private static void idle() {
        // Advances the main looper 600 ms, running what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Runs the background tasks (AsyncTask) and what they post back, until none is left. */
    private void settle() {
        do {
            // Tasks run here may post to the main looper, and what the looper runs may queue more
            // tasks, so the loop repeats until none is queued.
            background.runAll();
            idle();
        } while (background.hasQueuedTasks());
    }
}
