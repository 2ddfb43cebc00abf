/*
 * Gives the app's screens a shared base: it applies the saved language before any resources load,
 * offers short and long toasts, finds the ad view, and runs a circular navigation menu.
 * initMenuEventListener must run first, because it records the menu's resting translation and
 * finds the darkening overlay, and both menu animations depend on those fields. Opening the menu
 * slides it toward the horizontal centre and fades in the overlay. A button press opens the chosen
 * screen and slides the menu back. Each animation stores the menu's open or closed state in shared
 * preferences through Helper.setSP when it ends.
 */
package hidd.lab.franky.locale;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ramotion.circlemenu.CircleMenuView;

import hidd.lab.franky.ActivitySubscribe;
import hidd.lab.franky.AddCardView;
import hidd.lab.franky.Constants;
import hidd.lab.franky.ContactImportViewStartScreen;
import hidd.lab.franky.Helper;
import hidd.lab.franky.ListMainView;
import hidd.lab.franky.R;
import hidd.lab.franky.SettingsView;
import hidd.lab.franky.congrat.CongratView;

/**
 * Subclasses inherit the locale handling and the menu wiring; they override requestContactsForMenu
 * to handle the contacts button.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Semi-transparent overlay behind the open menu; it stays null until initMenuEventListener
     * finds it, so the animations must not run before that call.
     */
    protected View darkenBckView;
    /**
     * Resting offsets read before any animation runs; animateMoveMenuBack returns the menu to
     * exactly these values.
     */
    private float defaultTranslationX;
    private float defaultTranslationY;

    // Subclasses override this to handle the contacts menu item
    public void requestContactsForMenu() {
    }

    /**
     * Wrapping the base context here means every resource lookup in the activity uses the stored
     * language; setLocale also writes that language back to preferences.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    public void showToastLong(int resource) {
        Toast.makeText(this, getString(resource), Toast.LENGTH_LONG).show();
    }

    public void showToastShort(int resource) {
        Toast.makeText(this, getString(resource), Toast.LENGTH_SHORT).show();
    }

    AdView adView;
    /**
     * Only looks up the ad view; loadAdRequest uses adView directly, so this lookup has to happen
     * before any request is loaded.
     */
    public void isShowAds() {
        adView = findViewById(R.id.adView);
    }

    private void loadAdRequest(AdRequest adRequest) {
        adView.loadAd(adRequest);
        adView.setVisibility(View.VISIBLE);
    }

    public void initMenuEventListener(CircleMenuView menu) {
        // These offsets are captured at setup time, so the call has to come while the menu is at
        // rest; calling it while the menu is open would record the shifted position as home.
        defaultTranslationX = menu.getTranslationX();
        defaultTranslationY = menu.getTranslationY();

        darkenBckView = findViewById(R.id.darken_bck_view);

        menu.setEventListener(new CircleMenuView.EventListener() {
            @Override
            public void onMenuOpenAnimationStart(@NonNull CircleMenuView view) {
                animateMoveMenuForward(view);
            }

            @Override
            public void onMenuOpenAnimationEnd(@NonNull CircleMenuView view) {

            }

            @Override
            public void onMenuCloseAnimationStart(@NonNull CircleMenuView view) {
                animateMoveMenuBack(view);

            }

            @Override
            public void onMenuCloseAnimationEnd(@NonNull CircleMenuView view) {

            }

            @Override
            public void onButtonClickAnimationStart(@NonNull CircleMenuView view, int buttonIndex) {

            }

            @Override
            public void onButtonClickAnimationEnd(@NonNull CircleMenuView view, int buttonIndex) {
                // Button indices map to screens: 0 list, 1 add card, 2 subscribe, 3 settings, 4
                // congratulations, 5 contact import. The list screen is never finished, so it
                // stays underneath any screen opened from it, while the other screens finish as
                // they navigate away. A button that points to the current screen (0 on the list, 1
                // on add card) opens nothing and just closes the menu. Indices outside 0 to 5
                // match no case, so the menu stays open.
                switch (buttonIndex) {
                    case 0:
                        if (!(BaseActivity.this instanceof ListMainView)) {
                            startActivity(new Intent(BaseActivity.this, ListMainView.class).setPackage(getPackageName()));
                            finish();
                        }
                        animateMoveMenuBack(view);
                        break;
                    case 1:
                        if (!(BaseActivity.this instanceof AddCardView)) {
                            startActivity(new Intent(BaseActivity.this, AddCardView.class).setPackage(getPackageName()));
                            if (!(BaseActivity.this instanceof ListMainView)) {
                                finish();
                            }
                        }
                        animateMoveMenuBack(view);
                        break;
                    case 2:
                        startActivity(new Intent(BaseActivity.this, ActivitySubscribe.class).setPackage(getPackageName()));
                        if (!(BaseActivity.this instanceof ListMainView)) {
                            finish();
                        }
                        animateMoveMenuBack(view);
                        break;
                    case 3:
                        startActivity(new Intent(BaseActivity.this, SettingsView.class).setPackage(getPackageName()));
                        if (!(BaseActivity.this instanceof ListMainView)) {
                            finish();
                        }
                        animateMoveMenuBack(view);
                        break;
                    case 4:
                        startActivity(new Intent(BaseActivity.this, CongratView.class).setPackage(getPackageName()));
                        if (!(BaseActivity.this instanceof ListMainView)) {
                            finish();
                        }
                        animateMoveMenuBack(view);
                        break;
                    case 5:
                        if (!(BaseActivity.this instanceof ContactImportViewStartScreen)) {
                            // The contacts button is handed to the subclass hook instead of
                            // starting an activity here; on the contact import screen itself it is
                            // skipped.
                            requestContactsForMenu();
                        }
                        animateMoveMenuBack(view);
                        break;
                }
            }
        });
    }

    /**
     * ANIMATION (Move the menu to the horizontal center and darken the background)
     **/
    private void animateMoveMenuForward(final CircleMenuView menu) {
        // The target is an absolute translation, not an offset from the resting one. Example:
        // parent width 1080 and menu width 200 give displacement 880 and centralizing 440, so
        // translationX becomes -440. This centres the menu when its laid-out position is flush
        // with the parent's right edge. The parent must be a ConstraintLayout or the cast throws.
        float displacement = ((ConstraintLayout) menu.getParent()).getWidth() - menu.getWidth();
        float centralizing = displacement / 2f;
        float yPosition = 0f;
        float xPosition = -centralizing;
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The overlay is made visible before its alpha rises to 0.6; the fade lasts 400
                // ms, the same as the menu slide.
                darkenBckView.setVisibility(View.VISIBLE);
                darkenBckView.animate().alpha(0.6f).setDuration(400);

                // Prevent double pressed while animation run
                darkenBckView.setOnClickListener(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Allow click only after animation end.
                darkenBckView.setOnClickListener(v -> animateMoveMenuBack(menu));
                // set MENU OPENED value
                Helper.setSP(BaseActivity.this, Constants.IS_MENU_OPENED, true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        menu.animate()
                .translationX(xPosition)
                .translationY(yPosition)
                .setInterpolator(new DecelerateInterpolator()).setDuration(400)
                .setListener(listener);
    }

    /**
     * Closes the menu's buttons with animation and then slides the menu back to the recorded
     * resting offsets. It runs from the close event, after every handled button press, and from a
     * tap on the overlay.
     */
    protected void animateMoveMenuBack(final CircleMenuView menu) {
        menu.close(true);

        float xPosition = defaultTranslationX;
        float yPosition = defaultTranslationY;

        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The overlay fades to 0 over the same 400 ms as the slide and stays visible until
                // the slide ends.
                darkenBckView.animate().alpha(0f).setDuration(400);

                // Prevent double pressed while animation run
                darkenBckView.setOnClickListener(null);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is set only after the slide ends, so the overlay is removed from layout
                // once it is already transparent.
                darkenBckView.setVisibility(View.GONE);
                // set MENU OPENED value
                Helper.setSP(BaseActivity.this, Constants.IS_MENU_OPENED, false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        menu.animate()
                .translationX(xPosition)
                .translationY(yPosition)
                .setInterpolator(new AccelerateInterpolator()).setDuration(400)
                .setListener(listener);

    }
}
