/*
 * Runs the app's alarm and notification flow under Robolectric against a pinned local clock and a
 * seeded card table. setUp fixes the default zone, stores the onboarding and in-advance
 * preferences, grants the contacts permissions and inserts eight cards. Each test then calls
 * launch, which starts the app through AppStart and gives contacts their birthdays, before firing
 * alarms or sending broadcasts. Every AlarmManager seen, from the application and from each
 * launched screen, goes into alarmManagers, and the lookup helpers search all of them. posted()
 * keys the active notifications by the name in their text, so assertions compare sorted name
 * lists, and Math.random is reseeded before each delivery so the unpaid random choice repeats.
 */
package hidd.lab.franky;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.ContactsContract;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import hidd.lab.franky.congrat.CongratView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarms that the list arms on its first run, the notifications that they post, the personal
 * reminders and the day change, boot and clock change. The default time zone is set so that the local time is
 * 10:20 whenever the test runs (the app reads the wall clock through Calendar), and the birthdays are dates
 * relative to that day: today, in 3 and 7 days (the "7_3" in-advance setting) and on other days.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsNotificationsTest {
    /**
     * Prefix that the app puts before its intent actions, preference keys and channel ids; the
     * constants below are built from it and must equal, character for character, the actions saved
     * in the app's PendingIntents.
     */
    private static final String P = "hidden.lab.franky.glitch";
    /**
     * alarms(), fire() and savedIntent() compare these against the action of each scheduled
     * alarm's saved intent with equals, so a misspelt action finds no alarm.
     */
    private static final String DAILY = P + "ACTION_DAILY_BIRTHDAY", IN_ADVANCE = P + "ACTION_DAILY_IN_ADVANCE",
            DAY_CHANGE = P + "DCH", ORCHESTRATOR = P + "ACTION_ORCHESTRATOR", ONE_SHOT = P + "SHOW_BD_NOTIFICATION_ACTION";
    /** Seeds of Math.random() for the unpaid "half of the time" choice: the first gives the birthdays, the second the redirect. */
    private static final long SEED_BIRTHDAYS = 1234567L, SEED_REDIRECT = 0L;

    /**
     * setUp changes the JVM-wide default zone, so the former one is kept here and put back in
     * tearDown before other tests run.
     */
    private TimeZone savedZone;
    private Application app;
    private LocalDate today;
    /** Robolectric keeps an alarm list per context's AlarmManager; the device has one: these together stand for it. */
    private final List<AlarmManager> alarmManagers = new ArrayList<>();
    /**
     * Card name to the row id returned by db.insert; the tests look up a card's notification under
     * this row id, and the TreeMap keeps the names sorted.
     */
    private final Map<String, Integer> ids = new TreeMap<>();

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        // Minutes since midnight UTC, in 0..1439.
        long utcMinute = System.currentTimeMillis() / 60000 % 1440;
        // Minutes to add to UTC to reach 10:20 (620 minutes), forced into 0..1439 because Java's %
        // can be negative; e.g. at 15:00 UTC, 620 - 900 = -280, and (-280 + 1440) % 1440 = 1160,
        // giving GMT+19:20 and a local 10:20 on the next day.
        long offset = ((10 * 60 + 20 - utcMinute) % 1440 + 1440) % 1440;
        // The offset becomes a custom "GMT+hh:mm" id; hours stay below 24 and minutes below 60, so
        // the id always parses.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
        // Read after the zone change so that it is the local date at 10:20, which every birthday
        // and alarm time is built from.
        today = LocalDate.now();
        app = RuntimeEnvironment.getApplication();
        // The application's own AlarmManager is registered first; launch adds each screen's.
        addAlarmManager(app);
        // A user who went through onboarding (hour 13, notices 7 and 3 days ahead) and allowed the contacts.
        app.getSharedPreferences(app.getPackageName() + "_first_run_key", Context.MODE_PRIVATE).edit()
                .putBoolean(P + "IS_FIRST_APP_RUN_WELCOME", true).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.settings_time_for_notifications_in_advance_key), "13")
                .putString(app.getString(R.string.settings_notifications_in_advance_key), "7_3").commit();
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        // Ages are multiples of 4, so that a birthday on 29 February falls on a 29 February.
        card("Alice", 0, 32, null);
        // Bob is 3 days ahead and Carl 7, matching the "7_3" setting; Dora, 5 days ahead, matches
        // neither, and no test expects a notice for her.
        card("Bob", 3, 20, null);
        card("Carl", 7, 40, null);
        card("Dora", 5, 48, null);
        // reminders {hour, minute, enabled, day of the year it went off}
        card("Eve", 0, 24, new int[]{10, 45, 1, 0});
        // Fay's reminder is off and her stamp already equals today's day of the year, so the daily
        // alarm leaves her out until postNoticesOfTheDayBefore zeroes the stamps.
        card("Fay", 0, 36, new int[]{10, 0, 0, today.getDayOfYear()});
        // Gus's birthday is tomorrow and Hal's reminder at 11:05 lies past the orchestrator's
        // 11:00 run, so the orchestrator test expects Eve's 10:45 reminder as the only one-shot
        // alarm.
        card("Gus", 1, 44, new int[]{10, 50, 1, 0});
        card("Hal", 0, 56, new int[]{11, 5, 1, 0});
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
        // The purchase list is static, so a purchase added by one test would make the next one
        // paid.
        BillingClient.storePurchases.clear();
        // The singleton outlives each test, so the observer it holds is dropped here.
        ObserverReduce.getInstance().unregisterObserver();
    }

    // ---------------------------------------------------------------- what the alarms post

    @Test
    public void dailyBirthdayAlarmPostsTodaysBirthdaysAndRearms() throws Exception {
        launch();
        // The hour preference "13" gives 13:00 for the daily alarm and 13:30 for the in-advance
        // one; the orchestrator is due one second after 11:00.
        assertArmed(DAILY, at(13, 0));
        assertArmed(IN_ADVANCE, at(13, 30));
        assertArmed(DAY_CHANGE, at(23, 56));
        assertArmed(ORCHESTRATOR, at(11, 0) + 1000);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Both channels must exist right after launch, before any notification is posted.
        assertNotNull(nm.getNotificationChannel(P + "GC_ID"));
        assertNotNull(nm.getNotificationChannel(P + "IAC_ID"));

        seedMathRandom(SEED_BIRTHDAYS);
        fire(DAILY);
        // Today's cards without a stamp (Alice, Eve, Hal) plus the imported contact 3; contact 8
        // also has a birthday today but is not imported, so it stays out.
        assertEquals("[Alice, Clara Diaz, Eve, Hal]", posted().keySet().toString());
        assertEquals("Today is Alice's birthday, turning 32! Don't forget to send your congratulations.", text(ids.get("Alice")));
        // Contact 3's birthday has no year, so its text carries no age, and it is expected under
        // id 1000003.
        assertEquals("Today is Clara Diaz's birthday! Don't forget to send your congratulations.", text(1000003));
        assertEquals(app.getString(R.string.summary_brd_title), title(1000003));
        assertEquals(P + "GC_ID", notification(ids.get("Alice")).getChannelId());
        // The summary under id 0 is skipped by posted(), so it is checked here on its own.
        assertNotNull("summary", notification(0));
        // The alarm fired at 10:20, before 13:00, so re-arming yields today's 13:00 again and
        // still exactly one DAILY alarm.
        assertArmed(DAILY, at(13, 0));
        assertEquals(CongratView.class.getName(), tap(ids.get("Alice")));
    }

    @Test
    public void inAdvanceAlarmPostsBirthdaysThreeAndSevenDaysAhead() throws Exception {
        launch();
        seedMathRandom(SEED_BIRTHDAYS);
        fire(IN_ADVANCE);
        // Bob at 3 days, Carl at 7 and imported contact 6 at 7 days; Dora (5 days) and Gus (1 day)
        // match neither notice day.
        assertEquals("[Bob, Carl, Frank Gomez]", posted().keySet().toString());
        assertEquals("Bob's birthday is in 3 days", text(ids.get("Bob")));
        assertEquals("Frank Gomez's birthday is in 7 days", text(1000006));
        assertEquals(P + "IAC_ID", notification(ids.get("Carl")).getChannelId());
        assertArmed(IN_ADVANCE, at(13, 30));
        assertEquals(ListMainView.class.getName(), tap(ids.get("Bob")));
    }

    @Test
    public void orchestratorArmsTheReminderOfTodayAndItsNotificationClearsTheFlag() throws Exception {
        launch();
        // The orchestrator re-arms itself for 11:00:01 and arms the one reminder due before then,
        // Eve's at 10:45.
        fire(ORCHESTRATOR);
        assertArmed(ORCHESTRATOR, at(11, 0) + 1000);
        assertArmed(ONE_SHOT, at(10, 45));

        fire(ONE_SHOT);
        assertEquals("[Eve]", posted().keySet().toString());
        assertEquals("Today is Eve's birthday, turning 24! Don't forget to send your congratulations.", text(ids.get("Eve")));
        // After the reminder goes off, the card's switch is off and its stamp is today's day of
        // the year, so the result reads "0 " followed by that number.
        assertEquals("0 " + today.getDayOfYear(), query("SELECT rmd_ui_enabled, rmd_time FROM cards WHERE name = 'Eve'"));
        assertEquals(CongratView.class.getName(), tap(ids.get("Eve")));
    }

    @Test
    public void dayChangeBootAndClockChangeClearPastStatusesCloseOutdatedNoticesAndRearm() throws Exception {
        launch();
        // The intents are taken before postNoticesOfTheDayBefore cancels every alarm, so they can
        // be broadcast later.
        Intent daily = savedIntent(DAILY), inAdvance = savedIntent(IN_ADVANCE), dayChange = savedIntent(DAY_CHANGE);
        // The shared prefix is followed by ACTION_DAILY_B, ACTION_DAILY_I, ACTION_O and DCH, so
        // this list is already in the order that assertDayPassed sorts to.
        String all = Arrays.asList(DAILY, IN_ADVANCE, ORCHESTRATOR, DAY_CHANGE).toString(); // sorted

        // 23:56: the alarm arms itself for the next evening; at 00:00:00.150 its handler runs.
        postNoticesOfTheDayBefore(daily, inAdvance);
        broadcast(dayChange);
        // Idling 14 hours from about 10:20 moves the looper clock to about 00:20, past the moment
        // the handler is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(14));
        // The test expects Bob's and Carl's in-advance notices gone and the rest kept, every stamp
        // cleared, and only the day-change alarm armed again.
        assertDayPassed("[Alice, Clara Diaz, Eve, Fay, Frank Gomez, Hal]", "[" + DAY_CHANGE + "]");

        // The device starts again (without notifications).
        postNoticesOfTheDayBefore(daily, inAdvance);
        app.getSystemService(NotificationManager.class).cancelAll();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With the notifications gone, boot must still clear the stamps and arm all four repeating
        // alarms.
        assertDayPassed("[]", all);

        postNoticesOfTheDayBefore(daily, inAdvance);
        // A clock change is expected to give the same notices as the day change, while re-arming
        // all four alarms.
        broadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertDayPassed("[Alice, Clara Diaz, Eve, Fay, Frank Gomez, Hal]", all);
    }

    /** Posts the notices of a day and then dates the cards' "notified" stamps (rmd_time, a day of the year) a day back. */
    private void postNoticesOfTheDayBefore(Intent daily, Intent inAdvance) throws Exception {
        // Cards with a stamp (Eve, Fay, Gus, Hal) are reset so each can be notified again; cards
        // without a reminder keep NULL.
        execSQL("UPDATE cards SET rmd_time = 0 WHERE rmd_time IS NOT NULL");
        // Reseeded before each broadcast so each one draws the same random value and takes the
        // birthday branch.
        seedMathRandom(SEED_BIRTHDAYS);
        broadcast(daily);
        seedMathRandom(SEED_BIRTHDAYS);
        broadcast(inAdvance);
        // The stamps just set to today move to yesterday, with an hour of 10, so the event under
        // test has stale values to clear; on the first day of the year yesterday's day of the year
        // is 365 or 366.
        execSQL("UPDATE cards SET rmd_time = ?, rmd_hour = 10 WHERE rmd_time = ?", today.minusDays(1).getDayOfYear(), today.getDayOfYear());
        // Every alarm is cancelled so that whatever is armed afterwards comes only from the event
        // under test.
        for (AlarmManager am : alarmManagers)
            for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) am.cancel(a.operation);
    }

    private void assertDayPassed(String notices, String armed) {
        assertEquals(notices, posted().keySet().toString());
        // Rows without a reminder hold NULL, and NULL != 0 is not true in SQL, so only stamps or
        // hours left nonzero are counted.
        assertEquals("0", query("SELECT count(*) FROM cards WHERE rmd_time != 0 OR rmd_hour != 0"));
        List<String> actions = new ArrayList<>();
        for (ScheduledAlarm a : alarms(null)) actions.add(shadowOf(a.operation).getSavedIntent().getAction());
        // Sorted so the result does not depend on which AlarmManager held which alarm.
        java.util.Collections.sort(actions);
        assertEquals(armed, actions.toString());
    }

    // ---------------------------------------------------------------- the rules they rest on

    @Test
    public void unpaidHalfOfTheTimeGetsTheOneRedirectNotificationPaidNever() throws Exception {
        launch();
        // This seed sends the unpaid draw to the redirect branch.
        seedMathRandom(SEED_REDIRECT);
        fire(DAILY);
        // One redirect notification under id -1000000 replaces every birthday notice.
        assertEquals("[-1000000]", posted().keySet().toString());
        assertEquals(app.getString(R.string.summary_brd_title), title(-1000000));
        assertEquals(app.getString(R.string.compat_summary_brd), text(-1000000));
        assertEquals(ListMainView.class.getName(), tap(-1000000));

        // Storing a purchase makes the app paid; launch runs again so the app reads the new state.
        BillingClient.storePurchases.add(new Purchase(
                "{\"productId\":\"birthday_planner_subscription_test\",\"purchaseToken\":\"t1\"}", ""));
        launch();
        app.getSystemService(NotificationManager.class).cancelAll();
        seedMathRandom(SEED_REDIRECT);
        // With the same redirect seed, the paid app posts the birthday notices anyway.
        broadcast(savedIntent(DAILY));
        assertEquals("[Alice, Clara Diaz, Eve, Hal]", posted().keySet().toString());
    }

    // ---------------------------------------------------------------- helpers

    private void card(String name, int daysAhead, int age, int[] reminder) {
        // The birth date is daysAhead days from today, age years back, so on that birthday the
        // person turns exactly age; e.g. daysAhead 3 and age 20 give a birthday 3 days ahead,
        // turning 20.
        LocalDate birth = today.plusDays(daysAhead).minusYears(age);
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        // Stored as day/month/year with zero padding.
        cv.put("birth_date", String.format("%02d/%02d/%04d", birth.getDayOfMonth(), birth.getMonthValue(), birth.getYear()));
        cv.put("path_to_image", app.getFilesDir() + "/default_muffin/muffin.jpg");
        cv.put("gift_list", "");
        cv.put("sex", 1);
        // Cards without a reminder leave these four columns NULL.
        if (reminder != null) {
            cv.put("rmd_hour", reminder[0]);
            cv.put("rmd_min", reminder[1]);
            cv.put("rmd_ui_enabled", reminder[2]);
            cv.put("rmd_time", reminder[3]);
        }
        SQLiteDatabase db = new HelperDB(app).getWritableDatabase();
        // The row id, cast to int, is the id under which the tests expect the card's notification.
        ids.put(name, (int) db.insert("cards", null, cv));
        db.close();
    }

    /** Opens the app; then contacts 3 (today, no year), 6 (in 7 days) and 8 (today) get birthdays; 3 and 6 are imported. */
    private void launch() throws Exception {
        // Each screen has its own AlarmManager under Robolectric, so each is added to the list the
        // helpers search.
        List<Activity> screens = AppStart.launch(app);
        for (Activity screen : screens) addAlarmManager(screen);
        // A "--MM-DD" start date is a birthday without a year.
        contactBirthday(3, String.format("--%02d-%02d", today.getMonthValue(), today.getDayOfMonth()));
        contactBirthday(6, today.plusDays(7).minusYears(32).toString());
        // Contact 8 gets a birthday today but is left out of the import below.
        contactBirthday(8, today.minusYears(12).toString());
        // Only contacts 3 and 6 are mapped as imported, so only they become cards that get
        // notices.
        ContactImportViewStartScreen.updateMappingIds(app, new ArrayList<>(Arrays.asList(3, 6)));
        // Whatever launch posted is cleared so posted() sees only what the test sets off.
        app.getSystemService(NotificationManager.class).cancelAll();
    }

    private void contactBirthday(int rawId, String date) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
        v.put(ContactsContract.CommonDataKinds.Event.START_DATE, date);
        v.put(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
    }

    private void addAlarmManager(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Compared by identity, so a manager already listed is not added twice.
        for (AlarmManager known : alarmManagers) if (known == am) return;
        alarmManagers.add(am);
    }

    private List<ScheduledAlarm> alarms(String action) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (AlarmManager am : alarmManagers)
            for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
                if (action == null || action.equals(shadowOf(a.operation).getSavedIntent().getAction())) found.add(a);
        return found;
    }

    /** One alarm of the action, due at the given time (it keeps the milliseconds of the moment it was armed). */
    private void assertArmed(String action, long at) {
        List<ScheduledAlarm> found = alarms(action);
        // Exactly one alarm of the action may be armed, across all managers.
        assertEquals(action, 1, found.size());
        // The 999 ms tolerance covers the milliseconds kept from the arming moment.
        assertEquals(action, at, found.get(0).triggerAtTime, 999);
    }

    private Intent savedIntent(String action) {
        // Fails with an index error when no alarm of the action is armed.
        return shadowOf(alarms(action).get(0).operation).getSavedIntent();
    }

    /** The alarm goes off: its broadcast is delivered and the main looper runs what it posts. */
    private void fire(String action) {
        for (AlarmManager am : alarmManagers)
            for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
                if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                    // Only the first matching alarm is fired, then the main looper runs what the
                    // broadcast posted.
                    shadowOf(am).fireAlarm(a);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
        // Reached only when no manager holds an alarm of the action.
        throw new AssertionError("no alarm " + action);
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Delivers the broadcast and runs what it posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Today at hour:minute, local time. */
    private long at(int hour, int minute) {
        // Uses the date and zone fixed in setUp.
        return LocalDateTime.of(today, java.time.LocalTime.of(hour, minute)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Posted notifications but the summary (id 0), by the name in their text. */
    private Map<String, Integer> posted() {
        Map<String, Integer> byName = new TreeMap<>();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (android.service.notification.StatusBarNotification sbn : nm.getActiveNotifications()) {
            // The summary carries no single name, so it is left out.
            if (sbn.getId() == 0) continue;
            String text = String.valueOf(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
            // The regex strips "Today is " and everything from "'s birthday" on, e.g. "Bob's
            // birthday is in 3 days" gives "Bob"; the redirect text names nobody, so its id is the
            // key.
            String name = sbn.getId() == -1000000 ? "-1000000" : text.replaceAll("'s birthday.*|Today is ", "");
            byName.put(name, sbn.getId());
        }
        return byName;
    }

    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private String text(int id) {
        return String.valueOf(notification(id).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private String title(int id) {
        return String.valueOf(notification(id).extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** Taps the notification; returns the screen that it opens. */
    private String tap(int id) throws Exception {
        while (shadowOf(app).getNextStartedActivity() != null) ;
        notification(id).contentIntent.send();
        // Starts recorded before the tap were drained above, so this is the screen the tap opened.
        Intent started = shadowOf(app).getNextStartedActivity();
        return started.getComponent().getClassName();
    }

    /** The first row of a query, its columns joined by spaces. */
    private String query(String sql, String... args) {
        SQLiteDatabase db = new HelperDB(app).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            c.moveToFirst();
            // Only the first row is read; a query with no rows has no row to read here.
            StringBuilder row = new StringBuilder(c.getString(0));
            for (int i = 1; i < c.getColumnCount(); i++) row.append(' ').append(c.getString(i));
            return row.toString();
        } finally {
            db.close();
        }
    }

    private void execSQL(String sql, Object... args) {
        SQLiteDatabase db = new HelperDB(app).getWritableDatabase();
        // Arguments are bound to the ? placeholders in order.
        db.execSQL(sql, args);
        db.close();
    }

    /** Math.random() draws from one java.util.Random that the JDK keeps to itself; seeding it fixes the app's choice. */
    private static void seedMathRandom(long seed) throws Exception {
        // A first call makes the JDK set up its holder class, so the generator field is filled
        // before it is read.
        Math.random();
        Field generator = Class.forName("java.lang.Math$RandomNumberGeneratorHolder").getDeclaredField("randomNumberGenerator");
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        // The field is private inside java.base, so its value is read through Unsafe, by its
        // static base and offset, instead of through setAccessible on it.
        Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        Object base = unsafeClass.getMethod("staticFieldBase", Field.class).invoke(unsafe, generator);
        // With base and offset, getObject returns the generator itself, and setSeed on it fixes
        // what later Math.random calls return.
        long offset = (long) unsafeClass.getMethod("staticFieldOffset", Field.class).invoke(unsafe, generator);
        ((Random) unsafeClass.getMethod("getObject", Object.class, long.class).invoke(unsafe, base, offset)).setSeed(seed);
    }
}
