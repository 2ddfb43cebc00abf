/*
 * Runs app setup steps and sets the app locale from the system language. init writes the bundled
 * muffin drawable to internal storage and shows a tutorial dialog whose text includes the current
 * notification settings. It then calls four HelperAlarmManager initialisers. setOSLanguage is
 * separate and needs an Activity.
 */
package hidd.lab.franky;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.core.text.HtmlCompat;

import hidd.lab.franky.locale.LocaleManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

class FRInit  {

    /**
     * Steps run in the order listed. An IOException while storing the image is only logged and
     * does not stop the tutorial or alarm setup.
     */
    void init(Context context) {
        storeDefaultMuffinImg(context);
        showTutorial(context);
        HelperAlarmManager.initDailyBirthdayAM(context);
        HelperAlarmManager.initDailyInAdvanceAM(context);
        HelperAlarmManager.initNextDayAM(context);
        HelperAlarmManager.initRmdOrchestratorAM(context);
    }


    /**
     * Writes the file only when mkdir returns true, that is, when the directory did not exist yet,
     * so later calls leave an existing image alone. The drawable must be a BitmapDrawable or the
     * cast fails. It is saved as JPEG at quality 100.
     */
    private void storeDefaultMuffinImg(Context context) {
        Bitmap img = ((BitmapDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.img_muffin, null))
                .getBitmap();
        File dir = new File(context.getFilesDir(), Constants.DEFAULT_MUFFIN_DIR);
        if (dir.mkdir()) {
            File muffin = new File(dir, Constants.DEFAULT_MUFFIN_FILE);
            FileOutputStream stream;
            try {
                stream = new FileOutputStream(muffin);
                img.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void setOSLanguage(Activity activity) {
        // Uses the first system locale rather than the app's current one, so an earlier change to
        // the app locale does not affect the result. Only the language code is passed on.
        Locale current = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        String lang = current.getLanguage();
        LocaleManager.setNewLocaleFirstTime(activity, lang);
    }

    private void showTutorial(Context context) {

        AlertDialog.Builder ald = new AlertDialog.Builder(context);
        ald.setTitle(context.getString(R.string.tutorial_title));

        // The in-advance setting is split on underscores, and its first and second parts go
        // between the tutorial strings, so the stored value needs at least one underscore. The
        // hour setting goes through transformTime.
        String message = context.getString(R.string.tutorial_content) +
                Helper.getSP(context, context.getString(R.string.settings_notifications_in_advance_key),
                                context.getString(R.string.notifications_in_advance_default))
                                .split("_")[0]
                        + context.getString(R.string.tutorial_content2) +
                Helper.getSP(context, context.getString(R.string.settings_notifications_in_advance_key),
                                context.getString(R.string.notifications_in_advance_default))
                                .split("_")[1]
                        + context.getString(R.string.tutorial_content3) +
                transformTime(Helper.getSP(context, context.getString(R.string.settings_time_for_notifications_in_advance_key),
                        context.getString(R.string.time_for_notifications_in_advance_default)), context)
                        + context.getString(R.string.tutorial_content4);

        // FROM_HTML_MODE_LEGACY lets the tutorial strings carry HTML markup.
        ald.setMessage(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY));
        ald.setPositiveButton(R.string.tutorial_button, null);

        AlertDialog help = ald.show();
        // The message TextView exists only after show(), so the custom font is applied afterwards.
        // The null check covers a dialog layout without that id.
        TextView tv = help.findViewById(android.R.id.message);
        Typeface typeface = ResourcesCompat.getFont(context, R.font.custom_font_family);
        if (tv != null) {
            tv.setTypeface(typeface);
        }
    }

    /**
     * Formats a whole hour as text: English and Hindi get a 12-hour form and other languages a
     * 24-hour form. Traces: 9 gives 9:00AM, 15 gives 3:00PM, 12 gives 12:00PM and 0 gives 12:00AM;
     * in other languages 15 gives 15:00. The string must parse as an int.
     */
    private String transformTime(String time, Context context) {
        String lang = LocaleManager.getLanguage(context);
        int timeInt = Integer.parseInt(time);
        String amPm;
        if (lang.equals("en") || lang.equals("hi")) {
            if (timeInt >= 12) {
                amPm = "PM";
            } else {
                amPm = "AM";
            }
            timeInt = timeInt - 12;
            return timeInt > 0 ? timeInt + ":00" + amPm
                    : (timeInt == -12 ? 12 : timeInt + 12) + ":00" + amPm;
        } else {
            return timeInt + ":00";
        }
    }
}
