/*
 * Runs when a broadcast with the orchestrator action arrives. It queries the cards table for
 * reminders that are enabled and set for the current hour, and keeps only the rows where
 * BRDateUtils.daysLeft on the birth date returns 0. For each kept row, it packs the card's fields
 * into an intent aimed at ReceiverNotification and passes that intent to
 * HelperAlarmManager.initRmdOneShotAM. No N_IS_CONTACT value is put, so Bundle.getBoolean on that
 * key reads the default of false.
 */
package hidd.lab.franky;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import hidd.lab.franky.utils.BRDateUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ReceiverOrchestrator extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The null check comes first so that equals is never called on a null action; broadcasts
        // with any other action do nothing.
        if(intent.getAction() != null)
            if(intent.getAction().equals(Constants.ACTION_ORCHESTRATOR))
                this.formAlarmManagersForScheduledReminder(context);
    }


    //---------------------- METHODS

    /**
     * Schedules a one-shot alarm for every enabled reminder set for the current hour
     * whose birthday is today.
     *
     * @param context Context
     */
    private void formAlarmManagersForScheduledReminder(Context context) {
        SQLiteDatabase db = (new HelperDB(context)).getReadableDatabase();

        // Both selection arguments are strings, so the hour and the enabled flag are compared as
        // text; at 14:30, for example, only rows with rmd_hour 14 match. The minute is not
        // filtered, so every minute in that hour qualifies.
        Cursor cursor = db.query("cards",
                                 new String[]{"id",
                                              "name",
                                              "birth_date",
                                              "path_to_image",
                                              "rmd_hour",
                                              "rmd_min",
                                              "rmd_ui_enabled"},
                                 "rmd_hour = ? AND rmd_ui_enabled = ?",
                                 new String[]{""+(new GregorianCalendar()).get(Calendar.HOUR_OF_DAY), ""+Constants.FIELDS_ENABLED},
                                 null, null, null);

        // An empty result makes moveToFirst return false, and the loop is skipped.
        if(cursor.moveToFirst()) {
            do {
                if(BRDateUtils.daysLeft(cursor.getString(cursor.getColumnIndexOrThrow("birth_date"))) == 0)
                {
                    Intent i = new Intent(context, ReceiverNotification.class);
                    Bundle b = new Bundle();

                    // N_ID, N_NAME, N_AGE and N_IMG are the keys ReceiverNotification reads when
                    // it builds the birthday message and icon.
                    b.putInt(Constants.N_ID, cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    b.putString(Constants.N_NAME, cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    b.putInt(Constants.N_AGE, BRDateUtils.calculateAge(cursor.getString(cursor.getColumnIndexOrThrow("birth_date"))));
                    b.putString(Constants.N_IMG, cursor.getString(cursor.getColumnIndexOrThrow("path_to_image")));
                    b.putInt(Constants.F_RMD_TH, cursor.getInt(cursor.getColumnIndexOrThrow("rmd_hour")));
                    b.putInt(Constants.F_RMD_TM, cursor.getInt(cursor.getColumnIndexOrThrow("rmd_min")));
                    i.putExtras(b);

                    HelperAlarmManager.initRmdOneShotAM(context, i);
                }
            }
            while(cursor.moveToNext());
        }

        // The cursor is closed before its database.
        cursor.close();
        db.close();
    }
}
