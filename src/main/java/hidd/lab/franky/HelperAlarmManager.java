/*
 * Schedules the app's alarms, each a broadcast to ReceiverAlarmMangerHandler told apart by its
 * intent action. Each scheduling method first cancels the alarm that matches the same intent and
 * request code and then sets a new one, so a repeated call replaces the alarm instead of adding
 * another. From API 23 the daily and periodic methods set a single alarm allowed while idle, at
 * the next time worked out by the private period helpers; older devices get a setRepeating alarm
 * anchored to today. Reminders for single cards use the card id as request code, and
 * cancelRmdOneShotAM rebuilds the same intent to remove one.
 */
package hidd.lab.franky;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.GregorianCalendar;

class HelperAlarmManager {

    static void initNextDayAM(Context context) {
        // creating new one
        Intent updateServiceIntent = new Intent( context , ReceiverAlarmMangerHandler.class );
        // The action alone separates the daily alarms: all use request code 0 and the same
        // receiver, and PendingIntent matching compares actions but ignores extras, so each action
        // keeps its own alarm.
        updateServiceIntent.setAction(Constants.DATE_CHANGED_HANDLER_ACTION);

        updateServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        updateServiceIntent.setPackage(context.getPackageName());

        PendingIntent pendingUpdateIntent;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists only from API 23, hence the version branch;
            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent while replacing its extras.
            pendingUpdateIntent = PendingIntent.getBroadcast( context, 0, updateServiceIntent , PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );
        } else {
            pendingUpdateIntent = PendingIntent.getBroadcast( context, 0, updateServiceIntent , PendingIntent.FLAG_UPDATE_CURRENT );
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            //cancel previously created ones
            alarmManager.cancel(pendingUpdateIntent);

            // Used as a time of day, four minutes before midnight; from API 23, getTimePeriodDay
            // turns it into the next such moment, which is tomorrow once it has passed today.
            int hh = 23;
            int min = 56; // немного раньше 0:00

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setAndAllowWhileIdle( AlarmManager.RTC_WAKEUP, getTimePeriodDay( hh , min , 0 ), pendingUpdateIntent );

            } else {
                // Before API 23 the start is today at hh:min with the current seconds; if that
                // moment has already passed, AlarmManager fires the first alarm at once and then
                // every INTERVAL_DAY.
                Calendar updateTime = Calendar.getInstance();
                updateTime.setTimeInMillis(System.currentTimeMillis());

                updateTime.set(Calendar.HOUR_OF_DAY, hh );
                updateTime.set(Calendar.MINUTE, min );

                alarmManager.setRepeating( AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingUpdateIntent);
            }
        }
    }

    static void initExtraCheckAM(Context context) {
        // creating new one
        Intent updateServiceIntent = new Intent( context , ReceiverAlarmMangerHandler.class );
        updateServiceIntent.setAction(Constants.ACTION_EXTRA_CHECK);

        updateServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        updateServiceIntent.setPackage(context.getPackageName());

        PendingIntent pendingUpdateIntent;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // No FLAG_UPDATE_CURRENT here: this intent carries no extras, so reusing an existing
            // PendingIntent changes nothing.
            pendingUpdateIntent = PendingIntent.getBroadcast( context, 0, updateServiceIntent , PendingIntent.FLAG_IMMUTABLE  );
        } else {
            pendingUpdateIntent = PendingIntent.getBroadcast( context, 0, updateServiceIntent , 0 );
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            //cancel previously created ones
            alarmManager.cancel(pendingUpdateIntent);

            // Only the pre-23 branch reads these values, repeating every 15 minutes from 00:01
            // today; from API 23 the alarm goes to the next quarter-hour boundary instead.
            int hh = 0;
            int min = 1; // сделаем так, чтоб настроечные проверки проходили с небольшим отступом

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setAndAllowWhileIdle( AlarmManager.RTC_WAKEUP, getTimePeriod15Min(), pendingUpdateIntent );
            } else {
                Calendar updateTime = Calendar.getInstance();
                updateTime.setTimeInMillis(System.currentTimeMillis());

                updateTime.set(Calendar.HOUR_OF_DAY, hh );
                updateTime.set(Calendar.MINUTE, min );
                updateTime.set(Calendar.SECOND, 0 );

                alarmManager.setRepeating( AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingUpdateIntent);
            }
        }
    }

    static void initDailyBirthdayAM(Context context) {
        // creating new one
        Intent updateServiceIntent = new Intent( context , ReceiverAlarmMangerHandler.class );
        updateServiceIntent.setAction(Constants.ACTION_DAILY_BIRTHDAY);

        updateServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        updateServiceIntent.setPackage(context.getPackageName());

        PendingIntent pendingUpdateIntent;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingUpdateIntent = PendingIntent.getBroadcast( context, 0, updateServiceIntent , PendingIntent.FLAG_IMMUTABLE  );
        } else {
            pendingUpdateIntent = PendingIntent.getBroadcast( context, 0, updateServiceIntent , 0 );
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            //cancel previously created ones
            alarmManager.cancel(pendingUpdateIntent);

            // This alarm and the in-advance one read their hour from the same string preference;
            // this one fires at minute 0 and the in-advance one at minute 30.
            String prefKey = context.getResources().getString(R.string.settings_time_for_notifications_in_advance_key);
            String prefDefValue = context.getResources().getString(R.string.time_for_notifications_in_advance_default);

            int hh;

            try {
                // A stored value that is not an integer falls back to 13, so an alarm is still
                // set; an integer outside 0 to 23, such as 25, is not rejected, and the lenient
                // Calendar rolls it over to 01:00 of the next day.
                hh = Integer.parseInt( Helper.getSP( context , prefKey , prefDefValue ) );
            } catch (NumberFormatException numberFormatException) {
                hh = 13;
            }

            int min = 0;

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setAndAllowWhileIdle( AlarmManager.RTC_WAKEUP, getTimePeriodDay( hh , min , 0 ), pendingUpdateIntent );
            } else {
                Calendar updateTime = Calendar.getInstance();
                updateTime.setTimeInMillis(System.currentTimeMillis());

                updateTime.set(Calendar.HOUR_OF_DAY, hh );
                updateTime.set(Calendar.MINUTE, min );
                updateTime.set(Calendar.SECOND, 0 );

                alarmManager.setRepeating( AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingUpdateIntent);
            }
        }
    }

    static void initDailyInAdvanceAM(Context context) {
        // creating new one
        Intent updateServiceIntent = new Intent( context , ReceiverAlarmMangerHandler.class );
        updateServiceIntent.setAction(Constants.ACTION_DAILY_IN_ADVANCE);

        updateServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        updateServiceIntent.setPackage(context.getPackageName());

        PendingIntent pendingUpdateIntent;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingUpdateIntent = PendingIntent.getBroadcast( context, 0, updateServiceIntent , PendingIntent.FLAG_IMMUTABLE  );
        } else {
            pendingUpdateIntent = PendingIntent.getBroadcast( context, 0, updateServiceIntent , 0 );
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            //cancel previously created ones
            alarmManager.cancel(pendingUpdateIntent);

            String prefKey = context.getResources().getString(R.string.settings_time_for_notifications_in_advance_key);
            String prefDefValue = context.getResources().getString(R.string.time_for_notifications_in_advance_default);

            int hh;

            try {
                hh = Integer.parseInt( Helper.getSP( context , prefKey , prefDefValue ) );
            } catch (NumberFormatException numberFormatException) {
                hh = 13;
            }

            int min = 30;

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setAndAllowWhileIdle( AlarmManager.RTC_WAKEUP, getTimePeriodDay( hh , min , 0 ), pendingUpdateIntent );
            } else {
                Calendar updateTime = Calendar.getInstance();
                updateTime.setTimeInMillis(System.currentTimeMillis());

                updateTime.set(Calendar.HOUR_OF_DAY, hh );
                updateTime.set(Calendar.MINUTE, min );
                updateTime.set(Calendar.SECOND, 0 );

                alarmManager.setRepeating( AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingUpdateIntent);
            }
        }
    }

    static void initRmdOrchestratorAM(Context context) {
        // creating new one
        Intent updateServiceIntent = new Intent( context , ReceiverAlarmMangerHandler.class );
        updateServiceIntent.setAction(Constants.ACTION_ORCHESTRATOR);

        updateServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        updateServiceIntent.setPackage(context.getPackageName());

        PendingIntent pendingUpdateIntent;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingUpdateIntent = PendingIntent.getBroadcast( context, 0, updateServiceIntent , PendingIntent.FLAG_IMMUTABLE  );
        } else {
            pendingUpdateIntent = PendingIntent.getBroadcast( context, 0, updateServiceIntent , 0 );
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            //cancel previously created ones
            alarmManager.cancel(pendingUpdateIntent);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the alarm goes one second past the next full hour; the pre-23 branch
                // starts at midnight today, which has already been reached, so it fires once right
                // away and then hourly.
                alarmManager.setAndAllowWhileIdle( AlarmManager.RTC_WAKEUP, getTimePeriodHour(), pendingUpdateIntent );
            } else {
                Calendar updateTime = Calendar.getInstance();
                updateTime.setTimeInMillis(System.currentTimeMillis());

                updateTime.set(Calendar.HOUR_OF_DAY, 0 );
                updateTime.set(Calendar.MINUTE, 0 );
                updateTime.set(Calendar.SECOND, 0 );

                alarmManager.setRepeating( AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingUpdateIntent);
            }
        }
    }

    static void initRmdOneShotAM(Context context, Intent intent) {
        // Missing extras fall back to -1: a card id of -1 becomes the request code, and an hour
        // and minute of -1 make the lenient Calendar step back to 22:59 of the previous day, a
        // time already past.
        int cardId = intent.getIntExtra(Constants.N_ID , -1 );

        int hh = intent.getIntExtra(Constants.F_RMD_TH , -1 );
        int min = intent.getIntExtra(Constants.F_RMD_TM , -1 );

        // creating new one
        Intent updateServiceIntent = new Intent( intent );
        // The copy keeps the incoming extras and component; only action, flags and package are
        // replaced, so the card data comes back with the broadcast when the alarm fires.
        updateServiceIntent.setAction(Constants.SHOW_BD_NOTIFICATION_ACTION);

        updateServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        updateServiceIntent.setPackage(context.getPackageName());

        PendingIntent pendingUpdateIntent;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The card id as request code gives each card its own alarm, and FLAG_UPDATE_CURRENT
            // swaps in the latest extras when a matching PendingIntent already exists.
            pendingUpdateIntent = PendingIntent.getBroadcast( context, cardId, updateServiceIntent , PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );
        } else {
            pendingUpdateIntent = PendingIntent.getBroadcast( context, cardId, updateServiceIntent , PendingIntent.FLAG_UPDATE_CURRENT );
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            //cancel previously created ones
            alarmManager.cancel(pendingUpdateIntent);

            // The time is today at hh:min with seconds zeroed and is never moved to tomorrow, so a
            // time already past today fires right away.
            Calendar updateTime = Calendar.getInstance();
            updateTime.setTimeInMillis(System.currentTimeMillis());

            updateTime.set(Calendar.HOUR_OF_DAY, hh );
            updateTime.set(Calendar.MINUTE, min );
            updateTime.set(Calendar.SECOND, 0 );

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both branches set a single firing; unlike the other scheduling methods, there is
                // no repeating alarm before API 23.
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), pendingUpdateIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), pendingUpdateIntent);
            }
        }
    }

    static void cancelRmdOneShotAM(Context context, Intent intent) {
        int cardId = intent.getIntExtra(Constants.N_ID , -1 );

        // creating new one
        Intent updateServiceIntent = new Intent( intent );
        // Action, package, component and request code must equal those set by initRmdOneShotAM for
        // cancel to find the alarm; flags and extras are not compared, so leaving out
        // FLAG_ACTIVITY_NEW_TASK does not matter.
        updateServiceIntent.setAction(Constants.SHOW_BD_NOTIFICATION_ACTION);

        updateServiceIntent.setPackage(context.getPackageName());

        PendingIntent pendingUpdateIntent;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without FLAG_UPDATE_CURRENT, a PendingIntent already registered for the same card is
            // returned unchanged, which is all cancel needs.
            pendingUpdateIntent = PendingIntent.getBroadcast( context, cardId, updateServiceIntent , PendingIntent.FLAG_IMMUTABLE );
        } else {
            pendingUpdateIntent = PendingIntent.getBroadcast( context, cardId, updateServiceIntent , 0 );
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            //cancel previously created ones
            alarmManager.cancel(pendingUpdateIntent);
        }
    }

    /**
     * Returns the wall-clock time of the next hh:mm:ss. Both calendars are moved to 1 January 1970
     * but keep the current values of the fields left unset, so endDate minus startDate is the
     * target time of day minus the current one, and a gap of zero or less adds a day. At 14:00
     * with target 13:00 the gap is minus one hour, so the alarm lands 23 hours ahead; at 12:00 it
     * lands one hour ahead.
     */
    private static long getTimePeriodDay( int hh, int mm, int ss ) {
        Calendar curClndr = Calendar.getInstance();
        Calendar startDate = new GregorianCalendar();
        Calendar endDate = new GregorianCalendar();

        // Months are zero-based, so 1 - 1 is January.
        startDate.set(1970, 1 - 1, 1);
        long sttimestamp = startDate.getTimeInMillis();

        endDate.set(1970, 1 - 1, 1, hh, mm, ss );
        long edtimestamp = endDate.getTimeInMillis();

        // A gap of exactly zero counts as passed and goes to the next day.
        if (sttimestamp >= edtimestamp) return curClndr.getTimeInMillis() + (86400000 - sttimestamp) + edtimestamp;
        else return curClndr.getTimeInMillis() - sttimestamp + edtimestamp;
    }

    private static long getTimePeriod15Min() {
        Calendar curClndr = Calendar.getInstance();
        Calendar remderCal = new GregorianCalendar();

        // Waits for the next quarter-hour boundary of the clock, plus 100 ms so the alarm lands
        // just after it. At 10:07:30 the hour is 450000 ms in, and 450000 mod 900000 leaves 450000
        // to wait, so the alarm fires at 10:15:00.100; exactly on a boundary it waits a full 15
        // minutes.
        long periodMillis = 1000L * 60L * 15L;
        long millisIntoHour = 1000L * 60L * remderCal.get(Calendar.MINUTE) + 1000L * remderCal.get(Calendar.SECOND) + remderCal.get(Calendar.MILLISECOND);

        long realDelay = periodMillis - (millisIntoHour % periodMillis);

        return curClndr.getTimeInMillis() + realDelay + 100;
    }

    private static long getTimePeriodHour() {
        Calendar curClndr = Calendar.getInstance();
        Calendar remderCal = new GregorianCalendar();

        long periodMillis = 1000L * 60L * 60L;
        // Time left to the next full hour, plus one second: at 10:20:00 the wait is 40 minutes and
        // the alarm is at 11:00:01; exactly on the hour it waits a full hour.
        long millisIntoHour = 1000L * 60L * remderCal.get(Calendar.MINUTE) + 1000L * remderCal.get(Calendar.SECOND) + remderCal.get(Calendar.MILLISECOND);

        long realDelay = periodMillis - millisIntoHour;

        return curClndr.getTimeInMillis() + realDelay + 1000;
    }
}
