package hidd.lab.franky;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import hidd.lab.franky.billing.PlayBilling;

/**
 * Launch router. It counts launches, starts billing, sets the first-run language and preference
 * defaults, then opens the welcome or main screen and finishes itself.
 */
public class ActivitySplash extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Everything up to super.onCreate runs before the activity is created. Keep the language
		// setup ahead of it and of setCustomTheme.
		new OnAppUpdated().OnAppUpdatedAction(ActivitySplash.this);

		// get opened APP count
		int appOpenedCount = Helper.getSP(this, Constants.APP_OPEN_COUNTER, 0);
		int currentAppOpenedCount = appOpenedCount + 1;
		Helper.setSP(this, Constants.APP_OPEN_COUNTER, currentAppOpenedCount); // set new value

		// Reset to true on every launch, before billing starts. Any purchased state must be
		// written by billing after this line.
		Helper.setSP(this, Constants.IS_SUB_NOT_PURCHASED, true); // set default value
		PlayBilling.getInstance().initBilling(this);

        // do if it is first app run in lifetime
		if (!Helper.getSPFirstRunFile(this, Constants.IS_FIRST_APP_RUN_LANG, false))
        {
            // Runs once per install. The flag lives in the separate first-run store, not the
            // regular preferences.
            new FRInit().setOSLanguage(this); // set OS language first app run
            Helper.setSPFirstRunFile(this, Constants.IS_FIRST_APP_RUN_LANG, true);
        }

		super.onCreate(savedInstanceState);

        setDefaultValues();
        Helper.setCustomTheme(this);

        Class<?> activityClass;
        // Defaults to false, so until this flag is set every launch shows ActivityWelcome.
        if (Helper.getSPFirstRunFile(this, Constants.TO_SKIP_WELCOME_SCREENS, false/*not first app run*/))
            // if it's not a first app run, start main activity
            activityClass = ListMainView.class;
        else // if it's a first app run, start welcome activity
            activityClass = ActivityWelcome.class;

        startActivity(new Intent(this, activityClass));
        finish();
        // The next screen gets no enter animation, and the splash leaves with recreate_exit.
        overridePendingTransition(0, R.anim.recreate_exit);
	}

    private void setDefaultValues()
    {
        boolean bLargeScreen = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE
                || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean bVersionUpMarshmallow =  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);

        // Four preference sets, chosen by API 23+ and large/xlarge screens. With readAgain false,
        // defaults are applied only once and never overwrite values already set.
        if (bVersionUpMarshmallow && bLargeScreen)
            PreferenceManager.setDefaultValues(this, R.xml.fragment_settings_xlarge_only, false);
        else if (bVersionUpMarshmallow)
            PreferenceManager.setDefaultValues(this, R.xml.fragment_settings, false);
        else if (bLargeScreen)
        {
            // this xml for SDK version <23 and large or xLarge screen
            PreferenceManager.setDefaultValues(this, R.xml.fragment_settings_upto23_support_xlarge_only, false);
        }
        else
            PreferenceManager.setDefaultValues(this, R.xml.fragment_settings_upto23_support, false);
    }
}
