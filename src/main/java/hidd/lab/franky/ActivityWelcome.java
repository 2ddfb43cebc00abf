/*
 * Runs a five-page first-launch slideshow. A ViewPager shows the slides with a dot indicator, and
 * one button either moves forward or, on the last page, hands off to the presenter's contact
 * request. The last two slides set how many days ahead, and at what time, notifications come. When
 * the adapter inflates those slides it finds their radio groups, labels them from string arrays
 * and stores the preset choice. The page-change listener attaches the check listeners once those
 * pages are selected, and each choice goes straight to shared preferences under the settings keys.
 * Permission results are passed on to the presenter.
 */
package hidd.lab.franky;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import hidd.lab.franky.locale.BaseActivity;
import hidd.lab.franky.utils.CommonUtils;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class ActivityWelcome extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so any theme it applies reaches the inflated views.
        Helper.setCustomTheme(ActivityWelcome.this);

        setContentView(R.layout.activity_welcome);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // make content full-screen
            getWindow().setDecorFitsSystemWindows(false);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
                //Sometimes content overlaps the navigation and status bars, in this case its possible to set the padding on the view to match the bars’ sizes, allowing the user to still see the content.
                final Insets innerPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(innerPadding.left, innerPadding.top, innerPadding.right, innerPadding.bottom);
                // Returning the insets allows the insets to also be consumed by the children of the view.
                return insets;
            });
        }

        // Kept in a field so the anonymous page listener and the adapter can pass the activity to
        // Helper.setSP.
        context = this;
        viewPager = findViewById(R.id.view_pager);
        btnNext = findViewById(R.id.btn_next);
        // The presenter is created and bound before any click or permission result can reach it:
        // the last-page branch of the next button and onRequestPermissionsResult both call into
        // it.
        presenter = new RightPresenter();
        presenter.attachView(this);

        // layouts of all welcome sliders
        layouts = new int[]{
                R.layout.welcome_screen1,
                R.layout.welcome_screen2,
                R.layout.welcome_screen3,
                R.layout.welcome_screen4_notification_day,
                R.layout.welcome_screen5_notification_time
        };

        // adding indicators
        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
        // The adapter and the page listener find the days and time slides by position length-2 and
        // length-1. Those two layouts must therefore stay last in the array; with five layouts
        // they are pages 3 and 4.
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        CircleIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        // Registering the indicator's observer keeps the dot count in step if the adapter ever
        // reports a data change.
        myViewPagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());

        // next button click event
        btnNext.setOnClickListener(v -> {
            // checking for last page
            // if last page user will be taken to import screen
            int current = getItem() + 1;
            // Example: on page 2 of 5, current is 3 and the pager moves on. On page 4, current is
            // 5, which equals length, so the button leaves the slideshow through the presenter
            // instead.
            if (current < layouts.length) {
                // moving to next screen
                viewPager.setCurrentItem(current);
            } else {
                toImportContactActivity();
            }
        });
        // Asked at the end of onCreate; the answer comes back through onRequestPermissionsResult
        // below.
        requestNotificationsPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result, including the notifications request made at startup, is handed on
        // unfiltered with its request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // called when user need to take permission

        // check on which request user respond
        presenter.onRequestPermission(
                requestCode,
                permissions,
                grantResults
        );
    }

    private Button btnNext;
    private ViewPager viewPager;
    private int[] layouts;
    /**
     * Set by the adapter when the days slide is inflated; null until then.
     */
    private RadioGroup daysRadioGroup;
    private TextView daysExplanation;
    private Context context;
    /**
     * Buttons in child order, so a button's index here matches its index in the
     * notifications_in_advance arrays.
     */
    private ArrayList <View> daysRadioButtons;
    RightPresenter presenter;

    /**
     * The time choices span two radio groups, so the platform keeps no single selection across
     * them; the listener built in the adapter does that by hand.
     */
    private RadioGroup timeRadioGroup1;
    private RadioGroup timeRadioGroup2;
    private TextView timeExplanation;
    /**
     * Interleaved as group1[0], group2[0], group1[1], group2[1], so the list index matches the
     * order of the time arrays.
     */
    private ArrayList<View> timeRadioButtons;
    /**
     * True while one group's check is clearing the other, so the listener call caused by that
     * clear is not taken as a new choice.
     */
    private boolean isTimeChecking = false;
    /**
     * Id of the last button chosen in either group, kept so a later nested listener call can still
     * find it.
     */
    private int timeCheckedId;
    /**
     * True only between a real choice and the preference write that follows it.
     */
    private boolean readyToSet = false;
    private RadioGroup.OnCheckedChangeListener timePageOnCheckedChangeListener;

    // viewpager change listener
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        // Relies on the adapter having already inflated the slide, so the group fields it fills
        // are set before listeners are attached here.
        @Override
        public void onPageSelected(int position) {
            // changing the next button text
            if (position == layouts.length - 1) {
                // On the last page the label names the contacts import, which is what the button's
                // click does there.
                btnNext.setText(getString(R.string.import_contacts_title));
            } else {
                btnNext.setText(getString(R.string.next));
            }
            if (position == layouts.length - 2) {
                // Reattached each time the days slide is selected; each call replaces the group's
                // previous listener.
                daysRadioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                    // The checked button's index picks the same position in the entries array
                    // (shown text) and the entryValues array (stored value). For example, the
                    // third button shows entries[2] and stores entryValues[2].
                    final int checkedRadioButtonPos = daysRadioButtons.indexOf(findViewById(checkedId));
                    daysExplanation.setText(String.format(
                            getResources().getString(R.string.in_advance_days_summary),
                            getResources().getStringArray(R.array.notifications_in_advance_entries)[checkedRadioButtonPos]));
                    Helper.setSP(
                            context,
                            getResources().getString(R.string.settings_notifications_in_advance_key),
                            getResources().getStringArray(R.array.notifications_in_advance_entryValues)[checkedRadioButtonPos]
                    );
                });
            }
            if (position == layouts.length - 1) {
                // Both groups share the one listener built in instantiateItem, which is how a
                // check in either one clears the other.
                timeRadioGroup1.setOnCheckedChangeListener(timePageOnCheckedChangeListener);
                timeRadioGroup2.setOnCheckedChangeListener(timePageOnCheckedChangeListener);
            }
        }

        // Required by the interface; scrolling itself needs no handling.
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    // View pager adapter
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        MyViewPagerAdapter() {
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // The inflater is fetched again on every instantiateItem call.
            layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            if(layoutInflater != null) {
                // Inflated with attachToRoot false and then added by hand, as PagerAdapter
                // expects. The view itself is returned as the page key, which isViewFromObject
                // compares by identity.
                View view = layoutInflater.inflate(layouts[position], container, false);
                container.addView(view);
                if(position == layouts.length - 2) {
                    // findViewById searches the activity's window, so it finds this slide's
                    // widgets only because container.addView above has already attached the view.
                    daysRadioGroup = findViewById(R.id.daysRadioGroup);
                    daysExplanation = findViewById(R.id.daysExplanation);
                    daysRadioButtons = new ArrayList<>();
                    // Labels come from notifications_in_advance_entries by child index, so the
                    // group must have no more children than that array has entries.
                    for(int i = 0; i < daysRadioGroup.getChildCount(); i++){
                        RadioButton radioButton = (RadioButton) daysRadioGroup.getChildAt(i);
                        radioButton.setText(getResources().getStringArray(R.array.notifications_in_advance_entries)[i]);
                        daysRadioButtons.add(radioButton);
                    }
                    // The summary is shown and the preset selection is stored right away, so the
                    // preference holds the layout's default even if the user never taps a day.
                    int checkedRadioButtonPos = daysRadioButtons.
                            indexOf(findViewById(daysRadioGroup.getCheckedRadioButtonId()));
                    daysExplanation.setText(String.format(
                            getResources().getString(R.string.in_advance_days_summary),
                            getResources().getStringArray(R.array.notifications_in_advance_entries)[checkedRadioButtonPos]));
                    Helper.setSP(
                            context,
                            getResources().getString(R.string.settings_notifications_in_advance_key),
                            getResources().getStringArray(R.array.notifications_in_advance_entryValues)[checkedRadioButtonPos]
                    );
                }
                if(position == layouts.length - 1) {
                    timeRadioGroup1 = findViewById(R.id.timeRadioGroup1);
                    timeRadioGroup2 = findViewById(R.id.timeRadioGroup2);
                    timeExplanation = findViewById(R.id.timeExplanation);
                    timeRadioButtons = new ArrayList<>();
                    // With this interleaving, time entries 0 and 2 label the first group's buttons
                    // and entries 1 and 3 label the second group's.
                    timeRadioButtons.add(timeRadioGroup1.getChildAt(0));
                    timeRadioButtons.add(timeRadioGroup2.getChildAt(0));
                    timeRadioButtons.add(timeRadioGroup1.getChildAt(1));
                    timeRadioButtons.add(timeRadioGroup2.getChildAt(1));
                    for(int i = 0; i < timeRadioButtons.size(); i++){
                        RadioButton radioButton = (RadioButton) timeRadioButtons.get(i);
                        radioButton.setText(getResources().getStringArray(R.array.time_for_notifications_in_advance_entries)[i]);
                    }
                    // Keeps one choice across both groups. Tapping in group 1 sets the flag and
                    // calls clearCheck on group 2, which calls this listener again with checkedId
                    // -1. In that nested call neither branch runs, the flag is reset, and since
                    // readyToSet is already true the tapped button's text and value are written.
                    // readyToSet is then cleared, so the outer call writes nothing more.
                    timePageOnCheckedChangeListener = (radioGroup, checkedId) -> {
                        // The !isTimeChecking test is what keeps the call made during the other
                        // group's clearCheck from counting as a new choice.
                        if(radioGroup.getId() == R.id.timeRadioGroup1 && CommonUtils.hasChildrenWithId(radioGroup, checkedId) && !isTimeChecking) {
                            isTimeChecking = true;
                            timeRadioGroup2.clearCheck();
                            timeCheckedId = checkedId;
                            readyToSet = true;
                        } else if(radioGroup.getId() == R.id.timeRadioGroup2 && CommonUtils.hasChildrenWithId(radioGroup, checkedId) && !isTimeChecking) {
                            isTimeChecking = true;
                            timeRadioGroup1.clearCheck();
                            timeCheckedId = checkedId;
                            readyToSet = true;
                        }
                        // Reset after every call, so the flag stays set only across the nested
                        // clearCheck call.
                        isTimeChecking = false;
                        if(readyToSet) {
                            // Uses timeCheckedId, not checkedId, because in the nested call
                            // checkedId is -1 while the chosen id was saved by the outer call.
                            final int checkedRadioButtonPos = timeRadioButtons.indexOf(findViewById(timeCheckedId));
                            timeExplanation.setText(String.format(getResources().getString(R.string.in_advance_time_summary), getResources().getStringArray(R.array.time_for_notifications_in_advance_entries)[checkedRadioButtonPos]));
                            final String value = getResources().getStringArray(R.array.time_for_notifications_in_advance_entryValues)[checkedRadioButtonPos];
                            Helper.setSP(context, getResources().getString(R.string.settings_time_for_notifications_in_advance_key), value);
                        }
                        readyToSet = false;
                    };
                    // If group 1 has no check, the initial selection is read from group 2.
                    RadioGroup radioGroup = timeRadioGroup1.getCheckedRadioButtonId() == View.NO_ID ? timeRadioGroup2 : timeRadioGroup1;
                    final int checkedRadioButtonPos = timeRadioButtons.indexOf(findViewById(radioGroup.getCheckedRadioButtonId()));
                    timeExplanation.setText(String.format(getResources().getString(R.string.in_advance_time_summary), getResources().getStringArray(R.array.time_for_notifications_in_advance_entries)[checkedRadioButtonPos]));
                    // As on the days slide, the current choice is stored on inflate so the
                    // preference matches what is shown.
                    final String value = getResources().getStringArray(R.array.time_for_notifications_in_advance_entryValues)[checkedRadioButtonPos];
                    Helper.setSP(context, getResources().getString(R.string.settings_time_for_notifications_in_advance_key), value);
                }
                return view;
            } else {
                toImportContactActivity();
                return 0;
            }
        }

        @Override
        public int getCount() {
            // One page per layout; the days and time positions used above depend on this count.
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removing the view lets the pager inflate the page afresh through instantiateItem if
            // it is needed again, which runs that slide's setup once more.
            container.removeView((View) object);
        }
    }

    private int getItem() {
        return viewPager.getCurrentItem();
    }

    private void toImportContactActivity() {
        // Leaving the slideshow is left to the presenter's contact request; nothing here finishes
        // the activity.
        presenter.requestContact();
    }

    private void requestNotificationsPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (API 33); earlier
        // versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Asked only when not yet granted; the answer arrives with
            // NOTIFICATIONS_PERMISSION_CODE.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, Constants.NOTIFICATIONS_PERMISSION_CODE);
            }
        }
    }
}
