/*
 * Robolectric tests that drive the app from its first launch through onboarding into the contact
 * import screen and on to the card list. They check row order and account icons, the free
 * selection limit, select-all with a stored purchase, adding a birthday from the date picker,
 * replacing the import mapping, skipping, saving notes, and the list when contacts permission is
 * refused. Each test first launches the app through openImportFromOnboarding or importAndOpenList.
 * open() then builds the screen the app started last from that same intent, and tap, rows, checked
 * and counter read the import list back. The tests change the static billing purchase store and
 * the default time zone, and put both back after each test.
 */
package hidd.lab.franky;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact import screen and the imported contacts' cards, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp") // tall enough for all eight contact rows of the import screen
public class ContactsTest {
    /**
     * The Robolectric application whose shadow records started activities and granted or denied
     * permissions; every helper reads and clears its queue of started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the instance is built, which is before device() replaces the default, so restore()
     * can put back the zone the run began with.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void device() {
        // The list is filled by an AsyncTask: run it in step with the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Days to a birthday are counted in the phone's zone: one without daylight saving keeps them exact.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        // The purchase list is static and outlives a test, so a purchase added by the paid test
        // would otherwise make later tests see a subscriber.
        BillingClient.storePurchases.clear();
        TimeZone.setDefault(zone);
    }

    @Test
    public void importScreenListsBirthdaysFirstWithAccountIconsAndImportsTheChecked() throws Exception {
        // Rows come in two groups: contacts with a birthday first, then those without, each group
        // by name, ending with the " -" marker that rows() adds for a disabled check box.
        ContactImportViewStartScreen screen = openImportFromOnboarding();
        // Iris (an unsupported account) is left out; Henry has an anniversary, not a birthday.
        assertEquals(Arrays.asList("Anna Berg google", "Ben Carter google", "David Evans phone", "Eva Fischer phone",
                "Grace Hall sim", "Clara Diaz google -", "Frank Gomez sim -", "Henry Ito phone -"), rows(screen));
        // With nothing checked yet, import stays disabled.
        assertFalse(screen.findViewById(R.id.btn_import_contacts).isEnabled());

        tap(screen, "Anna Berg");
        tap(screen, "David Evans");
        // The counter adds the checked rows to the cards already stored, over a limit of eight: no
        // stored cards plus two checks gives "2 / 8".
        assertEquals("2 / 8", counter(screen));
        screen.findViewById(R.id.btn_import_contacts).performClick();

        assertEquals("Contacts imported", ShadowToast.getTextOfLatestToast());
        // Importing writes the checked contacts' ids to the mapping, here Anna's and David's.
        assertEquals(Arrays.asList("1", "4"), ContactImportViewStartScreen.getMappingIds(app));
        assertEquals(ListMainView.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void importedContactShowsInTheListWithAgeAndDaysAndATapOpensIt() throws Exception {
        // Importing one contact gives a list whose only card is that contact, read from row 0 of
        // the card list.
        ListMainView list = importAndOpenList("Anna Berg");
        View row = ((ViewGroup) list.findViewById(R.id.card_list)).getChildAt(0);
        assertEquals(1, list.adapter.getItemCount());
        assertEquals("Anna Berg", text(row, R.id.name));
        assertEquals("20/05/1990", text(row, R.id.birth_date));
        LocalDate today = LocalDate.now(), born = LocalDate.of(1990, 5, 20);
        // Next birthday: the birth date moved to this year, or to the next year if it has already
        // passed. On the day after the birthday, for example, next lands a year on and days is 364
        // or 365.
        LocalDate next = born.withYear(today.getYear());
        if (next.isBefore(today)) next = next.plusYears(1);
        long days = ChronoUnit.DAYS.between(today, next);
        assertEquals(Period.between(born, today).getYears() + " years old", text(row, R.id.year_old));
        // A count of zero must show the birthday text instead of the days left.
        assertEquals(days == 0 ? "Birthday today!" : "Days left: " + days, text(row, R.id.days_to_birthday));

        row.performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        // The tap opens the contact in the system contacts app through a lookup URI: the lookup
        // base, Anna's lookup key, then a trailing segment the test does not fix.
        assertTrue(uri.toString(), uri.toString().startsWith(ContactsContract.Contacts.CONTENT_LOOKUP_URI + "/0r1-2A4C6E/"));
    }

    @Test
    public void unpaidCounterAddsCardsAndTheThirdRefusedTapOpensTheOffer() throws Exception {
        // Four stored cards count against the limit of eight before anything is checked, and an
        // unpaid user gets no select-all box.
        addCards(4);
        ContactImportViewStartScreen screen = openImportFromOnboarding();
        assertEquals("4 / 8", counter(screen));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.select_all_checkbox).getVisibility());
        for (String name : new String[]{"Anna Berg", "Ben Carter", "David Evans", "Eva Fischer"}) tap(screen, name);
        assertEquals("8 / 8", counter(screen));

        // At 8 / 8 a fifth check is refused: two refused taps leave Grace unchecked and start
        // nothing.
        tap(screen, "Grace Hall");
        tap(screen, "Grace Hall");
        assertFalse(checkBox(screen, "Grace Hall").isChecked());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The third refused tap shows the subscription warning and opens the offer, and the
        // counter does not move.
        tap(screen, "Grace Hall");
        assertEquals(app.getString(R.string.warn_subscription), ShadowToast.getTextOfLatestToast());
        assertEquals(ActivitySubscribe.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("8 / 8", counter(screen));

        tap(screen, "Eva Fischer"); // unchecking stays allowed at the limit
        assertEquals("7 / 8", counter(screen));
    }

    @Test
    public void paidSelectAllTogglesEveryContactWithABirthdayPastTheFreeLimit() throws Exception {
        // An acknowledged purchase in the fake store makes the screen act as paid: select-all
        // shows and the limit counter hides.
        BillingClient.storePurchases.add(new Purchase("{\"productId\":\"birthday_planner_subscription_test\","
                + "\"purchaseToken\":\"test\",\"acknowledged\":true}", ""));
        addCards(4);
        ContactImportViewStartScreen screen = openImportFromOnboarding();
        CheckBox selectAll = screen.findViewById(R.id.select_all_checkbox);
        assertEquals(View.VISIBLE, selectAll.getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.checked_counter_tv).getVisibility());

        selectAll.performClick();
        idle();
        // Select-all checks every contact with a birthday (five here), although with the four
        // stored cards that makes nine, past the free limit. Rows without a birthday stay
        // unchecked.
        assertEquals(Arrays.asList("Anna Berg", "Ben Carter", "David Evans", "Eva Fischer", "Grace Hall"), checked(screen));
        assertTrue(selectAll.isChecked());
        selectAll.performClick();
        idle();
        assertEquals(new ArrayList<String>(), checked(screen));
    }

    @Test
    public void contactWithoutBirthdayGetsOneFromTheDatePickerAndIsChecked() throws Exception {
        ContactImportViewStartScreen screen = openImportFromOnboarding();
        // Eva is checked first so the test can show that an earlier check survives the list being
        // rebuilt.
        tap(screen, "Eva Fischer");
        // Clara has no birthday, so tapping her opens a date picker instead of checking her.
        tap(screen, "Clara Diaz");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March and the birthday is saved as
        // "1992-03-08".
        picker.updateDate(1992, 2, 8);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Clara's raw contact id is 3 in the test contacts. data2 = 3 selects an Event row of type
        // birthday (Event.TYPE_BIRTHDAY), and data1 holds its start date.
        try (Cursor event = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"data1"},
                "raw_contact_id = 3 AND mimetype = ? AND data2 = 3", new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE}, null)) {
            assertTrue(event.moveToFirst());
            assertEquals("1992-03-08", event.getString(0));
        }
        assertEquals("The birthday was added to the contact", ShadowToast.getTextOfLatestToast());
        // Clara moves into the birthday group; the contacts checked before keep their checks.
        assertEquals("Clara Diaz google", rows(screen).get(2));
        // checked() reads rows top to bottom, so Clara, now in the birthday group, comes before
        // Eva.
        assertEquals(Arrays.asList("Clara Diaz", "Eva Fischer"), checked(screen));
        assertEquals("2 / 8", counter(screen));
    }

    @Test
    public void importReplacesTheMappingWithTheCheckedContacts() throws Exception {
        ListMainView list = importAndOpenList("Anna Berg", "David Evans");
        ViewGroup menu = list.findViewById(R.id.circle_menu);
        // The centre button is the menu's last child. The ring's buttons only respond once it is
        // open, hence the idle before index 5.
        menu.getChildAt(menu.getChildCount() - 1).performClick(); // the centre button opens the ring
        idle();
        menu.getChildAt(5).performClick(); // contacts
        idle();
        ContactImportViewStartScreen screen = open(ContactImportViewStartScreen.class);
        // Reopened, the import screen pre-checks the mapped contacts. Import is disabled because
        // the selection has not changed yet.
        assertEquals(Arrays.asList("Anna Berg", "David Evans"), checked(screen));
        assertFalse(screen.findViewById(R.id.btn_import_contacts).isEnabled());

        tap(screen, "David Evans");
        tap(screen, "Ben Carter");
        screen.findViewById(R.id.btn_import_contacts).performClick();
        // The new mapping holds the current checks, Anna and Ben, so David's id is dropped rather
        // than kept alongside.
        assertEquals(Arrays.asList("1", "2"), ContactImportViewStartScreen.getMappingIds(app));
    }

    @Test
    public void skipLeadsToTheListWithoutImporting() throws Exception {
        ContactImportViewStartScreen screen = openImportFromOnboarding();
        tap(screen, "Anna Berg");
        screen.findViewById(R.id.btn_skip_import).performClick();
        // Skip finishes the screen and opens the list without saving the checked contact, so the
        // mapping stays empty.
        assertTrue(screen.isFinishing());
        assertEquals(ListMainView.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(new ArrayList<String>(), ContactImportViewStartScreen.getMappingIds(app));
    }

    @Test
    public void contactNotesAndSexComeBackOnTheNextStart() throws Exception {
        ListMainView list = importAndOpenList("Anna Berg");
        View row = ((ViewGroup) list.findViewById(R.id.card_list)).getChildAt(0);
        // The gift button of Anna's card opens the notes dialog, found through its fragment tag.
        row.findViewById(R.id.gift_list).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag(Constants.GNF_TAG);
        ((TextView) dialog.requireView().findViewById(R.id.cgl_gift_notes)).setText("Flowers");
        dialog.requireView().findViewById(R.id.cgl_sex_picker).performClick(); // 1 (default) -> 0
        // Cancelling the dialog, with no save button pressed, still stores the notes and sex, as
        // the next start shows.
        dialog.requireDialog().cancel();
        idle();

        // A fresh launch builds a new list from storage, so the values seen there are the
        // persisted ones.
        Card anna = listAtNextStart().adapter.getCards().get(0);
        assertEquals("Anna Berg", anna.getName());
        assertEquals("Flowers", anna.getGiftList());
        assertEquals(0, anna.getSex());
    }

    @Test
    public void withTheContactsPermissionRefusedTheListShowsTheCardsAlone() throws Exception {
        addCards(1);
        // While contacts are readable, the list merges the imported contact with the stored card.
        // names() sorts them, so the order is fixed.
        assertEquals(Arrays.asList("Anna Berg", "Card 1"), names(importAndOpenList("Anna Berg")));
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Once permission is denied, the next start lists only the card from the app's own
        // database.
        assertEquals(Arrays.asList("Card 1"), names(listAtNextStart()));
    }

    // --- the user's way through the app

    private static void idle() {
        // Runs main-looper tasks due in the next three seconds, covering posted and delayed UI
        // work, so each click's effects land before the test reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** First start: onboarding's five slides, Next on the last asks for contacts (allowed) and opens the import screen. */
    private ContactImportViewStartScreen openImportFromOnboarding() throws Exception {
        // On a first start the tests treat the last screen launched as the onboarding screen.
        List<Activity> screens = AppStart.launch(app);
        Activity welcome = screens.get(screens.size() - 1);
        // Five Next taps pass the five slides, and the last tap asks for contacts permission.
        for (int i = 0; i < 5; i++) {
            welcome.findViewById(R.id.btn_next).performClick();
            idle();
        }
        AppStart.grantRequestedPermissions(app, welcome);
        // Granting permission makes onboarding start the import screen, which open() then builds.
        return open(ContactImportViewStartScreen.class);
    }

    private ListMainView importAndOpenList(String... names) throws Exception {
        ContactImportViewStartScreen screen = openImportFromOnboarding();
        // Each name is tapped once, which checks a row with a birthday.
        for (String name : names) tap(screen, name);
        screen.findViewById(R.id.btn_import_contacts).performClick();
        ListMainView list = open(ListMainView.class);
        shadowOf(app).clearNextStartedActivities(); // the subscription offer of a new app open
        return list;
    }

    private ListMainView listAtNextStart() throws Exception {
        shadowOf(app).clearNextStartedActivities();
        // A launch may start several screens, so the first ListMainView among them is returned.
        for (Activity screen : AppStart.launch(app)) if (screen instanceof ListMainView) return (ListMainView) screen;
        throw new AssertionError("no list at the start");
    }

    /** Opens the screen that the app started last, as the system would. */
    private <T extends Activity> T open(Class<T> type) {
        // The started intent must be for the expected class. Clearing the queue leaves later
        // nextStarted() calls to see only intents started after this screen.
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        shadowOf(app).clearNextStartedActivities();
        // The screen is built with the intent that started it, so its extras arrive. setup() runs
        // it through create, start and resume.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Writes cards straight into the database's cards table, named "Card 1" to "Card <count>",
     * each born on 1 January 2000 in the dd/MM/yyyy form the list reads.
     */
    private void addCards(int count) {
        for (int i = 1; i <= count; i++) {
            ContentValues card = new ContentValues();
            card.put("name", "Card " + i);
            card.put("birth_date", "01/01/2000");
            card.put("path_to_image", "");
            card.put("gift_list", "");
            card.put("sex", 0);
            new HelperDB(app).getWritableDatabase().insert("cards", null, card);
        }
    }

    /**
     * performItemClick goes through the ListView's item click listener, the same path a finger tap
     * on the row takes, rather than toggling the check box directly.
     */
    private void tap(ContactImportViewStartScreen screen, String name) {
        ListView list = screen.findViewById(R.id.list_view_import_contacts);
        View row = row(screen, name);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /**
     * Only laid-out children are searched, so the name must belong to a row that is on screen. The
     * tall display qualifier keeps all eight rows laid out.
     */
    private View row(ContactImportViewStartScreen screen, String name) {
        ListView list = screen.findViewById(R.id.list_view_import_contacts);
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.contact_name).equals(name)) return list.getChildAt(i);
        throw new AssertionError("no row " + name);
    }

    private CheckBox checkBox(ContactImportViewStartScreen screen, String name) {
        return row(screen, name).findViewById(R.id.contact_checkbox);
    }

    /** Each row: name, account icon, and " -" when it has no birthday (check box disabled). */
    private List<String> rows(ContactImportViewStartScreen screen) {
        ListView list = screen.findViewById(R.id.list_view_import_contacts);
        // All rows must be laid out, or rows() would miss the off-screen ones.
        assertEquals(list.getCount(), list.getChildCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The icon's colour is compared with the colour of each of the three account
            // drawables, and "?" marks an icon that matches none.
            int icon = colour(((ImageView) row.findViewById(R.id.contact_type)).getDrawable());
            String account = icon == colour(app.getDrawable(R.drawable.icon_google_contacts)) ? "google"
                    : icon == colour(app.getDrawable(R.drawable.icon_sdcard)) ? "phone"
                    : icon == colour(app.getDrawable(R.drawable.icon_sim)) ? "sim" : "?";
            rows.add(text(row, R.id.contact_name) + " " + account
                    + (row.findViewById(R.id.contact_checkbox).isEnabled() ? "" : " -"));
        }
        return rows;
    }

    /** The account icons are plain shapes told apart by their colour. */
    private static int colour(Drawable icon) {
        // A drawable that is not a GradientDrawable fails here with a ClassCastException.
        return ((GradientDrawable) icon).getColor().getDefaultColor();
    }

    private List<String> checked(ContactImportViewStartScreen screen) {
        ListView list = screen.findViewById(R.id.list_view_import_contacts);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            if (((CheckBox) list.getChildAt(i).findViewById(R.id.contact_checkbox)).isChecked())
                names.add(text(list.getChildAt(i), R.id.contact_name));
        return names;
    }

    private static String counter(ContactImportViewStartScreen screen) {
        // Reads the "checked / limit" text exactly as shown.
        return ((TextView) screen.findViewById(R.id.checked_counter_tv)).getText().toString();
    }

    private static List<String> names(ListMainView list) {
        List<String> names = new ArrayList<>();
        for (Card card : list.adapter.getCards()) names.add(card.getName());
        // Sorted so the expected list does not depend on the order the card list uses.
        java.util.Collections.sort(names);
        return names;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
