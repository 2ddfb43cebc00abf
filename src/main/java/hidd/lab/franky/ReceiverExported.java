package hidd.lab.franky;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives system boot and clock-change broadcasts and restores the app's alarms after each.
 */
public class ReceiverExported extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Statuses are cleared before the alarms are armed. The extra-check alarm is not armed
            // here.
            Helper.clearItemStatusesIfDayPassed(context);
            HelperAlarmManager.initDailyBirthdayAM(context);
            HelperAlarmManager.initDailyInAdvanceAM(context);
            HelperAlarmManager.initNextDayAM(context);
            HelperAlarmManager.initRmdOrchestratorAM(context);
        } else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {

            // Clearing BirthdayCard time stamps for next day if day passed
            // For both, user created and contact-card items
            Helper.clearItemStatusesIfDayPassed(context);

            // Updating UI if date changed
            ObserverReduce.getInstance().notifyObservers();

            // (!!!) If current date is past BD, removing corresponding card
            Helper.closeOutdatedBirthdays(context);

            // Resetting alarms after the time change
            HelperAlarmManager.initDailyBirthdayAM(context);
            // Re-armed because the existing alarms were scheduled against the previous clock.
            HelperAlarmManager.initDailyInAdvanceAM(context);
            HelperAlarmManager.initNextDayAM(context);
            HelperAlarmManager.initRmdOrchestratorAM(context);
        }
    }
}
