/*
 * Collects static helpers the rest of the app shares: typed wrappers over the default preferences
 * and a separate first-run preferences file, theme selection from a stored dark flag, and
 * notification channel setup. It also cleans up birthday notifications whose date is not today and
 * resets per-card reminder fields in the database. Gift suggestions are filtered by age and sex,
 * then trimmed at random. Each database helper opens its own HelperDB connection and closes it on
 * a normal return, and closeOutdatedBirthdays hands off to the delayed summary check only after
 * its cancellations are issued. The SparseBooleanArray helpers parse text in the {key=value, ...}
 * form and compare or count values.
 */
package hidd.lab.franky;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.ramotion.circlemenu.CircleMenuView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Holds no state; every method is static and takes the Context it needs, so it can be called from
 * any component that has one.
 */
public class Helper {

    /**
     * Writes go to the default preferences, and apply() updates the in-memory copy at once and
     * writes to disk in the background, so a following getSP on the same key already sees the new
     * value.
     */
    public static void setSP(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key , value);
        editor.apply();
    }

    public static void setSP(Context context, String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key , value);
        editor.apply();
    }

    /**
     * Uses a preferences file of its own, named after the package plus a fixed suffix, so these
     * flags stay apart from the default preferences the setSP overloads write; read them back only
     * with getSPFirstRunFile.
     */
    static void setSPFirstRunFile(Context context, String key, boolean value) {
        SharedPreferences fileSP = context.getSharedPreferences( context.getPackageName() + "_first_run_key", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = fileSP.edit();
        editor.putBoolean( key , value);
        editor.apply();
    }

    public static void setSP(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean( key , value);
        editor.apply();
    }

    /**
     * Returns defvalue when the key is absent; a key stored under the same name with another type,
     * such as an int, makes getString throw ClassCastException.
     */
    public static String getSP(Context context, String key, String defvalue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defvalue);
    }

    public static int getSP(Context context, String key, int defvalue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defvalue);
    }

    /**
     * Reads the same package-named file that setSPFirstRunFile writes, not the default
     * preferences.
     */
    static boolean getSPFirstRunFile(Context context, String key, boolean defvalue) {
        SharedPreferences sp = context.getSharedPreferences( context.getPackageName() + "_first_run_key", Context.MODE_PRIVATE );
        return sp.getBoolean(key, defvalue);
    }

    public static boolean getSP(Context context, String key, boolean defvalue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defvalue);
    }

    // dark theme things start
    private static int getThemeResource( boolean boolDark ){
        int appTheme;
        if (boolDark) {
            appTheme = R.style.AppThemeDark;
        } else {
            appTheme = R.style.AppTheme;
        }

        return appTheme;
    }

    /**
     * The night mode is process-wide in AppCompat, so it affects every activity created
     * afterwards, and AppCompat recreates activities already started so they pick it up.
     */
    private static void setDarkModeAsDefault (boolean boolDark) {
        if (boolDark) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public static void setCustomTheme(Context context) {

        // With no stored value the app starts dark, since the default passed here is true.
        boolean boolDark = getSP(context, context.getString(R.string.settings_theme_key_common), true);

        // setTheme only affects views inflated after it, so this must run before the caller's
        // layout is set.
        context.setTheme( getThemeResource(boolDark) );
        setDarkModeAsDefault(boolDark);
    }
    // dark theme things end

    // to set up compatible drawables into radio groups
    static void setRightDrawableToTextView(Context context, int drawable, TextView textView) {
        // The drawable is sized to a square one text line high; setCompoundDrawables, unlike the
        // intrinsic-bounds variant, uses the bounds as given, which is why setBounds comes first.
        Drawable radioRight = ContextCompat.getDrawable(context, drawable);

        radioRight.setBounds(0, 0, textView.getLineHeight(), textView.getLineHeight());
        textView.setCompoundDrawables( null, null, radioRight, null );
    }

    static NotificationManagerCompat getCompatManager(Context context) {
        return NotificationManagerCompat.from(context);
    }

    // closing summary notification when all in group cancelled
    static void closeSummaryNotificationIfNeed( Context context ) {
        (new Handler()).postDelayed(() -> {
            // The check runs 100 ms after the call, on a Handler bound to the calling thread's
            // Looper, so the thread must have one; getActiveNotifications needs API 23, so older
            // devices skip the check entirely.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

                if (notificationManager != null) {
                    StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();

                    int numberOfNotifications = 0;

                    for (StatusBarNotification notification : activeNotifications) {
                        // Counts active notifications whose group key contains the general group
                        // id; a result of 1 is taken as the summary left alone, and 0 or 1 both
                        // cancel it, while two cards plus the summary give 3 and it stays.
                        if (notification.getGroupKey().contains(Constants.GROUP_GENERAL_ID))
                            numberOfNotifications++;
                    }

                    if ((numberOfNotifications == 1) || (numberOfNotifications == 0))
                        getCompatManager(context).cancel(Constants.SUMMARY_GENERAL_ID);
                }
            }
        }, 100 );
    }

    // cancel posted birthday notifications with outdated birthdays
    static void closeOutdatedBirthdays( Context context ) {
        // Reads every card, because a card whose date is not today may still have a notification
        // showing; the card's row id is used as its notification id.
        HelperDB dbHandler = new HelperDB(context);
        SQLiteDatabase sqLiteDatabase = dbHandler.getReadableDatabase();

        Cursor cursor = sqLiteDatabase.query(HelperDB.TABLE_NAME, new String[] {HelperDB.COLUMN_ID , HelperDB.COLUMN_BIRTH_DATE}, null, null, null, null, null);

        // The pattern ends with a slash so the prefix covers day and month but no year: on 5 March
        // it yields 05/03/, so a card stored as 05/03/1990 is kept and one stored as 06/03/1990
        // has its notification cancelled.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/");
        String sToday = simpleDateFormat.format(new Date());

        // An empty table skips the loop, leaving only the close calls and the summary check.
        if (cursor.moveToFirst()) {
            do {
                // Only rows whose stored dd/MM/yyyy date starts with today's day and month are
                // kept, whatever the birth year, and every other row's notification is cancelled.
                if(!cursor.getString(cursor.getColumnIndexOrThrow(HelperDB.COLUMN_BIRTH_DATE)).startsWith(sToday)) {
                    getCompatManager(context).cancel( cursor.getInt(cursor.getColumnIndexOrThrow(HelperDB.COLUMN_ID) ));
                }
            } while (cursor.moveToNext());
        }

        // close db and cursor
        cursor.close();
        // Both are closed before the delayed summary check is queued, so that check does not touch
        // the database.
        sqLiteDatabase.close();

        // run closeSummaryNotificationIfNeed
        closeSummaryNotificationIfNeed(context);
    }

    // resets the reminder fields of items whose reminder day is not today
    static void clearItemStatusesIfDayPassed(Context context) {
        // Any exception, from opening the database to a failed update, is swallowed, so callers
        // get no signal, and rows updated before the failure stay reset.
        try {
            HelperDB dbHandler = new HelperDB(context);
            SQLiteDatabase sqLiteDatabase = dbHandler.getWritableDatabase();

            // select items where modified time is not today
            Cursor cursor = sqLiteDatabase.query( HelperDB.TABLE_NAME, new String[] {HelperDB.COLUMN_ID , HelperDB.COLUMN_RMD_TIME}, HelperDB.COLUMN_RMD_TIME + " != ?", new String[] {(new GregorianCalendar().get(Calendar.DAY_OF_YEAR)) + ""}, null, null, null );

            // The query keeps rows whose rmd_time differs from today's day of the year, so on 1
            // February (day 32) a row stamped 31 is reset while one stamped 32 keeps its reminder
            // hour and minute.
            if (cursor.moveToFirst()) {
                do {
                    // A fresh ContentValues holds the three defaults for each row, and each row is
                    // updated by id while the cursor over the same table is still open.
                    ContentValues cv = new ContentValues();

                    cv.put( HelperDB.COLUMN_RMD_TIME_HOUR , Constants.REMINDER_HOUR_DEFAULT );
                    cv.put( HelperDB.COLUMN_RMD_TIME_MIN , Constants.REMINDER_MIN_DEFAULT );
                    cv.put( HelperDB.COLUMN_RMD_TIME , Constants.RMD_TIME_DEFAULT );

                    sqLiteDatabase.update( HelperDB.TABLE_NAME , cv , HelperDB.COLUMN_ID + " = ?", new String[] {cursor.getInt(cursor.getColumnIndexOrThrow(HelperDB.COLUMN_ID)) + ""} );
                } while (cursor.moveToNext());
            }

            // close db and cursor
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception ignored) {}
    }

    static void createNotificationChannel(Context context, int res_name , int res_description , String id_name , Uri soundUri) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Marks the sound as a notification sonification; setSound takes these attributes
            // alongside the Uri.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            CharSequence name = context.getString(res_name);
            String description = context.getString(res_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(id_name, name, importance);
            notificationChannel.setDescription(description);
            notificationChannel.setSound( soundUri , audioAttributes);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);

            // Alternates off and on times in milliseconds, starting with a pause: wait 200,
            // vibrate 300, wait 400, vibrate 100.
            long[] vibrationPattern = {200, 300, 400, 100};

            notificationChannel.setVibrationPattern(vibrationPattern);
            notificationChannel.setShowBadge(false);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            // Creating a channel whose id already exists does not fail, so
            // createNotificationChannels can be called more than once.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    static void createNotificationChannels(Context context) {
        // Both channels use the device's default notification sound and differ only in id, name
        // and description; notifications have to be posted with one of these ids to use the
        // settings.
        createNotificationChannel(context, R.string.channel_name_bd, R.string.channel_description_bd, Constants.GENERAL_CHANNEL_ID, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        createNotificationChannel(context, R.string.channel_name_ad, R.string.channel_description_ad, Constants.IN_ADVANCE_CHANNEL_ID, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    /**
     * Any message delivered here, whatever its what or payload, makes the stored view clickable
     * again; it runs on the Looper of the thread that builds the handler and keeps a strong
     * reference to the view.
     */
    public static class HandlerSetClickableView extends Handler {
        private View mView;

        public HandlerSetClickableView(View view) {
            mView = view;
        }

        @Override
        public void handleMessage(Message msg) {
            mView.setClickable(true);
        }
    }

    /**
     * Picks count distinct elements at random, in random order. When the array has no more
     * elements than count, the loop never runs and the same array instance is returned, not a
     * copy; count 0 or below gives an empty array. For example, 10 entries and count 3 give three
     * entries from distinct random indices.
     */
    public static String [] getRandomSubArray(String [] array, int count) {
        List<String> result = new ArrayList<>();
        List<Integer> selected = new ArrayList<>();

        Random random = new Random();
        for (int i = 0; i < array.length && array.length > count; i++) {
            int randomIndex = random.nextInt(array.length);
            if (result.size() >= count) {
                break;
            }
            if (!selected.contains(randomIndex)) {

                selected.add(randomIndex);
                result.add(array[randomIndex]);
            } else {
                // A repeated index undoes the increment, so drawing goes on until count distinct
                // indices are taken; since count is below array.length here, the size check always
                // ends the loop before i reaches the end.
                i--;
            }
        }

        if (array.length <= count) {
            return array;
        }

        return result.toArray(new String[0]);
    }

    // get arraylist with gifts for each age range
    public static ArrayList<String> getGiftsAccToAgeRange(Context context, int incomingAge, int incomingSex) {

        // 0 - male
        // 1 - female
        // anything else - other

        // 0-3 == 1 <= 3
        // 4-7 == 2 <= 7
        // 8-13 == 3 <= 13
        // 14-16 == 4 <= 16
        // 17-25 == 5 <= 25
        // 26-45 == 6 <= 45
        // 45 < 7

        int requiredAgeRangeColumn = 13;

        // male
        if (incomingSex == Constants.SEX_MALE) {
            // Male ages map to columns 1 to 7 and female ages to 8 to 14 by the same bounds, and
            // any other sex value gives 0, so the initial 13 is always overwritten; a negative age
            // falls under the first bound.
            if (incomingAge <= 3) requiredAgeRangeColumn = 1;
            else if (incomingAge <= 7) requiredAgeRangeColumn = 2;
            else if (incomingAge <= 13) requiredAgeRangeColumn = 3;
            else if (incomingAge <= 16) requiredAgeRangeColumn = 4;
            else if (incomingAge <= 25) requiredAgeRangeColumn = 5;
            else if (incomingAge <= 45) requiredAgeRangeColumn = 6;
            else requiredAgeRangeColumn = 7;
        } // female
        else if (incomingSex == Constants.SEX_FEMALE) {
            // For example, a female aged 20 passes the 16 bound, stops at the 25 bound and gets
            // column 12.
            if (incomingAge <= 3) requiredAgeRangeColumn = 8;
            else if (incomingAge <= 7) requiredAgeRangeColumn = 9;
            else if (incomingAge <= 13) requiredAgeRangeColumn = 10;
            else if (incomingAge <= 16) requiredAgeRangeColumn = 11;
            else if (incomingAge <= 25) requiredAgeRangeColumn = 12;
            else if (incomingAge <= 45) requiredAgeRangeColumn = 13;
            else requiredAgeRangeColumn = 14;
        } else requiredAgeRangeColumn = 0;

        ArrayList<String> giftList = new ArrayList<>();

        String []arrayWithGifts;

        // The premium list is appended only when the stored flag is false; with no stored flag the
        // default true keeps the free list alone.
        if ( getSP(context, Constants.IS_SUB_NOT_PURCHASED, true) ) {
            arrayWithGifts = context.getResources().getStringArray(R.array.gifts);
        } else {
            arrayWithGifts =  ArrayUtils.addAll(context.getResources().getStringArray(R.array.gifts),
                    context.getResources().getStringArray(R.array.premium_gifts));
        }

        for ( String giftEntry : arrayWithGifts ) {
            // Each entry is a gift name, a #, then one or more range columns joined by colons,
            // such as Teddy bear#1:8, which matches boys and girls up to 3. An entry without #
            // throws ArrayIndexOutOfBoundsException, and a non-numeric column throws
            // NumberFormatException, either of which ends the whole call.
            String ageRanges = giftEntry.split("#")[1];

            String []target;

            if (ageRanges.contains(":")) {
                target = ageRanges.split(":");
            } else {
                target = new String [] { ageRanges };
            }

            for ( String ageRange : target ) {
                // break stops at the first matching column, so each entry adds its name at most
                // once even if a column repeats.
                if ( Integer.parseInt( ageRange ) == requiredAgeRangeColumn ) {
                    giftList.add( giftEntry.split("#")[0] );
                    break;
                }
            }
        }

        // Trims the matches to GIFTS_LIMIT_TO_DISPLAY random picks; with that many matches or
        // fewer they stay in resource order.
        arrayWithGifts = getRandomSubArray(giftList.toArray(new String[0]), Constants.GIFTS_LIMIT_TO_DISPLAY );

        // Arrays.asList is fixed-size, so it is copied into a new ArrayList that callers may
        // change.
        return new ArrayList<>( Arrays.asList( arrayWithGifts ) );
    }

    public static SparseBooleanArray stringToSparseBooleanArray(String string) {
        // Expects text such as {0=true, 3=false}: braces and every space are stripped, and the
        // rest is split on commas into pairs such as 0=true.
        String[] itemPairs = string.replace("{", "").replace("}", "").replace(" ", "").split(",");

        SparseBooleanArray sba = new SparseBooleanArray( itemPairs.length );

        // split never returns an empty array here, since {} strips to an empty string that splits
        // into one empty element, so the {} test is what skips the loop; an empty input string is
        // not caught and makes parseInt throw.
        if ( !(string.equals("{}") || itemPairs.length <= 0) ) {
            for (String itemPair : itemPairs) {
                String[] item = itemPair.split("=");
                // Boolean.parseBoolean gives true only for true in any letter case, so a value
                // such as 1 is stored as false; a pair without = throws
                // ArrayIndexOutOfBoundsException.
                sba.put(Integer.parseInt(item[0]), Boolean.parseBoolean(item[1]));
            }
        }

        return sba;
    }

    /**
     * Compares only keys 0 to count - 1, and get returns false for absent keys, so a missing key
     * equals a stored false and count 0 always gives true; for example, {0=true} and {0=true,
     * 1=false} are equal for count 2.
     */
    public static boolean isEqualSparseBooleanArrays(SparseBooleanArray sparseBooleanArray1, SparseBooleanArray sparseBooleanArray2, int count) {
        boolean flag = true;

        for (int i = 0; i < count; i++) {
            if (sparseBooleanArray1.get(i) != sparseBooleanArray2.get(i)) {
                flag = false;
                break;
            }
        }

        return flag;
    }

    public static int getTrueCountForSba(SparseBooleanArray sparseBooleanArray) {
        int count = 0;

        // Walks the stored entries by position rather than by key, so every stored true is counted
        // whatever its key, and stored false values are not.
        for (int i = 0; i < sparseBooleanArray.size(); i++) {
            if (sparseBooleanArray.valueAt(i)) count++;
        }

        return count;
    }

    public static Uri getDefaultContactImgUri( Context context ) {
        int resId = R.drawable.img_default_contact;

        Resources r = context.getResources();
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(r.getResourcePackageName(resId))
                .appendPath(r.getResourceTypeName(resId))
                .appendPath(r.getResourceEntryName(resId))
                .build();
    }

    // just a workaround
    public static void clickCloseCircleMenuWorkaround(CircleMenuView circleMenuView ) {
        // Opening and then closing at once, both without animation, leaves the menu in its closed
        // state.
        circleMenuView.open(false);
        circleMenuView.close(false);
    }

    public static int getColumnsCount(boolean double_order) {
        int cols_count;

        if (double_order) cols_count = 2;
        else cols_count = 1;

        return cols_count;
    }
}
