/*
 * Robolectric tests of the app from launch. They cover onboarding in the device language with its
 * stored defaults, saved choices and permission answers; the card list's order, age and day texts
 * and backgrounds; the import offer on an empty list; the subscription offer once per app open;
 * the circle menu and the back key; Russian year words; and counting days to a birthday across a
 * clock change. Most tests call onboarded() to skip onboarding, store cards with addCard, then
 * launch through AppStart and pick screens from the returned list with first(). AppCompat's static
 * set of screens and ObserverReduce's singleton observer are process-wide, so setUp and
 * releaseList reset them around every test.
 */
package hidd.lab.franky;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import hidd.lab.franky.utils.BRDateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, onboarding, main list, circle menu, language and theme, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndListTest {
    /**
     * The Robolectric application; its shadow holds started intents and granted permissions, and
     * its default preferences hold the saved choices.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws InterruptedException {
        // AppCompat keeps every screen it ever made in a static set and recreates them all when the night
        // mode changes: forget those of earlier tests, whose main looper is gone.
        ((java.util.Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        // Birthdays are set relative to today: keep a run from crossing midnight.
        Calendar now = Calendar.getInstance();
        // Sleeps past midnight when the clock is at 23:58 or later, landing one second after. At
        // 23:59:30 the wait is (121 − 60 − 30) s = 31 s. At 23:58:00 it is 121 s.
        if (now.get(Calendar.HOUR_OF_DAY) == 23 && now.get(Calendar.MINUTE) >= 58)
            Thread.sleep((121 - (now.get(Calendar.MINUTE) - 58) * 60 - now.get(Calendar.SECOND)) * 1000L);
    }

    /**
     * Unregistering after each test leaves the singleton's observer slot free for the next list.
     */
    @After
    public void releaseList() {
        // The list's observer slot is a process-wide singleton: leave it free for the next test.
        ObserverReduce.getInstance().unregisterObserver();
    }

    @Test
    public void daysToABirthdayCountWholeDaysAcrossAClockChange() {
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance(), birthday = Calendar.getInstance();
        // Summer time starts two days from now and ends 200 days from now, so the birthday ten
        // days ahead falls inside the changed stretch.
        start.add(Calendar.DAY_OF_YEAR, 2);
        end.add(Calendar.DAY_OF_YEAR, 200);
        birthday.add(Calendar.DAY_OF_YEAR, 10);
        TimeZone zone = TimeZone.getDefault();
        // summer time begins the day after tomorrow: one of the next ten days has 23 hours
        TimeZone.setDefault(new SimpleTimeZone(0, "summer time soon", start.get(Calendar.MONTH),
                start.get(Calendar.DAY_OF_MONTH), 0, 7_200_000, end.get(Calendar.MONTH),
                end.get(Calendar.DAY_OF_MONTH), 0, 7_200_000));
        try {
            // Calendar months count from zero, hence the + 1. The year 1992 matters only for age.
            assertEquals(10, BRDateUtils.daysLeft(String.format(Locale.US, "%02d/%02d/1992",
                    birthday.get(Calendar.DAY_OF_MONTH), birthday.get(Calendar.MONTH) + 1)));
        } finally {
            // The default zone is process-wide and is restored even when the assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    @Config(qualifiers = "es")
    public void freshInstallOpensOnboardingInTheDeviceLanguageWithDefaultsAndDarkTheme() throws Exception {
        // Nothing has run yet, so launch ends on onboarding, and the first run stores the device
        // language (Spanish here) plus the defaults below.
        List<Activity> screens = AppStart.launch(app);

        Activity last = screens.get(screens.size() - 1);
        assertTrue(last instanceof ActivityWelcome);
        assertNull(first(screens, ListMainView.class));
        assertEquals("es", pref("language"));
        // Reminder days are stored joined by "_", so "14_7" is 14 and 7 days ahead. "9" is the
        // reminder hour.
        assertEquals("14_7", pref("notifications_in_advance"));
        assertEquals("9", pref("time_for_notifications_in_advance"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // A fresh install uses night mode, whose theme primary colour is marine.
        assertEquals(app.getColor(R.color.colorMarine), colorPrimary(last));
    }

    @Test
    public void onboardingSavesChoicesAndRefusedContactsLeadToTheListWithTheTutorial() throws Exception {
        List<Activity> screens = AppStart.launch(app);
        ActivityWelcome welcome = (ActivityWelcome) screens.get(screens.size() - 1);
        // Answers the permission request the welcome screen makes as it opens, before any slide is
        // used.
        answerPermissions(welcome, true);
        assertEquals(5, ((ViewPager) welcome.findViewById(R.id.view_pager)).getAdapter().getCount());
        Button next = welcome.findViewById(R.id.btn_next);
        // Three Next taps reach the slide with the day choices. Tapping a choice saves it at once.
        for (int i = 0; i < 3; i++) click(next);
        click(welcome.findViewById(R.id.days7and3));
        assertEquals("7_3", pref("notifications_in_advance"));
        click(next);
        click(welcome.findViewById(R.id.time15));
        assertEquals("15", pref("time_for_notifications_in_advance"));
        // On the last slide the Next button reads as the import title.
        assertEquals(app.getString(R.string.import_contacts_title), next.getText().toString());

        click(next);
        // Refusing contacts still finishes onboarding and starts the list, only without import.
        answerPermissions(welcome, false);
        assertEquals(ListMainView.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // The next start opens the list, whose first run explains the chosen values and arms the alarms.
        drainStartedActivities();
        screens = AppStart.launch(app);
        ListMainView list = first(screens, ListMainView.class);
        assertNotNull(list);
        // The second start opens the list with the subscription offer and no onboarding.
        assertNotNull(first(screens, ActivitySubscribe.class));
        assertNull(first(screens, ActivityWelcome.class));
        String tutorial = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The first run's tutorial names the saved values: 7 and 3 days, and hour 15 shown as
        // 3:00PM.
        assertTrue(tutorial, tutorial.contains("7 and 3 days") && tutorial.contains("3:00PM"));
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) list.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Four alarms get armed. The daily birthday one, found by its action, fires at the chosen
        // hour 15.
        assertEquals(4, alarms.size());
        Calendar daily = Calendar.getInstance();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms)
            if (shadowOf(alarm.operation).getSavedIntent().getAction().endsWith("ACTION_DAILY_BIRTHDAY"))
                daily.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(15, daily.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void onboardingWithContactsAllowedOpensTheImportScreen() throws Exception {
        List<Activity> screens = AppStart.launch(app);
        ActivityWelcome welcome = (ActivityWelcome) screens.get(screens.size() - 1);
        answerPermissions(welcome, true);
        Button next = welcome.findViewById(R.id.btn_next);
        for (int i = 0; i < 5; i++) click(next);
        // An interrupted request answers with empty arrays: the last slide stays, and Next asks again.
        shadowOf(welcome).receiveResult(shadowOf(welcome).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        // A cancelled result starts no import screen and keeps onboarding open, so Next can ask
        // again.
        assertFalse(startedClasses().contains(ContactImportViewStartScreen.class.getName()));
        assertFalse(welcome.isFinishing());
        click(next);
        answerPermissions(welcome, true);

        assertEquals(ContactImportViewStartScreen.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void listShowsCardsSortedByDaysWithAgeDaysTextAndBackgrounds() throws Exception {
        onboarded();
        Helper.setSP(app, "notifications_in_advance", "7_3");
        // date(daysAhead, yearsAgo): Amy's birthday is 10 days off, 40 years back, so she is 39
        // now. Cleo's is 3 days off, 23 years back, so she is still 22.
        addCard("Amy", date(10, 40));
        addCard("Bob", date(0, 1));
        addCard("Cleo", date(3, 23));

        // Cards are sorted by days left (0, 3, 10), so insertion order does not decide row order.
        RecyclerView cards = first(AppStart.launch(app), ListMainView.class).findViewById(R.id.card_list);

        assertEquals(3, cards.getAdapter().getItemCount());
        assertEquals(1, ((GridLayoutManager) cards.getLayoutManager()).getSpanCount());
        // A birthday today gets its own background, one within the chosen 7 days gets the advance
        // background, and Amy gets the plain one.
        assertCard(cards.getChildAt(0), "Bob", "1 year old", "Birthday today!", R.drawable.bck_list_element_card_birthday);
        assertCard(cards.getChildAt(1), "Cleo", "22 years old", "Days left: 3", R.drawable.bck_list_element_card_in_advance);
        // 10 days is outside the chosen 7 (it would be inside the default 14).
        assertCard(cards.getChildAt(2), "Amy", "39 years old", "Days left: 10", R.drawable.bck_list_element_card);
    }

    @Test
    public void emptyListOffersImport() throws Exception {
        onboarded();
        // Built directly rather than through AppStart. With no cards stored, the import button
        // shows.
        ListMainView list = Robolectric.buildActivity(ListMainView.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, list.importContacts.getVisibility());
        click(list.importContacts);
        // With contacts allowed, the button leads to the import screen.
        answerPermissions(list, true);
        assertEquals(ContactImportViewStartScreen.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subscriptionOfferOpensOncePerAppOpen() throws Exception {
        onboarded();
        // The first list of an app open starts the subscription offer.
        assertNotNull(first(AppStart.launch(app), ActivitySubscribe.class));
        drainStartedActivities();
        // The list made again within the same open does not offer it again.
        ActivityController<ListMainView> again = Robolectric.buildActivity(ListMainView.class).setup();
        idle();
        assertFalse(startedClasses().contains(ActivitySubscribe.class.getName()));
        again.pause().stop();

        // A new launch counts as a new open and offers again.
        assertNotNull(first(AppStart.launch(app), ActivitySubscribe.class));
    }

    @Test
    public void circleMenuButtonsOpenTheirScreensAndBackClosesItOrLeavesOnTheSecondPress() throws Exception {
        onboarded();
        // Contacts are granted so the last button opens the import screen directly.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
        ListMainView list = first(AppStart.launch(app), ListMainView.class);
        drainStartedActivities();
        ViewGroup menu = list.findViewById(R.id.circle_menu);
        View centre = menu.getChildAt(menu.getChildCount() - 1);
        // Expected screen for each ring button by child index. Button 0 on the list starts
        // nothing.
        Class<?>[] expected = {null, AddCardView.class, ActivitySubscribe.class, SettingsView.class,
                hidd.lab.franky.congrat.CongratView.class, ContactImportViewStartScreen.class};
        for (int i = 0; i < expected.length; i++) {
            // The ring is opened again before each button.
            click(centre);
            click(menu.getChildAt(i));
            Intent started = shadowOf(list).getNextStartedActivity();
            assertEquals("button " + i, expected[i] == null ? null : expected[i].getName(),
                    started == null ? null : started.getComponent().getClassName());
        }
        // The add screen's menu leads back to the list.
        AddCardView add = Robolectric.buildActivity(AddCardView.class).setup().get();
        idle();
        ViewGroup addMenu = add.findViewById(R.id.circle_menu);
        click(addMenu.getChildAt(addMenu.getChildCount() - 1));
        // On the add screen, button 0 starts the list and finishes the add screen.
        click(addMenu.getChildAt(0));
        assertEquals(ListMainView.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertTrue(add.isFinishing());

        click(centre);
        assertEquals(View.VISIBLE, menu.getChildAt(0).getVisibility());
        // The first back closes the open ring without leaving, which hides button 0.
        back(list);
        assertFalse(list.isFinishing());
        assertEquals(View.INVISIBLE, menu.getChildAt(0).getVisibility());
        // Toasts are cleared so the one read next comes from the second press.
        ShadowToast.reset();
        back(list);
        assertEquals(app.getString(R.string.back_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        // A third press right after the warning finishes the list.
        back(list);
        assertTrue(list.isFinishing());
    }

    @Test
    public void savedLanguageShowsTheScreensInItWithItsYearWords() throws Exception {
        onboarded();
        Helper.setSP(app, "language", "ru");
        addCard("Ann", date(0, 21));
        addCard("Boris", date(0, 23));
        addCard("Vera", date(0, 12));

        ListMainView list = first(AppStart.launch(app), ListMainView.class);

        // In Russian, the tutorial dialog's title comes from the saved language, not the device
        // locale.
        assertEquals("Как работают напоминания", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        List<String> ages = new ArrayList<>();
        for (Card card : list.cards) ages.add(card.getYearOldText());
        // The year word follows Russian plural rules: 21 takes "год", 23 takes "года", 12 takes
        // "лет".
        assertEquals(Arrays.asList("21 год", "23 года", "12 лет"), ages);
        assertEquals("День рождения сегодня!", list.cards.get(0).daysToBirthdayText());
    }

    // ---- helpers

    private static void idle() {
        // Runs main-looper tasks due within three seconds, so a click's posted and delayed work
        // completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void back(Activity screen) {
        // A back press is a down and an up event. Only half a second of main-looper time then
        // runs.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Onboarding done and the first-run language taken, as after an earlier open. */
    private void onboarded() {
        // Setting both first-run flags makes a launch skip onboarding and the first-run language
        // step.
        Helper.setSPFirstRunFile(app, Constants.TO_SKIP_WELCOME_SCREENS, true);
        Helper.setSPFirstRunFile(app, Constants.IS_FIRST_APP_RUN_LANG, true);
    }

    private void answerPermissions(Activity screen, boolean allow) {
        AppStart.answerPermissions(app, screen, allow);
    }

    private void drainStartedActivities() {
        // Called only to empty the shadow's queue of started intents; the names are dropped.
        startedClasses();
    }

    private List<String> startedClasses() {
        List<String> started = new ArrayList<>();
        Intent intent;
        // Intents without a component are skipped, since they name no screen class.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null)
            if (intent.getComponent() != null) started.add(intent.getComponent().getClassName());
        return started;
    }

    private static <T> T first(List<Activity> screens, Class<T> type) {
        for (Activity screen : screens) if (type.isInstance(screen)) return type.cast(screen);
        return null;
    }

    private String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app).getString(key, null);
    }

    private static int colorPrimary(Activity screen) {
        TypedValue value = new TypedValue();
        // With references resolved, the attribute's colour ends up in data.
        screen.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }

    private static String date(int daysAhead, int yearsAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        day.add(Calendar.YEAR, -yearsAgo);
        // For example, date(3, 23) is the day three days from now, 23 years back, as dd/MM/yyyy.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(day.getTime());
    }

    private void addCard(String name, String birthDate) {
        SQLiteDatabase db = new HelperDB(app).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("name", name);
        row.put("birth_date", birthDate);
        row.put("path_to_image", "");
        row.put("gift_list", "");
        // Cards from this helper have sex 1, where addCards in the contacts tests uses 0.
        row.put("sex", 1);
        db.insert("cards", null, row);
        // Closed after each insert, so every card opens its own connection.
        db.close();
    }

    private void assertCard(View item, String name, String age, String days, int background) {
        assertEquals(name, ((TextView) item.findViewById(R.id.name)).getText().toString());
        assertEquals(age, ((TextView) item.findViewById(R.id.year_old)).getText().toString());
        assertEquals(days, ((TextView) item.findViewById(R.id.days_to_birthday)).getText().toString());
        // The name's parent is the card face that carries the background. Colours are compared,
        // because getDrawable gives a separate drawable instance.
        View face = (View) item.findViewById(R.id.name).getParent();
        assertEquals(((GradientDrawable) app.getDrawable(background)).getColor().getDefaultColor(),
                ((GradientDrawable) face.getBackground()).getColor().getDefaultColor());
    }
}
