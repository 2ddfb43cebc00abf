/*
 * Robolectric tests that drive the app from its launch through the circle menu into the
 * congratulations, settings and subscription screens, then check views, started intents, toasts,
 * dialogs and scheduled alarms. Each test gets the list screen from startToList, opens a screen
 * with menuItem, and builds the intent that screen started into a live activity with open. setUp
 * records every activity created, so returnTo can find the list instance built after a settings
 * change. After each interaction, idle advances the main looper one second so posted and
 * short-delayed work runs before assertions.
 */
package hidd.lab.franky;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ramotion.circlemenu.CircleMenuView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import hidd.lab.franky.billing.PlayBilling;
import hidd.lab.franky.congrat.CongratView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Congratulations, settings and the subscription screen, each reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CongratSettingsSubscribeTest {
    /**
     * Child positions inside the circle menu. menuItem first taps the last child to open the menu,
     * then taps the child at one of these indices.
     */
    private static final int MENU_PREMIUM = 2, MENU_SETTINGS = 3, MENU_CONGRATS = 4;
    private Application app;
    /**
     * Every activity created during the test, in creation order. returnTo takes the last
     * ListMainView from it as the list currently shown.
     */
    private final List<Activity> created = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a user who has finished the onboarding
        app.getSharedPreferences(app.getPackageName() + "_first_run_key", 0).edit()
                .putBoolean("hidden.lab.franky.glitchIS_FIRST_APP_RUN_WELCOME", true).commit();
        // Only creation is recorded. That is enough to detect a list screen built anew behind the
        // test's back, since no other call hands that new instance to the test.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { created.add(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    @After
    public void tearDown() {
        // storePurchases is a static list, so it outlives a single test; clearing it keeps the
        // purchase added by the paid test from making every later test subscribed.
        BillingClient.storePurchases.clear();
    }

    // ---- congratulations

    @Test
    public void congratulationsFillSendAndLoadOthers() throws Exception {
        CongratView congrat = open(menuItem(startToList(), MENU_CONGRATS), CongratView.class);
        RecyclerView rv = congrat.findViewById(R.id.rv_congrat);
        TextView text = congrat.findViewById(R.id.multi_complete_congrat_text);
        List<String> first = shown(rv);
        // Sixteen rows means fifteen congratulations plus a final button row; shown reads that
        // last row's button text, which is why index 15 holds the load-others label.
        assertEquals(16, first.size());
        assertEquals(congrat.getString(R.string.load_others), first.get(15));
        List<String> regular = Arrays.asList(congrat.getResources().getStringArray(R.array.regular_congrats));
        assertTrue(regular.containsAll(first.subList(0, 15)));
        // distinct() proves the fifteen texts are drawn without repeats from the regular array,
        // not merely from it.
        assertEquals(15, first.subList(0, 15).stream().distinct().count());

        // With nothing chosen, send must refuse with a toast and start no activity at all.
        congrat.findViewById(R.id.send).performClick();
        assertEquals(congrat.getString(R.string.warn_congrat_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Tapping a row copies its text into the text field, and that same text is what send puts
        // into the ACTION_SEND intent wrapped in a chooser.
        row(rv, 3).performClick();
        assertEquals(first.get(3), text.getText().toString());
        congrat.findViewById(R.id.send).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(first.get(3), send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        // Row 15 is the load-others button; tapping it must give a new batch of sixteen rows that
        // differs from the first, still drawn from the regular texts.
        row(rv, 15).performClick();
        idle();
        List<String> second = shown(rv);
        assertEquals(16, second.size());
        assertNotEquals(first, second);
        assertTrue(regular.containsAll(second.subList(0, 15)));
    }

    @Test
    public void paidCongratulationsIncludePremiumTexts() throws Exception {
        // Adding an acknowledged purchase to the shared store list before launch makes the app see
        // an active subscription; the second constructor argument is the signature, left empty.
        BillingClient.storePurchases.add(new Purchase(
                "{\"productId\":\"birthday_planner_subscription_test\",\"purchaseToken\":\"t1\",\"acknowledged\":true}", ""));
        CongratView congrat = open(menuItem(startToList(), MENU_CONGRATS), CongratView.class);
        RecyclerView rv = congrat.findViewById(R.id.rv_congrat);
        List<String> premium = Arrays.asList(congrat.getResources().getStringArray(R.array.premium_congrats));
        boolean seen = false;
        // A single batch may hold no premium text, so up to four batches are checked, loading the
        // next one each round and stopping as soon as one is seen.
        for (int i = 0; i < 4 && !seen; i++) {
            for (String s : shown(rv)) seen |= premium.contains(s);
            row(rv, 15).performClick();
            idle();
        }
        assertTrue(seen);
    }

    // ---- settings

    @Test
    public void languageAndThemeRestartTheScreenAndTheListIsRebuilt() throws Exception {
        ListMainView list = startToList();
        SettingsView settings = open(menuItem(list, MENU_SETTINGS), SettingsView.class);
        // Choosing a language finishes the settings screen and starts a fresh one, whose
        // preference title and popup drawable are then read from the new instance.
        choose(fragment(settings), R.string.settings_language_key, "ru");
        assertTrue(settings.isFinishing());
        SettingsView russian = open(shadowOf(app).getNextStartedActivity(), SettingsView.class);
        assertEquals("Язык", fragment(russian).findPreference("language").getTitle().toString());
        assertEquals(R.drawable.bck_gift_popup_dark, themeAttr(russian));
        // The list must also be rebuilt so its strings come from the new language.
        list = returnTo(list);
        assertEquals("Поздравления", list.getString(R.string.congrat_title));

        // A plain tap on the theme entry toggles it, restarting settings again with the light
        // popup drawable, and the rebuilt list resolves the same attribute.
        tap(fragment(russian), R.string.settings_theme_key);
        assertTrue(russian.isFinishing());
        SettingsView light = open(shadowOf(app).getNextStartedActivity(), SettingsView.class);
        assertEquals(R.drawable.bck_gift_popup_light, themeAttr(light));
        assertEquals(R.drawable.bck_gift_popup_light, themeAttr(returnTo(list)));
    }

    @Test
    public void twoColumnsGiveATwoColumnList() throws Exception {
        ListMainView list = startToList();
        // The list starts with a one-column grid.
        assertEquals(1, ((GridLayoutManager) ((RecyclerView) list.findViewById(R.id.card_list)).getLayoutManager()).getSpanCount());
        SettingsView settings = open(menuItem(list, MENU_SETTINGS), SettingsView.class);
        tap(fragment(settings), R.string.settings_column_count_key);
        // Unlike language and theme, the column setting does not finish the settings screen; only
        // the list is rebuilt, now with two columns.
        assertFalse(settings.isFinishing());
        ListMainView rebuilt = returnTo(list);
        assertEquals(2, ((GridLayoutManager) ((RecyclerView) rebuilt.findViewById(R.id.card_list)).getLayoutManager()).getSpanCount());
    }

    @Test
    public void daysAndHourReArmTheirAlarms() throws Exception {
        SettingsView settings = open(menuItem(startToList(), MENU_SETTINGS), SettingsView.class);
        AlarmManager am = settings.getSystemService(AlarmManager.class);
        // Picking the in-advance value stores it and re-arms the in-advance alarm, expected at
        // 9:30.
        choose(fragment(settings), R.string.settings_notifications_in_advance_key, "7_3");
        assertEquals("7_3", Helper.getSP(app, "notifications_in_advance", ""));
        assertAlarmAt(am, "ACTION_DAILY_IN_ADVANCE", 9, 30);

        // Choosing hour 18 moves both daily alarms: the birthday one to 18:00 and the in-advance
        // one to 18:30, keeping its half-hour offset.
        choose(fragment(settings), R.string.settings_time_for_notifications_in_advance_key, "18");
        assertAlarmAt(am, "ACTION_DAILY_BIRTHDAY", 18, 0);
        assertAlarmAt(am, "ACTION_DAILY_IN_ADVANCE", 18, 30);
    }

    @Test
    public void settingsEntriesOpenWhatTheyName() throws Exception {
        ListMainView list = startToList();
        SettingsView settings = open(menuItem(list, MENU_SETTINGS), SettingsView.class);
        SettingsFragment f = fragment(settings);

        tap(f, R.string.settings_premium_key);
        // The premium entry starts the subscription screen.
        assertStarted(ActivitySubscribe.class, shadowOf(app).getNextStartedActivity());

        tap(f, R.string.settings_backup_key);
        AlertDialog backup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(HtmlCompat.fromHtml(settings.getString(R.string.backup_dialog_text), HtmlCompat.FROM_HTML_MODE_LEGACY).toString(),
                ((TextView) backup.findViewById(android.R.id.message)).getText().toString());
        // The backup dialog's neutral button leads to the system privacy settings.
        backup.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(Settings.ACTION_PRIVACY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        tap(f, R.string.settings_about_us_key);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(HtmlCompat.fromHtml(settings.getString(R.string.about_us_dialog_text), HtmlCompat.FROM_HTML_MODE_LEGACY).toString(),
                ((TextView) about.findViewById(android.R.id.message)).getText().toString());
        about.dismiss();

        tap(f, R.string.settings_import_contacts_key);
        // The import entry needs permissions first; once they are granted, the import screen
        // starts and settings finishes.
        AppStart.grantRequestedPermissions(app, settings);
        assertStarted(ContactImportViewStartScreen.class, shadowOf(app).getNextStartedActivity());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void writeToUsOpensAMailAppOrNamesTheAddress() throws Exception {
        SettingsView settings = open(menuItem(startToList(), MENU_SETTINGS), SettingsView.class);
        // With no activity able to handle a mailto intent, nothing starts and a toast names the
        // feedback address instead.
        tap(fragment(settings), R.string.settings_write_us_key);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(settings.getString(R.string.warn_write_us_no_activity_to_handle, "feedback@app-mail.example"),
                ShadowToast.getTextOfLatestToast());

        // Registering an activity with a SENDTO filter for the mailto scheme and the default
        // category lets the second tap resolve, so a mail intent starts.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        pm.addIntentFilterForActivity(mail, filter);
        tap(fragment(settings), R.string.settings_write_us_key);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto", intent.getData().getScheme());
        // The address is URL-encoded, so the @ appears as %40, and a subject query follows it.
        assertTrue(intent.getData().toString().startsWith("mailto:feedback%40app-mail.example?subject="));
    }

    // ---- subscription screen

    @Test
    public void subscriptionShowsThePriceRunsThePurchaseAndStaysUnpaid() throws Exception {
        ActivitySubscribe sub = open(menuItem(startToList(), MENU_PREMIUM), ActivitySubscribe.class);
        // The price query answers in this environment, so after idling the price shows a value
        // containing 1.99 and the loading panel is hidden.
        idle();
        String price = ((TextView) sub.findViewById(R.id.sub_price)).getText().toString();
        assertNotEquals(PlayBilling.NA, price);
        assertTrue(price, price.contains("1.99"));
        assertEquals(View.GONE, sub.findViewById(R.id.loadingPanel).getVisibility());

        int toasts = ShadowToast.shownToastCount();
        // The subscribe click shows no toast and sets the not-purchased flag, and the screen stays
        // open.
        sub.findViewById(R.id.btn_subscribe).performClick();
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(Helper.getSP(app, "hidden.lab.franky.glitchIS_SUB_NOT_PURCHASED", false));
        assertFalse(sub.isFinishing());

        sub.findViewById(R.id.how_to_cancel_subscription).performClick();
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https", help.getData().getScheme());
        // The cancellation help link carries the language in its hl query parameter, here en.
        assertEquals("en", help.getData().getQueryParameter("hl"));
        sub.findViewById(R.id.privacy_policy).performClick();
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https", privacy.getData().getScheme());

        sub.findViewById(R.id.sub_close).performClick();
        assertTrue(sub.isFinishing());
    }

    /** Play's price query that never answers, as with no internet. */
    @Implements(BillingClient.class)
    public static class ShadowBillingOffline {
        /**
         * An empty body means the listener is never called, so the screen can only leave its
         * loading state through its own timeout.
         */
        @Implementation
        protected void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        }
    }

    @Test
    @Config(shadows = ShadowBillingOffline.class)
    public void noPriceGivesTheNoInternetState() throws Exception {
        ActivitySubscribe sub = open(menuItem(startToList(), MENU_PREMIUM), ActivitySubscribe.class);
        // While no price has arrived, the loading panel is visible.
        assertEquals(View.VISIBLE, sub.findViewById(R.id.loadingPanel).getVisibility());
        // Eleven seconds of looper time must be enough for the screen to give up waiting; it then
        // hides the panel, shows the not-available price and the no-internet toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.GONE, sub.findViewById(R.id.loadingPanel).getVisibility());
        assertEquals(PlayBilling.NA, ((TextView) sub.findViewById(R.id.sub_price)).getText().toString());
        assertEquals(sub.getString(R.string.no_internet_error), ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // Without a price, subscribe only repeats the no-internet toast, exactly one more toast.
        sub.findViewById(R.id.btn_subscribe).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(sub.getString(R.string.no_internet_error), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers

    private static void idle() {
        // Runs all tasks due within the next second of looper time; longer delays, such as the
        // offline timeout, need their own idleFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts the app as the launcher does and returns the list, with the screens it started consumed. */
    private ListMainView startToList() throws Exception {
        ListMainView list = null;
        // launch returns the activities the start produced; the last ListMainView among them is
        // kept.
        for (Activity a : AppStart.launch(app)) if (a instanceof ListMainView) list = (ListMainView) a;
        assertNotNull(list);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return list;
    }

    /** Opens the circle menu and taps its item at index; returns the intent it started. */
    private Intent menuItem(Activity screen, int index) {
        CircleMenuView menu = screen.findViewById(R.id.circle_menu);
        // The last child opens the menu; idling lets it open before the item tap.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        idle();
        menu.getChildAt(index).performClick();
        idle();
        // May return null when the tap starts nothing; callers pass it to open, whose
        // assertStarted then fails.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertStarted(Class<?> cls, Intent intent) {
        assertNotNull(intent);
        // Compares class names, so it checks only the target component, not extras or flags.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    private static <T extends Activity> T open(Intent intent, Class<T> cls) {
        assertStarted(cls, intent);
        // setup runs the activity through create, start and resume with the given intent, so the
        // screen sees the same extras the app sent.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    /** The user comes back to the list from another screen: the list that shows then, built anew. */
    private ListMainView returnTo(ListMainView list) {
        // A list still alive is paused and resumed so it can react to changed settings when it
        // resumes; a list already destroyed was replaced by a recreate, so this step is skipped.
        if (!list.isDestroyed()) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
            idle();
        }
        ListMainView shown = null;
        for (Activity a : created) if (a instanceof ListMainView) shown = (ListMainView) a;
        // The shown list must be a different instance, proving it was built anew.
        assertNotSame(list, shown);
        return shown;
    }

    private static int themeAttr(Activity a) {
        TypedValue value = new TypedValue();
        // The true flag follows references, so resourceId is the drawable the current theme
        // assigns to this attribute, which differs between dark and light.
        a.getTheme().resolveAttribute(R.attr.sub_gifts_popup, value, true);
        return value.resourceId;
    }

    private static List<String> shown(RecyclerView rv) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            // The last adapter row is the load-others button and holds its text in button_text;
            // every other row uses congrat_text.
            texts.add(((TextView) row.findViewById(i == rv.getAdapter().getItemCount() - 1 ? R.id.button_text : R.id.congrat_text))
                    .getText().toString());
        }
        return texts;
    }

    private static View row(RecyclerView rv, int position) {
        // Scrolling and idling makes sure the row is laid out, because
        // findViewHolderForAdapterPosition only finds holders that are bound on screen.
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static SettingsFragment fragment(SettingsView settings) {
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Taps the preference row with that key. */
    private static void tap(SettingsFragment f, int keyRes) {
        RecyclerView rv = f.getListView();
        // The preference list adapter implements PreferencePositionCallback, which maps a
        // preference key to its row position.
        int pos = ((PreferenceGroup.PreferencePositionCallback) rv.getAdapter()).getPreferenceAdapterPosition(f.getString(keyRes));
        row(rv, pos).performClick();
        idle();
    }

    /** Taps a list preference and picks the entry of that value in its dialog. */
    private static void choose(SettingsFragment f, int keyRes, String value) {
        tap(f, keyRes);
        ListPreference p = f.findPreference(f.getString(keyRes));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, p.findIndexOfValue(value), 0);
        idle();
    }

    /** The alarm of that action is armed at the next hh:mm. */
    private static void assertAlarmAt(AlarmManager am, String action, int hh, int mm) {
        long now = System.currentTimeMillis();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // Matches the first scheduled alarm whose saved intent action ends with the given
            // name; any later alarm with the same action is ignored.
            if (!shadowOf(alarm.operation).getSavedIntent().getAction().endsWith(action)) continue;
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(action, hh, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(action, mm, at.get(Calendar.MINUTE));
            // The trigger must lie within the next 24 hours, 86,400,000 ms, with one second of
            // slack below now. For example, if now is 10:00, a 9:30 alarm must be the next day's,
            // about 23.5 hours ahead.
            assertTrue(action, alarm.getTriggerAtMs() > now - 1000 && alarm.getTriggerAtMs() <= now + 86_400_000L);
            return;
        }
        // Reached only when no scheduled alarm carries that action.
        fail("no alarm " + action);
    }
}
