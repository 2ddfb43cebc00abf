/*
 * Keeps the user's language code in shared preferences under the key from
 * R.string.settings_language_key, and builds a context whose resources use that language.
 * setLocale reads the saved code, falling back to "en", and saves it again. setNewLocaleFirstTime
 * first checks the code against the supported list in R.array.language_entryValues. Every path
 * ends in updateResources, which also changes the process-wide default Locale.
 */
package hidd.lab.franky.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import hidd.lab.franky.Helper;
import hidd.lab.franky.R;

import java.util.Locale;

@SuppressWarnings("unused")
public class LocaleManager {

    // returns a context whose resources use the saved language
    public static Context setLocale(Context context) {
        // Reads the stored code and passes it through setNewLocale, so the same value is written
        // back before the context is built.
        return setNewLocale(context, getLanguage(context));
    }

    public static Context setNewLocale(Context context, String language) {
        persistLanguage(context, language);
        return updateResources(context, language);
    }

    public static void setNewLocaleFirstTime(Context context, String language) {
        persistLanguageFirstTime(context, language);
        // The returned context is dropped here, so on API 24 and above this call only changes the
        // saved value and the default Locale.
        updateResources(context, language);
    }

    public static String getLanguage(Context context) {
        // "en" is returned when no language has been stored yet.
        return Helper.getSP(context, context.getResources().getString(R.string.settings_language_key), "en");
    }

    private static void persistLanguage(Context context, String language) {
        Helper.setSP(context, context.getResources().getString(R.string.settings_language_key), language);
    }

    // Saves the language only if it is supported, otherwise falls back to English
        private static void persistLanguageFirstTime(Context context, String newLanguage) {
        // Example: "de" saves "de" only if it appears in language_entryValues; an unlisted code
        // such as "xx" saves "en". newLanguage must be non-null because equals is called on it.
        String[] arr = context.getResources().getStringArray(R.array.language_entryValues);
        String key = context.getResources().getString(R.string.settings_language_key);
        for (String lang : arr) {
            if (newLanguage.equals(lang)) {
                Helper.setSP(context, key, lang);
                return;
            }
        }
        Helper.setSP(context, key, "en");
    }

    private static Context updateResources(Context context, String language) {
        // The Locale is built from a language code only, with no region. setDefault also changes
        // formatting done with Locale.getDefault elsewhere in the process.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // API 24 and above: create a new context with the updated configuration
            Resources res = context.getResources();
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
        } else {
            // Below API 24: update the existing configuration in place
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        // Below API 24 this is the caller's own context, whose resources were updated in place.
        return context;
    }


}
