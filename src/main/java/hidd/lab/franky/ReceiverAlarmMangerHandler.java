/*
 * Receives the app's scheduled alarm broadcasts and picks one of five jobs by the intent action: a
 * day-change pass, an extra status check, same-day birthday reminders, reminders a set number of
 * days ahead, or a hand-off to ReceiverOrchestrator. On API 23 and above, each branch first calls
 * the matching HelperAlarmManager init method and then does its work. Both reminder methods
 * collect notification intents from the local "cards" table and, when contact permissions are
 * granted, from selected contacts' birthday events. They then send all of these to
 * ReceiverNotification, or replace them with a single redirect notification. The day-change branch
 * puts its work off to a Handler message timed to fire just after the next local midnight.
 */
package hidd.lab.franky;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import hidd.lab.franky.utils.BRDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The receiver has no fields, so each onReceive builds its own cursors, lists and handler and
 * nothing carries over between deliveries.
 */
public class ReceiverAlarmMangerHandler extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each branch compares a Constants value against the action. An intent whose action
        // matches none of them, or has a null action, falls through and does nothing.
        if(Constants.DATE_CHANGED_HANDLER_ACTION.equals(intent.getAction())) {
            /*DCH - Day Change Handler
            * Schedules the day transition
            * at 00:00:00.150 */
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This runs at once, before the handler is posted, while the real day-change work
                // waits until just after midnight.
                HelperAlarmManager.initNextDayAM(context);
            }
            // A Handler built with the no-argument constructor binds to the calling thread's
            // looper, which for onReceive is the main thread, so handleMessage later runs there.
            Handler mHandler = new HandlerNextDayTransition(context);
            // The message carries no data and handleMessage does not read it; only the delay
            // matters.
            mHandler.sendEmptyMessageDelayed(0, calculateMillisToHandlerCall());
        } else if(Constants.ACTION_EXTRA_CHECK.equals(intent.getAction())) {
            /*ECH - Extra Check Handler
            * Similar to BOOT_COMPLETED and TIME_SET
            * receivers */
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // After this call, the branch runs the same status clearing and outdated-card
                // removal as the day-change handler, but at once, and notifies observers last.
                HelperAlarmManager.initExtraCheckAM(context);
            }

            // Clearing BirthdayCard time stamps for next day if day passed
            // For both, user created and contact-card items
            Helper.clearItemStatusesIfDayPassed(context);

            // (!!!) If current date is past BD, removing corresponding card
            Helper.closeOutdatedBirthdays(context);

            // Updating UI if date changed
            ObserverReduce.getInstance().notifyObservers();

        } else if(Constants.ACTION_DAILY_BIRTHDAY.equals(intent.getAction())) {
            /*DBR - Daily Birthday Reminder */
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // After the init call, the branch only sends today's birthday reminders; it does
                // no status clearing and no observer update.
                HelperAlarmManager.initDailyBirthdayAM(context);
            }

            // Sending notifications for birthdays for "Date Reached" Type
            showNotificationBasedOnDaysToBD(context);

        } else if(Constants.ACTION_DAILY_IN_ADVANCE.equals(intent.getAction())) {
            /*DIR - Days In Advance Reminder */
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                HelperAlarmManager.initDailyInAdvanceAM(context);
            }

            // Sending notifications for birthdays for "Days In Advance" type
            showNotificationInAdvance(context);

        } else if (Constants.ACTION_ORCHESTRATOR.equals(intent.getAction())) {
            /*Reminder orchestrator */
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This receiver only repeats the init call; the rest of the reminder handling
                // happens in ReceiverOrchestrator once the broadcast below arrives.
                HelperAlarmManager.initRmdOrchestratorAM(context);
            }

            // "Delegating" rest of notification handling to our orchestrator
            Intent orch = new Intent(context, ReceiverOrchestrator.class);
            // The forwarded intent keeps the same action, so the orchestrator sees
            // ACTION_ORCHESTRATOR as well.
            orch.setAction(Constants.ACTION_ORCHESTRATOR);
            // The intent already names ReceiverOrchestrator explicitly, and setPackage also limits
            // delivery to this app's package.
            orch.setPackage(context.getPackageName());
            context.sendBroadcast(orch);
        }
    }

    // Calculates time to next "day" based on device time
    private long calculateMillisToHandlerCall() {
        // Calendar.getInstance uses the device's default time zone, so the result is measured
        // against local wall-clock midnight.
        Calendar cal = Calendar.getInstance();
        // Subtracts the part of today already passed from 24 hours in milliseconds, then adds 150
        // ms so the call lands just after midnight. Example at 23:59:59.900: 86400000 - 82800000 -
        // 3540000 - 59000 - 900 + 150 = 250 ms. At exactly 00:00:00.000 it returns 86400150, a
        // full day later. Each product stays within int range, since the largest is 23*3600000 =
        // 82800000.
        return 86400000
                - (cal.get(Calendar.HOUR_OF_DAY)*3600000)
                - (cal.get(Calendar.MINUTE)*60000)
                - (cal.get(Calendar.SECOND)*1000)
                - cal.get(Calendar.MILLISECOND) + 150;
    }

    /**
     * Being a static nested class, the handler keeps no reference to the receiver instance, only
     * the context passed to it.
     */
    public static class HandlerNextDayTransition extends Handler{
        /**
         * Holds the context captured in onReceive, used when the delayed message arrives, which
         * can be hours later.
         */
        private Context mContext;
        HandlerNextDayTransition(Context context) {
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // Here the UI is notified between clearing statuses and closing outdated birthdays,
            // while the extra-check branch notifies last.
            super.handleMessage(msg);

            // Clearing BirthdayCard time stamps for next day if day passed
            // For both, user created and contact-card items
            Helper.clearItemStatusesIfDayPassed(mContext);

            // Updating UI
            ObserverReduce.getInstance().notifyObservers();

            // (!!!) If current date is past BD, removing corresponding card
            Helper.closeOutdatedBirthdays(mContext);
        }
    }

    /**
     * Builds one ReceiverNotification intent per birthday that falls today, first from cards and
     * then from selected contacts. It sends nothing until both sources are read, so the redirect
     * decision covers the whole batch.
     */
    private void showNotificationBasedOnDaysToBD(Context context) {

        SQLiteDatabase db = new HelperDB(context).getReadableDatabase();
        // Reads only cards whose rmd_time is NULL or equal to RMD_TIME_DEFAULT, so cards with any
        // other reminder time are skipped here. The default is bound as a string selection
        // argument.
        Cursor cursor = db.query("cards",
                new String[]{"id", "name", "birth_date", "path_to_image", "rmd_time"},
                "rmd_time" + " IS NULL OR "
                        + "rmd_time" + " == ?", new String[]{String.valueOf(Constants.RMD_TIME_DEFAULT)}, null, null ,null);
        List<Intent> eventList = new ArrayList<>();

        // On an empty result moveToFirst returns false, so the do-while body never reads a row
        // that is not there.
        if (cursor.moveToFirst()) {
            do {
                // A card qualifies only when daysLeft returns exactly 0 for its stored birth_date
                // string.
                if (BRDateUtils.daysLeft(cursor.getString(cursor.getColumnIndexOrThrow("birth_date"))) == 0) {
                    // Creating a notification broadcast for every person's birthday handled
                    Intent intent = new Intent(context, ReceiverNotification.class);
                    intent.setAction(Constants.SHOW_BD_NOTIFICATION_ACTION);
                    // Data for notification
                    Bundle args = new Bundle();
                    args.putInt(Constants.N_ID, cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    args.putString(Constants.N_NAME, cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    // The age comes from the same birth_date string that just passed the daysLeft
                    // check.
                    args.putInt(Constants.N_AGE, BRDateUtils.calculateAge(cursor.getString(cursor.getColumnIndexOrThrow("birth_date"))));
                    args.putString(Constants.N_IMG, cursor.getString(cursor.getColumnIndexOrThrow("path_to_image")));
                    // Card items set false here, while contact items set true, so the receiver can
                    // tell the two apart.
                    args.putBoolean(Constants.N_IS_CONTACT, false);
                    intent.putExtras(args);
                    intent.setPackage(context.getApplicationContext().getPackageName());
                    eventList.add(intent);
                }
            } while (cursor.moveToNext());
        }
        // The cursor and the database are both closed before the contacts query, which reuses the
        // cursor variable.
        cursor.close();
        db.close();

        // Checking contacts permissions
        int readContactsPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
        int writeContactsPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS);
        // Contact reminders need both READ_CONTACTS and WRITE_CONTACTS. If either is missing, only
        // card reminders are collected and sent.
        if (readContactsPermission == PackageManager.PERMISSION_GRANTED && writeContactsPermission == PackageManager.PERMISSION_GRANTED) {
            // Only contacts whose raw contact id string is in this list can produce a reminder, so
            // an empty list yields no contact items.
            ArrayList<String> selected = ContactImportViewStartScreen.getMappingIds(context);
            // Get the birthday events of the contacts
            try {
                ContentResolver cr = context.getContentResolver();
                String[] projection = new String[]{
                        ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Event.START_DATE,
                        ContactsContract.Contacts.PHOTO_URI};
                // Keeps only birthday-type event rows that have a non-empty display name and an
                // account type from a fixed list. The MIME type is bound through the single ?
                // placeholder.
                String selection =
                        ContactsContract.CommonDataKinds.Event.MIMETYPE + " = ? AND " +
                                ContactsContract.CommonDataKinds.Event.TYPE + " = " +
                                ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + " AND " +
                                ContactsContract.Contacts.DISPLAY_NAME + " IS NOT NULL AND "+
                                ContactsContract.Contacts.DISPLAY_NAME + " != '' AND " +
                                ContactsContract.RawContacts.ACCOUNT_TYPE_AND_DATA_SET + " IN ("+
                                "'com.google'," +
                                "'vnd.sec.contact.phone'," +
                                "'vnd.sec.contact.sim'," +
                                "'com.htc.android.pcsc'," +
                                "'com.anddroid.contacts.sim'," +
                                "'com.sonyericsson.localcontacts'," +
                                "'com.sonyericsson.adncontacts'," +
                                "'vnd.tmobileus.contact.phone'," +
                                "'com.android.huawei.phone'," +
                                "'Local Phone Account')";
                String[] arguments = new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
                String[] requiredColumns = new String[]{ContactsContract.CommonDataKinds.Event.START_DATE};
                cursor = cr.query(ContactsContract.Data.CONTENT_URI, projection, selection, arguments, null);
                // Skips the loop when the provider returns null, lacks the START_DATE column or
                // has no rows. Otherwise moveToNext starts from before the first row.
                if (cursor != null && cursor.getColumnIndex(requiredColumns[0]) != -1 && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String eventDate = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.START_DATE));
                        String rId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID));
                        // The result of formatContactDate is what daysLeft and calculateAge
                        // receive; an empty result drops the row before either is called.
                        String formattedDate = BRDateUtils.formatContactDate(eventDate);
                        // The && checks run left to right, so daysLeft is never called for an
                        // empty date or for a contact that is not selected.
                        if (!formattedDate.isEmpty() && selected.contains(rId) && BRDateUtils.daysLeft(formattedDate) == 0) {
                            // Sending standart 'show notification' broadcast
                            Intent intent = new Intent(context, ReceiverNotification.class);
                            intent.setAction(Constants.SHOW_BD_NOTIFICATION_ACTION);
                            // Data for notification
                            Bundle args = new Bundle();
                            // Adds ITEMS_LIMIT_DB_CARD_OPERATIONS to the raw contact id, so
                            // contact items use ids shifted by that constant away from card ids;
                            // raw id 12 becomes 12 plus the constant.
                            args.putInt(Constants.N_ID, cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID)) + Constants.ITEMS_LIMIT_DB_CARD_OPERATIONS);
                            args.putString(Constants.N_NAME, cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)));
                            args.putInt(Constants.N_AGE, BRDateUtils.calculateAge(formattedDate));
                            String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_URI));
                            // A contact with no photo gets the default contact image URI instead
                            // of a null N_IMG.
                            if (imgPath == null) imgPath = Helper.getDefaultContactImgUri(context).toString();
                            args.putString(Constants.N_IMG, imgPath);
                            args.putBoolean(Constants.N_IS_CONTACT, true);
                            intent.putExtras(args);
                            intent.setPackage(context.getApplicationContext().getPackageName());
                            eventList.add(intent);
                        }
                    }
                }

            } catch (Exception ignored) {
            } finally {
                // Any exception in the contact pass is swallowed. Card items, and any contact
                // items added before the failure, stay in the list and are still sent below.
                if (cursor != null) cursor.close();
            }
        }

        // Sending all broadcasts : both from "created" and "contact" birthdays : showing notifications
        if (!eventList.isEmpty()) {
            // Special setting for substitution of notification group
            /*While the subscription is not purchased, sending a redirect
            notification instead with probability 0.5 */
            if (Helper.getSP(context, Constants.IS_SUB_NOT_PURCHASED, true) && !(Math.random() < 0.5)) {
                // Sending 'show redirect notification' broadcast
                Intent intent = new Intent(context, ReceiverNotification.class);
                // Reached only when at least one reminder was collected. If the
                // IS_SUB_NOT_PURCHASED preference holds (true is passed as the fallback),
                // !(Math.random() < 0.5) is true for random values of 0.5 or more, about half the
                // time. In that case one redirect notification replaces every collected reminder.
                intent.setAction(Constants.SHOW_REDIRECT_NOTIFICATION_ACTION);
                intent.putExtra(Constants.PARAM_CHANNEL_ID, Constants.GENERAL_CHANNEL_ID);
                // Title and text are passed as string resource ids in int extras, not as resolved
                // text.
                intent.putExtra(Constants.PARAM_CONTENT_TITLE, R.string.summary_brd_title);
                intent.putExtra(Constants.PARAM_CONTENT_TEXT, R.string.compat_summary_brd);
                intent.setPackage(context.getApplicationContext().getPackageName());
                context.sendBroadcast(intent);
            } else {
                // Otherwise each collected intent goes out as its own broadcast: cards first, then
                // contacts, each in cursor order.
                for (Intent n : eventList) {
                    context.sendBroadcast(n);
                }
            }
        }
    }

    /**
     * Has the same shape as the same-day reminder, but reads every card regardless of rmd_time. It
     * matches birthdays whose days left equal one of two user-set counts and passes that count as
     * N_DAYS_TO instead of an age.
     */
    private void showNotificationInAdvance(Context context) {
        // Getting values defined by user
        // like - Days Remaining : 1, 3
        String inAdvanceSetting = Helper.getSP(context,
                context.getResources().getString(R.string.settings_notifications_in_advance_key),
                context.getResources().getStringArray(R.array.notifications_in_advance_entryValues)[0]);
        // The preference holds two numbers joined by an underscore. For "1_3", firstDaysLeft is 1
        // and secondDaysLeft is 3, so birthdays one or three days away qualify. The first entry of
        // notifications_in_advance_entryValues is passed as the fallback.
        int firstDaysLeft = Integer.parseInt(inAdvanceSetting.split("_")[0]);
        // The value must contain an underscore followed by a number, since index 1 of the split is
        // read directly.
        int secondDaysLeft = Integer.parseInt(inAdvanceSetting.split("_")[1]);

        SQLiteDatabase db = new HelperDB(context).getReadableDatabase();
        // No selection is given, so every card is read, including those with a custom rmd_time.
        Cursor cursor = db.query("cards",
                new String[]{"id", "name", "birth_date", "path_to_image"},
                null, null, null, null ,null);
        List<Intent> eventList = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                // daysLeft is computed again for each comparison. If both counts are equal, as
                // with "3_3", a matching card is still added only once.
                if(BRDateUtils.daysLeft(cursor.getString(cursor.getColumnIndexOrThrow("birth_date"))) == firstDaysLeft
                    || BRDateUtils.daysLeft(cursor.getString(cursor.getColumnIndexOrThrow("birth_date"))) == secondDaysLeft ) {
                    // Creating a notification broadcast for every person's before birthday case
                    Intent intent = new Intent(context, ReceiverNotification.class);
                    intent.setAction(Constants.SHOW_IN_AD_NOTIFICATION_ACTION);
                    // Data for notification
                    Bundle args = new Bundle();
                    args.putInt(Constants.N_ID, cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    args.putString(Constants.N_NAME, cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    // N_DAYS_TO carries the days left that matched, so the notification can tell
                    // which of the two counts fired.
                    args.putInt(Constants.N_DAYS_TO, BRDateUtils.daysLeft(cursor.getString(cursor.getColumnIndexOrThrow("birth_date"))));
                    args.putString(Constants.N_IMG, cursor.getString(cursor.getColumnIndexOrThrow("path_to_image")));
                    args.putBoolean(Constants.N_IS_CONTACT, false);
                    intent.putExtras(args);
                    // This intent uses the receiving context's package name while the others use
                    // the application context's; both name this app.
                    intent.setPackage(context.getPackageName());
                    eventList.add(intent);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        // Checking contacts permissions
        int readContactsPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
        int writeContactsPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS);
        // The same permission rule as the same-day pass applies: without both contact permissions,
        // only card items go out.
        if (readContactsPermission == PackageManager.PERMISSION_GRANTED && writeContactsPermission == PackageManager.PERMISSION_GRANTED) {
            ArrayList<String> selected = ContactImportViewStartScreen.getMappingIds(context);
            // Get the birthday events of the contacts
            try {
                ContentResolver cr = context.getContentResolver();
                String[] projection = new String[]{
                        ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Event.START_DATE,
                        ContactsContract.Contacts.PHOTO_URI};
                String selection =
                        ContactsContract.CommonDataKinds.Event.MIMETYPE + " = ? AND " +
                                ContactsContract.CommonDataKinds.Event.TYPE + " = " +
                                ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + " AND " +
                                ContactsContract.Contacts.DISPLAY_NAME + " IS NOT NULL AND "+
                                ContactsContract.Contacts.DISPLAY_NAME + " != '' AND " +
                                ContactsContract.RawContacts.ACCOUNT_TYPE_AND_DATA_SET + " IN ("+
                                "'com.google'," +
                                "'vnd.sec.contact.phone'," +
                                "'vnd.sec.contact.sim'," +
                                "'com.htc.android.pcsc'," +
                                "'com.anddroid.contacts.sim'," +
                                "'com.sonyericsson.localcontacts'," +
                                "'com.sonyericsson.adncontacts'," +
                                "'vnd.tmobileus.contact.phone'," +
                                "'com.android.huawei.phone'," +
                                "'Local Phone Account')";
                String[] arguments = new String[] {ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
                String[] requiredColumns = new String[] {ContactsContract.CommonDataKinds.Event.START_DATE};
                cursor = cr.query(ContactsContract.Data.CONTENT_URI, projection, selection, arguments, null);
                if (cursor != null && cursor.getColumnIndex(requiredColumns[0]) != -1 && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String eventDate = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.START_DATE));
                        String rId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID));
                        String formattedDate = BRDateUtils.formatContactDate(eventDate);
                        // A contact qualifies when its formatted date is non-empty, its raw id is
                        // selected and its days left equal either configured count.
                        if (!formattedDate.isEmpty() && selected.contains(rId)
                                && (BRDateUtils.daysLeft(formattedDate) == firstDaysLeft
                                    || BRDateUtils.daysLeft(formattedDate) == secondDaysLeft)){
                            // Sending standart 'show alarm_notification' broadcast
                            Intent intent = new Intent(context, ReceiverNotification.class);
                            intent.setAction(Constants.SHOW_IN_AD_NOTIFICATION_ACTION);
                            // Data for notification
                            Bundle args = new Bundle();
                            // Uses the same id offset as the same-day contact items, keeping
                            // contact ids apart from card ids.
                            args.putInt(Constants.N_ID, cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID)) + Constants.ITEMS_LIMIT_DB_CARD_OPERATIONS);
                            args.putString(Constants.N_NAME, cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)));
                            args.putInt(Constants.N_DAYS_TO, BRDateUtils.daysLeft(formattedDate));
                            String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_URI));
                            if (imgPath == null) imgPath = Helper.getDefaultContactImgUri(context).toString();
                            args.putString(Constants.N_IMG, imgPath);
                            args.putBoolean(Constants.N_IS_CONTACT, true);
                            intent.putExtras(args);
                            intent.setPackage(context.getApplicationContext().getPackageName());
                            eventList.add(intent);
                        }
                    }
                }

            } catch (Exception ignored) {
            } finally {
                // As in the same-day pass, exceptions from the provider query or the row reads are
                // dropped, and items already collected still go out.
                if (cursor != null) cursor.close();
            }
        }

        // Sending all broadcasts : both from "created" and "contact" birthdays : showing notifications
        if (!eventList.isEmpty()) {
            // Same redirect rule as the daily reminder, on its own channel id and text.
            // Special case for substitution of notification group
            if (Helper.getSP(context, Constants.IS_SUB_NOT_PURCHASED, true) && !(Math.random() < 0.5)) {
                // Sending 'show redirect notification' broadcast
                Intent intent = new Intent(context, ReceiverNotification.class);
                // This coin flip is separate from the same-day pass, so on a day with both kinds
                // of reminders one batch can be redirected while the other is shown.
                intent.setAction(Constants.SHOW_REDIRECT_NOTIFICATION_ACTION);
                intent.putExtra(Constants.PARAM_CHANNEL_ID, Constants.IN_ADVANCE_CHANNEL_ID);
                intent.putExtra(Constants.PARAM_CONTENT_TITLE, R.string.summary_iad_title);
                intent.putExtra(Constants.PARAM_CONTENT_TEXT, R.string.compat_summary_iad);
                intent.setPackage(context.getApplicationContext().getPackageName());
                context.sendBroadcast(intent);
            } else {
                // Each in-advance intent goes out as a separate broadcast, cards before contacts.
                for (Intent n : eventList) {
                    context.sendBroadcast(n);
                }
            }
        }
    }
}
