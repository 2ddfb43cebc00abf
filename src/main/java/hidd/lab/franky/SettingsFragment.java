/*
 * Builds the settings screen as a preference fragment and reacts to what the user changes or taps.
 * onCreate picks one of four preference layouts by API level and screen size and starts billing.
 * onResume stores the host activity in hostActivity, registers the shared-preference change
 * listener and attaches up to five click listeners, and onPause removes them again. Language and
 * theme changes restart the host activity, and notification settings reschedule daily alarms.
 * Clicks open dialogs, the subscription screen, contact import or an email app.
 */
package hidd.lab.franky;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import hidd.lab.franky.billing.PlayBilling;
import hidd.lab.franky.locale.LocaleManager;

import java.util.Locale;

@SuppressWarnings("CanBeFinal")
public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Assigned in onResume before any listener is registered, which is why the listeners use it
     * without a null check.
     */
    private FragmentActivity hostActivity;

    //region LISTENERS
    private final SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        // Compares the changed key against string resources. Only the language, theme, in-advance
        // notification, notification time and column count keys have an effect, and any other key
        // is ignored.
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (key.equals(getResources().getString(R.string.settings_language_key))) {
                // Applies the saved language through LocaleManager; an absent value falls back to
                // an empty string.
                LocaleManager.setNewLocale(getActivity(), prefs.getString(key, ""));

                // Finishing the host and starting its own intent again rebuilds the screen. The
                // first override sets the exit animation of the finished activity, and the second
                // sets the enter animation of the new one.
                hostActivity.finish();
                hostActivity.overridePendingTransition(0, R.anim.recreate_exit);
                startActivity(hostActivity.getIntent());
                hostActivity.overridePendingTransition(R.anim.recreate_enter, 0);

                // Sets the Constants.BACK_FROM_SETTINGS_MAIN flag to true through Helper.setSP.
                // The theme and column count branches set it too, while the alarm branches do not.
                Helper.setSP(hostActivity, Constants.BACK_FROM_SETTINGS_MAIN, true);
            } else if (key.equals(getResources().getString(R.string.settings_theme_key))) {

                // Same restart sequence as for language, without touching the locale, so
                // SettingsView applies the new theme when it is created again.
                hostActivity.finish();
                hostActivity.overridePendingTransition(0, R.anim.recreate_exit);
                startActivity(hostActivity.getIntent());
                hostActivity.overridePendingTransition(R.anim.recreate_enter, 0);

                Helper.setSP(hostActivity, Constants.BACK_FROM_SETTINGS_MAIN, true);
            } else if (key.equals(getResources().getString(R.string.settings_notifications_in_advance_key))) {
                // Only the in-advance alarm is rescheduled when this setting changes; the birthday
                // alarm is left as it is.
                HelperAlarmManager.initDailyInAdvanceAM(hostActivity);
            } else if (key.equals(getResources().getString(R.string.settings_time_for_notifications_in_advance_key))) {
                // Both daily alarms read the notification time, so a change reschedules both.
                HelperAlarmManager.initDailyBirthdayAM(hostActivity);
                HelperAlarmManager.initDailyInAdvanceAM(hostActivity);
            } else if (key.equals(getResources().getString(R.string.settings_column_count_key))) {
                // Column count needs no restart here; only the flag is set.
                Helper.setSP(hostActivity, Constants.BACK_FROM_SETTINGS_MAIN, true);
            }
        }
    };

    private final Preference.OnPreferenceClickListener contactImportListener = new Preference.OnPreferenceClickListener() {
        // Hands contact import to the presenter. hostActivity must be a SettingsView, or the cast throws.
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Activity activity = getActivity();
            // Skips the request when the fragment is detached or its activity is already closing.
            if ((activity != null) && !activity.isFinishing()) {
                ((SettingsView) hostActivity).presenter.requestContact();
            }
            // Returning false leaves the click unconsumed, so the preference's own default click
            // handling still runs. Every click listener in this class does the same.
            return false;
        }
    };

    private final Preference.OnPreferenceClickListener backupInfoListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Builds the backup explanation dialog from an HTML string resource in legacy mode.
            // Its neutral button opens the system privacy settings screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
            builder.setTitle(getString(R.string.backup_dialog_summary));
            builder.setMessage(HtmlCompat.fromHtml(getString(R.string.backup_dialog_text), HtmlCompat.FROM_HTML_MODE_LEGACY));
            builder.setNeutralButton(R.string.backup_dialog_button, (dialog, which) -> {
                Intent intent = new Intent(Settings.ACTION_PRIVACY_SETTINGS);
                startActivity(intent);
            });

            AlertDialog alertDialog = builder.show();

            // The message view is looked up only after show(), because the dialog creates its
            // views when it is shown. A null result just skips the font change.
            TextView messageText = alertDialog.findViewById(android.R.id.message);

            Typeface fontFamily = ResourcesCompat.getFont(hostActivity, R.font.custom_font_family);

            if (messageText != null) {
                messageText.setTypeface(fontFamily);
            }

            return false;
        }
    };

    private final Preference.OnPreferenceClickListener subscribeListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Activity activity = getActivity();
            if ((activity != null) && !activity.isFinishing()) {
                // PlayBilling is the singleton initialized in onCreate; here it only opens the
                // subscription screen for the current activity.
                PlayBilling.getInstance().showSubscribeActivity(activity);
            }
            return false;
        }
    };

    private final Preference.OnPreferenceClickListener aboutUsListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
            builder.setTitle(getString(R.string.about_us_title_and_summary));
            builder.setMessage(HtmlCompat.fromHtml(getString(R.string.about_us_dialog_text), HtmlCompat.FROM_HTML_MODE_LEGACY));
            builder.setPositiveButton(R.string.about_us_dialog_button, null);

            AlertDialog alertDialog = builder.show();

            TextView messageText = alertDialog.findViewById(android.R.id.message);

            if (messageText != null) {
                // LinkMovementMethod makes the links in the HTML message tappable; without it they
                // would render but not respond to touches.
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
                messageText.setTypeface(ResourcesCompat.getFont(hostActivity, R.font.custom_font_family));
            }

            return false;
        }
    };

    private final Preference.OnPreferenceClickListener writeUsListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {

            Activity activity = getActivity();

            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                if (activity != null) {
                    // Builds a mailto URI with the address and the subject each URI-encoded, so
                    // spaces or symbols in the localized subject do not break the query part.
                    intent.setData(Uri.parse("mailto:" +
                            Uri.encode("feedback@app-mail.example")
                            + "?subject="
                            + Uri.encode(activity.getString(R.string.write_us_mail_subject))));

                    // resolveActivity returns null when no installed app accepts SENDTO for this
                    // URI. In that case a long toast shows the format string filled with the
                    // address instead.
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Toast toast = Toast.makeText(
                                activity, String.format(Locale.getDefault(),
                                        activity.getString(R.string.warn_write_us_no_activity_to_handle),
                                        "feedback@app-mail.example"),
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } catch (Exception e) {
                // Any exception while building or starting the intent leads to the same toast,
                // shown only while an activity is attached.
                if (activity != null) {
                    Toast toast = Toast.makeText(
                            activity, String.format(Locale.getDefault(),
                                    activity.getString(R.string.warn_write_us_no_activity_to_handle),
                                    "feedback@app-mail.example"),
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            }

            return false;
        }
    };
    //endregion LISTENERS

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Preferences are added in onCreate via setSettingsLayout()
    }

    @Override
    public void onCreate(Bundle bundle) {
        // super.onCreate must run first, because it sets up the preference manager that
        // addPreferencesFromResource needs.
        super.onCreate(bundle);

        setSettingsLayout();

        // Billing is started with getActivity(), since hostActivity is still unset until onResume.
        PlayBilling.getInstance().initBilling(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Must precede the registrations below, since each listener reads hostActivity.
        hostActivity = getActivity();

        // Registering here and unregistering in onPause means only changes made while the screen
        // is in the foreground reach the listener.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);

        // The backup preference is wired only on API 23 and up. findPreference returns null for a
        // key absent from the loaded layout, which is why each lookup is null-checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Preference backupInfo = findPreference(getResources().getString(R.string.settings_backup_key));
            if (backupInfo != null) {
                backupInfo.setOnPreferenceClickListener(backupInfoListener);
            }
        }

        Preference contactImport = findPreference(getResources().getString(R.string.settings_import_contacts_key));
        if (contactImport != null) {
            contactImport.setOnPreferenceClickListener(contactImportListener);
        }

        Preference subscription = findPreference(getResources().getString(R.string.settings_premium_key));
        if (subscription != null) {
            subscription.setOnPreferenceClickListener(subscribeListener);
        }

        Preference aboutUs = findPreference(getResources().getString(R.string.settings_about_us_key));
        if (aboutUs != null) {
            aboutUs.setOnPreferenceClickListener(aboutUsListener);
        }

        Preference writeUs = findPreference(getResources().getString(R.string.settings_write_us_key));
        if (writeUs != null) {
            writeUs.setOnPreferenceClickListener(writeUsListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors onResume: it unregisters the change listener and clears each click listener,
        // using the same keys and the same API check.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Preference backupInfo = findPreference(getResources().getString(R.string.settings_backup_key));
            if (backupInfo != null) {
                backupInfo.setOnPreferenceClickListener(null);
            }
        }

        Preference contactImport = findPreference(getResources().getString(R.string.settings_import_contacts_key));
        if (contactImport != null) {
            contactImport.setOnPreferenceClickListener(null);
        }

        Preference subscription = findPreference(getResources().getString(R.string.settings_premium_key));
        if (subscription != null) {
            subscription.setOnPreferenceClickListener(null);
        }

        Preference aboutUs = findPreference(getResources().getString(R.string.settings_about_us_key));
        if (aboutUs != null) {
            aboutUs.setOnPreferenceClickListener(null);
        }

        Preference writeUs = findPreference(getResources().getString(R.string.settings_write_us_key));
        if (writeUs != null) {
            writeUs.setOnPreferenceClickListener(null);
        }
    }

    /**
     * Loads exactly one of four preference XML files. For example, API 22 on a large screen gives
     * isAtLeastM false and isXLarge true, so the upto23_support_xlarge_only file is used; API 26
     * on a normal screen uses fragment_settings.
     */
    private void setSettingsLayout() {

        // Large and extra-large screens share the "xlarge" preference layouts
        boolean isXLarge = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean isAtLeastM = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);

        if (isAtLeastM && isXLarge) {
            addPreferencesFromResource(R.xml.fragment_settings_xlarge_only);
        } else if (isAtLeastM) {
            addPreferencesFromResource(R.xml.fragment_settings);
        } else if (isXLarge) {
            addPreferencesFromResource(R.xml.fragment_settings_upto23_support_xlarge_only);
        } else {
            addPreferencesFromResource(R.xml.fragment_settings_upto23_support);
        }
    }
}
