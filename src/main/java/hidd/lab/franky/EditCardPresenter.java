/*
 * Validates and saves edits to a birthday card, then adjusts that card's pending reminder alarm.
 * EditCardView passes an EditCardContainer to update, which checks the name, the reminder time,
 * the image size limit and free space in that order, and stops at the first failure with a toast.
 * Valid input becomes ContentValues for model.updateCard. Its callback moves the chosen image,
 * re-reads the row to arm or cancel the one-shot alarm, and closes the screen. attachView must run
 * before update, because every step uses view.
 */
package hidd.lab.franky;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import hidd.lab.franky.utils.BRDateUtils;
import hidd.lab.franky.utils.BRFileUtils;
import hidd.lab.franky.utils.BRMemoryUtils;

import java.util.GregorianCalendar;
import java.util.Locale;

class EditCardPresenter extends AbstractPresenter {
    private EditCardView view;
    private EditCardModel model;

    EditCardPresenter(EditCardModel model) {
        this.model = model;
    }

    /**
     * Stores the view for this presenter and also hands it to AbstractPresenter through
     * setAbstractView, so the parent class's methods work on the same activity.
     */
    void attachView(EditCardView view) {
        this.view = view;
        initializeViewForParent(view);
    }

    @Override
    void detachView() {
        // Called from onDestroy. Afterwards view is null, and update and its callback both
        // dereference it.
        view = null;
    }

    private void initializeViewForParent(ActivityBaseAbstract view) {
        super.setAbstractView(view);
    }

    void update(EditCardContainer data) {
        String name = data.getName();
        String birthDate = data.getbDate();
        String imgUri = changePathForNotDefImg(data.getImgUri());
        int hour = data.getRmdTimeHour();
        int min = data.getRmdTimeMinute();
        String gifts = data.getGifts();
        int rmdFlag = data.getRmdUiEnabled();
        int sex = data.getSex();

        // A name that is empty after trimming is rejected before any other check, so the substring
        // calls below always get at least one character.
        if (name.trim().isEmpty()) {
            view.showToastShort(R.string.warn_name_empty);
            view.shakeName();
            return;
        }
        //the second argument of the condition(time problem) is considered only when we schedule a reminder
        if (!isTimeGtCurr(birthDate, hour, min) && rmdFlag == Constants.FIELDS_ENABLED) {
            view.showToastLong(R.string.warn_time_gt_curr);
            view.shakeTimePicker();
            return;
        }
        if (BRMemoryUtils.isBackupLimited(view, imgUri)) {
            view.showToastLong(R.string.warn_25mb_limit);
            return;
        }
        if (!BRMemoryUtils.isEnoughInternalSpace()) {
            view.showToastLong(R.string.warn_out_of_space);
            return;
        }

        view.disableUpdate();
        new Helper.HandlerSetClickableView(view.update).sendEmptyMessageDelayed(0, 200); //guards against a double tap on the update button

        ContentValues cv = new ContentValues();
        // Only the first character of the trimmed name is upper-cased, using the device locale,
        // and the rest is kept as typed: "  anna maria " becomes "Anna maria".
        name = name.trim().substring(0, 1).toUpperCase(Locale.getDefault()) + name.trim().substring(1);
        cv.put("name", name);
        cv.put("birth_date", birthDate);
        cv.put("path_to_image", imgUri);
        cv.put("rmd_hour", hour);
        cv.put("rmd_min", min);
        cv.put("gift_list", gifts);
        cv.put("rmd_ui_enabled", rmdFlag);
        cv.put("sex", sex);

        // The lambda is the completion callback given to updateCard. The alarm step inside reads
        // the card back from the database, so it depends on the new values having been written by
        // then.
        model.updateCard(cv, data.getId(), () -> {
            // Moves the image named in the view's savedValues out of the cache directory, then
            // calls deleteNotBoundedImages.
            BRFileUtils.moveFileFromCacheToFiles(view, view.savedValues.imgUri);
            BRFileUtils.deleteNotBoundedImages(view);
            cancelOrRescheduleOneShotAMbyId(view, data.getId());
            view.showToastShort(getMessageForToast(rmdFlag));
            view.finish();
        });
    }

    /**
     * Returns false only when the birthday is today (daysLeft is 0) and the picked hour and
     * minute, at second 0 on today's date, are not later than now; on any other day it returns
     * true. Example: on a birthday today at 14:30:20, a picker time of 14:30 gives false and 14:31
     * gives true.
     */
    private boolean isTimeGtCurr(String dob, int hour, int min) {
        boolean res = true;
        GregorianCalendar nowDate = new GregorianCalendar();
        GregorianCalendar timePickerTime = new GregorianCalendar();
        timePickerTime.set(GregorianCalendar.HOUR_OF_DAY, hour);
        timePickerTime.set(GregorianCalendar.MINUTE, min);
        timePickerTime.set(GregorianCalendar.SECOND, 0);

        int daysLeft = BRDateUtils.daysLeft(dob);

        if (daysLeft == 0) {
            //we compare rmd time and now time only if the birthday is today
            if (nowDate.compareTo(timePickerTime) < 0) {
                res = true;
            } else {
                res = false;
            }
        }
        return res;
    }

    /**
     * The toast text depends only on whether the reminder switch was on.
     */
    private int getMessageForToast(int rmdFlag) {
        return rmdFlag == Constants.FIELDS_ENABLED ? R.string.rmd_toast_scheduled : R.string.rmd_and_cgl_toast_saved;
    }

    /**
     * Re-reads the saved card by id and packs its id, name, age, image path and reminder time into
     * the extras of an Intent for ReceiverNotification. It arms the one-shot alarm only when the
     * birthday is today, the current hour equals the reminder hour and the reminder is enabled;
     * otherwise it cancels using the same intent. Example: a reminder at 18:45 on today's
     * birthday, edited at 18:10, is armed; edited at 17:50, or with the switch off, it is
     * cancelled.
     */
    private void cancelOrRescheduleOneShotAMbyId(Context context, int id) {

        HelperDB dbHelper = new HelperDB(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String selection = "id = ? ";
        String[] selectionArgs = {String.valueOf(id)};

        Cursor c = db.query("cards",
                new String[]{"id", "name", "birth_date", "path_to_image",
                        "rmd_hour", "rmd_min", "rmd_ui_enabled"},
                selection,
                selectionArgs, null, null, null
        );
        // Only the first matching row is used.
        c.moveToFirst();

        GregorianCalendar nowDate = new GregorianCalendar();
        int nowHour = nowDate.get(GregorianCalendar.HOUR_OF_DAY);

        int bnObjId = c.getInt(c.getColumnIndexOrThrow("id"));
        String bnObjName = c.getString(c.getColumnIndexOrThrow("name"));
        int bnObjDaysLeft = BRDateUtils.daysLeft(c.getString(c.getColumnIndexOrThrow("birth_date")));
        int bnObjAge = BRDateUtils.calculateAge(c.getString(c.getColumnIndexOrThrow("birth_date")));
        String bnObjImgUri = c.getString(c.getColumnIndexOrThrow("path_to_image"));
        int bnObjHour = c.getInt(c.getColumnIndexOrThrow("rmd_hour"));
        int bnObjMin = c.getInt(c.getColumnIndexOrThrow("rmd_min"));
        int bnObjRmdFlag = c.getInt(c.getColumnIndexOrThrow("rmd_ui_enabled"));

        Intent dialogIntent = new Intent(context, ReceiverNotification.class);
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.N_ID, bnObjId);
        bundle.putString(Constants.N_NAME, bnObjName);
        bundle.putInt(Constants.N_AGE, bnObjAge);
        bundle.putString(Constants.N_IMG, bnObjImgUri);
        bundle.putInt(Constants.F_RMD_TH, bnObjHour);
        bundle.putInt(Constants.F_RMD_TM, bnObjMin);
        dialogIntent.putExtras(bundle);

        if (bnObjDaysLeft == 0 && nowHour == bnObjHour && bnObjRmdFlag == Constants.FIELDS_ENABLED) {
            HelperAlarmManager.initRmdOneShotAM(context, dialogIntent);
        } else {
            HelperAlarmManager.cancelRmdOneShotAM(context, dialogIntent);
        }
        // The cursor and database are closed only after every value has been read, because the
        // getters above need the open cursor.
        c.close();
        db.close();
    }


    /**
     * Called from EditCardView.onCreate. It simply forwards to the parent's
     * registerForActivityResultGalleryAbsPres.
     */
    public void registerForActivityResultGallery() {
        registerForActivityResultGalleryAbsPres();
    }
}
