/*
 * Activity screen for editing an existing card, acting as the passive view for EditCardPresenter.
 * onCreate fills the form from the Intent extras in init, then builds the HelperDB, EditCardModel
 * and presenter and attaches itself. onResume wires the click and touch listeners, and onPause
 * removes them. The update button collects the form through getData and passes it to
 * presenter.update, which calls back into shakeName, shakeTimePicker, disableUpdate and the toast
 * methods. The inherited savedValues holds the id, image path, reminder flag and sex, and these
 * survive recreation through onSaveInstanceState and onRestoreInstanceState.
 */
package hidd.lab.franky;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hidd.lab.franky.billing.PlayBilling;
import hidd.lab.franky.utils.BRDateUtils;
import hidd.lab.franky.utils.BRFileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class EditCardView extends ActivityBaseAbstract {
    TimePickerCompat timePicker;
    TextView birthDate, infoMsg, sexPicker;
    Button update, genGiftsBtn;
    ImageView gallery, photo;
    Switch formatSwitch, rmdSwitch;
    RecyclerView rvGenGifts;
    LinedEditText giftList;
    EditCardPresenter presenter;
    /**
     * Whether the time picker shows 24-hour time. It is seeded from the stored preference in init,
     * flipped by formatSwitch, and written back to preferences in getData and onSaveInstanceState.
     */
    boolean isTimeFormat24;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom theme is applied before setContentView so that the inflated layout picks it
        // up.
        Helper.setCustomTheme(this);
        setContentView(R.layout.activity_edit);
        // On API 35 and above the window draws behind the system bars, so the content root gets
        // padding equal to the system bar insets to keep the controls out from under them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getWindow().setDecorFitsSystemWindows(false);
            final View content = findViewById(android.R.id.content);
            ViewCompat.setOnApplyWindowInsetsListener(content, (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            });
        }
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        // init runs first so that the widgets and savedValues exist before the presenter is
        // created and attached.
        init();

        HelperDB dbHelper = new HelperDB(this);
        EditCardModel model = new EditCardModel(dbHelper);
        presenter = new EditCardPresenter(model);
        presenter.attachView(this);
        presenter.registerForActivityResultGallery();

        PlayBilling.getInstance().initBilling(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are attached in a Runnable posted to a new Handler on the main thread, so they
        // are set after the current lifecycle callback returns. onPause removes them the same way.
        Handler handler = new Handler();
        handler.post(() -> {
            gallery.setClickable(true);
            photo.setClickable(true);
            rmdSwitch.setClickable(true);

            findViewById(R.id.photo_remover).setOnClickListener(view -> {
                // Removing the photo sets the image path to the default drawable's URI rather than
                // to null, so update still receives a path.
                savedValues.imgUri = BRFileUtils.getDefaultImageDrawableURI(this);
                gallery.setImageURI(Uri.parse(savedValues.imgUri));
                findViewById(R.id.photo_remover).startAnimation(AnimationUtils.loadAnimation(this, R.anim.click_animation));
            });

            rmdSwitch.setOnClickListener(view -> {
                // The switch state is mirrored into savedValues.isRmdUiEnabled. getData sends that
                // value to the presenter, and it also decides whether the time fields are enabled.
                if (rmdSwitch.isChecked()) {
                    savedValues.isRmdUiEnabled = Constants.FIELDS_ENABLED;
                } else {
                    savedValues.isRmdUiEnabled = Constants.FIELDS_DISABLED;
                }
                initStateToMessageSchedulingFields(savedValues.isRmdUiEnabled);
            });

            //prevent the switch from moving when user touch and move around the screen
            rmdSwitch.setOnTouchListener((view, motionEvent) -> motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE);

            formatSwitch.setOnClickListener(view -> {
                if (formatSwitch.isChecked()) {
                    timePicker.setIs24HourView(true);
                    isTimeFormat24 = true;
                } else {
                    timePicker.setIs24HourView(false);
                    isTimeFormat24 = false;
                }
            });

            // Blocks ACTION_MOVE in the same way as the reminder switch does.
            formatSwitch.setOnTouchListener((view, motionEvent) -> motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE);

            update.setOnClickListener(view -> {
                // Closes the keyboard, then takes a snapshot of the form with getData, which also
                // stores the current time format preference.
                hideVirtualKeyboard(EditCardView.this);
                presenter.update(getData());
            });

            gallery.setOnClickListener(view -> {
                presenter.requestGalleryImage();
                gallery.startAnimation(AnimationUtils.loadAnimation(this, R.anim.click_animation));
            });

            photo.setOnClickListener(view -> {
                presenter.requestCameraCapture();
                photo.startAnimation(AnimationUtils.loadAnimation(this, R.anim.click_animation));
            });
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Handler handler = new Handler();
        handler.post(() -> {
            // Every listener set in onResume is cleared here, so taps that arrive while paused do
            // nothing until onResume adds them again.
            findViewById(R.id.photo_remover).setOnClickListener(null);
            gallery.setClickable(false);
            photo.setClickable(false);
            rmdSwitch.setClickable(false);
            rmdSwitch.setOnClickListener(null);
            rmdSwitch.setOnTouchListener(null);
            formatSwitch.setOnClickListener(null);
            formatSwitch.setOnTouchListener(null);
            update.setOnClickListener(null);
            gallery.setOnClickListener(null);
            photo.setOnClickListener(null);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the presenter's reference to this activity; presenter.view is null afterwards.
        presenter.detachView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide animation that onCreate uses on entry.
        overridePendingTransition(R.anim.left_back_in, R.anim.left_back_out);
    }

    private void init() {
        infoMsg = findViewById(R.id.popup_info_message);
        giftList = findViewById(R.id.multi_complete_gift_list);
        sexPicker = findViewById(R.id.sex_picker);
        // The name field is held by the parent class and is read below and in shakeName as the
        // inherited name.
        super.setName(findViewById(R.id.popup_et_name));
        birthDate = findViewById(R.id.birth_date);
        gallery = findViewById(R.id.gallery_picker);
        photo = findViewById(R.id.photo_picker);
        rmdSwitch = findViewById(R.id.popup_reminder_schedule_switch);
        timePicker = findViewById(R.id.popup_time_picker);
        formatSwitch = findViewById(R.id.popup_time_format_switch);
        update = findViewById(R.id.update);

        super.setSavedValues(new SavedValues(this));
        // When extras are missing, id and the reminder flag fall back to -1 and sex falls back to
        // SEX_MALE.
        savedValues.id = getIntent().getIntExtra(Constants.F_ID, -1);
        savedValues.imgUri = getIntent().getStringExtra(Constants.F_IMG);
        savedValues.isRmdUiEnabled = getIntent().getIntExtra(Constants.F_IS_RMD_UI_ENABLED, -1);
        // isTimeFormat24 is loaded here, before initInfoAccordingToData and initTime, because both
        // format the time according to it.
        isTimeFormat24 = Helper.getSP(EditCardView.this, Constants.PREFERENCE_LAST_TIME_FORMAT24, false);
        savedValues.sex = getIntent().getIntExtra(Constants.F_SEX, Constants.SEX_MALE);

        // When absent, the hour and minute extras default to REMINDER_HOUR_DEFAULT and
        // REMINDER_MIN_DEFAULT, both here and in initTime.
        initInfoAccordingToData(savedValues.isRmdUiEnabled, getIntent().getIntExtra(Constants.F_RMD_TH, Constants.REMINDER_HOUR_DEFAULT),
                getIntent().getIntExtra(Constants.F_RMD_TM, Constants.REMINDER_MIN_DEFAULT));
        giftList.setText(getIntent().getStringExtra(Constants.F_GIFTS));
        name.setText(getIntent().getStringExtra(Constants.F_NAME));
        birthDate.setText(getIntent().getStringExtra(Constants.F_BD));
        gallery.setImageURI(Uri.parse(savedValues.imgUri));
        initTime(getIntent().getIntExtra(Constants.F_RMD_TH, Constants.REMINDER_HOUR_DEFAULT),
                getIntent().getIntExtra(Constants.F_RMD_TM, Constants.REMINDER_MIN_DEFAULT));
        // Applied after initTime, so the picker that was just set is then enabled or disabled
        // together with the switch.
        initStateToMessageSchedulingFields(savedValues.isRmdUiEnabled);
        super.changeSex(savedValues.sex);

        genGiftsBtn = findViewById(R.id.generate_gifts_btn);
        rvGenGifts = findViewById(R.id.rv_generated_gift_list);
    }

    @SuppressLint("SimpleDateFormat")
    private void initInfoAccordingToData(int isRmdUiEnabled, int hour, int min) {

        Calendar calendar = Calendar.getInstance();
        // Only hour and minute are formatted, so year, month and day are set to 0 and never shown.
        calendar.set(0, 0, 0, hour, min, 0);

        switch (isRmdUiEnabled) {
            case Constants.FIELDS_DISABLED:
                infoMsg.setText(R.string.rmd_not_scheduled_yet);
                break;
            case Constants.FIELDS_ENABLED:
                SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");
                String time;
                time = isTimeFormat24 ?
                        sdf24.format(calendar.getTime()) :
                        sdf12.format(calendar.getTime());

                infoMsg.setText(String.format(getResources().getString(R.string.rmd_scheduled), time));
                break;
        }
    }

    /**
     * Sets the picker mode and the format switch from isTimeFormat24 before the hour and minute,
     * so both controls agree with the preference from the start.
     */
    private void initTime(int hour, int min) {
        timePicker.setIs24HourView(isTimeFormat24);
        formatSwitch.setChecked(isTimeFormat24);
        timePicker.setHour(hour);
        timePicker.setMinute(min);
    }

    /**
     * Drives the reminder switch, the time picker and the format switch from one flag: checked and
     * enabled for FIELDS_ENABLED, and unchecked and disabled with the greyed background for any
     * other value. Called from init, from the reminder switch listener and after state restore.
     */
    void initStateToMessageSchedulingFields(int isRmdUiEnabled) {
        boolean state;
        state = isRmdUiEnabled == Constants.FIELDS_ENABLED;
        rmdSwitch.setChecked(state);
        timePicker.setEnabled(state);
        formatSwitch.setEnabled(state);
        if (state) {
            timePicker.setBackground(ContextCompat.getDrawable(this, R.drawable.bck_edit_text));
        } else {
            timePicker.setBackgroundResource(R.drawable.bck_edit_text_disabled);
        }
    }

    /**
     * Public with a View parameter, matching a click handler signature. It computes the age from
     * the birth date text, fetches gift suggestions for that age and the chosen sex, shows them in
     * the RecyclerView, hides the generate button and animates the list in.
     */
    public void onGetGifts(View v) {
        ArrayList<String> gifts = Helper.getGiftsAccToAgeRange(EditCardView.this,
                BRDateUtils.calculateAge(birthDate.getText().toString()), savedValues.sex);
        rvGenGifts.setLayoutManager(new LinearLayoutManager(EditCardView.this));
        rvGenGifts.setAdapter(new EditCardGiftsAdapter(EditCardView.this, gifts));
        genGiftsBtn.setVisibility(View.GONE);
        rvGenGifts.startAnimation(AnimationUtils.loadAnimation(EditCardView.this, R.anim.gift_list_appear_animation));
    }

    void shakeName() {
        name.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
    }

    void shakeTimePicker() {
        timePicker.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
    }

    void disableUpdate() {
        update.setClickable(false);
    }

    EditCardContainer getData() {
        // Persists the time format as a side effect, so the next time this screen opens, init
        // starts in the same mode.
        Helper.setSP(EditCardView.this, Constants.PREFERENCE_LAST_TIME_FORMAT24, isTimeFormat24);
        EditCardContainer data = new EditCardContainer();
        data.setId(savedValues.id);
        data.setName(name.getText().toString());
        data.setbDate(birthDate.getText().toString());
        data.setImgUri(savedValues.imgUri);
        // Hour and minute are read from the picker even when the reminder is off; the presenter
        // checks them only when the flag is FIELDS_ENABLED.
        data.setRmdTimeHour(timePicker.getHour());
        data.setRmdTimeMin(timePicker.getMinute());
        data.setGifts(giftList.getText().toString());
        data.setRmdUiEnabled(savedValues.isRmdUiEnabled);
        data.setSex(savedValues.sex);
        return data;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission and activity results are forwarded unchanged to the presenter after the
        // default handling.
        presenter.onRequestPermission(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(Constants.ACA_SAVE_DATE, birthDate.getText().toString());
        outState.putString(Constants.ACA_SAVE_IMG_URI, savedValues.imgUri);
        outState.putInt(Constants.ACA_SAVE_ID, savedValues.id);
        outState.putInt(Constants.ACA_SAVE_TIME_HOUR, timePicker.getHour());
        outState.putInt(Constants.ACA_SAVE_TIME_MIN, timePicker.getMinute());
        outState.putInt(Constants.ACA_SAVE_RMD_UI_ENABLED, savedValues.isRmdUiEnabled);
        outState.putInt(Constants.ACA_SAVE_SEX, savedValues.sex);

        //while we are at it, let's save the last set time format
        Helper.setSP(EditCardView.this, Constants.PREFERENCE_LAST_TIME_FORMAT24, isTimeFormat24);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        birthDate.setText(savedInstanceState.getString(Constants.ACA_SAVE_DATE));
        savedValues.imgUri = savedInstanceState.getString(Constants.ACA_SAVE_IMG_URI);
        gallery.setImageURI(Uri.parse(savedValues.imgUri));
        savedValues.id = savedInstanceState.getInt(Constants.ACA_SAVE_ID);
        timePicker.setHour(savedInstanceState.getInt(Constants.ACA_SAVE_TIME_HOUR));
        timePicker.setMinute(savedInstanceState.getInt(Constants.ACA_SAVE_TIME_MIN));
        savedValues.isRmdUiEnabled = savedInstanceState.getInt(Constants.ACA_SAVE_RMD_UI_ENABLED);
        // The reminder fields are re-synced after restoring the flag, because init applied the
        // flag from the Intent, not the saved one.
        initStateToMessageSchedulingFields(savedValues.isRmdUiEnabled);
        savedValues.sex = savedInstanceState.getInt(Constants.ACA_SAVE_SEX);
        super.changeSex(savedValues.sex);
    }
}
