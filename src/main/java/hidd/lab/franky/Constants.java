/*
 * Collects the string keys and numeric codes that several classes must agree on, including
 * preference keys, intent action names, notification extras, channel ids, saved-state keys,
 * request codes, limits and menu positions. Most string keys are built by prepending one shared
 * prefix to a label, while the gift-notes fragment keys and a few extra constants are plain
 * strings. Each key must match between the code that writes it and the code that reads it.
 * Changing a stored preference key's value orphans data already saved under the old value.
 * Changing an action string breaks matching between the sender and the receiver of that action.
 */
package hidd.lab.franky;

public class Constants {

    // prefix added to SharedPreferences keys and action strings
    private static final String securityPrefix = "hidden.lab.franky.glitch";

    // SharedPreferences keys
    public static final String IS_DAY_TO_OFFER = securityPrefix + "IS_DAY_TO_OFFER";
    /**
     * The prefix and label are joined with no separator, so each value is the prefix immediately
     * followed by the label.
     */
    public static final String BACK_WITH_SUBSCRIPTION = securityPrefix + "BACK_WITH_SUBSCRIPTION";
    public static final String BACK_AFTER_CONTACTS_REVIEW = securityPrefix + "BACK_AFTER_CONTACTS_REVIEW";
    public static final String BACK_AFTER_ADD_REVIEW = securityPrefix + "BACK_AFTER_ADD_REVIEW";
    public static final String IS_MENU_OPENED = securityPrefix + "IS_MENU_OPENED";
    public static final String IS_AFTER_ON_CREATE_CALL = securityPrefix + "IS_AFTER_ON_CREATE_CALL";
    public static final String IS_SUB_NOT_PURCHASED = securityPrefix + "IS_SUB_NOT_PURCHASED";
    static final String IS_FIRST_APP_RUN = securityPrefix + "IS_FIRST_APP_RUN";
    static final String IS_FIRST_APP_RUN_LANG = securityPrefix + "IS_FIRST_APP_RUN_LANG";
    static final String BACK_FROM_SETTINGS_MAIN = securityPrefix + "BACK_FROM_SETTINGS_MAIN";
    static final String PREVIOUS_VERSION_CODE = securityPrefix + "PREVIOUS_VERSION_CODE";
    static final String IS_65_TO_66_MERGED = securityPrefix + "IS_65_TO_66_MERGED";
    /**
     * The stored label "APP_OPENED_COUNT" differs from the field name; lookups depend only on the
     * string value.
     */
    static final String APP_OPEN_COUNTER = securityPrefix + "APP_OPENED_COUNT";
    static final String IS_TIME_TO_SUMMARY_SOUND = securityPrefix + "IS_TIME_TO_SUMMARY_SOUND";
    /**
     * The stored label spells out "SUBSCRIPTION" even though the field name abbreviates it.
     */
    static final String SUB_SCREEN_OPENED_FROM_MAIN_SCREEN_COUNTER = securityPrefix + "SUBSCRIPTION_OPENED_FROM_MAIN_SCREEN_COUNTER";
    /**
     * Stored under the label "IS_FIRST_APP_RUN_WELCOME", which is distinct from IS_FIRST_APP_RUN's
     * value.
     */
    static final String TO_SKIP_WELCOME_SCREENS = securityPrefix + "IS_FIRST_APP_RUN_WELCOME";
    public static final String FIRST_IMPORT = securityPrefix + "FIRST_IMPORT";
    static final String DATE_CHANGED_HANDLER_ACTION = securityPrefix + "DCH";
    /**
     * Unlike the other keys, this label is lowercase.
     */
    static final String PREFERENCE_LAST_TIME_FORMAT24 = securityPrefix + "last_time_format";

    // SharedPreferences fields
    static final String F_ID = securityPrefix + "F_ID";
    static final String F_NAME = securityPrefix + "F_NAME";
    static final String F_SEX = securityPrefix + "F_SEX";
    static final String F_BD = securityPrefix + "F_BD";
    static final String F_RMD_TH = securityPrefix + "F_RMD_TH";
    static final String F_RMD_TM = securityPrefix + "F_RMD_TM";
    static final String F_IS_RMD_UI_ENABLED = securityPrefix + "F_IS_RMD_UI_ENABLED";
    static final String F_IMG = securityPrefix + "F_IMG";
    static final String F_GIFTS = securityPrefix + "F_GIFTS";

    // notification action strings
    static final String SHOW_REDIRECT_NOTIFICATION_ACTION = securityPrefix + "SHOW_REDIRECT_NOTIFICATION_ACTION";
    static final String ACTION_DAILY_BIRTHDAY = securityPrefix + "ACTION_DAILY_BIRTHDAY";
    static final String ACTION_DAILY_IN_ADVANCE = securityPrefix + "ACTION_DAILY_IN_ADVANCE";
    static final String ACTION_EXTRA_CHECK = securityPrefix + "ACTION_EXTRA_CHECK";
    static final String ACTION_ORCHESTRATOR = securityPrefix + "ACTION_ORCHESTRATOR";
    static final String SHOW_BD_NOTIFICATION_ACTION = securityPrefix + "SHOW_BD_NOTIFICATION_ACTION";
    static final String SHOW_IN_AD_NOTIFICATION_ACTION = securityPrefix + "SHOW_IN_AD_NOTIFICATION_ACTION";

    // notification fields
    static final String N_ID = securityPrefix + "BRN_ID";
    static final String N_NAME = securityPrefix + "BRN_NAME";
    static final String N_AGE = securityPrefix + "BRN_AGE";
    static final String N_IS_CONTACT = securityPrefix + "BRN_IS_CONTACT";
    static final String N_IMG = securityPrefix + "BRN_IMG";
    /**
     * The value's label says DAYS_LEFT, not DAYS_TO.
     */
    static final String N_DAYS_TO = securityPrefix + "BRN_DAYS_LEFT";

    // shared dependencies fields
    static final String PARAM_CHANNEL_ID = securityPrefix + "PARAM_CHANNEL_ID";
    static final String PARAM_CONTENT_TITLE = securityPrefix + "PARAM_CONTENT_TITLE";
    static final String PARAM_CONTENT_TEXT = securityPrefix + "PARAM_CONTENT_TEXT";

    // channels
    static final String GENERAL_CHANNEL_ID = securityPrefix + "GC_ID";
    static final String GROUP_GENERAL_ID = securityPrefix + "GG_ID";
    static final String IN_ADVANCE_CHANNEL_ID = securityPrefix + "IAC_ID";

    // AddCardActivity saved fields
    static final String ACA_SAVE_ID = securityPrefix + "ACA_SAVE_ID";
    static final String ACA_SAVE_IMG_URI = securityPrefix + "ACA_SAVE_IMG_URI";
    static final String ACA_SAVE_DATE = securityPrefix + "ACA_SAVE_DATE";
    static final String ACA_SAVE_RMD_UI_ENABLED = securityPrefix + "ACA_SAVE_RMD_UI_ENABLED";
    /**
     * The stored label repeats "ACA_", so code that reads this state must use the constant rather
     * than retyping the label.
     */
    static final String ACA_SAVE_SEX = securityPrefix + "ACA_ACA_SAVE_SEX";
    static final String ACA_SAVE_TIME_HOUR = securityPrefix + "ACA_SAVE_TIME_HOUR";
    static final String ACA_SAVE_TIME_MIN = securityPrefix + "ACA_SAVE_TIME_MIN";

    // IncludeContactsActivity saved fields
    static final String ICA_SAVE_CHECKED = securityPrefix + "ICA_SAVE_CHECKED";

    // DialogGiftNotesFragment saved fields and constants
    public static final String GNF_TAG = "GIFT_NOTES_FRAGMENT_TAG";
    public static final String GNF_ID = "GIFT_NOTES_FRAGMENT_ID";
    public static final String GNF_BIRTH_DATE = "GIFT_NOTES_FRAGMENT_BIRTH_DATE";
    public static final String GNF_GIFT_LIST = "GIFT_NOTES_FRAGMENT_GIFT_LIST";
    public static final String GNF_SEX = "GIFT_NOTES_FRAGMENT_SEX";
    public static final String GNF_IS_CONTACT = "GIFT_NOTES_FRAGMENT_IS_CONTACT";
    /**
     * SEX_MALE and SEX_FEMALE hold 0 and 1.
     */
    static final int SEX_MALE = 0;
    static final int SEX_FEMALE = 1;
    public static final String GNF_SAVE_INST_STATE_SEX = "GNF_SAVE_INST_STATE_SEX";

    // extra constants
    static final String CONTACT_WITHOUT_BIRTHDAY_DATE = "no";
    static final String CONTACT_WITH_BIRTHDAY_DATE = "yes";
    /**
     * These two booleans match the true and false of a card's isContact value.
     */
    static final boolean CONTACT_ITEM = true;
    static final boolean NOT_CONTACT_ITEM = false;
    /**
     * FIELDS_DISABLED and FIELDS_ENABLED are 0 and 1, matching the int type that cards use for the
     * reminder-enabled flag.
     */
    static final int FIELDS_DISABLED = 0;
    static final int FIELDS_ENABLED = 1;
    static final int SUMMARY_GENERAL_ID = 0;
    /**
     * 1E6 is a double, so the cast gives 1000000 and the negation gives -1000000. This keeps it
     * apart from non-negative ids such as SUMMARY_GENERAL_ID, which is 0.
     */
    static final int REDIRECT_NOTIFICATION_ID = - ((int) 1E6);
    /**
     * This code has the same value as CAMERA_PERMISSION_CODE, but activity results and permission
     * results arrive in separate callbacks on Android.
     */
    static final int GALLERY_REQUEST_CODE = 2;
    static final int CAMERA_REQUEST_CODE = 11;
    static final int RMD_TIME_DEFAULT = 0;
    static final int REMINDER_HOUR_DEFAULT = 0;
    static final int REMINDER_MIN_DEFAULT = 0;
    public static final int GIFTS_LIMIT_TO_DISPLAY = 5;
    /**
     * Works out to 5 + 10 = 15, so changing GIFTS_LIMIT_TO_DISPLAY shifts this limit as well.
     */
    public static final int CONGRATS_LIMIT_TO_DISPLAY = GIFTS_LIMIT_TO_DISPLAY + 10;
    static final int HAS_GIFT_IDEAS = 1;
    public static final String RAW_CONTACT_ID = "raw_contact_id";
    /**
     * Holds "-1" as a string rather than an int, for comparison with text-valued ids.
     */
    public static final String NEGATIVE_RAW_ID = "-1";

    /**
     * Account types are quoted with single quotes and separated by commas, a form that fits inside
     * an SQL IN (...) list. Each of the ten types appears in exactly one of the three arrays
     * below, so adding a type means editing both this string and one of the arrays.
     */
    public static final String ACCOUNT_TYPES_ON_DEVICES = "'com.google','vnd.sec.contact.phone','vnd.sec.contact.sim','com.htc.android.pcsc','com.anddroid.contacts.sim','com.sonyericsson.localcontacts','com.sonyericsson.adncontacts','vnd.tmobileus.contact.phone','com.android.huawei.phone','Local Phone Account'";
    public static final String[] ACCOUNT_TYPE_GOOGLE_ACC = new String[]{"com.google"};
    public static final String[] ACCOUNT_TYPE_PHONE = new String[]{"vnd.sec.contact.phone","com.htc.android.pcsc","com.sonyericsson.localcontacts","vnd.tmobileus.contact.phone","com.android.huawei.phone","Local Phone Account"};
    public static final String[] ACCOUNT_TYPE_SIM = new String[]{"vnd.sec.contact.sim","com.anddroid.contacts.sim","com.sonyericsson.adncontacts"};

    /**
     * Both toggles are compile-time false, so branches guarded by them never run.
     */
    public static final boolean USE_EXTRA_CHECK_AM_TOGGLE = false;
    public static final boolean LOAD_BANNER_AD_TOGGLE = false;

    /**
     * The underscores are only digit separators, so the value is 1000000.
     */
    public static final int ITEMS_LIMIT_DB_CARD_OPERATIONS = 1_000_000;
    public static final int CONTACTS_BLANK_CLICKS = 3;
    public static final int ITEMS_MAX = 500;
    public static final int WITHOUT_SUBS_MAX = 8;

    // drawer menu
    public static final int MENU_PROFILES = 0;
    public static final int MENU_ADD = 1;
    public static final int MENU_PREMIUM = 2;
    public static final int MENU_SETTINGS = 3;
    public static final int MENU_CONGRATS = 4;
    public static final int MENU_CONTACTS = 5;
    public static final String CONTACT_MAIL = "contact@mail.example";


    // request codes ------------------------------------------------------
    public static final int READ_EX_ST_PERMISSION_CODE = 1;
    public static final int CAMERA_PERMISSION_CODE = 2;
    public static final int CONTACTS_PERMISSION_CODE = 3;
    public static final int NOTIFICATIONS_PERMISSION_CODE = 4;
    public static final int READ_MEDIA_PERMISSION_CODE = 5;

    // make directory ------------------------------------------------------
    public static final String DEFAULT_MUFFIN_DIR = "default_muffin";
    public static final String DEFAULT_MUFFIN_FILE = "muffin.jpg";
}
