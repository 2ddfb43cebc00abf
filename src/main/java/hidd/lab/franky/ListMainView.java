/*
 * Shows a grid of birthday cards built from the local "cards" database plus birthday events of
 * mapped phone contacts, and reloads that list whenever the screen resumes or its observer fires.
 * onCreate wires the views, adapter, swipe handling, delayed billing setup and the circle menu;
 * onResume registers with ObserverReduce and starts a CardFiller, and onStop unregisters.
 * CardFiller runs fillCards off the main thread, which builds, merges and sorts Card objects, then
 * swaps the result into the adapter on the main thread. Shared preference flags set by other
 * screens are read and cleared in onResume to recreate the screen, hide the ad view or ask for a
 * review.
 */
package hidd.lab.franky;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ramotion.circlemenu.CircleMenuView;

import hidd.lab.franky.billing.PlayBilling;
import hidd.lab.franky.locale.BaseActivity;
import hidd.lab.franky.locale.LocaleManager;
import hidd.lab.franky.utils.BRDateUtils;
import hidd.lab.franky.utils.BRImageUtils;
import hidd.lab.franky.utils.Review;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * ListMainView is the activity with the recyclerView of cards.
 */

public class ListMainView extends BaseActivity implements ListObserver {
    /**
     * Becomes true on the first back press while the menu is closed; a second press before the
     * 2000 ms reset in onBackPressed closes the activity.
     */
    public boolean BackPressedOnce = false;
    /**
     * Replaced as a whole by CardFiller.onPostExecute rather than edited in place, and handed to
     * the adapter again through setCards each time.
     */
    public ArrayList<Card> cards;
    public CardListAdapter adapter;
    public RecyclerView recyclerView;
    public Button importContacts;
    public ConstraintLayout root;
    public TextView recyclerViewLoadingText;
    public HelperUndoButton helperUndoButton;
    public PlayBilling playBilling;
    /**
     * Attached in onCreate and detached in onDestroy; the import button and requestContactsForMenu
     * both route contact requests through it, and permission results are forwarded to it.
     */
    RightPresenter presenter;
    private CircleMenuView menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Helper.setCustomTheme(this);
        setContentView(R.layout.activity_card);

        // Edge-to-edge for Android 15+ (API 35+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // On API 35 and up the window no longer fits system windows, so the listener pads the
            // content view by the system bar insets to keep cards out from under the status and
            // navigation bars; returning the insets unconsumed lets child views receive them as
            // well.
            getWindow().setDecorFitsSystemWindows(false);
            View contentView = findViewById(android.R.id.content);
            ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            });
        }

        overridePendingTransition(R.anim.left_back_in, R.anim.left_back_out);

        presenter = new RightPresenter();
        presenter.attachView(this);

        root = findViewById(R.id.card_activity_parent);
        importContacts = findViewById(R.id.main_empty_import);
        recyclerViewLoadingText = findViewById(R.id.recycler_loading_tv);
        menu = findViewById(R.id.circle_menu);
        cards = new ArrayList<>();
        recyclerView = findViewById(R.id.card_list);

        // Tapping a card opens EditCardView with every stored field of that card passed as extras
        // through showEditActivity.
        this.adapter = new CardListAdapter(ListMainView.this, cards, (card, card_item_view) -> {
            showEditActivity(card.getId(), card.getName(), card.getBirthDate(),
                    card.getPathToImage(), card.getMsgTimeHour(),
                    card.getMsgTimeMin(), card.getGiftList(), card.isRmdUiEnabled(), card.getSex());
        });
        recyclerView.setAdapter(this.adapter);

        // Keeps the import-contacts button in step with the list as rows come and go: it is hidden
        // once a row attaches while the adapter holds items, and shown again when a detach leaves
        // the adapter empty, for example after the last card is swiped away.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                if (adapter.getItemCount() > 0) {
                    importContacts.setVisibility(View.GONE);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                if (adapter.getItemCount() == 0) {
                    importContacts.setVisibility(View.VISIBLE);
                }
            }
        });

        // The column count comes from the user's settings preference, so a settings change only
        // takes effect once the activity is recreated, which onResume does on return from
        // settings.
        int spanCount = Helper.getColumnsCount(
                Helper.getSP(this, getResources().getString(R.string.settings_column_count_key), false));
        GridLayoutManager gridLayout = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(gridLayout);
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        if (simpleItemAnimator != null) {
            // With change animations off, updated rows are redrawn in place instead of
            // cross-fading between old and new views.
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }

        helperUndoButton = new HelperUndoButton();
        // Swipe handling and the undo button act on the same adapter that CardFiller later
        // refills.
        helperUndoButton.addOnSwipeListenerToItem(ListMainView.this, recyclerView, adapter);
        Helper.createNotificationChannels(ListMainView.this);
        // The first-run flag lives in a separate preference file; FRInit runs once and the flag is
        // then written so later launches skip it.
        boolean isTutorialShown = Helper.getSPFirstRunFile(this, Constants.IS_FIRST_APP_RUN, false);

        if (!isTutorialShown) {
            new FRInit().init(ListMainView.this);
            Helper.setSPFirstRunFile(this, Constants.IS_FIRST_APP_RUN, true);
        }

        // Billing is set up 2000 ms after onCreate on the main looper, so playBilling stays null
        // until this runnable has run.
        new Handler().postDelayed(() -> {
            Helper.setSP(this, Constants.IS_SUB_NOT_PURCHASED, true);
            playBilling = PlayBilling.getInstance();
            playBilling.initBilling(ListMainView.this);
        }, 2000);

        initMenuEventListener(menu);

        // Read and cleared by CardFiller.onPostExecute so the layout entry animation plays only on
        // the first load after the activity is created, not on every resume.
        Helper.setSP(this, Constants.IS_AFTER_ON_CREATE_CALL, true);
        Helper.clickCloseCircleMenuWorkaround(menu);

        int appOpenedCounter = Helper.getSP(ListMainView.this, Constants.APP_OPEN_COUNTER, 0);
        int subscriptionOpenedCounter = Helper.getSP(ListMainView.this, Constants.SUB_SCREEN_OPENED_FROM_MAIN_SCREEN_COUNTER, 0);

        // Opens the premium screen automatically when the stored app-open counter is ahead of the
        // counter saved at the last automatic opening, then copies the current value across.
        // Example: opens 5 and saved 4 opens the screen and saves 5; on the next pass both are 5
        // and nothing happens until the open counter grows again.
        if (appOpenedCounter > subscriptionOpenedCounter) {
            menu.getEventListener().onButtonClickAnimationEnd(menu, Constants.MENU_PREMIUM);
            Helper.setSP(ListMainView.this, Constants.SUB_SCREEN_OPENED_FROM_MAIN_SCREEN_COUNTER, Helper.getSP(ListMainView.this, Constants.APP_OPEN_COUNTER, 0));
        }
    }

    @Override
    public void requestContactsForMenu() {
        presenter.requestContact();
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.left_back_in, R.anim.left_back_out);
        // ObserverReduce keeps only the first observer it is given, so the unregister in onStop is
        // what lets a newly created instance of this screen register later.
        ObserverReduce.getInstance().registerObserver(this);
        importContacts.setClickable(true);
        // The listener is set here and removed in onPause, so the import button only reacts while
        // the activity is in the foreground.
        importContacts.setOnClickListener(v -> presenter.requestContact());

        // Every resume reloads the cards, which picks up edits made on other screens.
        onTriggered();

        if (Helper.getSP(ListMainView.this, Constants.BACK_FROM_SETTINGS_MAIN, false)) {
            // The flag is cleared before recreate so the recreated activity's own onResume does
            // not recreate it again.
            Helper.setSP(ListMainView.this, Constants.BACK_FROM_SETTINGS_MAIN, false);
            recreate();
            overridePendingTransition(0, R.anim.recreate_exit);
        }

        if (Helper.getSP(ListMainView.this, Constants.BACK_WITH_SUBSCRIPTION, false)) {
            Helper.setSP(ListMainView.this, Constants.BACK_WITH_SUBSCRIPTION, false);
            // Hides the ad view once a subscription has been bought on another screen.
            findViewById(R.id.adView).setVisibility(View.GONE);
        }

        if (Helper.getSP(ListMainView.this, Constants.BACK_AFTER_ADD_REVIEW, false)) {
            Helper.setSP(ListMainView.this, Constants.BACK_AFTER_ADD_REVIEW, false);
            // Both review flags are cleared first so the review request happens once per return
            // from the screen that set the flag.
            Review.requestReview(ListMainView.this, cards);
        }

        if (Helper.getSP(ListMainView.this, Constants.BACK_AFTER_CONTACTS_REVIEW, false)) {
            Helper.setSP(ListMainView.this, Constants.BACK_AFTER_CONTACTS_REVIEW, false);
            Review.requestReview(ListMainView.this, cards);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        importContacts.setClickable(false);
        importContacts.setOnClickListener(null);
        // Pulls the circle menu back so it is closed when the user comes back.
        animateMoveMenuBack(menu);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the observer slot so ObserverReduce no longer calls into this activity while it
        // is stopped.
        ObserverReduce.getInstance().unregisterObserver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.onRequestPermission(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open circle menu; only with the menu closed does the
        // press-twice-to-exit logic apply.
        boolean isMenuOpened = Helper.getSP(this, Constants.IS_MENU_OPENED, false);
        if (isMenuOpened) {
            animateMoveMenuBack(menu);
        } else {
            if (BackPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.BackPressedOnce = true;
            Toast.makeText(this, R.string.back_to_exit, Toast.LENGTH_SHORT).show();
            // The flag resets after 2000 ms, so the two presses must come within that window.
            new Handler().postDelayed(() -> BackPressedOnce = false, 2000);
        }
    }

    @Override
    public void onTriggered() {
        // Static nested AsyncTask holding only a weak reference, so the activity is not leaked
        new CardFiller(this).execute();
    }

    /**
     * Toggled by CardFiller, which makes an open gift-notes dialog non-cancellable while cards are
     * loading and cancellable again once they are shown; nothing happens if no dialog with that
     * tag is attached.
     */
    public void setFragmentCancellableIfExists(boolean value) {
        FragmentManager fm = getSupportFragmentManager();
        DialogGiftNotesFragment fragment = (DialogGiftNotesFragment) fm.findFragmentByTag(Constants.GNF_TAG);
        if (fragment != null) {
            fragment.setCancelable(value);
        }
    }

    /**
     * Runs on CardFiller's background thread and returns a new list: local cards first, then
     * birthday events of contacts whose raw contact ids are stored in the mapping database, all
     * sorted together at the end.
     */
    ArrayList<Card> fillCards() {
        ArrayList<Card> localCardsList = new ArrayList<>();
        HelperDB dbHelper = new HelperDB(this);
        // This database stays open through the contact lookup and is closed only after it.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Cursor to read local user data from db
        Cursor cursor = db.query("cards", null, null, null, null, null, null);

        // Column indexes are resolved once before the loop and reused for every row.
        int idColIndex = cursor.getColumnIndex("id");
        int nameColIndex = cursor.getColumnIndex("name");
        int bd_dateColIndex = cursor.getColumnIndex("birth_date");
        int image_uriColIndex = cursor.getColumnIndex("path_to_image");
        int rmdHourColIndex = cursor.getColumnIndex("rmd_hour");
        int rmdMinColIndex = cursor.getColumnIndex("rmd_min");
        int giftListColIndex = cursor.getColumnIndex("gift_list");
        int rmdUiEnabledColIndex = cursor.getColumnIndex("rmd_ui_enabled");
        int genderColIndex = cursor.getColumnIndex("sex");

        if (cursor.moveToFirst()) {
            do {
                int daysToBirthday = BRDateUtils.daysLeft(cursor.getString(bd_dateColIndex));
                // A local card carries no contact URI and the invisible indicator icon; its photo
                // bitmap is loaded from the file path stored in path_to_image, and the age,
                // day-count text and background are all derived from the stored birth date.
                localCardsList.add(new Card(
                        cursor.getInt(idColIndex),
                        cursor.getString(nameColIndex),
                        cursor.getString(bd_dateColIndex),
                        daysToBirthday,
                        cursor.getString(image_uriColIndex),
                        cursor.getInt(rmdHourColIndex),
                        cursor.getInt(rmdMinColIndex),
                        cursor.getString(giftListColIndex),
                        cursor.getInt(rmdUiEnabledColIndex),
                        cursor.getInt(genderColIndex),
                        false,
                        null,
                        BRImageUtils.createBitmapFromUri(
                                this, Uri.fromFile(new File(cursor.getString(image_uriColIndex)))),
                        getAgeRes(BRDateUtils.calculateAge(cursor.getString(bd_dateColIndex))),
                        getDaysToBdRes(BRDateUtils.daysLeft(cursor.getString(bd_dateColIndex))),
                        getContactIndicator(false, null),
                        getGiftIdeasStatus(cursor.getString(giftListColIndex)),
                        getBackgroundRes(BRDateUtils.daysLeft(cursor.getString(bd_dateColIndex))))
                );
            } while (cursor.moveToNext());
        }

        // Close first cursor
        cursor.close();

        HelperDBContactsMapping dbHelperContactsMapping = new HelperDBContactsMapping(this);
        SQLiteDatabase contactsMappingDb = dbHelperContactsMapping.getReadableDatabase();

        // Cursor to read contact mapping ids from db
        cursor = contactsMappingDb.query("contact_mapping", null, null, null, null, null, null);
        // Collects the mapped raw contact ids into one comma-separated list; rows "12" and "40"
        // give "12,40," and the trailing comma is stripped below, leaving "12,40" for the IN
        // clause of the contacts query.
        StringBuilder contactMappingIds = new StringBuilder();
        int cmIdIndex = cursor.getColumnIndex("cm_id");

        // Read all contact ids from contacts mapping database
        if (cursor.moveToFirst()) {
            do {
                contactMappingIds.append(cursor.getString(cmIdIndex)).append(",");
            } while (cursor.moveToNext());
        }

        // Close second cursor
        if (cursor != null) {
            cursor.close();
        }
        contactsMappingDb.close();

        // Get string from appended ids and remove last comma
        String finalContactMappingIds = contactMappingIds.toString();
        finalContactMappingIds = finalContactMappingIds.replaceAll(",$", "");

        // Contacts are read only when both read and write contacts permissions are granted
        int permReadContact = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int permWriteContact = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
        Cursor listContactsCursor = null;

        // If either contacts permission is missing, the contacts step is skipped and only local
        // cards are returned.
        if (permReadContact == PackageManager.PERMISSION_GRANTED &&
                permWriteContact == PackageManager.PERMISSION_GRANTED) {

            try {
                ContentResolver contentResolver = getContentResolver();

                // Basic contact information together with the birthday event
                String[] contactsMainContentProjection = new String[]{
                        ContactsContract.Data._ID,                                  // [0]
                        ContactsContract.Data.LOOKUP_KEY,                           // [1]
                        ContactsContract.Data.RAW_CONTACT_ID,                       // [2]
                        ContactsContract.Data.DISPLAY_NAME_PRIMARY,                 // [3]
                        ContactsContract.CommonDataKinds.Event.START_DATE,          // [4]
                        ContactsContract.Data.PHOTO_URI,                            // [5]
                        ContactsContract.Data.ACCOUNT_TYPE_AND_DATA_SET             // [6]
                };

                // Birthday events of mapped contacts from the supported account types: Google, Phone, Sim
                String mainContactsSelectOnlyBd = "mimetype = ? AND data2 = 3 AND display_name IS NOT NULL AND display_name != '' AND account_type_and_data_set IN ('com.google','vnd.sec.contact.phone','vnd.sec.contact.sim','com.htc.android.pcsc','com.anddroid.contacts.sim','com.sonyericsson.localcontacts','com.sonyericsson.adncontacts','vnd.tmobileus.contact.phone','com.android.huawei.phone','Local Phone Account') AND raw_contact_id IN ("
                        + finalContactMappingIds + ")";

                // The single argument fills "mimetype = ?" with the Event item type; in
                // ContactsContract, data2 holds Event.TYPE, and 3 is TYPE_BIRTHDAY, so only
                // birthday events match.
                String[] mainContactsWhereArgs = new String[]{
                        ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
                };

                listContactsCursor = contentResolver.query(
                        ContactsContract.Data.CONTENT_URI, contactsMainContentProjection,
                        mainContactsSelectOnlyBd, mainContactsWhereArgs, null);

                if (listContactsCursor != null) {
                    final String START_DATE = ContactsContract.CommonDataKinds.Event.START_DATE;

                    // Rows are read only when the cursor exposes the START_DATE column and holds
                    // at least one row.
                    if (!(listContactsCursor.getColumnIndex(START_DATE) == -1)) {
                        if (listContactsCursor.getCount() > 0) {
                            while (listContactsCursor.moveToNext()) {

                                long contactId = listContactsCursor.getInt(
                                        listContactsCursor.getColumnIndexOrThrow(ContactsContract.Data._ID));

                                String lookupKey = listContactsCursor.getString(
                                        listContactsCursor.getColumnIndexOrThrow(ContactsContract.Data.LOOKUP_KEY));

                                String contactMappingId = listContactsCursor.getString(
                                        listContactsCursor.getColumnIndexOrThrow(ContactsContract.Data.RAW_CONTACT_ID));

                                String personName = listContactsCursor.getString(
                                        listContactsCursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME_PRIMARY));

                                String personBirthdayRaw = listContactsCursor.getString(
                                        listContactsCursor.getColumnIndexOrThrow(START_DATE));

                                String personPhotoUri = listContactsCursor.getString(
                                        listContactsCursor.getColumnIndexOrThrow(ContactsContract.Data.PHOTO_URI));

                                String accountDataSet = listContactsCursor.getString(
                                        listContactsCursor.getColumnIndexOrThrow(ContactsContract.Data.ACCOUNT_TYPE_AND_DATA_SET));

                                // The lookup URI is stored on the Card so the contact can be
                                // opened later.
                                Uri contactUri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
                                String personBirthdayFormatted = BRDateUtils.formatContactDate(personBirthdayRaw);
                                // Gift ideas and gender for a contact are kept in a separate
                                // database keyed by raw contact id; each call opens and closes
                                // that database for one contact.
                                String giftIdeas = getContactGifts(contactMappingId);
                                int personGender = getContactSex(contactMappingId);

                                // Skip contacts whose birthday date could not be formatted
                                if (!personBirthdayFormatted.isEmpty()) {

                                    // Default photo is used if there is no image assigned to contact
                                    if (personPhotoUri == null) {
                                        personPhotoUri = Helper.getDefaultContactImgUri(this).toString();
                                    }

                                    int daysToBirthDay = BRDateUtils.daysLeft(personBirthdayFormatted);
                                    // Contacts have no locally stored image path or reminder
                                    // settings, so null and -1 fill those fields; true plus the
                                    // lookup URI mark the card as a contact, and the indicator
                                    // icon is chosen from the account type.
                                    localCardsList.add(new Card(
                                            // Offset keeps contact ids apart from local card ids
                                            Integer.parseInt(contactMappingId) + Constants.ITEMS_LIMIT_DB_CARD_OPERATIONS,
                                            personName,
                                            personBirthdayFormatted,
                                            daysToBirthDay,
                                            null,
                                            -1,
                                            -1,
                                            giftIdeas,
                                            -1,
                                            personGender,
                                            true,
                                            contactUri,
                                            BRImageUtils.createBitmapFromUri(this, Uri.parse(personPhotoUri)),
                                            getAgeRes(BRDateUtils.calculateAge(personBirthdayFormatted)),
                                            getDaysToBdRes(BRDateUtils.daysLeft(personBirthdayFormatted)),
                                            getContactIndicator(true, accountDataSet),
                                            getGiftIdeasStatus(giftIdeas),
                                            getBackgroundRes(BRDateUtils.daysLeft(personBirthdayFormatted)))
                                    );
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Contacts could not be read, only local cards are shown
            } finally {
                // The contacts cursor is closed both on success and after the swallowed exception.
                if (listContactsCursor != null) {
                    listContactsCursor.close();
                }
            }
        }

        db.close();

        // Cards sort by days left, with ties broken by name. Example: Ann at 3 days, Bob at 3 days
        // and Cid at 0 days sort as Cid, Ann, Bob.
        Collections.sort(localCardsList, (o1, o2) -> {
                    int r;
                    r = o1.getDaysToBirthday() - o2.getDaysToBirthday();
                    if (r == 0) {
                        r = o1.getName().compareTo(o2.getName());
                    }
                    return r;
                }
        );

        return localCardsList;
    }

    /**
     * When several rows share the id, the last one read wins; with no row the result is an empty
     * string, which getGiftIdeasStatus treats as no gift notes.
     */
    private String getContactGifts(String contactMappingId) {
        HelperDBContacts helper = new HelperDBContacts(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] projection = {"cg_gift_list"};

        Cursor cursor = db.query("contact_gifts", projection,
                "cg_id = ?",
                new String[]{contactMappingId}, null, null, null);
        String giftList = "";

        while (cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                giftList = cursor.getString(cursor.getColumnIndexOrThrow(
                        "cg_gift_list"));
            }
        }
        cursor.close();
        db.close();
        return giftList;
    }

    /**
     * With no row for the contact the gender defaults to SEX_FEMALE; otherwise the last matching
     * row's value is used.
     */
    private int getContactSex(String contactMappingId) {
        HelperDBContacts helper = new HelperDBContacts(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] projection = {"cg_sex"};

        Cursor cursor = db.query("contact_gifts", projection,
                "cg_id = ?",
                new String[]{contactMappingId}, null, null, null);
        int sex = Constants.SEX_FEMALE;

        while (cursor.moveToNext()) {
            if (cursor.getCount() > 0) {
                sex = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "cg_sex"));
            }
        }
        cursor.close();
        db.close();
        return sex;
    }

    // If contact, returns google icon or sim icon or sdcard icon etc.
    private int getContactIndicator(boolean isContact, String accountTypeAndDataSet) {
        // Local cards always get the invisible icon, so only contacts show an account badge.
        if (isContact) {
            return getContactTypeResByAccountType(accountTypeAndDataSet);
        } else {
            return R.drawable.icon_invisible_not_contact;
        }
    }

    /**
     * Checks the Google entry first, then the phone and SIM lists; any other account type,
     * including null, falls back to the Google icon.
     */
    private int getContactTypeResByAccountType(String accountTypeAndDataSet) {

        // Encapsulation of comparing account_type_data_set with R.drawables
        if (Constants.ACCOUNT_TYPE_GOOGLE_ACC[0].equals(accountTypeAndDataSet)) {
            return R.drawable.icon_google_main;
        } else {
            for (String data : Constants.ACCOUNT_TYPE_PHONE) {
                if (data.equals(accountTypeAndDataSet)) {
                    return R.drawable.icon_sdcard;
                }
            }

            for (String data : Constants.ACCOUNT_TYPE_SIM) {
                if (data.equals(accountTypeAndDataSet)) {
                    return R.drawable.icon_sim;
                }
            }
            return R.drawable.icon_google_main;
        }
    }

    // If gift list is present we return corresponding icon
    int getGiftIdeasStatus(String giftList) {
        // Null and empty lists both count as having no gift notes.
        if (giftList != null && giftList.length() >= 1) {
            return R.drawable.icon_has_gift_notes;
        } else {
            return R.drawable.icon_has_no_gift_notes;
        }
    }

    private String getDaysToBdRes(int daysToBd) {

        // A birthday today gets its own text; every other day count, positive or negative, is
        // formatted with the days-to-birthday postfix.
        if (daysToBd == 0) {
            return getString(R.string.birthday_today);
        } else if (daysToBd > 0 && daysToBd <= Integer.parseInt(Helper.getSP(this,
                getResources().getString(R.string.settings_notifications_in_advance_key), "").split("_")[0])) {
            return String.format(getString(R.string.days_to_bd_postfix), daysToBd);
        } else {
            return String.format(getString(R.string.days_to_bd_postfix), daysToBd);
        }
    }

    // Birthday today and birthday within the in-advance notification period get their own backgrounds
    private int getBackgroundRes(int daysToBd) {
        // The in-advance threshold is the part of the notifications-in-advance preference before
        // the first underscore, parsed as an integer. Example with threshold 7: 0 days gives the
        // birthday background, 5 days the in-advance one, and 8 days or a negative count the plain
        // one.
        if (daysToBd == 0) {
            return R.drawable.bck_list_element_card_birthday;
        } else if (daysToBd > 0 && daysToBd <= Integer.parseInt(Helper.getSP(this,
                getResources().getString(R.string.settings_notifications_in_advance_key), "").split("_")[0])) {
            return R.drawable.bck_list_element_card_in_advance;
        } else {
            return R.drawable.bck_list_element_card;
        }
    }

    private String getAgeRes(int age) {
        // -2, -1 and 0 are special results of calculateAge with their own texts; any other age is
        // shown as the number followed by the word chosen by getTextYearOld.
        switch (age) {
            case -2:
                return getString(R.string.birthday_undefined);
            case -1:
                return getString(R.string.birthday_in_future);
            case 0:
                return getString(R.string.birthday_less_than_year);
            default:
                return String.format("%s %s", age, getTextYearOld(age));
        }
    }

     /**
      * Picks the singular or plural word for the current app language. English, Spanish and
      * Portuguese use the singular only for 1. Russian and Ukrainian use the plural for 11 to 14,
      * then go by the last digit: 21 gives year_old_postfix, 22 gives year_old_postfix2, 25 gives
      * years_old_postfix. Any other language always gets the plural.
      */
     private String getTextYearOld(int age) {

        String lang = LocaleManager.getLanguage(this);

        switch (lang) {
            case "en":
            case "es":
            case "pt": {
                // Age may be: 0,2,3,4,5..20..100
                if (age == 1) {
                    return getString(R.string.year_old_postfix);
                } else {
                    return getString(R.string.years_old_postfix);
                }
            }
            case "ru":
            case "uk": {
                // Age may be: 0,2,3,4,5..20,21,22..100
                switch (age) {
                    case 11:
                    case 12:
                    case 13:
                    case 14: {
                        return getString(R.string.years_old_postfix);
                    }
                    default: {
                        int lastNumFromAge = age % 10;
                        switch (lastNumFromAge) {
                            case 1: {
                                return getString(R.string.year_old_postfix);
                            }
                            case 2:
                            case 3:
                            case 4: {
                                return getString(R.string.year_old_postfix2);
                            }
                            default: {
                                return getString(R.string.years_old_postfix);
                            }
                        }
                    }
                }
            }
            default:
                return getString(R.string.years_old_postfix);
        }
    }

    public void showEditActivity(int id, String name, String date, String pathToImage, int setHour, int setMin,
                                 String giftList, int isRmdUiEnabled, int sex) {
        // The intent names EditCardView and is limited to this app's own package.
        Intent intent = new Intent(this, EditCardView.class);
        intent.setPackage(getPackageName());
        Bundle extras = new Bundle();
        extras.putInt(Constants.F_ID, id);
        extras.putString(Constants.F_NAME, name);
        extras.putString(Constants.F_BD, date);
        extras.putString(Constants.F_IMG, pathToImage);
        extras.putInt(Constants.F_RMD_TH, setHour);
        extras.putInt(Constants.F_RMD_TM, setMin);
        extras.putString(Constants.F_GIFTS, giftList);
        extras.putInt(Constants.F_IS_RMD_UI_ENABLED, isRmdUiEnabled);
        extras.putInt(Constants.F_SEX, sex);
        intent.putExtras(extras);

        startActivity(intent);
    }

    public void showFragmentToast(String message) {
        // The toast appears 500 ms after the call, on the looper of the calling thread.
        new Handler().postDelayed(() -> Toast.makeText(ListMainView.this, message, Toast.LENGTH_SHORT).show(), 500);
    }

    /**
     * doInBackground builds the list off the main thread and onPostExecute applies it on the main
     * thread; each step checks first that the activity is still alive and not finishing.
     */
    private static class CardFiller extends AsyncTask<Void, Void, Void> {
        private final WeakReference<ListMainView> weakReference;
        private ArrayList<Card> newList;

        public CardFiller(ListMainView context) {
            weakReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ListMainView listMainView = weakReference.get();
            if (listMainView != null && !listMainView.isFinishing()) {
                // The gift-notes dialog is locked for the duration of the database and contacts
                // reads.
                listMainView.setFragmentCancellableIfExists(false);
                newList = listMainView.fillCards();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            ListMainView listMainView = weakReference.get();
            if (listMainView != null && !listMainView.isFinishing()) {
                // The new list replaces the field and is passed to the adapter before
                // notifyDataSetChanged redraws every row.
                listMainView.cards = newList;
                listMainView.adapter.setCards(listMainView.cards);
                listMainView.setFragmentCancellableIfExists(true);
                listMainView.adapter.notifyDataSetChanged();
                listMainView.root.refreshDrawableState();
                // The loading text is hidden after the first completed load and stays hidden on
                // later reloads.
                listMainView.recyclerViewLoadingText.setVisibility(View.INVISIBLE);

                // The button is set explicitly here because an empty result attaches no rows, so
                // the attach listener from onCreate would never run for it.
                if (listMainView.adapter.getItemCount() > 0) {
                    listMainView.importContacts.setVisibility(View.GONE);
                } else {
                    listMainView.importContacts.setVisibility(View.VISIBLE);
                }

                // The flag from onCreate is cleared after the animation is set, so later reloads
                // from onResume refresh the list without replaying the entry animation.
                if (Helper.getSP(listMainView, Constants.IS_AFTER_ON_CREATE_CALL, false)) {
                    LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(
                            listMainView, R.anim.layout_animation);
                    listMainView.recyclerView.setLayoutAnimation(animation);
                    Helper.setSP(listMainView, Constants.IS_AFTER_ON_CREATE_CALL, false);
                }

            }
        }
    }
}
