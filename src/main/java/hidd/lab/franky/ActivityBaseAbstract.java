/*
 * Base activity that holds an editable name field and the SavedValues record shared with its
 * presenter, and supplies click handlers for picking a birth date and switching sex. The date
 * picker fragment reads the current birth_date text as day/month/year and opens a dialog capped at
 * today. It writes the chosen date back in the same order. onChangedSex flips savedValues.sex and
 * its visuals, while changeSex only redraws the switcher for a given value.
 */
package hidd.lab.franky;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.DialogFragment;

import hidd.lab.franky.locale.BaseActivity;
import hidd.lab.franky.utils.BRDateUtils;

import java.util.Date;

public abstract class ActivityBaseAbstract extends BaseActivity
{
	/**
	 * Name input field, handed in by the subclass through setName.
	 */
	public EditText name;
	/**
	 * Shared form state: onChangedSex writes its sex field, and AbstractPresenter stores the
	 * cropped image URI here.
	 */
	public SavedValues savedValues;

    @Override
    public void onBackPressed() // Deprecated in Android 33+
    {
        super.onBackPressed();
    }

    public void setName(EditText name)
    {
        this.name = name;
    }

    public void setSavedValues(SavedValues savedValues)
    {
        this.savedValues = savedValues;
    }

    /**
     * DATE PICKER
     */
    // choose year-month-day
    public void onChooseDate(View v)
    {
        v.setClickable(false);
        // against double click: disable clickable and after some delay enable clickable
        new Helper.HandlerSetClickableView(v).sendEmptyMessageDelayed(0, 100);
        DialogFragment newFragment = new DatePickerFragment();

        // Calling onAttach directly gives the fragment a non-null context at once. When show()
        // adds the fragment, the framework calls onAttach again with the host activity, which is
        // what onCreateDialog casts context to.
        newFragment.onAttach(getApplicationContext());

        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    protected void hideVirtualKeyboard(Activity activity)
    {
        View focusedView = activity.getCurrentFocus();
        if (focusedView != null)
        {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null)
                inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Click handler that toggles savedValues.sex: female becomes male, and any other value becomes
     * female. The clicked view's background and the right drawable of sex_picker change with it.
     */
    public void onChangedSex(View view)
    {
        TextView sexPicker = findViewById(R.id.sex_picker);
        if (savedValues.sex == Constants.SEX_FEMALE)
        {
            savedValues.sex = Constants.SEX_MALE;
            view.setBackground(AppCompatResources.getDrawable(this, R.drawable.bck_sex_switcher_male));
            Helper.setRightDrawableToTextView(this, R.drawable.sex_male, sexPicker);
        }
        else
        {
            savedValues.sex = Constants.SEX_FEMALE;
            view.setBackground(AppCompatResources.getDrawable(this, R.drawable.bck_sex_switcher_female));
            Helper.setRightDrawableToTextView(this, R.drawable.sex_female, sexPicker);
        }
    }

    /**
     * Redraws sex_picker for the given value without changing savedValues; any value other than
     * SEX_FEMALE shows the male style.
     */
    public void changeSex(int sex)
    {
        TextView sexPicker = findViewById(R.id.sex_picker);
        if (sex == Constants.SEX_FEMALE)
        {
            sexPicker.setBackground(AppCompatResources.getDrawable(this, R.drawable.bck_sex_switcher_female));
            Helper.setRightDrawableToTextView(this, R.drawable.sex_female, sexPicker);
        }
        else
        {
            sexPicker.setBackground(AppCompatResources.getDrawable(this, R.drawable.bck_sex_switcher_male));
            Helper.setRightDrawableToTextView(this, R.drawable.sex_male, sexPicker);
        }
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
    {
        /**
         * Host context; every onAttach call replaces it, and it is cast to ActivityBaseAbstract to
         * reach the birth_date view.
         */
        Context context;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {

            final String birthDate = ((TextView) ((ActivityBaseAbstract)context).findViewById(R.id.birth_date)).getText().toString();

            // Use the current date as the default date in the picker
            int year;
            int month;
            int day;
            // An empty birth_date opens the dialog on today. Otherwise the text is split on "/" as
            // day, month and year, so "05/03/1990" gives day 5, month 3, year 1990.
            if (birthDate.isEmpty())
            {
                year = BRDateUtils.getCurrentYear();
                month = BRDateUtils.getCurrentMonth();
                day = BRDateUtils.getCurrentDay();
            }
            else
            {
                final String[] dateDayMonthYear = birthDate.split("/");
                year = Integer.parseInt(dateDayMonthYear[2]);
                month = Integer.parseInt(dateDayMonthYear[1]);
                day = Integer.parseInt(dateDayMonthYear[0]);
            }

            // Create a new instance of DatePickerDialog and return it
            final DatePickerDialog datePickerDialog = new DatePickerDialog(context, this, year, month - 1, day);

            // Capping the picker at the current time keeps a future birth date from being chosen.
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime()); // dateMax (current date max) by default

            return datePickerDialog;
        }

        /**
         * Writes the date back as day, month, year through the picked_date format, adding 1 to the
         * zero-based month so the text reads back the same way in onCreateDialog.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            // Do something with the date
            ((TextView) ((ActivityBaseAbstract) context).findViewById(R.id.birth_date)).setText(String.format(getResources().getString(R.string.picked_date),
                    BRDateUtils.addZero(day), BRDateUtils.addZero(month + 1), BRDateUtils.addZero(year)));
            onDetach();
        }

        @Override
        public void onAttach(Context ctx)
        {
            super.onAttach(ctx);
            this.context = ctx;
        }
    }
}
