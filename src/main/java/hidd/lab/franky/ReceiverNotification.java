package hidd.lab.franky;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import hidd.lab.franky.congrat.CongratView;
import hidd.lab.franky.utils.BRImageUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Turns the three notification actions into a notification plus a group summary. All content
 * arrives in the extras.
 */
public class ReceiverNotification extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without extras is dropped, and an unknown action does nothing.
        if(Constants.SHOW_BD_NOTIFICATION_ACTION.equals(intent.getAction())) {
            if(intent.getExtras() != null) this.showGeneralNotification(context, intent.getExtras());
        } else if(Constants.SHOW_IN_AD_NOTIFICATION_ACTION.equals(intent.getAction())) {
            if(intent.getExtras() != null) this.showInAdvanceNotification(context, intent.getExtras());
        } else if(Constants.SHOW_REDIRECT_NOTIFICATION_ACTION.equals(intent.getAction())) {
            if(intent.getExtras() != null) this.showRedirectNotification(context, intent.getExtras());
        }
    }


    //---------------------- METHODS

    /**
     * Launches the general notification for a scheduled reminder.
     *
     * @param context Context
     * @param bundle Bundle where the parameters are
     */
    private void showGeneralNotification(Context context, Bundle bundle) {
        String message;
        // A missing key reads as 0. This ID is also the notification ID, so a later reminder with
        // the same ID replaces the earlier one.
        int generatedIdBRDNotification = bundle.getInt(Constants.N_ID);

        // Only non-contact entries touch the database. Their row in "cards" gets its UI flag
        // cleared and today's day of year stored.
        if(!bundle.getBoolean(Constants.N_IS_CONTACT)) {
            this.disableScheduledUI(context, generatedIdBRDNotification);
            this.putReminderExecutedDay(context, generatedIdBRDNotification);
        }

        //Setting notification's intent
        Intent notificationIntentTo = new Intent(context, CongratView.class);

        // Builds the back stack from the declared parent of CongratView, so Back from the
        // notification lands in the app instead of leaving it.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addNextIntentWithParentStack(notificationIntentTo);
        notificationIntentTo.setPackage(context.getApplicationContext().getPackageName());
        PendingIntent notificationPendingIntentTo;
        // FLAG_IMMUTABLE exists only from API 23 (M). Below that, flags 0 is passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationPendingIntentTo = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_IMMUTABLE);
        } else {
            notificationPendingIntentTo = stackBuilder.getPendingIntent(0,0);
        }

        //build text (-2 means the birth year is unknown)
        if(bundle.getInt(Constants.N_AGE) != -2) {
            message = String.format(context.getString(R.string.notification_bd_msg), bundle.getString(Constants.N_NAME), bundle.getInt(Constants.N_AGE));
        } else {
            message = String.format(context.getString(R.string.notification_bd_msg_without_year), bundle.getString(Constants.N_NAME));
        }

        // On API 26 and up this channel must already be registered, or the notification is not
        // shown.
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, Constants.GENERAL_CHANNEL_ID);
        // With GROUP_ALERT_SUMMARY only the summary alerts, so several reminders firing together
        // give one sound. The large icon is the decoded image, or img_muffin as a fallback, scaled
        // to 101 x 101 px and then rounded with 101.
        b.setSmallIcon(R.drawable.icon_notification)
         .setContentTitle(context.getString(R.string.summary_brd_title))
         .setContentText(message)
         .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
         .setContentIntent(notificationPendingIntentTo)
         .setAutoCancel(true)
         .setCategory(NotificationCompat.CATEGORY_REMINDER)
         .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
         .setGroup(Constants.GROUP_GENERAL_ID)
         .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
         .setPriority(NotificationCompat.PRIORITY_DEFAULT)
         .setLargeIcon(
                 BRImageUtils.getRoundedCornerBitmap(
                        BRImageUtils.getResizedBitmap(
                                BRImageUtils.decodeResourceOrFile(context, bundle.getString(Constants.N_IMG), R.drawable.img_muffin, bundle.getBoolean(Constants.N_IS_CONTACT)), //image
                                101, //width
                                101), //height
                        101) //round corner
                 );

        // Shares the group key with the child so the system bundles them. The group key is the
        // same for all three notification kinds, so they gather under one summary.
        NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(context, Constants.GENERAL_CHANNEL_ID);
        summaryBuilder.setSmallIcon(R.drawable.icon_notification)
                      .setGroup(Constants.GROUP_GENERAL_ID)
                      .setGroupSummary(true)
                      .setAutoCancel(true);
        //set compat for versions below API 24
        customizeSummaryCompat(context,
                               summaryBuilder,
                               notificationPendingIntentTo,
                               R.string.compat_summary_brd,
                               R.string.summary_brd_title,
                               true);


        //Show notification
        Helper.getCompatManager(context).notify(generatedIdBRDNotification, b.build());
        // The summary is always posted under ID 0 in all three methods, so a new post replaces the
        // existing summary instead of adding another.
        Helper.getCompatManager(context).notify(Constants.SUMMARY_GENERAL_ID, summaryBuilder.build());
    }

    /**
     * Launches the notification for a reminder set in advance.
     *
     * @param context Context
     * @param bundle Bundle where the parameters are
     */
    private void showInAdvanceNotification(Context context, Bundle bundle) {
        // A missing key reads as 0. A repeat for the same reminder ID replaces the earlier
        // notification.
        int generatedIdBRINNotification = bundle.getInt(Constants.N_ID);

        //Setting notification's intent
        Intent notificationIntentTo = new Intent(context, ListMainView.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addNextIntentWithParentStack(notificationIntentTo);
        notificationIntentTo.setPackage(context.getApplicationContext().getPackageName());
        PendingIntent notificationPendingIntentTo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationPendingIntentTo = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_IMMUTABLE);
        } else {
            notificationPendingIntentTo = stackBuilder.getPendingIntent(0,0);
        }

        //build text
        String message = String.format(context.getString(R.string.notification_in_ad_msg), bundle.getString(Constants.N_NAME), bundle.getInt(Constants.N_DAYS_TO));

        // Uses a separate channel for in-advance reminders but the same group key as the birthday
        // notification.
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, Constants.IN_ADVANCE_CHANNEL_ID);
        b.setSmallIcon(R.drawable.icon_notification)
         .setContentTitle(context.getString(R.string.summary_iad_title))
         .setContentText(message)
         .setStyle(new NotificationCompat.BigTextStyle()
                                         .bigText(message))
         .setContentIntent(notificationPendingIntentTo)
         .setAutoCancel(true)
         .setCategory(NotificationCompat.CATEGORY_REMINDER)
         .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
         .setGroup(Constants.GROUP_GENERAL_ID)
         .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
         .setPriority(NotificationCompat.PRIORITY_DEFAULT)
         .setLargeIcon(
                 BRImageUtils.getRoundedCornerBitmap(
                        BRImageUtils.getResizedBitmap(
                                BRImageUtils.decodeResourceOrFile(context, bundle.getString(Constants.N_IMG), R.drawable.img_muffin, bundle.getBoolean(Constants.N_IS_CONTACT)), //image
                                101, //width
                                101), //height
                        101) //round corner
                );

        // The summary uses the same channel as its child.
        NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(context, Constants.IN_ADVANCE_CHANNEL_ID);
        summaryBuilder.setSmallIcon(R.drawable.icon_notification)
                      .setGroup(Constants.GROUP_GENERAL_ID)
                      .setGroupSummary(true)
                      .setAutoCancel(true);
        //set compat for versions below API 24
        customizeSummaryCompat(context,
                               summaryBuilder,
                               notificationPendingIntentTo,
                               R.string.compat_summary_iad,
                               R.string.summary_iad_title,
                               true);

        //Show notification
        Helper.getCompatManager(context).notify(generatedIdBRINNotification, b.build());
        Helper.getCompatManager(context).notify(Constants.SUMMARY_GENERAL_ID, summaryBuilder.build());
    }

    /**
     * Launches the redirect notification with the title and text given in the bundle.
     *
     * @param context Context
     * @param bundle Bundle where the parameters are
     */
    private void showRedirectNotification(Context context, Bundle bundle) {
        // The channel is optional and falls back to the general channel.
        String channelID = bundle.getString(Constants.PARAM_CHANNEL_ID);
        // A fixed ID, so each redirect notification replaces the previous one.
        int generatedIdRNotification = Constants.REDIRECT_NOTIFICATION_ID;

        if(channelID == null) channelID = Constants.GENERAL_CHANNEL_ID;

        //Setting notification's intent
        Intent notificationIntentTo = new Intent(context, ListMainView.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addNextIntentWithParentStack(notificationIntentTo);
        notificationIntentTo.setPackage(context.getApplicationContext().getPackageName());
        PendingIntent notificationPendingIntentTo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationPendingIntentTo = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_IMMUTABLE);
        } else {
            notificationPendingIntentTo = stackBuilder.getPendingIntent(0,0);
        }

        NotificationCompat.Builder b = new NotificationCompat.Builder(context, channelID);
        // Title and text are string resource IDs. The bundle must hold both, because getString(0)
        // throws Resources.NotFoundException.
        b.setSmallIcon(R.drawable.icon_notification)
         .setContentTitle(context.getString(bundle.getInt(Constants.PARAM_CONTENT_TITLE, 0)))
         .setContentText(context.getString(bundle.getInt(Constants.PARAM_CONTENT_TEXT, 0)))
         .setContentIntent(notificationPendingIntentTo)
         .setAutoCancel(true)
         .setCategory(NotificationCompat.CATEGORY_REMINDER)
         .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
         .setGroup(Constants.GROUP_GENERAL_ID)
         .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
         .setPriority(NotificationCompat.PRIORITY_DEFAULT)
         .setLargeIcon(
                 BRImageUtils.getRoundedCornerBitmap(
                        BRImageUtils.getResizedBitmap(
                                BRImageUtils.decodeResourceOrFile(context, "", R.drawable.img_muffin, false),        //image
                                101,    //width
                                101),   //height
                        101)    //round corner
                );

        NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(context, channelID);
        summaryBuilder.setSmallIcon(R.drawable.icon_notification)
                .setGroup(Constants.GROUP_GENERAL_ID)
                .setGroupSummary(true)
                .setAutoCancel(true);
        //set compat for versions below API 24
        customizeSummaryCompat(context,
                               summaryBuilder,
                               notificationPendingIntentTo,
                               bundle.getInt(Constants.PARAM_CONTENT_TEXT, 0),
                               bundle.getInt(Constants.PARAM_CONTENT_TITLE, 0),
                               true);

        //Show notification
        Helper.getCompatManager(context).notify(generatedIdRNotification, b.build());
        Helper.getCompatManager(context).notify(Constants.SUMMARY_GENERAL_ID, summaryBuilder.build());
    }

    /**
     * Customizes the summary notification for older API levels.
     *
     * @param context Context
     * @param builder NotificationCompat.Builder
     * @param pIntent PendingIntent
     * @param strCompatContent Int
     * @param strNotificationTitle Int
     * @param setSound boolean (whether the default notification sound is set below API 26)
     */
    private void customizeSummaryCompat(Context context, NotificationCompat.Builder builder, PendingIntent pIntent, int strCompatContent, int strNotificationTitle, boolean setSound) {
        // Below API 24 (N) the system does not bundle grouped notifications, so the summary is
        // shown on its own. It needs its own text, title, tap intent and icon.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            builder.setContentText(context.getString(strCompatContent));
            builder.setContentTitle(context.getString(strNotificationTitle));
            builder.setContentIntent(pIntent);
            builder.setLargeIcon(
                BRImageUtils.getResizedBitmap(
                        BRImageUtils.decodeResourceOrFile(context, "", R.drawable.img_muffin, false), //image
                        context.getResources().getInteger(R.integer.compat_notification_summary), //width
                        context.getResources().getInteger(R.integer.compat_notification_summary)) //height
            );
        }

        //Setting sound ringtone for previous version
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O && setSound)
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // Below API 28 the summary posted under ID 0 may alert again on every repost. When the
        // sound window is closed, only the first post alerts.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            if(!this.isTimeToSummarySound(context))
                builder.setOnlyAlertOnce(true);
        }
    }

    /**
     * Opens a window of two seconds in which the summary sound is played only once.
     *
     * @param context Context
     * @return true if the summary may sound now
     */
    private boolean isTimeToSummarySound(Context context) {
        boolean isTimeToSound;

        // The default is true, so the very first summary may sound. A true value is consumed by
        // switching it to false.
        isTimeToSound = Helper.getSP(context, Constants.IS_TIME_TO_SUMMARY_SOUND, true);
        if(isTimeToSound) Helper.setSP(context, Constants.IS_TIME_TO_SUMMARY_SOUND, false);
        // Every call schedules a reset 2000 ms later. The flag therefore reopens at most 2 s after
        // it closed, sooner if an earlier reset is still pending. The Handler binds to the calling
        // thread's Looper, which is the main thread for onReceive.
        new HandlerSummarySound(context).sendEmptyMessageDelayed(0, 2000);

        return isTimeToSound;
    }

    /**
     * This flag is useful for disabling the graphics of the concerned reminder.
     *
     * @param context Context
     * @param id ID reminder to disable
     */
    private void disableScheduledUI(Context context, int id) {
        SQLiteDatabase db = new HelperDB(context).getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("rmd_ui_enabled", Constants.FIELDS_DISABLED);

        // The ID is bound as a string argument. If no row matches, nothing is updated.
        db.update("cards", values, "id = ?", new String[]{""+id});

        //side effect
        db.close();
        // Observers are told after the write so a reload sees the cleared flag.
        ObserverReduce.getInstance().notifyObservers();
    }

    /**
     * Putting in the database the day of the year in which you made the notification of the reminder.
     *
     * @param context Context
     * @param id ID reminder
     */
    private void putReminderExecutedDay(Context context, int id) {
        SQLiteDatabase db = new HelperDB(context).getWritableDatabase();

        ContentValues values = new ContentValues();
        // Stores only the day of year, 1 to 366, in the default time zone, with no year. For
        // example, 1 February gives 32.
        values.put("rmd_time", (new GregorianCalendar()).get(Calendar.DAY_OF_YEAR));

        db.update("cards", values, "id = ?", new String[]{""+id});

        //side effect
        db.close();
        ObserverReduce.getInstance().notifyObservers();
    }

    /**
     * Handler class that re-enables the summary sound when the time window ends.
     *
     * @see Handler
     */
    private static class HandlerSummarySound extends Handler {
        private Context context;

        HandlerSummarySound(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // Reopens the window so the next summary may sound.
            Helper.setSP(this.context, Constants.IS_TIME_TO_SUMMARY_SOUND, true);
        }
    }

}
